package com.belnelor.nosmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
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

import java.time.Duration;

import app.cleanup.SecurityHomeFragment;
import res.ViewIds;

/** The first start goes through the licence to the main screen; a second start skips the licence. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void firstStartShowsLicenceThenMainScreen() throws Exception {
		Robolectric.buildActivity(NOSLoadingActivity.class).setup();
		Intent toLicence = next();
		assertEquals(EulaActivity.class.getName(), toLicence.getComponent().getClassName());

		EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, toLicence).setup().get();
		String licence = ((TextView) eula.findViewById(ViewIds.eulaText)).getText().toString();
		assertTrue(licence.startsWith("NOS Mobile End User Licence Agreement"));

		eula.findViewById(ViewIds.eulaAgreeButton).performClick();
		Intent toLoading = next();
		assertEquals(NOSLoadingActivity.class.getName(), toLoading.getComponent().getClassName());
		Robolectric.buildActivity(NOSLoadingActivity.class, toLoading).setup();
		Intent toMain = next();
		assertEquals(NOSMainActivity.class.getName(), toMain.getComponent().getClassName());

		NOSMainActivity main = Robolectric.buildActivity(NOSMainActivity.class, toMain).setup().get();
		ViewPager pager = main.findViewById(ViewIds.view_pager);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(main.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof SecurityHomeFragment && f.isVisible()));

		Robolectric.buildActivity(NOSLoadingActivity.class).setup();
		assertEquals(NOSMainActivity.class.getName(), next().getComponent().getClassName());
	}

	/** The next activity the app starts, running the main looper and its 3 s delay meanwhile. */
	private Intent next() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null)
				return intent;
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		throw new AssertionError("no activity started");
	}
}
