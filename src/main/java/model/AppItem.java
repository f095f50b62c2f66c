package model;

/**
 * One detected item of the scan results: an installed app (type 1, path is its package name) or
 * an APK file (type 2, path is the file path), with its label and diagnosis.
 */
public class AppItem {
	/**
	 * All fields are final and set once in the constructor.
	 */
	private final String appName;
	private final String path;
	private final String diag;
	private final int type;

	public AppItem(String appName, String path, String diag, int type) {
		this.appName = appName;
		this.path = path;
		this.diag = diag;
		this.type = type;
	}

	public String getAppName() {
		return appName;
	}

	public String getPath() {
		return path;
	}

	public String getDiag() {
		return diag;
	}

	public int getType() {
		return type;
	}

	/**
	 * A type other than 1 or 2 is neither an app nor a file.
	 */
	public boolean isApp() {
		return type == 1;
	}

	public boolean isFile() {
		return type == 2;
	}
}
