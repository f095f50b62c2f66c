package app.update;

/**
 * Answer of UpdateManager.checkForUpdate: true when a newer pattern database is available.
 */
public interface CheckCallback {

    /**
     * Called with false when no newer pattern database is available.
     */
    public void onCheckFinished(boolean bIsAvailable);
}
