/*
 * Drives the main activity's security tab through Wi-Fi, permission, scan-log and connection
 * changes, and checks HomeSecurityView's state and count after each one. Each change is followed
 * by a pause and resume, or by a full restart, so the tab re-reads the device as it returns to the
 * front. A restart also shows what persists in preferences.
 */
package app.cleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.belnelor.nosmobile.activity.NOSMainActivity;
import com.belnelor.nosmobile.activity.ScanResultActivity;
import com.belnelor.nosmobile.view.HomeSecurityView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

import app.eventlog.EventLogger;
import app.prefs.SecurityPreferences;
import res.ViewIds;
import testsupport.Singletons;

/** The security tab rates the device: safe 136, settings issues 2, threats 3, each with its count. */
@RunWith(RobolectricTestRunner.class)
public class SecurityHomeFragmentTest {
	/**
	 * One day in milliseconds, for the scan dates.
	 */
	private static final long DAY = 86400000L;
	private final Application app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	private ActivityController<NOSMainActivity> tab;

	/**
	 * Robolectric has Wi-Fi on, and the root check reads the host (su runs on most hosts), which
	 * gives "2 issues". Here Wi-Fi is off, the device is rooted on every host (a root app is
	 * installed) with the root item ignored, and fine location is denied. Bluetooth and NFC are
	 * hidden from API 25 and 21 and never counted.
	 */
	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		ShadowEnvironment.addExternalDir("sdcard"); // every device has a primary external storage
		wifi.setWifiEnabled(false);
		PackageInfo rootApp = new PackageInfo();
		rootApp.packageName = "eu.chainfire.supersu";
		shadowOf(app.getPackageManager()).installPackage(rootApp);
		// Ignoring root keeps the rooted device from adding an issue, so the starting state is
		// safe.
		SecurityPreferences.setRootIgnoreCheck(app, true);
		// Without fine location the open-network check does not count;
		// openNetworkCountsOnlyWithFineLocation grants it later to show the difference.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@Test
	public void tabRatesDeviceIgnoresWifiAndOpensThreats() throws Exception {
		start();
		assertState(136, 0);
		assertEquals("Never scanned", text(ViewIds.threatText));
		assertEquals("No issues", text(ViewIds.statusText));

		// Wi-Fi on is one settings issue: state 2, count 1.
		wifi.setWifiEnabled(true);
		tab.pause().resume();
		assertState(2, 1);
		assertEquals("Issues found", text(ViewIds.statusText));
		// Ignoring Wi-Fi takes effect at once, without a resume, and the restart shows that it is
		// stored in the ignore preferences.
		tab.get().findViewById(ViewIds.wifiToggle).performClick();
		assertState(136, 0);
		restart();
		assertState(136, 0);
		assertTrue(app.getSharedPreferences("SECURITY_SETTING_IGNORE", 0).getBoolean("wifi_ignore_check", false));

		EventLogger log = EventLogger.getInstance(app);
		log.logScanResult("com.example.bad", "Bad", "Trojan.Test", 1, 1);
		log.logEvent(8003, "1");
		tab.pause().resume();
		// One logged threat with a completed scan gives state 3 and count 1; the ignored Wi-Fi
		// adds nothing.
		assertState(3, 1);
		assertEquals("Scanned today", text(ViewIds.threatText));
		tab.get().findViewById(ViewIds.securityView).performClick();
		assertEquals(ScanResultActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Whole days since the last completed scan (event 8003): up to 7 is within a week. */
	@Test
	public void lastScanRecency() throws Exception {
		start();
		long now = System.currentTimeMillis();
		// Seven days and 23 hours truncate to 7 whole days, which is still within a week; exactly
		// 8 days is over a week.
		scanAt(now - 7 * DAY - 23 * 3600000L);
		assertEquals("Within a week", text(ViewIds.threatText));
		scanAt(now - 8 * DAY);
		assertEquals("Over a week ago", text(ViewIds.threatText));
		scanAt(now);
		assertEquals("Scanned today", text(ViewIds.threatText));
	}

	@Test
	public void openNetworkCountsOnlyWithFineLocation() throws Exception {
		start();
		// An "[ESS]" capability string carries no security flags, so the network is open.
		connect("[ESS]");
		assertState(136, 0);

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Restarted so the tab begins with the permission granted before connecting again.
		restart();
		connect("[ESS]");
		assertState(2, 1);
	}

	@Test
	public void dontShowAgainIsStoredOnlyOnConfirm() throws Exception {
		wifi.setWifiEnabled(true);
		start();
		View settings = tab.get().findViewById(ViewIds.wifiSettingsButton);
		settings.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Ticking the check box and then cancelling must close the dialog, store nothing and open
		// no settings screen.
		dialog.findViewById(ViewIds.confirmDialogCheck).performClick();
		dialog.findViewById(ViewIds.confirmDialogCancelButton).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(SecurityPreferences.isWifiDialogCheck(app));
		assertNull(shadowOf(app).getNextStartedActivity());

		settings.performClick();
		// The same dialog object is shown again on the second click.
		assertTrue(dialog.isShowing());
		dialog.findViewById(ViewIds.confirmDialogOkButton).performClick();
		assertTrue(SecurityPreferences.isWifiDialogCheck(app));
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		// Once the choice is stored, the click goes straight to Wi-Fi settings with no dialog.
		settings.performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	private void start() {
		tab = Robolectric.buildActivity(NOSMainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Drains the activities started during launch, so later getNextStartedActivity calls see
		// only those the test causes.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
	}

	private void restart() {
		// A full teardown, so the next start builds a new activity and reads stored state afresh.
		tab.pause().stop().destroy();
		start();
	}

	/** A completed scan logged at the given time, then the tab comes back to the front. */
	private void scanAt(long date) {
		// Written straight into the events table through its code, value and date columns, so the
		// date can be chosen.
		ContentValues row = new ContentValues();
		row.put("code", 8003);
		row.put("value", "0");
		row.put("date", date);
		EventLogger.getInstance(app).getWritableDatabase().insert("events", null, row);
		tab.pause().resume();
	}

	/** The device joins network "Cafe" whose scan result has these capabilities. */
	private void connect(String capabilities) {
		// The connection and the scan result share the same SSID and BSSID, so they describe the
		// same network.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Cafe");
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(wifi).setConnectionInfo(info);
		ScanResult result = new ScanResult();
		result.SSID = "Cafe";
		result.BSSID = "02:00:00:00:00:01";
		result.capabilities = capabilities;
		shadowOf(wifi).setScanResults(Collections.singletonList(result));
		// Type 1 is ConnectivityManager.TYPE_WIFI; the broadcast reports it as connected, and
		// idling delivers it.
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				1, 0, true, NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertState(int state, int count) {
		HomeSecurityView view = tab.get().findViewById(ViewIds.securityView);
		assertEquals(state, view.getSecurityState());
		assertEquals(count, view.getSubState());
	}

	private String text(int id) {
		return ((TextView) tab.get().findViewById(id)).getText().toString();
	}
}
