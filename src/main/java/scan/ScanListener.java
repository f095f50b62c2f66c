/*
 * Receives a scan task's start, per-item percent progress, completion and cancellation.
 */
package scan;

public interface ScanListener {
	void onStart();
	void onProgress(int progress, ScanProgress scanProgress);
	void onComplete();
	void onCancel();
}
