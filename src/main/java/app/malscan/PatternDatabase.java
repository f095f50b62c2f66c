package app.malscan;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

import app.platform.ScanPrefs;

/**
 * The malware patterns, read from the files-dir "updateptn.db" that the pattern update writes.
 * The file is UTF-8 text: the first line is the database version (an integer), every further
 * line is "digest diagnosis": the SHA-256 of a whole APK file as 64 hex digits (either case), one
 * or more spaces or tabs, then the diagnosis name (the rest of the line). Blank lines and lines
 * without a diagnosis are skipped. A missing file gives an empty database.
 *
 * The loaded patterns are shared by all scanners and kept until released; the next lookup after
 * a release loads the file again.
 */
public class PatternDatabase {
	public static final String FILE_NAME = "updateptn.db";
	public static final String DIGEST_ALGORITHM = "SHA-256";

	/**
	 * Read and written only under the class lock: getActive, releaseIfActive and isActive all
	 * synchronize on PatternDatabase.class.
	 */
	private static PatternDatabase active;

	private final String path;
	private final int version;
	private final HashMap<String, String> patterns;

	private PatternDatabase(String path, int version, HashMap<String, String> patterns) {
		this.path = path;
		this.version = version;
		this.patterns = patterns;
	}

	/**
	 * The loaded database, loading the file first when none is loaded (or it was loaded from
	 * another files dir). A loaded version line is recorded as ScanPrefs' database version.
	 */
	public static synchronized PatternDatabase getActive(Context context) {
		String path = new File(context.getFilesDir(), FILE_NAME).getAbsolutePath();
		if (active == null || !active.path.equals(path)) {
			active = load(path);
			// -1 means no readable version line. The stored version is then left as it was.
			if (active.version >= 0)
				ScanPrefs.setMalwareDbVersion(context, active.version);
		}
		return active;
	}

	private static PatternDatabase load(String path) {
		HashMap<String, String> patterns = new HashMap<String, String>();
		int version = -1;
		File file = new File(path);
		if (file.isFile()) {
			// A read error keeps the lines read before it. A file that fails to open gives an
			// empty database.
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				try {
					String line = reader.readLine();
					if (line != null) {
						try {
							// A bad version line leaves version at -1, but the patterns are still
							// read.
							version = Integer.parseInt(line.trim());
						} catch (NumberFormatException e) {
						}
					}
					while ((line = reader.readLine()) != null) {
						// The limit of 2 keeps the spaces inside the diagnosis: "d1 Some Name"
						// gives "d1" and "Some Name".
						String[] fields = line.trim().split("\\s+", 2);
						// Digests are stored lower-cased, so lookups must pass lower-case hex. A
						// repeated digest keeps the last diagnosis.
						if (fields.length == 2 && !TextUtils.isEmpty(fields[0]) && !TextUtils.isEmpty(fields[1].trim()))
							patterns.put(fields[0].toLowerCase(Locale.US), fields[1].trim());
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
		return new PatternDatabase(path, version, patterns);
	}

	/**
	 * true while this database is the loaded one, false after it was released.
	 */
	public boolean isActive() {
		synchronized (PatternDatabase.class) {
			return active == this;
		}
	}

	public int getVersion() {
		return version;
	}

	/**
	 * The diagnosis for a lower-case hex digest, or null.
	 */
	public String lookup(String digest) {
		if (digest == null)
			return null;
		// The map is filled only while loading, so a released database still answers with its old
		// patterns.
		return patterns.get(digest);
	}

	/**
	 * Drops the loaded patterns, if any, so that the next scan reads the file again.
	 */
	public static synchronized void releaseIfActive(Context context) {
		active = null;
	}

	/**
	 * Records the version installed by an update and drops the loaded patterns, so the next scan
	 * uses the new file.
	 */
	public static void markDbUpdated(Context context, int version) {
		ScanPrefs.setMalwareDbUpdateVersion(context, version);
		releaseIfActive(context);
	}
}
