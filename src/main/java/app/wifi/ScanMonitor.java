/*
 * Listens for Wi-Fi broadcasts and reports to a ScanStateCallback. On connection it finds the
 * connected access point in the scan results by SSID and BSSID and reports whether its
 * capabilities name a security type. On disconnection it reports nulls. On new scan results it
 * reports the SSIDs of open networks, but only when that list differs from the last one reported.
 * One static instance is kept. getInstance swaps in the newest context and callback, and register
 * and unregister act on whichever context is held at that moment.
 */
package app.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanMonitor {
    /**
     * Shared instance; its context and callback are replaced on every getInstance call.
     */
    private static ScanMonitor instance;
    private Context context;
    private ScanStateCallback callback;
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private NetworkInfo networkInfo;
    /**
     * Last list passed to onNetworksFound; each new scan is compared with it so an unchanged list
     * is not reported again.
     */
    private List lastOpenSsids;
    private boolean secured;
    private boolean currentSecured;
    private List openSsids;
    /**
     * Substrings searched for in ScanResult.capabilities; any match marks a network secured.
     * "[WPA2-PSK-CCMP][ESS]" matches "WPA" at once, while "[ESS]" matches none and counts as open.
     */
    private final String[] securityTypes = {"WPA", "WPA2", "WEP", "RSN"};

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reset on every broadcast so a value from an earlier event is not reported again.
            secured = false;

            String action = intent.getAction();

            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                wifiInfo = wifiManager.getConnectionInfo();
                networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                // Only CONNECTED and DISCONNECTED are acted on; other states are ignored.
                if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    String bssid = wifiInfo.getBSSID();
                    // An empty BSSID or SSID means nothing is reported.
                    if (TextUtils.isEmpty(bssid)) return;

                    String ssid = wifiInfo.getSSID();
                    if (TextUtils.isEmpty(ssid)) return;

                    // WifiInfo reports the SSID wrapped in quotes, scan results do not
                    if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        // With the quotes, Home is 6 characters and becomes Home; the length check
                        // keeps a lone quote character from being cut.
                        ssid = ssid.substring(1, ssid.length() - 1);
                    }

                    List<ScanResult> networks = wifiManager.getScanResults();
                    if (networks == null) return;

                    for (ScanResult result : networks) {
                        // Both SSID and BSSID must match, so only the connected access point's
                        // entry counts; if none matches, no callback fires.
                        if (ssid.equals(result.SSID) && bssid.equals(result.BSSID)) {
                            String capabilities = result.capabilities;

                            for (String type : securityTypes) {
                                if (capabilities.contains(type)) {
                                    secured = true;
                                    break;
                                }
                            }

                            // A secured match reports once and stops. An open match reports and
                            // the loop goes on, so each further entry with the same SSID and BSSID
                            // reports too.
                            if (true == secured) {
                                callback.onConnectionChanged(result.SSID, result.BSSID, secured);
                                return;
                            } else {
                                callback.onConnectionChanged(result.SSID, result.BSSID, secured);
                                secured = false;
                            }
                        }
                    }
                } else if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    callback.onConnectionChanged(null, null, false);
                }
            } else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                List<ScanResult> scanResults = wifiManager.getScanResults();
                // A new list is made for each scan, so the list saved as lastOpenSsids is not
                // changed by later scans.
                openSsids = new ArrayList<>();

                // On the first scan, the comparison is against an empty list.
                if (lastOpenSsids == null) lastOpenSsids = new ArrayList<>();

                for (ScanResult result : scanResults) {
                    currentSecured = false;
                    String capabilities = result.capabilities;

                    for (String type : securityTypes) {
                        if (capabilities.contains(type)) {
                            currentSecured = true;
                            break;
                        }
                    }

                    if (!currentSecured) {
                        openSsids.add(result.SSID);
                    }
                }

                // With last [A], a scan giving [A] reports nothing and [A, B] reports and is
                // saved. An empty list is never reported and does not replace the last one, so if
                // [A] vanishes and comes back it is not reported again.
                if (openSsids.size() > 0 && !lastOpenSsids.equals(openSsids)) {
                    callback.onNetworksFound(openSsids);
                    lastOpenSsids = openSsids;
                }
            }
        }
    };

    private ScanMonitor(Context context, ScanStateCallback callback) {
        this.context = context;
        this.callback = callback;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The latest call's context and callback are used, so a tab made anew (rotation, reopening
     * the app) gets the reports; the previous tab unregistered in its onStop.
     */
    public static ScanMonitor getInstance(Context context, ScanStateCallback callback) {
        if (instance == null) {
            instance = new ScanMonitor(context, callback);
        }
        instance.context = context;
        instance.callback = callback;

        return instance;
    }

    /**
     * WIFI_STATE_CHANGED_ACTION broadcasts reach onReceive, but they match neither branch and only
     * reset secured.
     */
    public void register() {
        IntentFilter wifiStateFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, wifiStateFilter);

        IntentFilter scanResultsFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        context.registerReceiver(receiver, scanResultsFilter);
    }

    /**
     * Unregisters from the context held now; Android throws IllegalArgumentException if the
     * receiver was not registered with that context.
     */
    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
