package testsupport;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from one test to the next; the app's singletons hold the
 * application context of the test that made them. Each test starts from none.
 */
public final class Singletons {
	private static final String[][] FIELDS = {
		{ "scan.ScanEngine", "instance" }, { "scan.ScanAlarms", "initialized" },
		{ "app.update.UpdateManager", "instance" }, { "app.eventlog.EventLogger", "instance" },
		{ "app.eventlog.MessageBuilder", "instance" }, { "app.wifi.ScanMonitor", "instance" },
		{ "security.SecurityManager", "instance" }, { "com.belnelor.engine.optimize.IxCacheOptimizer", "instance" },
		{ "com.belnelor.engine.optimize.WhiteListManager", "instance" },
		{ "com.belnelor.nosmobile.service.AlarmForegroundService", "instance" },
		{ "app.prefs.SecurityPreferences", "preferences" },
	};

	private Singletons() {
	}

	/**
	 * Throws if a listed class or field no longer exists, so a stale entry fails the test instead
	 * of being skipped.
	 */
	public static void reset() throws ReflectiveOperationException {
		for (String[] f : FIELDS) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			// A boolean field can't take null, so it gets false; every other listed field becomes
			// null.
			field.set(null, field.getType() == boolean.class ? (Object) false : null);
		}
	}
}
