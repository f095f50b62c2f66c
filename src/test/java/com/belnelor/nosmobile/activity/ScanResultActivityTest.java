/*
 * Tests the scan result screen built from the event log. Each test logs detections with detect,
 * installs fake packages where needed, opens the screen, and checks its list, the removal it
 * starts and the messages it shows. Package entries no longer installed are left out, and removal
 * treats an app differently from a file.
 */
package com.belnelor.nosmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.eventlog.EventLogger;
import model.AppItem;
import res.ViewIds;
import testsupport.Singletons;

/** Scan results: logged detections that still exist, removal of the checked ones. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private EventLogger log;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		// Taken after the reset, so it is the logger instance the screen reads.
		log = EventLogger.getInstance(app);
	}

	@Test
	public void removesCheckedAppAndFile() throws Exception {
		install("com.evil.app");
		ComponentName admin = new ComponentName("com.evil.app", "com.evil.app.Admin");
		// Makes the app an active device admin, so removing it first opens the admin screen.
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		File apk = new File(app.getFilesDir(), "bad.apk");
		assertTrue(apk.createNewFile());
		detect("com.evil.app", 1);
		// A type 1 entry for the package and a type 2 entry for the file path.
		detect(apk.getPath(), 2);

		ScanResultActivity screen = open();
		assertEquals(2, ((ListView) screen.findViewById(ViewIds.scanResultList)).getCount());
		// No box is touched, so the click acts on both entries.
		screen.findViewById(ViewIds.scanResultActionButton).performClick();

		// The device admin screen for the app's admin component comes before the uninstall
		// request.
		Intent adminScreen = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.settings.DeviceAdminAdd", adminScreen.getComponent().getClassName());
		assertEquals(admin, adminScreen.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.evil.app", uninstall.getDataString());
		// The file is deleted directly and its scan record's status set to 0, while the package
		// only gets an uninstall request, so one entry still counts as remaining.
		assertFalse(apk.exists());
		assertEquals(0, log.getScanRecords().stream().filter(r -> r.getPackageName().equals(apk.getPath()))
				.findFirst().get().getStatus());
		assertEquals("Remaining: 1", text(screen, ViewIds.scanResultCountText));
	}

	@Test
	public void dropsPackageNoLongerInstalled() {
		install("com.evil.app");
		detect("com.evil.app", 1);
		// Logged but never installed, so the screen leaves it out.
		detect("com.gone.app", 1);

		ListView list = open().findViewById(ViewIds.scanResultList);
		assertEquals(1, list.getCount());
		assertEquals("com.evil.app", ((AppItem) list.getItemAtPosition(0)).getPath());
	}

	@Test
	public void removeWithNothingCheckedShowsToast() {
		install("com.evil.app");
		detect("com.evil.app", 1);
		ScanResultActivity screen = open();

		// After this click no entry is checked, so removal stops at the toast and starts no
		// activity.
		screen.findViewById(ViewIds.scanResultSelectAll).performClick();
		screen.findViewById(ViewIds.scanResultActionButton).performClick();

		assertEquals("Select at least one item to remove.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Only the package name is set, which is what the installed check looks up.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** What a scan logs for a detection: its scan record and its malware entry. */
	private void detect(String path, int type) {
		log.logScanResult(path, "Evil", "Trojan.Test", type, 1);
		log.logMalware(path, "Trojan.Test", type);
	}

	private ScanResultActivity open() {
		// totalNum is the only extra; the list itself comes from the logged detections.
		Intent intent = new Intent(app, ScanResultActivity.class).putExtra("totalNum", 10);
		return Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
	}

	private static String text(ScanResultActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
