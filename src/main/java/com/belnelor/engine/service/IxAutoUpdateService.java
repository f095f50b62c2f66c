package com.belnelor.engine.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.update.UpdateListener;
import app.update.UpdateManager;

/**
 * Target of the daily update alarm below API 26 (AlarmScheduler.scheduleDailyAlarm): runs
 * UpdateManager's update marked as an auto update and stops when it has ended or was refused.
 * UpdateManager clears the auto-update mark itself after logging the result.
 */
public class IxAutoUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only ever started, by the alarm.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final UpdateManager updateManager = UpdateManager.getInstance(getApplicationContext());
        updateManager.startUpdate(new UpdateListener() {
            @Override
            public void onUpdateStarted() {
                // The auto-update mark is set only once the update has actually begun.
                updateManager.setAutoUpdate(true);
            }

            @Override
            public void onUpdateProgress(int progress, String fileName) {
            }

            @Override
            public void onUpdateRejected(boolean succeeded, String reason) {
                // Also called just before onUpdateFinished; alone it means another update runs.
                stopSelf(startId);
            }

            @Override
            public void onUpdateFinished(boolean succeeded, UpdateManager.ScanResult result) {
                // stopSelf with startId stops the service only if no later start has arrived
                // since.
                stopSelf(startId);
            }
        });
        // A killed service is not restarted; the next alarm starts it again.
        return START_NOT_STICKY;
    }
}
