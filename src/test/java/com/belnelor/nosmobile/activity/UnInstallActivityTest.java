/*
 * Opens the uninstall prompt with a package name and an app name in its intent, then confirms it.
 * The dialog message is built from the appName extra. OK must start the system delete action for
 * the packageName extra and finish the prompt.
 */
package com.belnelor.nosmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import res.ViewIds;

/** The uninstall prompt that real-time monitoring opens for a detected package. */
@RunWith(RobolectricTestRunner.class)
public class UnInstallActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void confirmRequestsUninstallOfThePackage() {
		// These extra keys must match the ones the activity reads, or the message and the delete
		// target come out wrong.
		Intent intent = new Intent(app, UnInstallActivity.class).putExtra("packageName", "com.evil.app")
				.putExtra("appName", "Evil App");
		UnInstallActivity prompt = Robolectric.buildActivity(UnInstallActivity.class, intent).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Evil App was found to be malware. Uninstall it now?",
				((TextView) dialog.findViewById(ViewIds.confirmDialogMessage)).getText().toString());

		dialog.findViewById(ViewIds.confirmDialogOkButton).performClick();

		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		// The package to delete is given as a package: URI, the form that ACTION_DELETE takes as
		// its data.
		assertEquals("package:com.evil.app", delete.getDataString());
		assertTrue(prompt.isFinishing());
	}
}
