/*
 * Drives the licence screen and the loading screen under Robolectric and checks what they do,
 * through dialogs, toasts, started intents and stored preferences. The licence tests cover the
 * permission dialog and request, what Agree stores and which screen it opens, and how the licence
 * text is split into paragraphs. The loading test covers the back key and the timed start of the
 * main screen when the device is offline. Each test starts with the singletons reset and an
 * external storage directory registered, then builds its activity with setup().
 */
package com.belnelor.nosmobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.platform.ScanPrefs;
import res.Strings;
import res.ViewIds;
import testsupport.Singletons;

/** Licence screen (EulaActivity) and loading screen (NOSLoadingActivity). */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() throws Exception {
		// Runs before every test, so instances left behind by an earlier test do not carry over
		// into this one.
		Singletons.reset();
		ShadowEnvironment.addExternalDir("sdcard"); // every device has a primary external storage
	}

	@Test
	public void licenceAsksPermissionsAndAgreeStoresAcceptance() {
		EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();

		// The permission dialog appears during setup() without any click, so it is already the
		// latest dialog here.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(Strings.permissionTitle), text(dialog.findViewById(ViewIds.confirmDialogTitle)));
		assertEquals(app.getString(Strings.permissionMessageApi30), text(dialog.findViewById(ViewIds.confirmDialogMessage)));
		// With the cancel button gone, OK is the only way out of the dialog, and OK leads to the
		// permission request.
		assertEquals(View.GONE, dialog.findViewById(ViewIds.confirmDialogCancelButton).getVisibility());
		dialog.findViewById(ViewIds.confirmDialogOkButton).performClick();
		// From S on, the first stage asks for the two location permissions only.
		String[] asked = shadowOf(eula).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, asked);
		// Reports both permissions as denied. The screen answers with a toast and stays usable, as
		// the Agree click below shows.
		eula.onRequestPermissionsResult(144, asked, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertEquals(app.getString(Strings.permissionDenied), ShadowToast.getTextOfLatestToast());

		// Agree does four things checked in turn: it stores the acceptance, sets notification mode
		// 2, starts the loading screen and finishes the licence screen.
		eula.findViewById(ViewIds.eulaAgreeButton).performClick();
		assertTrue(ScanPrefs.isEulaAccepted(app));
		assertEquals(2, ScanPrefs.getOptionNotificationMode(app));
		assertEquals(NOSLoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(eula.isFinishing());
	}

	@Test
	public void licenceTextKeepsParagraphBreaks() {
		EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
		// Splitting on line breaks gives one array entry per paragraph. Index 0 is the title,
		// which keeps its trailing space.
		String[] paragraphs = text(eula.findViewById(ViewIds.eulaText)).split("\n");

		assertEquals("NOS Mobile End User Licence Agreement ", paragraphs[0]);
		// Wrapped source lines are joined with a space into one paragraph.
		assertTrue(paragraphs[1], paragraphs[1].startsWith("Please read this agreement carefully before you use NOS Mobile (the \"Software\"). By tapping \"Agree\" you accept"));
		assertTrue(paragraphs[2], paragraphs[2].startsWith("1. Licence."));
	}

	@Test
	public void loadingOfflineOpensMainWithUpdateType2After3s() {
		// The licence must already be accepted. On a first start the loading screen opens the
		// licence instead, as AppStart walks through.
		ScanPrefs.setEulaAccepted(app, true);
		// Both the mobile and the Wi-Fi network are reported as disconnected, so the screen sees
		// the device as offline, and update type 2 depends on that.
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		NOSLoadingActivity loading = Robolectric.buildActivity(NOSLoadingActivity.class).setup().get();

		// Back shows its hint once and never closes the screen.
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second press checks that the hint is shown once only: the toast count stays at 1.
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(app.getString(Strings.loadingBackKey), ShadowToast.getTextOfLatestToast());
		assertFalse(loading.isFinishing());

		// setup() itself runs the clock on by a frame or so.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(NOSMainActivity.class.getName(), main.getComponent().getClassName());
		// A default of -1 tells an absent extra apart from the expected 2.
		assertEquals(2, main.getIntExtra("updatetype", -1));
		assertTrue(loading.isFinishing());
	}

	/**
	 * Casts the view to TextView, so passing a view of any other kind throws ClassCastException.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
