/*
 * Result for one scanned target. Status 1 marks an installed app, which isSuccess reports, and 2 a
 * file.
 */
package scan;

public class ScanItem {
	public String packageName;
	public int status;
	public int flag;
	public String diagnosis;

	public boolean isSuccess() {
		if (status == 1)
			return true;
		return false;
	}

	public String toString() {
		String s = "";
		s += "tgt: " + packageName + " diag: " + diagnosis;

		return s;
	}

}
