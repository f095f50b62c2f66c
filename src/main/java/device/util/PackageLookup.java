/*
 * Wraps PackageManager lookups for installed packages and APK archives, along with a system-app
 * flag test and an uninstall request that opens the system confirmation screen.
 */
package device.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public abstract class PackageLookup {
    /**
     * Has three outcomes: null for a null context or empty name, the label when the package
     * resolves, and "unknown" when any step fails, including a missing package whose null
     * PackageInfo throws on packageName.
     */
    public static String getAppLabel(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(getPackageInfo(context, pkgName).packageName, PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Returns null for a null context, an empty name or a missing package.
     */
    public static PackageInfo getPackageInfo(Context context, String pkgName) {
        if (!TextUtils.isEmpty(pkgName) && context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                return pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Only paths ending in lowercase ".apk" are parsed, and an absent file gives null.
     * getPackageArchiveInfo itself returns null for a file it cannot parse, and a null path or
     * context throws.
     */
    public static PackageInfo getArchivePackageInfo(Context context, String apkFilePath) {
        if (!apkFilePath.endsWith(".apk")) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        File file = new File(apkFilePath);
        if (file.exists()) {
            return pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
        }
        return null;
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * ACTION_DELETE with a package: URI asks the system to confirm uninstalling pkgName; a null
     * context or empty name does nothing.
     */
    public static void requestUninstall(Context context, String pkgName) {
        if (!TextUtils.isEmpty(pkgName) && context != null) {
            Uri packageURI = Uri.parse("package:" + pkgName);
            Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
            // Required when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
