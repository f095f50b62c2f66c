package app.platform;

import app.update.UpdateManager;

/**
 * Progress and result of a pattern update run by Updater.
 */
public interface ScanCallback {
	/**
	 * The result of a run; bResult is the success flag, result the details.
	 */
	void onScanFinished(boolean bResult, UpdateManager.ScanResult result);

	void onScanProgress(int nProgress);
}
