package security;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;

/**
 * One reading of the radios the security tab rates: Wi-Fi on and Bluetooth on count as risks, NFC
 * is safe when the device has none or it is off. A device without a radio reads as off.
 */
public class PermissionState {
    private final boolean wifiEnabled;
    private final boolean bluetoothEnabled;
    private final boolean nfcEnabled;

    /**
     * The reading is taken once here; the object does not follow later changes.
     */
    PermissionState(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiEnabled = wifiManager != null && wifiManager.isWifiEnabled();

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
        bluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();

        // getDefaultAdapter returns null on devices without NFC.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        nfcEnabled = nfcAdapter != null && nfcAdapter.isEnabled();
    }

    public boolean hasWifiRisk() {
        return wifiEnabled;
    }

    public boolean hasBluetoothRisk() {
        return bluetoothEnabled;
    }

    public boolean isNfcSafe() {
        return !nfcEnabled;
    }
}
