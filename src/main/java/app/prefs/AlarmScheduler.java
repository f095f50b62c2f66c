/*
 * Sets and cancels AlarmManager alarms that start two services. A scan service runs at a chosen
 * time of day under request code 120702, and an auto-update service runs under request code 999.
 * Each cancel builds an intent with the same service class and request code, so it matches the
 * alarm that was set; extras play no part in that match. All times are wall-clock times that wake
 * the device.
 */
package app.prefs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belnelor.engine.service.IxAutoUpdateService;
import com.belnelor.engine.service.IxScanService;

import device.util.IntentHelper;

import java.util.Calendar;

public abstract class AlarmScheduler {
	/**
	 * Returns today's hour:minute in the default time zone, or the same time tomorrow if that
	 * moment is now or already past. Seconds and milliseconds keep the current time's values.
	 * Example: at 14:30, hour 9 and minute 0 give 09:00 tomorrow, while hour 15 gives 15:00 today.
	 */
	private static Calendar nextTriggerTime(int hour, int minute) {
		long currentTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTime);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		if (calendar.getTimeInMillis() <= currentTime)
			calendar.add(Calendar.HOUR_OF_DAY, 24);
		return calendar;
	}

	/**
	 * Both scan schedule methods use this service and request code 120702, so this cancels
	 * whichever scan alarm, one-shot or repeating, was set last.
	 */
	public static void cancelReservationAlarm(Context context) {
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		Intent intent = new Intent(context, IxScanService.class);
		PendingIntent pendingIntent = IntentHelper.getServicePendingIntent(context, 120702, intent, 0);
		alarmMgr.cancel(pendingIntent);
	}

	public static void scheduleRepeatingAlarm(Context context, int hour, int minute) {
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		Intent intent = new Intent(context, IxScanService.class);
		intent.putExtra("calltype", IxScanService.CALLTYPE_RESERV);
		// FLAG_UPDATE_CURRENT: the extras of any existing intent with the same request code are
		// replaced.
		PendingIntent pendingIntent = IntentHelper.getServicePendingIntent(context, 120702, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = nextTriggerTime(hour, minute);
		// Repeats every 24 hours, waking the device at each trigger.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * The one-shot form shares its request code with scheduleRepeatingAlarm, so setting it
	 * replaces a repeating scan alarm rather than adding a second alarm.
	 */
	public static void scheduleAlarm(Context context, int hour, int minute) {
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		Intent intent = new Intent(context, IxScanService.class);
		intent.putExtra("calltype", IxScanService.CALLTYPE_RESERV);
		PendingIntent pendingIntent = IntentHelper.getServicePendingIntent(context, 120702, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = nextTriggerTime(hour, minute);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	/**
	 * The daily pattern-update alarm used below API 26: IxAutoUpdateService runs 12 hours from now
	 * and then every 24 hours. cancelAlarm finds it by the same service and request code 999.
	 */
	public static void scheduleDailyAlarm(Context context) {
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		Intent intent = new Intent(context, IxAutoUpdateService.class);
		PendingIntent pendingIntent = IntentHelper.getServicePendingIntent(context, 999, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR * 12,
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	public static void cancelAlarm(Context context) {
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		Intent intent = new Intent(context, IxAutoUpdateService.class);
		PendingIntent pendingIntent = IntentHelper.getServicePendingIntent(context, 999, intent, 0);
		alarmMgr.cancel(pendingIntent);
	}
}
