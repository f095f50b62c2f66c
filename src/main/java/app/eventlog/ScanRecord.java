package app.eventlog;

/**
 * One stored scan result (or malware log entry): the package name or APK path, its label, the
 * diagnosis, the item type (1 installed app, 2 file, 0 removed), the status (1 active) and the
 * time it was written, as epoch milliseconds in a String.
 */
public class ScanRecord {
	private final String packageName;
	private final String appName;
	private final String diag;
	private final int type;
	private final int status;
	private final String date;

	/**
	 * No checks. In the malware list the app name comes from a LEFT JOIN and may be null.
	 */
	public ScanRecord(String packageName, String appName, String diag, int type, int status, String date) {
		this.packageName = packageName;
		this.appName = appName;
		this.diag = diag;
		this.type = type;
		this.status = status;
		this.date = date;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppName() {
		return appName;
	}

	public String getDiag() {
		return diag;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public String getDate() {
		return date;
	}
}
