package app.feature;

import android.content.Context;

import app.platform.ScanPrefs;

/**
 * Whether the APK-file scan feature is on: scanner type 1284 adds the APK files on external
 * storage to the installed apps.
 */
public class FeatureGate {
	private final Context context;

	public FeatureGate(Context context) {
		this.context = context;
	}

	/**
	 * Read on every call, so a changed setting takes effect at once.
	 */
	public boolean isEnabled() {
		return ScanPrefs.getOptionScannerType(context) == 1284;
	}
}
