/*
 * Reacts to three system broadcasts. After boot it restores scheduled work and monitoring from the
 * stored scan preferences; on a package install it hands the package to the anti-malware service
 * when real-time monitoring is on; on a package removal it rewrites the matching scan record.
 * Below Android 8 the boot path sets the daily alarm, starts the scan service directly and may
 * show a notification. From Android 8 it sends commands to AlarmForegroundService through its
 * static helpers. The two public static helpers read the same preferences and can be used outside
 * this receiver.
 */
package com.belnelor.nosmobile.receiver;

import app.eventlog.EventLogger;
import app.eventlog.ScanRecord;
import app.prefs.AlarmScheduler;
import app.platform.ScanPrefs;
import app.prefs.NotificationHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.belnelor.engine.service.IxAntiMalwareService;
import com.belnelor.engine.service.IxScanService;
import com.belnelor.nosmobile.service.AlarmForegroundService;

import java.util.List;

public class MonitorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction(); // 준비된 액션
        Uri data = intent.getData();        // 준비된 데이터
        // A broadcast without an action can match no branch, so it is ignored.
        if (action == null) return;
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) { // 부팅완료 인 경우
            if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
                int notificationMode = ScanPrefs.getOptionNotificationMode(context);
                // Only modes 1 to 3 schedule the alarm; for example mode 2 passes, while 0 or 4
                // schedule nothing.
                if (1 <= notificationMode && 3 >= notificationMode) { // 옵션 값이 1~3 범위인 경우
                    AlarmScheduler.scheduleDailyAlarm(context); // 알람을 설정함
                }
                if (ScanPrefs.isOptionRealtimeBoot(context)) {
                    Intent as = new Intent(context, IxScanService.class); // 검사 서비스를 준비함
                    as.putExtra("calltype", 1282);
                    context.startService(as); // 검사 서비스를 시작함
                }
                // On this path the notification needs both the real-time status option and the
                // notification option (see shouldKeepMonitorRunning).
                if (shouldKeepMonitorRunning(context)) {
                    NotificationHelper.showMoveNotification(context);
                }
            } else {
                // Each option starts its own command on the foreground service; with neither set,
                // the service is never started from here.
                if (ScanPrefs.isForegroundUpdateEnabled(context)) {
                    AlarmForegroundService.startDailyScheduler(context);
                }
                if (ScanPrefs.isForegroundMonitorEnabled(context)) {
                    AlarmForegroundService.startPackageWatch(context);
                }
            }
            // The boot time is stored on both SDK paths, after the work above has been started.
            ScanPrefs.setLastBootStamp(context, System.currentTimeMillis());
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) { // 신규 설치 인 경우
            // The forwarded intent keeps the original action and package URI, so the service
            // receives the same install event.
            if (isMonitorActive(context)) {
                Intent as = new Intent(context, IxAntiMalwareService.class); // 안티 멀웨어 서비스를 준비
                as.setAction(action); // 작업을 전달
                as.setData(data); // 방금 설치된 패키지 데이터를 전달
                context.startService(as); // 안티 멀웨어 서비스를 시작
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) { // 삭제 인 경우
            // Without a URI there is no package name to match, so nothing is logged.
            if (data == null) return;
            String packageName = data.getSchemeSpecificPart(); // package:을 제거한 package name을 구함
            String appName = null;
            // If the label lookup throws, the exception is swallowed and appName stays null; that
            // null is then passed to logScanResult as is.
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                appName = ai.loadLabel(pm).toString();
            } catch (Exception e){
                // NOP
            }
            EventLogger logger = EventLogger.getInstance(context);
            List<ScanRecord> list = logger.getScanRecords();
            if(list == null) return;
            // Only the first record with the removed package name is rewritten. It keeps its
            // diagnosis, and the last two arguments are passed as 0.
            for(ScanRecord record : list) {
                if(packageName.equals(record.getPackageName())){ // 방금 삭제된 패키지명과 일치하는 검사결과를 갱신
                    logger.logScanResult(packageName, appName, record.getDiag(), 0, 0);
                    break;
                }
            }
        }
    }

    /**
     * 실시간 감시가 켜졌는 상태 확인
     */
    public static boolean isMonitorActive(Context context) {
        // True when either real-time option is set.
        return ScanPrefs.isOptionRealtimeInstalled(context) || ScanPrefs.isOptionRealtimeStatus(context);
    }

    /** 실시간 감시를 유지해야함 */
    public static boolean shouldKeepMonitorRunning(Context context) {
        // Below Android 8 the notification option must also be set; from Android 8 the status
        // option alone decides.
        if(Build.VERSION_CODES.O > Build.VERSION.SDK_INT) { // Android 8 이전
            return ScanPrefs.isOptionRealtimeStatus(context) && ScanPrefs.isOptionRealtimeNotification(context);
        } else { // Android 8 이후
            return ScanPrefs.isOptionRealtimeStatus(context);
        }
    }
}
