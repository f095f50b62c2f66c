package app.malscan;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Finds APKs that hold two entries of the same name, the form of the "master key" signature
 * bypass: the installer verifies one entry and runs the other.
 */
public class ZipDuplicateChecker {
	public static final String DIAGNOSIS = "Exploit.Android.MasterKey";

	/**
	 * DIAGNOSIS when an entry name occurs twice, else null. A file that is not a zip has no
	 * entries and gives null; a missing file throws.
	 */
	public String checkDuplicateEntries(String path) throws IOException {
		ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(path)));
		try {
			HashSet<String> names = new HashSet<String>();
			ZipEntry entry;
			// Reads the local entry headers in file order; the central directory is not consulted.
			while ((entry = zin.getNextEntry()) != null) {
				// Names are compared exactly, case included.
				if (!names.add(entry.getName()))
					return DIAGNOSIS;
			}
		} finally {
			zin.close();
		}
		return null;
	}
}
