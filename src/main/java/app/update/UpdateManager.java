/*
 * Keeps one process-wide manager that starts pattern-database update runs and update-only checks
 * on AsyncTasks and reports back to callers. An update run resolves its list URL and target path
 * and builds an Updater in onPreExecute. It runs the Updater in the background and relays progress
 * and the final status through an adapter to the UpdateListener. On success it logs an event. The
 * updating flag is set when a run starts and cleared when it finishes; startUpdateWithParams
 * rejects requests while it is set. The manager also stores the notification mode and schedules or
 * cancels its alarm.
 */
package app.update;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.eventlog.EventLogger;
import app.malscan.PatternDatabase;
import app.prefs.AlarmScheduler;
import app.platform.ByteTable;
import app.platform.ScanCallback;
import app.platform.ScanPrefs;

import crypto.CipherUtils;

import java.io.File;

public class UpdateManager {

    /**
     * Outcome of an update run, with a numeric code and a message. For example, toString gives
     * "[8451] All is up to date.".
     */
    public static enum ScanResult {
        UPDATE_IS_SUCCEEDED(8448, "Update is succeeded."),
        NETWORK_IS_NOT_AVAILABLE(8449, "Network is not available."),
        SERVER_IS_NOT_AVAILABLE(8450, "Server is not available."),
        ALL_IS_UP_TO_DATE(8451, "All is up to date."),
        FAIL_TO_READ_UPDATELIST(8452, "Fail to read update-list."),
        FAIL_TO_DOWNLOAD_FILES(8453, "Fail to download files.");


        private final int code;
        private final String message;

        ScanResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {return this.code;}
        public String getMessage() {return this.message;}

        @Override
        public String toString() {
            return "[" + code + "] " + message;
        }
    }

    /**
     * Filled only in finishUpdate after a successful run, when a success event is logged.
     */
    private EventLogger dbHelper = null;

    private Context context;
    /**
     * True from an update task's onPreExecute until its finishUpdate. startUpdateWithParams checks
     * it to refuse overlapping runs.
     */
    private boolean updating = false;
    /**
     * When true, a successful run is logged with its code plus 1000. finishUpdate resets it to
     * false after each run.
     */
    private boolean autoUpdate = false;
    private CheckTask checkTask;

    /**
     * Status of the latest update run. onPreExecute resets it to UPDATE_IS_SUCCEEDED, and the
     * callback adapter overwrites it.
     */
    private ScanResult status;
    private static UpdateManager instance;

    public static int getNotificationMode(Context context){
        return ScanPrefs.getOptionNotificationMode(context);
    }

    /**
     * Synchronized so concurrent first calls create only one instance. Later calls ignore their
     * context argument and return the existing instance.
     */
    public static synchronized UpdateManager getInstance(Context context) {
        if (instance == null)
            instance = new UpdateManager(context);
        return instance;
    }

    private UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * Each call starts a new CheckTask. The field keeps only the most recent one.
     */
    public synchronized void checkForUpdate(CheckCallback lis){
        (checkTask = new CheckTask(lis)).execute();
    }

    public synchronized void startUpdate(final UpdateListener lis) {
        // Null parameters mean defaults: the list URL and local path are resolved in onPreExecute,
        // and the list file name in the UpdateTask constructor.
        startUpdateWithParams(lis, null, null, null);
    }

    public synchronized void startUpdateWithParams(final UpdateListener lis, String listURL, String localPath, String listFileName) {
        if(lis == null)
            return;
        // AsyncTask runs onPreExecute synchronously inside execute, so a run started here has
        // already set updating to true when this method returns.
        if(true == updating) {
            lis.onUpdateRejected(false, "isUpdating");
            return;
        }
        new UpdateTask(lis, listURL, localPath, listFileName).execute();
    }

    private class UpdateTask extends AsyncTask<Integer, Integer, Boolean> {

        Updater updater;
        UpdateListener listener;
        ScanCallback callback;
        String listUrl;
        String localPath;
        String listFileName;
        boolean result;

        public UpdateTask(UpdateListener lis, String listURL, String localPath, String listFileName){
            listener = lis;
            this.listUrl = listURL;
            this.localPath = localPath;
            // Null selects the default list file name, which is also what CheckTask uses.
            this.listFileName = listFileName == null ? "updatelist.txt" : listFileName;
            callback = new UpdateCallbackAdapter();
        }

        /**
         * Runs on the background thread. It returns false when no Updater was built or no list URL
         * is available. On success it records the version the Updater read from the list via
         * PatternDatabase.
         */
        Boolean runUpdate(Integer... params){
            if(updater == null)
                return false;

            if(TextUtils.isEmpty(listUrl)){
                return false;
            }

            result = updater.update();
            if(result) {
                PatternDatabase.markDbUpdated(context, updater.getVersion());
            }

            return result;
        }

        /**
         * Runs on the UI thread after the background work. It reports the status left by the
         * callback adapter to the listener and logs a success event. It then clears autoUpdate and
         * updating so the next run can start.
         */
        void finishUpdate(Boolean result){
            super.onPostExecute(result);
            listener.onUpdateRejected(result, status.getMessage());
            listener.onUpdateFinished(result, status);
            if(status !=null) {
                if(status.equals(ScanResult.UPDATE_IS_SUCCEEDED)) {
                    dbHelper = EventLogger.getInstance(context);
                    if(isAutoUpdate()) {
                        // Example: an automatic successful run logs code 9448 (8448 + 1000), a
                        // manual one logs 8448. Both log the stored database version as text.
                        dbHelper.logEvent((status.getCode() + 1000), String.valueOf(ScanPrefs.getMalwareDbUpdateVersion(context)));
                    } else {
                        dbHelper.logEvent(status.getCode(), String.valueOf(ScanPrefs.getMalwareDbUpdateVersion(context)));
                    }
                }
            }

            if(isAutoUpdate()) {
                setAutoUpdate(false);
            }
            updating = false;
        }

        void reportProgress(Integer... values){
            super.onProgressUpdate(values);
            // Only the first published value is forwarded, with an empty file name.
            listener.onUpdateProgress(values[0], "");
        }

        /**
         * Bridges Updater's callbacks into the task. A false flag stores the given ScanResult, and
         * a true flag stores success. Progress goes through publishProgress so it reaches
         * onProgressUpdate on the UI thread.
         */
        private class UpdateCallbackAdapter implements ScanCallback {

            @Override
            public void onScanFinished(boolean bResult, ScanResult result) {
                if(!bResult) {
                    status = result;
                }
                else {
                    status = ScanResult.UPDATE_IS_SUCCEEDED;
                }
            }

            @Override
            public void onScanProgress(int nProgress) {
                publishProgress(nProgress);
            }
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            return runUpdate(integers);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            finishUpdate(aBoolean);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With no list URL given, the URL is produced by running ByteTable.TABLE through the
            // RC4 cipher keyed with the key string's bytes and reading the output as a string. If
            // the cipher is unavailable, the method returns before the run is set up.
            if (this.listUrl == null) {
                CipherUtils rc4 = CipherUtils.getInstance("RC4");
                if (rc4 == null) return;
                String key = "UPDATE_KEY_PLACEHOLDER";
                rc4.setKey(key.getBytes());
                byte[] encrypted = rc4.process(ByteTable.TABLE);
                this.listUrl = new String(encrypted);
            }
            if(this.localPath == null) {
                // Default target for a direct database download, inside the app's private files
                // directory.
                this.localPath = new File(context.getFilesDir(), "updateptn.db").getAbsolutePath();
            }
            // Resets the shared status before the run, so a run whose callback never reports a
            // failure ends as UPDATE_IS_SUCCEEDED.
            status = ScanResult.UPDATE_IS_SUCCEEDED;
            updating = true;
            result = true;
            listener.onUpdateStarted();
            // Built last, after listUrl and localPath are resolved above, because the Updater
            // copies these values at construction.
            updater = new Updater(context, callback, listUrl, listFileName, localPath);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }
    }

    public void setNotificationMode(int val) {
        // Modes 1, 2 and 3 are stored and the daily alarm is scheduled. Any other value, such as 0
        // or 4, stores -1 and cancels the alarm.
        if(1 == val || 2 == val || 3 == val) {
            ScanPrefs.setOptionNotificationMode(context, val);
            AlarmScheduler.scheduleDailyAlarm(context);
        }
        else {
            ScanPrefs.setOptionNotificationMode(context,-1);
            AlarmScheduler.cancelAlarm(context);
        }
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean val) {
        autoUpdate = val;
    }

    /**
     * Checks whether a newer list version exists without downloading the database. The boolean
     * result goes to the CheckCallback.
     */
    private class CheckTask extends AsyncTask<Integer, Integer, Boolean> {

        Updater checker;
        CheckCallback listener;
        String listUrl;

        CheckTask(CheckCallback lis){
            listener = lis;
        }

        Boolean runCheck(Integer... params){
            // A null callback and path are enough here because checkOnly reaches neither the
            // progress callback nor the patch download.
            checker = new Updater(context, null, listUrl, "updatelist.txt", null);
            return checker.checkOnly();
        }

        void finishCheck(Boolean ret){
            super.onPostExecute(ret);
            // A null listener is allowed; the result is then dropped.
            if(listener !=null){
                listener.onCheckFinished(ret);
            }
        }

        @Override
        protected Boolean doInBackground(Integer[] params) {
            return runCheck(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            finishCheck(aBoolean);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same URL derivation as the update task. If the cipher is unavailable, listUrl stays
            // null and the check reports false.
            if (this.listUrl == null) {
                CipherUtils rc4 = CipherUtils.getInstance("RC4");
                if (rc4 == null) return;
                String key = "UPDATE_KEY_PLACEHOLDER";
                rc4.setKey(key.getBytes());
                byte[] encrypted = rc4.process(ByteTable.TABLE);
                this.listUrl = new String(encrypted);
            }
        }
    }

}
