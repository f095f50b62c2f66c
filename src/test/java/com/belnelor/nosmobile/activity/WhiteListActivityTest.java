/*
 * Exercises the white-list screen. setUp registers two launchable packages in the shadow package
 * manager, builds the activity and keeps its list view. The tests then tap rows, switch tabs and
 * compare three things: the adapter's items, the bound row views and the list WhiteListManager
 * returns. Taps and tab switches rebind rows through the main looper, so each step idles the
 * looper before it reads any row.
 */
package com.belnelor.nosmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.engine.optimize.WhiteListManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import res.ViewIds;
import testsupport.Singletons;

/** The white-list screen: tab one toggles membership, tab two shows the list, which is stored. */
@RunWith(RobolectricTestRunner.class)
public class WhiteListActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private WhiteListActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Resets before any package or activity exists, so WhiteListManager starts each test with
		// a fresh instance.
		Singletons.reset();
		// Of these two packages only com.example.notes is expected in the list. com.belnelor.tools
		// is there to prove the screen filters it out.
		addLauncherApp("com.example.notes");
		addLauncherApp("com.belnelor.tools");
		activity = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
		list = activity.findViewById(ViewIds.whiteListList);
	}

	@Test
	public void tapAddsAppSecondTabShowsItTapAgainRemoves() throws Exception {
		// Row 0 is com.example.notes, the only package the screen lists.
		tap(0);
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(ViewIds.whiteListItemCheckBox)).isChecked());
		activity.findViewById(ViewIds.whiteListSelectedTab).performClick();
		// Lets the tab switch swap in the selected-only adapter before its count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("com.example.notes", ((ApplicationInfo) list.getAdapter().getItem(0)).packageName);
		assertEquals("com.example.notes", ((TextView) list.getChildAt(0).findViewById(ViewIds.appTitle)).getText());
		// After the reset, getInstance has to build a new manager. The check then shows the list
		// was stored, not only held in memory.
		Singletons.reset();
		assertEquals(Arrays.asList("com.example.notes"), WhiteListManager.getInstance(app).getWhiteList());

		// Back on the all-apps tab, row 0 is the same package again, so a second tap removes it.
		activity.findViewById(ViewIds.whiteListAllTab).performClick();
		tap(0);
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(ViewIds.whiteListItemCheckBox)).isChecked());
		Singletons.reset();
		assertTrue(WhiteListManager.getInstance(app).getWhiteList().isEmpty());

		activity.findViewById(ViewIds.whiteListCloseButton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void thisAppAndBelnelorAppsAreNeverListed() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		List<String> launchable = new ArrayList<>();
		// Proves that both filtered packages really resolve as launcher activities. Their absence
		// from the list therefore comes from the screen's filter, not from the setup.
		app.getPackageManager().queryIntentActivities(launcher, 0).forEach(r -> launchable.add(r.activityInfo.packageName));
		assertTrue(launchable.toString(), launchable.containsAll(Arrays.asList(app.getPackageName(), "com.belnelor.tools")));

		ListAdapter adapter = list.getAdapter();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			shown.add(((ApplicationInfo) adapter.getItem(i)).packageName);
		assertEquals(Arrays.asList("com.example.notes"), shown);
	}

	/**
	 * Registers an activity named pkg + ".Main" with a MAIN/LAUNCHER filter, so
	 * queryIntentActivities returns its package.
	 */
	private void addLauncherApp(String pkg) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** Taps a row of the list as the user would, then lets the list rebind its rows. */
	private void tap(int position) {
		// Idles first so the rows are laid out and getChildAt finds them. The row's id is passed
		// as its position.
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
