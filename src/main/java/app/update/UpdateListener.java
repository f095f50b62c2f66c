/*
 * Callbacks an update run reports through: its start, progress with a file name, a rejection with
 * a reason, and the final success flag with its ScanResult.
 */
package app.update;

public interface UpdateListener {

    public void onUpdateFinished(boolean bIsSucceeded, UpdateManager.ScanResult nStatus);

    public void onUpdateProgress(int nProgress, String szFileName);

    public void onUpdateRejected(boolean bIsSucceeded, String szReason);

    public void onUpdateStarted();
}
