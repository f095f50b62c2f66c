/*
 * Drives the main activity to its log page and checks that scan results appear as records and
 * logged events as the event list. It also checks that a record opens a detail dialog and that the
 * event adapter signals a change only when new events exist.
 */
package app.cleanup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belnelor.nosmobile.activity.NOSMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.eventlog.EventLogger;
import res.Ids;
import res.ViewIds;
import testsupport.Singletons;

/**
 * The log page, last page of the main screen. Robolectric's TabHost shadow only records the current
 * tab and never hides a tab's content, so both tabs' lists are read directly.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCacheFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<NOSMainActivity> main;
	private ViewPager pager;
	private View page;
	private EventLogger log;

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		ShadowEnvironment.addExternalDir("sdcard"); // every device has a primary external storage
		log = EventLogger.getInstance(app);
		main = Robolectric.buildActivity(NOSMainActivity.class).setup();
		pager = main.get().findViewById(ViewIds.view_pager);
		// Page index 2 is the log page; idling the main looper lets the pager attach its fragment
		// before it is looked up by the tag FragmentPagerAdapter gives, "android:switcher:" plus
		// the pager id and the position.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		page = main.get().getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + ViewIds.view_pager + ":2").getView();
	}

	@Test
	public void showsScanRecordsAndEventsAfterAScan() {
		ListView records = page.findViewById(Ids.fileList);
		ListView events = page.findViewById(Ids.iconList);
		assertEquals(0, records.getCount());

		// Event 8001, the scan result and event 8003 are logged; only the scan result becomes a
		// record, while both events go to the event list, which is why it holds 2.
		log.logEvent(8001, "1282");
		log.logScanResult("com.evil.app", "Evil App", "Trojan.Test", 1, 1);
		log.logEvent(8003, "1");
		// Leaving the page and coming back makes it reload from the log.
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, records.getCount());
		View row = records.getChildAt(0);
		assertEquals("App: Evil App", text(row, ViewIds.recordName));
		assertEquals("Status: present", text(row, ViewIds.recordStatus));
		assertEquals(2, events.getCount());
		// The message is the item's second line; the first line is not checked.
		assertEquals("Scan completed, 1 threat(s) found", ((String) events.getItemAtPosition(0)).split("\n")[1]);

		records.performItemClick(row, 0, 0);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("App: Evil App\nDiagnosis: Trojan.Test", text(detail.getWindow().getDecorView(), ViewIds.confirmDialogMessage));
	}

	@Test
	public void eventListRebuiltOnlyWhenSignatureChanges() {
		ListView events = page.findViewById(Ids.iconList);
		// A one-element array, so the anonymous observer can count.
		int[] rebuilds = { 0 };
		events.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				rebuilds[0]++;
			}
		});

		// With no new events a pause and resume must not rebuild the list; one new event, even
		// with a null value, rebuilds it once.
		main.pause().resume();
		assertEquals(0, rebuilds[0]);

		log.logEvent(7001, null);
		main.pause().resume();
		assertEquals(1, rebuilds[0]);
		assertEquals(1, events.getCount());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
