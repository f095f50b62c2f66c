/*
 * Tests AlarmForegroundService through a ServiceController that is created before and destroyed
 * after every test. Static helpers such as startPackageWatch only start a service intent; send()
 * takes that intent from the shadow application and delivers it as a start command. Destroying in
 * tearDown matters because the service keeps static feature flags and a receiver that would
 * otherwise leak into the next test. The tests cover the foreground notification and the install
 * scan of package watch, the daily alarm of the scheduler, and stopSelf once both features are
 * off.
 */
package com.belnelor.nosmobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.belnelor.nosmobile.activity.UnInstallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;

import res.Strings;
import testsupport.Singletons;
import testsupport.TestApps;

/** Package watch (commands 1/2), the update alarm (commands 3/4) and the service's self-stop. */
@RunWith(RobolectricTestRunner.class)
public class AlarmForegroundServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<AlarmForegroundService> controller;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		// Only create() runs here; commands arrive later through send().
		controller = Robolectric.buildService(AlarmForegroundService.class).create();
	}

	/** onDestroy clears the service's static feature flags and receiver for the next test. */
	@After
	public void tearDown() {
		controller.destroy();
	}

	@Test
	public void installOfMatchingPackageOpensUninstallAndPostsNotification() throws Exception {
		AlarmForegroundService.startPackageWatch(app);
		// After the watch command the service runs in the foreground with notification id 1929.
		send(shadowOf(app).getNextStartedService());
		assertEquals(1929, shadowOf(controller.get()).getLastForegroundNotificationId());

		// The pattern file holds a header line, "1", then one "<sha256> <name>" line, keyed on the
		// APK's hash. It is written after the install and before the broadcast, so the scan
		// triggered by the broadcast sees it.
		File apk = TestApps.apk(app.getCacheDir(), "bad", false);
		TestApps.install(app, "com.example.bad", apk, false);
		TestApps.write(new File(app.getFilesDir(), "updateptn.db"), "1\n" + TestApps.sha256(apk) + " Trojan.Test\n");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.bad")));

		Intent uninstall = null;
		// Polls for up to 250 × 20 ms = 5 s. Each round idles the main looper so results posted
		// from the scan thread run. The loop ends at the first activity started; if none starts in
		// time, the next line fails on null.
		for (int i = 0; i < 250 && uninstall == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			uninstall = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(UnInstallActivity.class.getName(), uninstall.getComponent().getClassName());
		assertEquals("com.example.bad", uninstall.getStringExtra("packageName"));
		assertEquals("Trojan.Test", uninstall.getStringExtra("diagName"));
		Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1287);
		// The text begins with "1", the count of the single detection.
		assertEquals("1" + app.getString(Strings.countMessage), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void schedulerOnSetsAlarmOffCancelsIt() {
		// Watch on then off first: the service stops itself and its onDestroy cancels the alarm.
		AlarmForegroundService.startPackageWatch(app);
		send(shadowOf(app).getNextStartedService());
		AlarmForegroundService.stopPackageWatch(app);
		send(shadowOf(app).getNextStartedService());
		// The destroyed controller takes no further commands, so a new one is created for the
		// scheduler part.
		controller.destroy();
		controller = Robolectric.buildService(AlarmForegroundService.class).create();

		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		AlarmForegroundService.startDailyScheduler(app);
		send(shadowOf(app).getNextStartedService());
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// The alarm repeats once a day. Its PendingIntent carries command 5 back to the service.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(5, shadowOf(alarm.operation).getSavedIntent().getIntExtra("command", -1));

		AlarmForegroundService.stopScheduler(app);
		send(shadowOf(app).getNextStartedService());
		// The stop command cancels the alarm, so no scheduled alarm remains.
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void stopsItselfWhenLastFeatureIsTurnedOff() {
		AlarmForegroundService.startPackageWatch(app);
		send(shadowOf(app).getNextStartedService());
		AlarmForegroundService.startDailyScheduler(app);
		send(shadowOf(app).getNextStartedService());
		AlarmForegroundService.stopPackageWatch(app);
		send(shadowOf(app).getNextStartedService());
		// The scheduler is still on, so stopping only the watch must not stop the service.
		assertFalse(shadowOf(controller.get()).isStoppedBySelf());

		AlarmForegroundService.stopScheduler(app);
		send(shadowOf(app).getNextStartedService());
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	/** Delivers an intent the app started to the service, as the system would. */
	private void send(Intent intent) {
		// Fails early if the helper started some other component. A null intent, meaning nothing
		// was started, throws here.
		assertEquals(AlarmForegroundService.class.getName(), intent.getComponent().getClassName());
		controller.withIntent(intent).startCommand(0, 1);
	}
}
