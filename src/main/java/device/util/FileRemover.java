/*
 * Removes a flagged item from the device. An app item goes to the system uninstall screen, and
 * then to the Settings screen for its device-admin component if that package holds an active one.
 * Any other item is deleted as a file and its removal is logged. Screens start as new tasks, so
 * the context need not be an Activity.
 */
package device.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import app.eventlog.EventLogger;
import model.AppItem;

public class FileRemover {
    /**
     * Reads the active admins through reflection; a null list or any reflection failure ends the
     * call quietly.
     */
    public static void deactivateDeviceAdmin(Context context, String pkgName) {
        List<ComponentName> mDeviceAdminList;
        try {
            Class<?> devicePolicy = context.getClassLoader().loadClass("android.app.admin.DevicePolicyManager");

            Object policyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE);

            Method method = devicePolicy.getMethod("getActiveAdmins", (Class<?>[]) null);

            mDeviceAdminList = (List<ComponentName>) method.invoke(policyManager, (Object[]) null);
            if (mDeviceAdminList == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // Only the first admin whose package matches opens a screen; the break skips any further
        // component of that package.
        for (ComponentName mDeviceAdmin : mDeviceAdminList) {
            if (mDeviceAdmin.getPackageName().equals(pkgName)) {
                Intent adminIntent = new Intent();
                adminIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminAdd"));
                adminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);
                adminIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(adminIntent);
                break;
            }
        }
    }

    /**
     * For apps the item's path is passed as the package name. For files, nothing happens when the
     * path is absent, and the log entry is written whatever delete returns.
     */
    public static void removeItem(Context context, AppItem item) {
        if (item != null) {
            if (item.isApp()) {
                uninstallPackage(context, item.getPath());
            } else {
                File file = new File(item.getPath());
                if (file.exists()) {
                    file.delete();
                    EventLogger.getInstance(context).logScanResult(item.getPath(),"",item.getDiag(),item.getType(),0);
                }
            }
        }
    }

    public static void uninstallPackage(Context context, String pkgName) {
        PackageLookup.requestUninstall(context, pkgName);
        deactivateDeviceAdmin(context, pkgName);
    }
}
