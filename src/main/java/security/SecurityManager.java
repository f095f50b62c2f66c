package security;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Process-wide entry to the device settings the security tab checks: reads their current state
 * into a PermissionState and opens the matching system Settings screens.
 */
public class SecurityManager {
    private static SecurityManager instance;
    private final Context context;

    private SecurityManager(Context context) {
        // Kept for the whole process, so the application context is held, not the caller's.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so first calls from two threads still share one instance; the context of the
     * first call is the one kept.
     */
    public static synchronized SecurityManager getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityManager(context);
        }
        return instance;
    }

    /**
     * A fresh reading of the Wi-Fi, Bluetooth and NFC state at the time of the call.
     */
    public PermissionState getPermissionState() {
        return new PermissionState(context);
    }

    public void openWifiSettings() {
        openSettings(Settings.ACTION_WIFI_SETTINGS);
    }

    public void openDeviceSettings() {
        openSettings(Settings.ACTION_SETTINGS);
    }

    public void openLocationSettings() {
        openSettings(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * Started from the application context, so the screen opens in a new task.
     */
    private void openSettings(String action) {
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
