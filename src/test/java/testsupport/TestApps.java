package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import scan.ScanItem;
import scan.ScanListener;
import scan.ScanProgress;

/** Scan input made by tests (APK files as small zips, installed packages, text files) and waiting. */
public final class TestApps {
	private TestApps() {
	}

	/** dir/name.apk: a zip holding name; with twice, two entries of one name (renamed in the raw bytes). */
	public static File apk(File dir, String name, boolean twice) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write(name.getBytes(StandardCharsets.UTF_8));
			// ZipOutputStream rejects a second entry of the same name, so the copy is written as
			// classes.dey and renamed in the bytes below.
			if (twice)
				zip.putNextEntry(new ZipEntry("classes.dey"));
		}
		// ISO-8859-1 maps each byte to one char and back, so a same-length replace leaves every
		// other byte and offset unchanged.
		String raw = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
		dir.mkdirs();
		File file = new File(dir, name + ".apk");
		Files.write(file.toPath(), raw.replace("classes.dey", "classes.dex").getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	public static String sha256(File file) throws Exception {
		StringBuilder hex = new StringBuilder();
		// Byte %02x gives two digits even for negative bytes (-1 gives "ff"), so the result is 64
		// lowercase hex chars.
		for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath())))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	public static void install(Context context, String pkg, File apk, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = apk.getAbsolutePath();
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	public static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** The next activity the app starts, running the main looper (and its delays, up to 20 s) meanwhile. */
	public static Intent nextStartedActivity(Application app) throws InterruptedException {
		// 200 rounds of 100 ms looper time cover 20 s of posted delays; the sleep gives real
		// background threads time to run.
		for (int i = 0; i < 200; i++) {
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null)
				return intent;
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		throw new AssertionError("no activity started");
	}

	/** Runs the main looper until done, for at most about 20 s; background tasks are real threads. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// 1000 rounds of 20 ms is about 20 s of real time; idle() runs only what is due now,
		// without moving the clock.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** A scan listener recording "start", each detection's diagnosis, "complete" or "cancel"; items counts progress calls. */
	public static class Recorder implements ScanListener {
		public final List<String> calls = new ArrayList<>();
		public int items;

		public boolean ended() {
			return calls.contains("complete") || calls.contains("cancel");
		}

		public void onStart() {
			calls.add("start");
		}

		public void onProgress(int progress, ScanProgress p) {
			items++;
			// Only type 8192 records a diagnosis, taken from its first item; every progress call
			// still counts in items.
			if (p.type == 8192)
				calls.add(((ScanItem) p.items.get(0)).diagnosis);
		}

		public void onComplete() {
			calls.add("complete");
		}

		public void onCancel() {
			calls.add("cancel");
		}
	}
}
