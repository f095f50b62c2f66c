/*
 * Walks the first launch through the real activities. The loading screen sends a user who has not
 * accepted the licence to the licence screen, and agreeing there returns to loading. Loading then
 * opens the main screen on its first page with the security home fragment shown. A further loading
 * start goes straight to the main screen, so the acceptance is remembered across starts.
 */
package com.belnelor.nosmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belnelor.nosmobile.activity.EulaActivity;
import com.belnelor.nosmobile.activity.NOSLoadingActivity;
import com.belnelor.nosmobile.activity.NOSMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;


import app.cleanup.SecurityHomeFragment;
import res.ViewIds;
import testsupport.TestApps;

/** The first start goes through the licence to the main screen; a second start skips the licence. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void firstStartShowsLicenceThenMainScreen() throws Exception {
		ShadowEnvironment.addExternalDir("sdcard"); // every device has a primary external storage
		Robolectric.buildActivity(NOSLoadingActivity.class).setup();
		Intent toLicence = TestApps.nextStartedActivity(app);
		assertEquals(EulaActivity.class.getName(), toLicence.getComponent().getClassName());

		// Built from the intent that loading sent, as the system would start it.
		EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, toLicence).setup().get();
		String licence = ((TextView) eula.findViewById(ViewIds.eulaText)).getText().toString();
		assertTrue(licence.startsWith("NOS Mobile End User Licence Agreement"));

		// Agreeing starts the loading screen again rather than the main screen directly.
		eula.findViewById(ViewIds.eulaAgreeButton).performClick();
		Intent toLoading = TestApps.nextStartedActivity(app);
		assertEquals(NOSLoadingActivity.class.getName(), toLoading.getComponent().getClassName());
		Robolectric.buildActivity(NOSLoadingActivity.class, toLoading).setup();
		Intent toMain = TestApps.nextStartedActivity(app);
		assertEquals(NOSMainActivity.class.getName(), toMain.getComponent().getClassName());

		NOSMainActivity main = Robolectric.buildActivity(NOSMainActivity.class, toMain).setup().get();
		ViewPager pager = main.findViewById(ViewIds.view_pager);
		// The pager opens on page 0, where the security home fragment is visible.
		assertEquals(0, pager.getCurrentItem());
		assertTrue(main.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof SecurityHomeFragment && f.isVisible()));

		// A new loading activity with no intent; with the licence accepted, it skips the licence
		// screen.
		Robolectric.buildActivity(NOSLoadingActivity.class).setup();
		assertEquals(NOSMainActivity.class.getName(), TestApps.nextStartedActivity(app).getComponent().getClassName());
	}

}
