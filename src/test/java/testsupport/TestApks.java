package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Installs packages whose APK is a small zip written here; a pattern file can name an APK's digest. */
public final class TestApks {
	private TestApks() {
	}

	/** Installs packageName with an APK (a zip holding one entry of the given content); returns the APK. */
	public static File install(Context context, String packageName, String content) throws Exception {
		File apk = new File(context.getCacheDir(), packageName + ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write(content.getBytes("UTF-8"));
		}
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = apk.getAbsolutePath();
		shadowOf(context.getPackageManager()).installPackage(info);
		return apk;
	}

	/** Writes the files-dir updateptn.db: version 1, then the APK's SHA-256 with the diagnosis. */
	public static void writePattern(Context context, File apk, String diagnosis) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(apk.toPath())))
			hex.append(String.format("%02x", b));
		try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "updateptn.db"))) {
			out.write("1\n" + hex + " " + diagnosis + "\n");
		}
	}
}
