/*
 * Names the drawables the screens use, one constant per resource; the values are read from
 * R.drawable, so a constant whose resource is removed stops the build rather than failing at run
 * time.
 */
package res;

import com.belnelor.nosmobile.R;

/**
 * Drawable resource ids, equal to the generated R ids.
 */
public final class DrawableIds {
	public static final int alertIcon = R.drawable.alert_icon;
	/**
	 * Bluetooth, GPS, NFC and Wi-Fi each come in three forms here: ignored, off and warning.
	 */
	public static final int bluetoothIgnored = R.drawable.bluetooth_ignored;
	public static final int bluetoothOff = R.drawable.bluetooth_off;
	public static final int bluetoothWarning = R.drawable.bluetooth_warning;
	/**
	 * Cache and memory icons come as on and off pairs, as does the toggle further down.
	 */
	public static final int cacheIconOff = R.drawable.cache_icon_off;
	public static final int cacheIconOn = R.drawable.cache_icon_on;
	public static final int gpsIgnored = R.drawable.gps_ignored;
	public static final int gpsOff = R.drawable.gps_off;
	public static final int gpsWarning = R.drawable.gps_warning;
	/**
	 * Location has idle, safe and warning forms instead of the radios' ignored and off.
	 */
	public static final int locationIdle = R.drawable.location_idle;
	public static final int locationSafe = R.drawable.location_safe;
	public static final int locationWarning = R.drawable.location_warning;
	public static final int memoryIconOff = R.drawable.memory_icon_off;
	public static final int memoryIconOn = R.drawable.memory_icon_on;
	public static final int moveIcon = R.drawable.move_icon;
	public static final int nfcIgnored = R.drawable.nfc_ignored;
	public static final int nfcOff = R.drawable.nfc_off;
	public static final int nfcWarning = R.drawable.nfc_warning;
	public static final int packageIcon = R.drawable.package_icon;
	public static final int toggleOff = R.drawable.toggle_off;
	public static final int toggleOn = R.drawable.toggle_on;
	public static final int uninstallIcon = R.drawable.uninstall_icon;
	public static final int updateIcon = R.drawable.update_icon;
	public static final int virusIcon = R.drawable.virus_icon;
	public static final int warningIcon = R.drawable.warning_icon;
	public static final int wifiIgnored = R.drawable.wifi_ignored;
	public static final int wifiOff = R.drawable.wifi_off;
	public static final int wifiWarning = R.drawable.wifi_warning;
}
