/*
 * Runs a reserved scan through IxScanService with one detectable APK and one clean APK installed.
 * It then checks what the service leaves behind: the ScanResultActivity start with its extras, and
 * the pair of broadcasts.
 */
package com.belnelor.engine.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belnelor.nosmobile.activity.ScanResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import res.Strings;
import testsupport.Singletons;
import testsupport.TestApps;

/** The reserved scan: broadcasts at start and end, then ScanResultActivity with the counts. */
@RunWith(RobolectricTestRunner.class)
public class IxScanServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
	}

	@Test
	public void reservedScanBroadcastsAndOpensResultWithCounts() throws Exception {
		File bad = TestApps.apk(app.getCacheDir(), "bad", false);
		TestApps.install(app, "com.example.bad", bad, false);
		// A version 1 pattern file whose single entry is the bad APK's hash.
		TestApps.write(new File(app.getFilesDir(), "updateptn.db"), "1\n" + TestApps.sha256(bad) + " Trojan.Test\n");
		TestApps.install(app, "com.example.good", TestApps.apk(app.getCacheDir(), "good", false), false);
		// Counted after both installs; the service's totalNum covers every installed application,
		// not only the two added here.
		int installed = app.getPackageManager().getInstalledApplications(0).size();

		Intent reserv = new Intent(app, IxScanService.class).putExtra("calltype", IxScanService.CALLTYPE_RESERV);
		Robolectric.buildService(IxScanService.class, reserv).create().startCommand(0, 1);
		Intent result = null;
		// Polls up to 250 times at 20 ms, about 5 s, idling the main looper so the service's
		// posted work and its activity start can happen.
		for (int i = 0; i < 250 && result == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			result = shadowOf(app).getNextStartedActivity();
		}

		assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("reserv", result.getStringExtra("calltype"));
		assertEquals(1, result.getIntExtra("malwareNum", -1));
		assertEquals(installed, result.getIntExtra("totalNum", -1));
		List<String> sent = shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
		// Exactly two broadcasts, start before stop.
		assertEquals(List.of(app.getString(Strings.broadcast_reserv_scan_start), app.getString(Strings.broadcast_reserv_scan_stop)), sent);
	}
}
