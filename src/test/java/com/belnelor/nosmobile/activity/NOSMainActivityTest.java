/*
 * Exercises the main screen with the licence already accepted. It covers the first-start
 * notification dialog and the Back key, which first closes the drawer and then asks to exit. It
 * also covers the alarm-service switch, which starts and stops a foreground service watching
 * package installs, and the storage option, which needs all-files access. Each test builds the
 * activity in start and drives the main looper by hand: idle advances its clock so delayed posts
 * run, and dialogs are read through ShadowDialog's latest dialog. Setting changes are checked
 * through ScanPrefs and the shadowed application's started services and registered receivers.
 */
package com.belnelor.nosmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belnelor.nosmobile.service.AlarmForegroundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import app.platform.ScanPrefs;
import res.Strings;
import res.ViewIds;
import testsupport.Singletons;

/** Main screen: first-start notification dialog, Back order and exit, settings drawer switches. */
@RunWith(RobolectricTestRunner.class)
public class NOSMainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so the storage test can pause and resume the same activity.
	 */
	private ActivityController<NOSMainActivity> controller;
	private NOSMainActivity main;

	@Before
	public void start() throws Exception {
		Singletons.reset();
		// Every device has a primary external storage, which Environment.isExternalStorageManager() reads.
		ShadowEnvironment.addExternalDir("sdcard");
		// Licence already accepted, as after the first-start flow.
		ScanPrefs.setEulaAccepted(app, true);
		controller = Robolectric.buildActivity(NOSMainActivity.class).setup();
		main = controller.get();
		// Runs main-looper work that is already due, such as posts made during setup.
		idle(0);
	}

	@Test
	public void backClosesDrawerThenAsksToExit() {
		// First start on API 33+: the notification-permission dialog; its button asks for the permission.
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(Strings.notification_permission_message), text(notice, ViewIds.confirmDialogMessage));
		notice.findViewById(ViewIds.confirmDialogOkButton).performClick();
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

		main.findViewById(ViewIds.drawer_button).performClick();
		assertEquals(View.VISIBLE, main.findViewById(ViewIds.drawer_dim).getVisibility());
		// The first Back only closes the open drawer; 300 ms of looper time lets the dim view go
		// away, and the activity keeps running.
		back();
		idle(300);
		assertEquals(View.GONE, main.findViewById(ViewIds.drawer_dim).getVisibility());
		assertFalse(main.isFinishing());

		// With the drawer closed, Back shows the exit confirmation instead of finishing.
		back();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals(app.getString(Strings.exit_title), text(exit, ViewIds.confirmDialogTitle));
		assertEquals(app.getString(Strings.exit_message), text(exit, ViewIds.confirmDialogMessage));
		exit.findViewById(ViewIds.confirmDialogOkButton).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void alarmServiceSwitchStartsAndStopsPackageWatch() {
		// Drops services started during setup, so the next started service is the one the switch
		// starts.
		shadowOf(app).clearStartedServices();
		// Baseline count of PACKAGE_ADDED receivers, taken before the service adds its own.
		int manifestReceivers = packageAddedReceivers();
		main.findViewById(ViewIds.drawer_button).performClick();
		main.findViewById(ViewIds.alarm_service_row).performClick();
		assertTrue(ScanPrefs.isForegroundMonitorEnabled(app));
		assertTrue(((CheckBox) main.findViewById(ViewIds.alarm_service_check)).isChecked());

		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(1, start.getIntExtra("command", -1));
		// Delivers the start intent to a real service instance, which goes foreground and
		// registers one more package receiver.
		ServiceController<AlarmForegroundService> service = Robolectric.buildService(AlarmForegroundService.class, start).create().startCommand(0, 1);
		assertEquals(1929, shadowOf(service.get()).getLastForegroundNotificationId());
		assertEquals(manifestReceivers + 1, packageAddedReceivers());

		main.findViewById(ViewIds.alarm_service_row).performClick();
		assertFalse(ScanPrefs.isForegroundMonitorEnabled(app));
		Intent stop = shadowOf(app).getNextStartedService();
		assertEquals(2, stop.getIntExtra("command", -1));
		// The same service instance receives the stop command, so it can unregister the receiver
		// it registered.
		service.withIntent(stop).startCommand(0, 2);
		assertEquals(manifestReceivers, packageAddedReceivers());
		service.destroy();
	}

	@Test
	public void storageOptionAsksForAccessFirst() {
		// Environment.isExternalStorageManager() reads the first external dir and the all-files app op.
		allFilesAccess(AppOpsManager.MODE_ERRORED);
		main.findViewById(ViewIds.drawer_button).performClick();
		main.findViewById(ViewIds.storage_row).performClick();
		CheckBox storage = main.findViewById(ViewIds.storage_check);
		assertFalse(storage.isChecked());
		// Without access, the option keeps its earlier value 1282 and a dialog explains the
		// permission.
		assertEquals(1282, ScanPrefs.getOptionScannerType(app));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(Strings.storage_permission_message), text(dialog, ViewIds.confirmDialogMessage));

		dialog.findViewById(ViewIds.confirmDialogOkButton).performClick();
		// Started for a result, so the answer comes back to the activity through receiveResult
		// below.
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());

		// Granted in the settings screen: the row is replayed and the option stored.
		allFilesAccess(AppOpsManager.MODE_ALLOWED);
		shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
		// Gives the result handling 600 ms of looper time before the box is checked.
		idle(600);
		assertTrue(storage.isChecked());
		assertEquals(1284, ScanPrefs.getOptionScannerType(app));

		// Back from elsewhere, the box shows the same all-files access the click path checked.
		controller.pause().resume();
		// On resume the box is refreshed from the same app-op check, so it stays checked and
		// enabled.
		assertTrue(storage.isChecked());
		assertTrue(storage.isEnabled());
	}

	private int packageAddedReceivers() {
		// Matches the intent against every registered receiver; package:x is an arbitrary package.
		return shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x"))).size();
	}

	private void allFilesAccess(int mode) {
		// Sets the all-files app op for this app's uid and package, the op that the storage checks
		// read.
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
				.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), mode);
	}

	private void back() {
		// Only the key-down event is sent; the activity reacts to it without a matching key-up.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void idle(long ms) {
		// Advances the main looper clock by ms and runs everything due; 0 runs only what is due
		// now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
