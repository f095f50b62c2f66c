/*
 * Posts and cancels the app's status-bar notifications. Each public show method picks a fixed id,
 * icon and string resource and passes them to postNotification, which builds the notification for
 * the running API level and posts it. Posting again with an id replaces the earlier notification
 * that has that id. From API 26 every notification goes to one channel, which is created or
 * updated on each post with the current title and message.
 */
package app.prefs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.belnelor.nosmobile.activity.NotificationMoveActivity;
import com.belnelor.nosmobile.service.AlarmForegroundService;

import res.DrawableIds;
import res.Strings;
import device.util.IntentHelper;

public abstract class NotificationHelper {

	public static void cancelNotification(Context context, int id) {
		NotificationManager nm = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}
	
	/**
	 * Posted when a real-time check ends; it takes the place of the virus notification, which
	 * stands while the check runs.
	 */
	public static void showPackageNotification(Context context, Intent intent, String packageName) {
		// The message is the package name followed directly by the resource string; no separator
		// is added here.
		postNotification(context, 1283, DrawableIds.packageIcon, packageName + context.getResources().getString(Strings.packageMessage), 
				context.getResources().getString(Strings.notificationTitle), packageName + context.getResources().getString(Strings.packageMessage), 
				intent, Notification.FLAG_AUTO_CANCEL);
		cancelNotification(context, 1282);
    }

	/**
	 * Id 1282 is the notification that showPackageNotification cancels afterwards.
	 */
	public static void showVirusNotification(Context context, Intent intent) {
		postNotification(context, 1282, DrawableIds.virusIcon, context.getResources().getString(Strings.virusMessage), 
				context.getResources().getString(Strings.notificationTitle), context.getResources().getString(Strings.virusMessage), 
				intent, Notification.FLAG_AUTO_CANCEL);
    }

	public static void showMalwareNotification(Context context, Intent intent, String packageName) {
		postNotification(context, 1286, DrawableIds.alertIcon, packageName + context.getResources().getString(Strings.malwareMessage), 
				context.getResources().getString(Strings.notificationTitle), packageName + context.getResources().getString(Strings.malwareMessage), 
				intent, Notification.FLAG_AUTO_CANCEL);
	}

	/**
	 * flag picks one behaviour: FLAG_ONGOING_EVENT makes the notification ongoing,
	 * FLAG_AUTO_CANCEL dismisses it on tap, and any other value sets neither. message fills the
	 * ticker and, from API 26, the channel description, while contentText is the visible body.
	 */
	private static void postNotification(Context context, int id, int icon, String message, String title, String contentText, Intent intent, int flag) {
		NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		NotificationChannel ntChannel = null;
        Notification.Builder builder = null;
        if(Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
			builder = new Notification.Builder(context);
		} else {
			// Calling createNotificationChannel on an existing id updates its name and description
			// but keeps the importance it already has. The channel's label therefore follows
			// whichever notification was posted last.
			ntChannel = new NotificationChannel("ch_nosmobile", title, NotificationManager.IMPORTANCE_LOW);
			ntChannel.setDescription(message);
			ntChannel.setShowBadge(false);
			nm.createNotificationChannel(ntChannel);

			builder = new Notification.Builder(context, "ch_nosmobile");
			builder.setColor(Color.parseColor("#d67424"));
		}

		builder.setTicker(message);
		
		if (Notification.FLAG_ONGOING_EVENT == flag) {
			builder.setOngoing(true);
		} else if (Notification.FLAG_AUTO_CANCEL == flag) {
			builder.setAutoCancel(true);
		}

		builder.setSmallIcon(icon);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentTitle(title);
		builder.setContentText(contentText);
		builder.setContentIntent(IntentHelper.getActivityPendingIntent(context, 0, intent, 0));
		nm.notify(id, builder.build());
    }

	public static void showInstallNotification(Context context, Intent intent, int count) {
		postNotification(context, 1287, DrawableIds.alertIcon, count + context.getResources().getString(Strings.countMessage), 
				context.getResources().getString(Strings.notificationTitle), count + context.getResources().getString(Strings.countMessage), 
				intent, Notification.FLAG_AUTO_CANCEL);
    }

	/**
	 * From API 26 the move prompt goes to a foreground service instead of a notification posted
	 * here. Below API 26 it is an ongoing notification, id 1280, that opens
	 * NotificationMoveActivity and stays until it is cancelled by id.
	 */
	public static void showMoveNotification(Context context) {
		if(Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
			AlarmForegroundService.startPackageWatch(context);
		} else {
			Intent intent = new Intent(context, NotificationMoveActivity.class);
			postNotification(context, 1280, DrawableIds.moveIcon, context.getResources().getString(Strings.moveMessage), 
					context.getResources().getString(Strings.notificationTitle), context.getResources().getString(Strings.moveMessage), 
					intent, Notification.FLAG_ONGOING_EVENT);
		}
    }

	/**
	 * Uses the same icon and count message as showInstallNotification but a different id, 1281
	 * rather than 1287, so both notifications can show at once.
	 */
	public static void showDetectNotification(Context context, Intent intent, int count) {
		postNotification(context, 1281, DrawableIds.alertIcon, count + context.getResources().getString(Strings.countMessage), 
				context.getResources().getString(Strings.notificationTitle), count + context.getResources().getString(Strings.countMessage), 
				intent, Notification.FLAG_AUTO_CANCEL);
    }
	
	public static void showWarningNotification(Context context, Intent intent) {
		postNotification(context, 1285, DrawableIds.warningIcon, context.getResources().getString(Strings.warningMessage), 
				context.getResources().getString(Strings.notificationTitle), context.getResources().getString(Strings.warningMessage), 
				intent, Notification.FLAG_AUTO_CANCEL);
    }
}
