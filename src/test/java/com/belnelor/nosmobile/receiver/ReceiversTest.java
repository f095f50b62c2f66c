/*
 * Calls MonitorReceiver and RealtimeReceiver directly with onReceive and checks their effects
 * through Robolectric shadows. MonitorReceiver is checked on the service intents started at boot
 * and on package install, and on the scan record it rewrites on package removal. RealtimeReceiver
 * is checked on the notifications it posts, replaces and removes. Each test starts from reset
 * singletons, so settings left at their defaults mean that monitoring is off.
 */
package com.belnelor.nosmobile.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.belnelor.nosmobile.activity.ScanResultActivity;
import com.belnelor.nosmobile.service.AlarmForegroundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import app.eventlog.EventLogger;
import app.eventlog.ScanRecord;
import app.platform.ScanPrefs;
import testsupport.Singletons;

/** MonitorReceiver's boot, install and removal handling, and RealtimeReceiver's notifications. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
	}

	@Test
	public void bootWithBothSettingsOnStartsSchedulerAndPackageWatch() {
		// Both settings must be on for boot to start two service commands.
		// packageAddedWithMonitoringOffStartsNothing shows the defaults start none.
		ScanPrefs.setOptionForegroundUpdate(app, true);
		ScanPrefs.setForegroundMonitor(app, true);
		new MonitorReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		// The order is fixed: the scheduler command 3 comes first, then the package-watch command
		// 1.
		Intent first = shadowOf(app).getNextStartedService();
		Intent second = shadowOf(app).getNextStartedService();
		assertEquals(AlarmForegroundService.class.getName(), first.getComponent().getClassName());
		assertEquals(3, first.getIntExtra("command", -1));
		assertEquals(AlarmForegroundService.class.getName(), second.getComponent().getClassName());
		assertEquals(1, second.getIntExtra("command", -1));
	}

	@Test
	public void packageAddedWithMonitoringOffStartsNothing() {
		// No setting was turned on after the reset, so the install broadcast starts no service.
		new MonitorReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void packageRemovedRewritesItsScanRecord() {
		EventLogger logger = EventLogger.getInstance(app);
		// The record is logged with 1 and 1 as its last two values. After the removal broadcast
		// the same first record keeps its package and diagnosis, but its app name is null and both
		// values are 0.
		logger.logScanResult("com.example.gone", "Gone", "Trojan.Test", 1, 1);
		new MonitorReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));

		ScanRecord record = logger.getScanRecords().get(0);
		assertEquals("com.example.gone", record.getPackageName());
		assertNull(record.getAppName());
		assertEquals("Trojan.Test", record.getDiag());
		assertEquals(0, record.getType());
		assertEquals(0, record.getStatus());
	}

	/** The real-time install check's notices: "checking" while it runs, then the checked app. */
	@Test
	public void realtimeCheckNoticeStaysUntilTheAppIsChecked() {
		ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
		// The action string comes from the app's resources, as the receiver matches it. The start
		// posts notification 1282 with the virusMessage text.
		new RealtimeReceiver().onReceive(app, new Intent(app.getString(res.Strings.broadcast_realtime_scan_start)));
		assertEquals(app.getString(res.Strings.virusMessage),
				notifications.getNotification(1282).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The stop removes 1282 and posts 1283. Its text begins with the raw package name from the
		// extra, not an app label.
		Intent stop = new Intent(app.getString(res.Strings.broadcast_realtime_scan_stop)).putExtra("packageName", "com.example.app");
		new RealtimeReceiver().onReceive(app, stop);
		assertNull(notifications.getNotification(1282));
		assertEquals("com.example.app" + app.getString(res.Strings.packageMessage),
				notifications.getNotification(1283).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void foundMalwareActionPostsNotification1286() {
		// com.example.bad is not installed in this test. That is why the lookup falls back to
		// "unknown" in the text below.
		Intent found = new Intent(app.getString(res.Strings.broadcast_realtime_found_malware));
		found.putExtra("packageName", "com.example.bad");
		new RealtimeReceiver().onReceive(app, found);

		Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1286);
		// PackageLookup names a package it cannot find "unknown".
		assertEquals("unknown" + app.getString(res.Strings.malwareMessage),
				posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification must open ScanResultActivity. Its saved PendingIntent is
		// checked.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(ScanResultActivity.class.getName(), tap.getComponent().getClassName());
	}
}
