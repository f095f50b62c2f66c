/*
 * Tests ScanEngine, both through the scan button on the main screen and by calling the engine
 * directly with a recording listener. The fixtures are the same in each test: APKs built into the
 * cache directory, packages installed with a flag for system apps, and a pattern file of hash
 * lines. The tests wait for the listener's end and read what the scan left behind: the started
 * result screen, the status text, malware and scan records, and the event log. The cases cover
 * detection by pattern and a second detection type, skipping system apps, reloading changed
 * patterns after a release, APK files on external storage, and cancellation.
 */
package scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestApps.apk;
import static testsupport.TestApps.await;
import static testsupport.TestApps.install;
import static testsupport.TestApps.sha256;
import static testsupport.TestApps.write;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belnelor.nosmobile.activity.NOSMainActivity;
import com.belnelor.nosmobile.activity.ScanResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.cleanup.HomeFragment;
import app.eventlog.EventLogger;
import app.eventlog.EventRecord;
import app.eventlog.ScanRecord;
import app.malscan.PatternDatabase;
import res.ViewIds;
import testsupport.Singletons;
import testsupport.TestApps.Recorder;

/** The malware scan from the scan tab, and the engine's rules: system apps, pattern reload, APK files, cancel. */
@RunWith(RobolectricTestRunner.class)
public class ScanEngineTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Test APKs are built here. db is the pattern file the engine reads: a header number, then one
	 * "<sha256> <name>" line per pattern.
	 */
	private final File apks = new File(app.getCacheDir(), "apks");
	private final File db = new File(app.getFilesDir(), "updateptn.db");

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		ShadowEnvironment.addExternalDir("sdcard"); // every device has a primary external storage
	}

	@Test
	public void scanTabFindsPatternAndDuplicateEntryApps() throws Exception {
		// Only test.bad matches a pattern. test.twice, built with the flag true, is reported as
		// Exploit.Android.MasterKey with no pattern line, and the clean apps are reported as
		// nothing.
		File bad = apk(apks, "bad", false);
		install(app, "test.bad", bad, false);
		install(app, "test.twice", apk(apks, "twice", true), false);
		install(app, "test.clean1", apk(apks, "clean1", false), false);
		install(app, "test.clean2", apk(apks, "clean2", false), false);
		write(db, "1\n" + sha256(bad) + " Trojan.Test\n");

		NOSMainActivity main = Robolectric.buildActivity(NOSMainActivity.class).setup().get();
		((ViewPager) main.findViewById(ViewIds.view_pager)).setCurrentItem(1);
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + ViewIds.view_pager + ":1");
		home.getView().findViewById(ViewIds.homeFragmentScanButton).performClick();
		// The scan runs off the main thread. The result screen starting marks its end.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);

		Intent results = shadowOf(app).getNextStartedActivity();
		assertEquals(ScanResultActivity.class.getName(), results.getComponent().getClassName());
		// totalNum counts every installed application, the ones added here and any others the
		// package manager reports.
		int total = app.getPackageManager().getInstalledApplications(0).size();
		assertEquals(total, results.getIntExtra("totalNum", 0));
		TextView status = home.getView().findViewById(ViewIds.homeFragmentStatusText);
		assertEquals("Scan complete: 2 threats found", status.getText().toString());

		EventLogger log = EventLogger.getInstance(app);
		List<String> found = new ArrayList<>();
		for (ScanRecord r : log.getMalwareLogs())
			found.add(r.getPackageName() + " " + r.getDiag());
		// Sorted because the order of detections is not fixed.
		found.sort(null);
		assertEquals("[test.bad Trojan.Test, test.twice Exploit.Android.MasterKey]", found.toString());
		assertEquals(2, log.getScanRecords().size());
		// In the first event the value 2 equals the number of threats found.
		assertEquals("[8003 2, 8001 1282]", events());
	}

	@Test
	public void systemAppIsSkipped() throws Exception {
		File sys = apk(apks, "sys", true);
		// The last argument installs the package as a system app. Its hash is in the patterns, yet
		// the listener sees only start and complete.
		install(app, "test.sys", sys, true);
		write(db, "1\n" + sha256(sys) + " Trojan.Test\n");
		assertEquals("[start, complete]", scan(1282));
	}

	@Test
	public void scanAfterReleaseReadsChangedPatternFile() throws Exception {
		File bad = apk(apks, "bad", false);
		install(app, "test.bad", bad, false);
		// A pattern file with only its header line matches nothing.
		write(db, "1\n");
		assertEquals("[start, complete]", scan(1282));

		write(db, "2\n" + sha256(bad) + " Trojan.New\n");
		// Once the loaded patterns are released, the next scan reads the rewritten file and
		// reports Trojan.New.
		PatternDatabase.releaseIfActive(app);
		assertEquals("[start, Trojan.New, complete]", scan(1282));
	}

	@Test
	public void fullScanAlsoFindsApkFileOnExternalStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The APK is only placed in Download on external storage, not installed. A file scan alone
		// can find it.
		File file = apk(new File(Environment.getExternalStorageDirectory(), "Download"), "dropped", false);
		write(db, "1\n" + sha256(file) + " Trojan.File\n");

		assertEquals("[start, Trojan.File, complete]", scan(1284));
		ScanRecord record = EventLogger.getInstance(app).getMalwareLogs().get(0);
		// For a file hit the record's package name holds the file's absolute path, and its type is
		// 2.
		assertEquals(file.getAbsolutePath() + " 2", record.getPackageName() + " " + record.getType());
	}

	/**
	 * Cancelled after the first item (the app's Stop during a scan). A cancel before the task's
	 * thread starts can reach onCancel twice: AsyncTask's own race, not the app's.
	 */
	@Test
	public void cancelLogsCancelEventAndCallsOnCancel() throws Exception {
		// Ten apps keep the scan running after its first item, long enough to cancel it in
		// mid-scan.
		for (int i = 0; i < 10; i++)
			install(app, "test.app" + i, apk(apks, "app" + i, false), false);
		// init must come before getInstance, as it does in scan() below.
		ScanEngine.init(app);
		Recorder recorder = new Recorder();
		ScanEngine.getInstance().scan(recorder, 1282, null, false);
		// Waits for the first item, then cancels and waits for the listener to report the end.
		await(() -> recorder.items > 0);
		ScanEngine.getInstance().cancelTask(recorder);
		await(recorder::ended);

		// After a cancel, complete is never called.
		assertEquals("[start, cancel]", recorder.calls.toString());
		assertEquals("[8002 0, 8001 1282]", events());
	}

	/** Runs one engine scan of the given mode to its end; the listener's calls. */
	private String scan(int mode) throws Exception {
		// Initialises on every call, so the same test can run a second scan after changing the
		// pattern file.
		ScanEngine.init(app);
		Recorder recorder = new Recorder();
		ScanEngine.getInstance().scan(recorder, mode, null, false);
		await(recorder::ended);
		return recorder.calls.toString();
	}

	/**
	 * Formats each logged event as "code value" in log order, for comparison with a list literal.
	 */
	private String events() {
		List<String> list = new ArrayList<>();
		for (EventRecord e : EventLogger.getInstance(app).getEventRecords())
			list.add(e.getCode() + " " + e.getValue());
		return list.toString();
	}
}
