/*
 * Static getters and setters over one private SharedPreferences file. The class is abstract and
 * keeps no state of its own, so every call passes a Context and opens the file by name, and any
 * Context of the app reaches the same store. Each getter reads one key with a fixed default, and
 * each setter edits and applies exactly one key through a small put helper. PatternDatabase writes
 * the two database versions, and HomeFragment and FeatureGate read the scanner type.
 */
package app.platform;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's options and scan state in one SharedPreferences file. Values never stored read as the
 * defaults below: reservation state 0 (none), hour and minute -1, scanner type 1282 (installed
 * apps only), update-notification mode -1 (off), database update version -1 (no
 * update recorded), every flag false.
 */
public abstract class ScanPrefs {
	/**
	 * The file name and every key string below are what is stored on disk; renaming one leaves the
	 * old value unread, and its getter falls back to the default.
	 */
	private static final String PREFERENCES_NAME = "SCAN_SETTING";
	private static final String EULA_ACCEPTED_KEY = "eula_accepted";
	private static final String HOTFIX01_DONE_KEY = "oneshot_hotfix01_done";
	private static final String REALTIME_BOOT_KEY = "option_realtime_boot";
	private static final String REALTIME_MOUNT_KEY = "option_realtime_mount";
	private static final String REALTIME_INSTALLED_KEY = "option_realtime_installed";
	private static final String REALTIME_STATUS_KEY = "option_realtime_status";
	private static final String REALTIME_NOTIFICATION_KEY = "option_realtime_notification";
	private static final String UPDATE_TYPE_KEY = "option_update_type";
	/**
	 * Holds the update-notification mode whatever its string says; keep the string as it is, or
	 * stored modes read back as -1.
	 */
	private static final String NOTIFICATION_MODE_KEY = "option_network_state";
	private static final String SCANNER_TYPE_KEY = "option_scanner_type";
	private static final String RESERVATION_STATE_KEY = "option_reservation_state";
	private static final String RESERVATION_HOUR_KEY = "option_reservation_hour";
	private static final String RESERVATION_MINUTE_KEY = "option_reservation_minute";
	private static final String RESERVATION_ONCE_TIME_KEY = "option_reservation_once_time";
	private static final String FOREGROUND_MONITOR_KEY = "foreground_monitor";
	private static final String FOREGROUND_UPDATE_KEY = "foreground_update";
	private static final String LAST_BOOT_STAMP_KEY = "last_boot_stamp";
	/**
	 * There are two separate versions: the one read from the loaded pattern file and the one an
	 * update recorded as installed, with defaults of 0 and -1.
	 */
	private static final String MALWARE_DB_VERSION_KEY = "malware_db_version";
	private static final String MALWARE_DB_UPDATE_VERSION_KEY = "malware_db_update_version";

	private static SharedPreferences getPreferences(Context context) {
		// MODE_PRIVATE keeps the file to this app, and the platform caches the loaded file per
		// name, so repeated calls do not reread the disk.
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private static void putBoolean(Context context, String key, boolean value) {
		// apply() changes the in-memory values at once and writes to disk in the background, so a
		// getter called right after sees the new value; each call commits only its own key, so
		// hour and minute are stored as two separate commits.
		getPreferences(context).edit().putBoolean(key, value).apply();
	}

	private static void putInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).apply();
	}

	private static void putLong(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).apply();
	}

	public static boolean isEulaAccepted(Context context) {
		return getPreferences(context).getBoolean(EULA_ACCEPTED_KEY, false);
	}

	public static void setEulaAccepted(Context context, boolean accepted) {
		putBoolean(context, EULA_ACCEPTED_KEY, accepted);
	}

	public static boolean isOneShotHotfix01Done(Context context) {
		return getPreferences(context).getBoolean(HOTFIX01_DONE_KEY, false);
	}

	public static void markOneShotHotfix01Done(Context context) {
		// Only ever sets true, and nothing in this class clears the flag.
		putBoolean(context, HOTFIX01_DONE_KEY, true);
	}

	public static boolean isOptionRealtimeBoot(Context context) {
		return getPreferences(context).getBoolean(REALTIME_BOOT_KEY, false);
	}

	public static void setOptionRealtimeBoot(Context context, boolean value) {
		putBoolean(context, REALTIME_BOOT_KEY, value);
	}

	public static boolean isOptionRealtimeMount(Context context) {
		return getPreferences(context).getBoolean(REALTIME_MOUNT_KEY, false);
	}

	public static void setOptionRealtimeMount(Context context, boolean value) {
		putBoolean(context, REALTIME_MOUNT_KEY, value);
	}

	public static boolean isOptionRealtimeInstalled(Context context) {
		return getPreferences(context).getBoolean(REALTIME_INSTALLED_KEY, false);
	}

	public static void setOptionRealtimeInstalled(Context context, boolean value) {
		putBoolean(context, REALTIME_INSTALLED_KEY, value);
	}

	public static boolean isOptionRealtimeStatus(Context context) {
		return getPreferences(context).getBoolean(REALTIME_STATUS_KEY, false);
	}

	public static void setOptionRealtimeStatus(Context context, boolean value) {
		putBoolean(context, REALTIME_STATUS_KEY, value);
	}

	public static boolean isOptionRealtimeNotification(Context context) {
		return getPreferences(context).getBoolean(REALTIME_NOTIFICATION_KEY, false);
	}

	public static void setOptionRealtimeNotification(Context context, boolean value) {
		putBoolean(context, REALTIME_NOTIFICATION_KEY, value);
	}

	/**
	 * true: update the pattern database at start; false: only check for an update.
	 */
	public static boolean isOptionUpdateType(Context context) {
		return getPreferences(context).getBoolean(UPDATE_TYPE_KEY, false);
	}

	public static void setOptionUpdateType(Context context, boolean value) {
		putBoolean(context, UPDATE_TYPE_KEY, value);
	}

	/**
	 * The update-notification mode: 1 to 3 on, -1 off.
	 */
	public static int getOptionNotificationMode(Context context) {
		return getPreferences(context).getInt(NOTIFICATION_MODE_KEY, -1);
	}

	public static void setOptionNotificationMode(Context context, int value) {
		putInt(context, NOTIFICATION_MODE_KEY, value);
	}

	/**
	 * 1282 scans installed apps, 1284 also the APK files on external storage.
	 */
	public static int getOptionScannerType(Context context) {
		// FeatureGate turns the APK-file scan on only for exactly 1284; HomeFragment passes this
		// value straight to the scan engine as the scanner type.
		return getPreferences(context).getInt(SCANNER_TYPE_KEY, 1282);
	}

	public static void setOptionScannerType(Context context, int value) {
		putInt(context, SCANNER_TYPE_KEY, value);
	}

	/**
	 * 0 no reservation, 1 once, 2 daily.
	 */
	public static int getOptionReservationState(Context context) {
		return getPreferences(context).getInt(RESERVATION_STATE_KEY, 0);
	}

	public static void setOptionReservationState(Context context, int value) {
		putInt(context, RESERVATION_STATE_KEY, value);
	}

	public static int getOptionReservationHour(Context context) {
		// Hour and minute read -1 until set, which keeps an unset time apart from midnight, stored
		// as 0 and 0.
		return getPreferences(context).getInt(RESERVATION_HOUR_KEY, -1);
	}

	public static void setOptionReservationHour(Context context, int hour) {
		putInt(context, RESERVATION_HOUR_KEY, hour);
	}

	public static int getOptionReservationMinute(Context context) {
		return getPreferences(context).getInt(RESERVATION_MINUTE_KEY, -1);
	}

	public static void setOptionReservationMinute(Context context, int minute) {
		putInt(context, RESERVATION_MINUTE_KEY, minute);
	}

	/**
	 * Epoch milliseconds of a one-time reservation, 0 when none was stored.
	 */
	public static long getOptionReservationOnceTime(Context context) {
		return getPreferences(context).getLong(RESERVATION_ONCE_TIME_KEY, 0L);
	}

	public static void setOptionReservationOnceTime(Context context, long time) {
		putLong(context, RESERVATION_ONCE_TIME_KEY, time);
	}

	public static boolean isForegroundMonitorEnabled(Context context) {
		return getPreferences(context).getBoolean(FOREGROUND_MONITOR_KEY, false);
	}

	public static void setForegroundMonitor(Context context, boolean value) {
		putBoolean(context, FOREGROUND_MONITOR_KEY, value);
	}

	/**
	 * The background-update setting.
	 */
	public static boolean isForegroundUpdateEnabled(Context context) {
		// Reads the key that setOptionForegroundUpdate writes.
		return getPreferences(context).getBoolean(FOREGROUND_UPDATE_KEY, false);
	}

	public static void setOptionForegroundUpdate(Context context, boolean value) {
		putBoolean(context, FOREGROUND_UPDATE_KEY, value);
	}

	/**
	 * Stored with putLong, so reading this key with getInt would throw ClassCastException.
	 */
	public static void setLastBootStamp(Context context, long time) {
		putLong(context, LAST_BOOT_STAMP_KEY, time);
	}

	/**
	 * Version line of the pattern database last loaded, 0 when none was loaded.
	 */
	public static int getMalwareDbVersion(Context context) {
		// PatternDatabase stores this only when the file's first line parsed as an integer of 0 or
		// more, so a stored 0 and nothing stored both read as 0, and a file whose first line is
		// not a number leaves the earlier value in place.
		return getPreferences(context).getInt(MALWARE_DB_VERSION_KEY, 0);
	}

	public static void setMalwareDbVersion(Context context, int version) {
		putInt(context, MALWARE_DB_VERSION_KEY, version);
	}

	/**
	 * Version installed by the last successful pattern update, -1 when none was recorded.
	 */
	public static int getMalwareDbUpdateVersion(Context context) {
		// Written by PatternDatabase.markDbUpdated, which then drops the loaded patterns; the two
		// versions can differ until the next lookup loads the new file and rewrites
		// getMalwareDbVersion's value.
		return getPreferences(context).getInt(MALWARE_DB_UPDATE_VERSION_KEY, -1);
	}

	public static void setMalwareDbUpdateVersion(Context context, int version) {
		putInt(context, MALWARE_DB_UPDATE_VERSION_KEY, version);
	}
}
