/*
 * Drives the pattern database update end to end against a local HTTPS update server. Each test
 * writes an update list, and usually a pattern file, into the served directory and starts an
 * update through UpdateManager. It then compares the listener callbacks, the written updateptn.db,
 * the stored version and, in one case, a following scan. The server and its temporary directory
 * are created once and shared by all tests, emptied before each one and stopped after the last.
 * The default HTTPS socket factory is swapped for one that trusts the server's certificate and is
 * put back after each test, and every test starts from installed version 5.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static testsupport.TestApps.apk;
import static testsupport.TestApps.await;
import static testsupport.TestApps.install;
import static testsupport.TestApps.sha256;
import static testsupport.TestApps.write;

import android.app.Application;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import app.eventlog.EventLogger;
import app.eventlog.EventRecord;
import app.platform.ScanPrefs;
import scan.ScanEngine;
import testsupport.Singletons;
import testsupport.TestApps.Recorder;
import updateserver.UpdateServer;

/** The pattern update against the update server stand-in (installed version 5), and its rules. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Directory the server hands out; static so it lives as long as the shared server.
	 */
	private static File served;
	private static UpdateServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private final File db = new File(app.getFilesDir(), "updateptn.db");
	/**
	 * Captured when the test instance is created, before setUp replaces it, so tearDown can
	 * restore it.
	 */
	private final SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

	@Before
	public void setUp() throws Exception {
		Singletons.reset();
		// Created on the first test only; stopServer clears the field again after the class
		// finishes.
		if (server == null) {
			served = Files.createTempDirectory("served").toFile();
			server = new UpdateServer(served, 0);
		}
		// Removes files written by earlier tests, so a test that serves nothing, such as
		// missingListFailsToReadIt, finds no list.
		for (File f : served.listFiles())
			f.delete();
		// An empty key store holding only the server's certificate; trust managers built from it
		// accept that server's TLS connections.
		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		trusted.setCertificateEntry("stub", server.getCertificate());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		// Installed pattern version is 5, so a served version 6 counts as newer and 5 as up to
		// date.
		ScanPrefs.setMalwareDbUpdateVersion(app, 5);
	}

	@After
	public void tearDown() {
		HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		server = null;
	}

	@Test
	public void updateInstallsNewPatternsThatTheNextScanUses() throws Exception {
		File bad = apk(new File(app.getCacheDir(), "apks"), "bad", false);
		install(app, "test.bad", bad, false);
		// The pattern line pairs the APK's SHA-256 hash with a detection name.
		serve(6, "6\n" + sha256(bad) + " Trojan.New\n");

		assertEquals("[start, true UPDATE_IS_SUCCEEDED]", update(server.url("updatelist.txt")));
		assertEquals("6\n" + sha256(bad) + " Trojan.New\n", new String(Files.readAllBytes(db.toPath())));
		assertEquals(6, ScanPrefs.getMalwareDbUpdateVersion(app));
		EventRecord event = EventLogger.getInstance(app).getEventRecords().get(0);
		// The first logged event carries the code 8448 and the new version as its value.
		assertEquals("8448 6", event.getCode() + " " + event.getValue());

		// A fresh scan engine reads the updated database, so it now reports the installed APK as
		// Trojan.New.
		ScanEngine.init(app);
		Recorder scan = new Recorder();
		ScanEngine.getInstance().scan(scan, 1282, null, false);
		await(scan::ended);
		assertEquals("[start, Trojan.New, complete]", scan.calls.toString());
	}

	@Test
	public void sameVersionIsUpToDateAndDownloadsNothing() throws Exception {
		serve(5, "5\n");
		assertEquals("[start, false ALL_IS_UP_TO_DATE]", update(server.url("updatelist.txt")));
		// The update stops at the version check, so no database file appears in the files
		// directory.
		assertFalse(db.exists());
	}

	@Test
	public void versionListIsAppliedToo() throws Exception {
		serve(6, "6\n");
		// Replaces the legacy list that serve wrote with one in the VERSION:1 layout pointing at
		// the same version 6 file; its last line, 2, is the length of "6\n".
		write(new File(served, "updatelist.txt"), "VERSION:1\n2\nupdateptn@6\nupdateptn@6\n" + server.url("updateptn.db") + "\n2\n");
		assertEquals("[start, true UPDATE_IS_SUCCEEDED]", update(server.url("updatelist.txt")));
		assertEquals(6, ScanPrefs.getMalwareDbUpdateVersion(app));
	}

	/** A version line without its "name@" prefix reads as no version, not as a crash of the update. */
	@Test
	public void versionWithoutSeparatorIsNoNewVersion() throws Exception {
		// The version line reads just 6, with no updateptn@ before it.
		write(new File(served, "updatelist.txt"), "pattern\n6\n" + server.url("updateptn.db") + "\n2\n\n");
		assertEquals("[start, false ALL_IS_UP_TO_DATE]", update(server.url("updatelist.txt")));
	}

	@Test
	public void missingListFailsToReadIt() throws Exception {
		// setUp emptied the served directory, so the list request fails.
		assertEquals("[start, false FAIL_TO_READ_UPDATELIST]", update(server.url("updatelist.txt")));
	}

	/** Only updateptn.pzz is served, so the update succeeds only through the zip. */
	@Test
	public void zippedPatternFileIsUnpacked() throws Exception {
		// With null patterns, serve writes the list with length 1 and serves no updateptn.db file.
		serve(6, null);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served, "updateptn.pzz")))) {
			zip.putNextEntry(new ZipEntry("updateptn.db"));
			zip.write("6\nab Zipped\n".getBytes());
		}
		assertEquals("[start, true UPDATE_IS_SUCCEEDED]", update(server.url("updatelist.txt")));
		assertEquals("6\nab Zipped\n", new String(Files.readAllBytes(db.toPath())));
	}

	@Test
	public void secondStartWhileRunningIsRejected() throws Exception {
		serve(6, "6\n");
		List<String> first = new ArrayList<>(), second = new ArrayList<>();
		UpdateManager manager = UpdateManager.getInstance(app);
		// The second start follows at once, while the first update is still running.
		manager.startUpdateWithParams(listener(first), server.url("updatelist.txt"), null, null);
		manager.startUpdateWithParams(listener(second), server.url("updatelist.txt"), null, null);
		assertEquals("[rejected false isUpdating]", second.toString());
		// Lets the first update reach its finish callback before the next test resets state.
		await(() -> first.size() == 3);
	}

	@Test
	public void updateWithoutAddressFailsToReadList() throws Exception {
		List<String> calls = new ArrayList<>();
		// startUpdate takes no list address; the update ends in FAIL_TO_READ_UPDATELIST, reported
		// as the third callback.
		UpdateManager.getInstance(app).startUpdate(listener(calls));
		await(() -> calls.size() == 3);
		assertEquals("false FAIL_TO_READ_UPDATELIST", calls.get(2));
	}

	/** A legacy update list of the given version naming updateptn.db, and that file unless null. */
	private void serve(int version, String patterns) throws Exception {
		// Legacy layout: a pattern line, updateptn@ with the version, the file's URL, its length
		// and a blank line; serve(5, "5\n") writes "pattern\nupdateptn@5\n<url>\n2\n\n".
		write(new File(served, "updatelist.txt"), "pattern\nupdateptn@" + version + "\n" + server.url("updateptn.db")
				+ "\n" + (patterns == null ? 1 : patterns.length()) + "\n\n");
		if (patterns != null)
			write(new File(served, "updateptn.db"), patterns);
	}

	/** Runs one update to its end: "start" and the finished "result status" (the rejected call between is dropped). */
	private String update(String listUrl) throws Exception {
		List<String> calls = new ArrayList<>();
		UpdateManager.getInstance(app).startUpdateWithParams(listener(calls), listUrl, null, null);
		// Three callbacks mean the finish callback has arrived.
		await(() -> calls.size() == 3);
		calls.remove(1);
		return calls.toString();
	}

	/**
	 * Turns every callback except progress into a string appended to the given list, in call
	 * order.
	 */
	private static UpdateListener listener(List<String> calls) {
		return new UpdateListener() {
			public void onUpdateStarted() {
				calls.add("start");
			}

			public void onUpdateProgress(int progress, String file) {
			}

			public void onUpdateRejected(boolean result, String reason) {
				calls.add("rejected " + result + " " + reason);
			}

			public void onUpdateFinished(boolean result, UpdateManager.ScanResult status) {
				calls.add(result + " " + status.name());
			}
		};
	}
}
