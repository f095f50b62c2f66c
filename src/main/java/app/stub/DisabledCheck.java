package app.stub;

import android.content.Context;
import android.os.Build;

/**
 * Whether the platform can list disabled apps and components (PackageManager's
 * MATCH_DISABLED_COMPONENTS, API 24 and up).
 */
public class DisabledCheck {
	private final Context context;

	public DisabledCheck(Context context) {
		this.context = context;
	}

	public boolean isSupported() {
		// Both must hold: a package manager, and API 24 (Build.VERSION_CODES.N) or later.
		return context.getPackageManager() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}
}
