package com.belnelor.engine.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belnelor.nosmobile.activity.ScanResultActivity;

import app.platform.ScanPrefs;
import res.Strings;
import scan.ScanEngine;
import scan.ScanListener;
import scan.ScanProgress;

/**
 * Runs a background scan named by the int "calltype" extra: CALLTYPE_RESERV is the reserved scan
 * (AlarmScheduler), which uses the scanner type chosen in the settings; any other value is the
 * ScanEngine mode itself (the boot scan sends 1282). When the scan ends, ScanResultActivity is
 * started with calltype "reserv", which posts the result notification when malware was found.
 */
public class IxScanService extends Service {
    /**
     * Must differ from every ScanEngine mode sent as calltype, since any other value is passed
     * through as the mode.
     */
    public static final int CALLTYPE_RESERV = 1285;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Without an intent there is no calltype to run, so this start ends at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // A missing extra gives -1, which is then passed to ScanEngine as the mode.
        int calltype = intent.getIntExtra("calltype", -1);
        final boolean reserved = CALLTYPE_RESERV == calltype;
        int mode = reserved ? ScanPrefs.getOptionScannerType(this) : calltype;
        ScanEngine.init(getApplicationContext());
        ScanEngine.getInstance().scan(new ScanListener() {
            // Counts belong to this start only, since each start builds its own listener.
            private int malwareNum = 0;
            private int totalNum = 0;

            @Override
            public void onStart() {
                sendAction(reserved ? Strings.broadcast_reserv_scan_start : Strings.broadcast_scan_start);
            }

            @Override
            public void onProgress(int percent, ScanProgress progress) {
                // Every progress report counts as one item, whatever its type.
                totalNum++;
                // 8192 is a detection, 8193 a clean item.
                if (8192 == progress.type) {
                    malwareNum++;
                }
            }

            @Override
            public void onComplete() {
                // Only the reserved scan announces its end; any other scan sends just the start
                // broadcast.
                if (reserved) {
                    sendAction(Strings.broadcast_reserv_scan_stop);
                }
                Intent result = new Intent(getApplicationContext(), ScanResultActivity.class);
                // Required when starting an activity from a service, which has no task of its own.
                result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result.putExtra("calltype", "reserv");
                result.putExtra("malwareNum", malwareNum);
                result.putExtra("totalNum", totalNum);
                startActivity(result);
                // The result screen is started before the service stops itself.
                stopSelf(startId);
            }

            @Override
            public void onCancel() {
                // A cancelled scan opens no result screen.
                if (reserved) {
                    sendAction(Strings.broadcast_reserv_scan_stop);
                }
                stopSelf(startId);
            }
        }, mode, null, false);
        return START_NOT_STICKY;
    }

    /**
     * The action is the value of the given broadcast_* string, sent to this package only.
     */
    private void sendAction(int actionRes) {
        Intent broadcast = new Intent(getString(actionRes));
        broadcast.setPackage(getPackageName());
        sendBroadcast(broadcast);
    }
}
