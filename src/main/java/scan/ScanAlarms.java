package scan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.platform.ScanPrefs;
import com.belnelor.nosmobile.receiver.ScheduledReceiver;
import device.util.IntentHelper;

public abstract class ScanAlarms {

	private static Context appContext;
	private static boolean initialized;

	/**
	 * Runs its body at most once per process. The alarm cleanup itself is further limited to once
	 * per install by a saved preference.
	 */
	public static synchronized void cancelStaleAlarms(Context paramContext) {
		if (initialized)
			return;
		appContext = paramContext.getApplicationContext();
		if (!ScanPrefs.isOneShotHotfix01Done(paramContext)) {
			Intent localIntent = new Intent(appContext, ScheduledReceiver.class);
			// FLAG_NO_CREATE only looks up an existing pending intent, so cancelling happens only
			// when an alarm with request code 2304 is still registered.
			if (IntentHelper.getBroadcastPendingIntent(appContext, 2304, localIntent, PendingIntent.FLAG_NO_CREATE) != null) {
				AlarmManager localAlarmManager = (AlarmManager) paramContext.getSystemService(Context.ALARM_SERVICE);
				// This lookup uses FLAG_UPDATE_CURRENT to get the matching pending intent so the
				// alarm and the intent itself can both be cancelled.
				PendingIntent localPendingIntent = IntentHelper.getBroadcastPendingIntent(appContext, 2304, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				localAlarmManager.cancel(localPendingIntent);
				localPendingIntent.cancel();
			}
			localIntent = new Intent(appContext, ScheduledReceiver.class);
			if (IntentHelper.getBroadcastPendingIntent(appContext, 2305, localIntent, PendingIntent.FLAG_NO_CREATE) != null) {
				AlarmManager localAlarmManager = (AlarmManager) paramContext.getSystemService(Context.ALARM_SERVICE);
				PendingIntent localPendingIntent = IntentHelper.getBroadcastPendingIntent(appContext, 2305, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				localAlarmManager.cancel(localPendingIntent);
				localPendingIntent.cancel();
			}
			// Marked done even when neither alarm existed, so later launches skip the lookups.
			ScanPrefs.markOneShotHotfix01Done(paramContext);
		}
		initialized = true;
	}
}
