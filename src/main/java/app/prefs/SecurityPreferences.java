/*
 * Stores boolean flags in one private SharedPreferences file. Each check area (debug, unknown,
 * verify, Wi-Fi) has an ignore flag and a dialog flag; root has only an ignore flag. Every getter
 * and setter first calls getPreferences, which loads the file handle once into a static field.
 * Getters then read with a default of false, and setters write synchronously.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SecurityPreferences {
	/**
	 * Once set by the first call, this stays cached for the life of the process, and the Context
	 * passed on later calls is not used.
	 */
	private static SharedPreferences preferences;
	/**
	 * Renaming this file or any key below leaves values saved under the old name unread, so every
	 * such flag falls back to false.
	 */
	private static final String SECURITY_CHECK_PREFERENCES_NAME = "SECURITY_SETTING_IGNORE";
	private static final String ROOT_IGNORE_FLAG_KEY = "root_ignore_check";
	private static final String WIFI_IGNORE_FLAG_KEY = "wifi_ignore_check";
	private static final String WIFI_DIALOG_FLAG_KEY = "wifi_dialog_check";
	private static final String UNKNOWN_IGNORE_FLAG_KEY = "unknown_ignore_check";
	private static final String UNKNOWN_DIALOG_FLAG_KEY = "unknown_dialog_check";
	private static final String DEBUG_IGNORE_FLAG_KEY = "debug_ignore_check";
	private static final String DEBUG_DIALOG_FLAG_KEY = "debug_dialog_check";
	private static final String VERIFY_IGNORE_FLAG_KEY = "verify_ignore_check";
	private static final String VERIFY_DIALOG_FLAG_KEY = "verify_dialog_check";
	
	/**
	 * Each read returns false until the matching setter has stored a value.
	 */
	public static boolean isDebugDialogCheck(Context context) {
		getPreferences(context);
		return preferences.getBoolean(DEBUG_DIALOG_FLAG_KEY, false);
	}
	
	public static boolean isDebugIgnoreCheck(Context context) {
		getPreferences(context);
		return preferences.getBoolean(DEBUG_IGNORE_FLAG_KEY, false);
	}
	
	public static boolean isRootIgnoreCheck(Context context) {
		getPreferences(context);
		return preferences.getBoolean(ROOT_IGNORE_FLAG_KEY, false);
	}
	
	/**
	 * The lazy init has no locking. Two threads that both see null each load the file, but
	 * getSharedPreferences returns one shared instance per name within a process, so both store
	 * the same object. Callers ignore the return value and read the static field directly.
	 */
	private static SharedPreferences getPreferences(Context context) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(SECURITY_CHECK_PREFERENCES_NAME,
					Context.MODE_PRIVATE);
		}
		return preferences;
	}
	
	public static boolean isUnknownDialogCheck(Context context) {
		getPreferences(context);
		return preferences.getBoolean(UNKNOWN_DIALOG_FLAG_KEY, false);
	}
	
	public static boolean isUnknownIgnoreCheck(Context context) {
		getPreferences(context);
		return preferences.getBoolean(UNKNOWN_IGNORE_FLAG_KEY, false);
	}
		
	public static boolean isVerifyDialogCheck(Context context) {
		getPreferences(context);
		return preferences.getBoolean(VERIFY_DIALOG_FLAG_KEY, false);
	}
	
	public static boolean isVerifyIgnoreCheck(Context context) {
		getPreferences(context);
		return preferences.getBoolean(VERIFY_IGNORE_FLAG_KEY, false);
	}
	
	public static boolean isWifiDialogCheck(Context context) {
		getPreferences(context);
		return preferences.getBoolean(WIFI_DIALOG_FLAG_KEY, false);
	}
	
	public static boolean isWifiIgnoreCheck(Context context) {
		getPreferences(context);
		return preferences.getBoolean(WIFI_IGNORE_FLAG_KEY, false);
	}
	
	/**
	 * commit() writes to disk on the calling thread and blocks until done, so any later read, even
	 * after a restart, sees the new value. Its boolean result is dropped here.
	 */
	public static void setDebugDialogCheck(Context context, boolean enabled) {
		getPreferences(context);
		preferences.edit().putBoolean(DEBUG_DIALOG_FLAG_KEY, enabled).commit();
	}
	
	public static void setDebugIgnoreCheck(Context context, boolean enabled) {
		getPreferences(context);
		preferences.edit().putBoolean(DEBUG_IGNORE_FLAG_KEY, enabled).commit();
	}
	
	public static void setRootIgnoreCheck(Context context, boolean enabled) {
		getPreferences(context);
		preferences.edit().putBoolean(ROOT_IGNORE_FLAG_KEY, enabled).commit();
	}
	
	public static void setUnknownDialogCheck(Context context, boolean enabled) {
		getPreferences(context);
		preferences.edit().putBoolean(UNKNOWN_DIALOG_FLAG_KEY, enabled).commit();
	}
	
	public static void setUnknownIgnoreCheck(Context context, boolean enabled) {
		getPreferences(context);
		preferences.edit().putBoolean(UNKNOWN_IGNORE_FLAG_KEY, enabled).commit();
	}
	
	public static void setVerifyDialogCheck(Context context, boolean enabled) {
		getPreferences(context);
		preferences.edit().putBoolean(VERIFY_DIALOG_FLAG_KEY, enabled).commit();
	}	
	
	public static void setVerifyIgnoreCheck(Context context, boolean enabled) {
		getPreferences(context);
		preferences.edit().putBoolean(VERIFY_IGNORE_FLAG_KEY, enabled).commit();
	}
	
	public static void setWifiDialogCheck(Context context, boolean enabled) {
		getPreferences(context);
		preferences.edit().putBoolean(WIFI_DIALOG_FLAG_KEY, enabled).commit();
	}
	
	public static void setWifiIgnoreCheck(Context context, boolean enabled) {
		getPreferences(context);
		preferences.edit().putBoolean(WIFI_IGNORE_FLAG_KEY, enabled).commit();
	}
	
}
