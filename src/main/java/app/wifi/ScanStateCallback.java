/*
 * Gets ScanMonitor's reports: open network names, and connection changes with security.
 */
package app.wifi;

import java.util.List;

public interface ScanStateCallback {
    void onNetworksFound(List ssids);

    void onConnectionChanged(String ssid, String bssid, boolean isSecured);
}
