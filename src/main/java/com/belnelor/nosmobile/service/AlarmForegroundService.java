/*
 * Runs from Android 8 as a foreground service that keeps two independent features alive. The first
 * is a package-install watcher: it scans each newly added package and, on one progress type, opens
 * an uninstall screen and posts a notification. The second is a repeating alarm that re-enters the
 * service with command 5 to run an automatic update. Callers use the static start and stop
 * helpers, which send an integer "command" extra through startForegroundService. onStartCommand
 * acts on that extra and stops the service once both feature flags are false. The running
 * instance, the dynamic receiver and the two flags are static and shared between the helpers and
 * the service; onDestroy resets them.
 */
package com.belnelor.nosmobile.service;

import scan.ScanEngine;
import scan.ScanItem;
import scan.ScanListener;
import scan.ScanProgress;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.belnelor.nosmobile.activity.NotificationMoveActivity;
import com.belnelor.nosmobile.activity.ScanResultActivity;
import com.belnelor.nosmobile.activity.UnInstallActivity;

import app.platform.ScanPrefs;
import app.update.UpdateListener;
import app.update.UpdateManager;

import device.util.IntentHelper;
import device.util.PackageLookup;

import app.prefs.NotificationHelper;

import res.Strings;

import java.util.ArrayList;

@TargetApi(value = Build.VERSION_CODES.O)
public class AlarmForegroundService extends Service {

    /**
     * Set in onCreate; used as the context by showForegroundNotification, the command handlers and
     * the receiver callbacks.
     */
    private static Service instance;
    private static BroadcastReceiver packageReceiver = null;
    /**
     * The two flags record whether the daily update and the install watcher are on. They prevent
     * duplicate setup, make the stop helpers no-ops when off, and stop the service when both are
     * false.
     */
    private static boolean dailyUpdateEnabled = false;
    private static boolean packageWatchEnabled= false;

    public static Service getInstance() {
        return instance;
    }


    private void registerPackageReceiver(final Context context) {
        // Returning when a receiver already exists stops a repeated command 1 from registering a
        // second receiver.
        if(packageReceiver != null) return;
        IntentFilter filter= new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive( Context context, Intent intent ) {
                if(intent == null) return;
                try {
                    Uri data = intent.getData();
                    // getSchemeSpecificPart drops the "package:" prefix. If the intent has no
                    // data, the resulting exception ends in the catch block below.
                    final String packageName = data.getSchemeSpecificPart();
                    ArrayList<String> targets = new ArrayList<String>();
                    targets.add(packageName);
                    // The engine is initialised before each scan, and each scan covers a
                    // one-element list holding only the new package.
                    ScanEngine.init(context);
                    ScanEngine.getInstance().scan(new ScanListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(int percent, ScanProgress progress) { // 검색 진행상태
                            // Only progress of type 8192 acts. It uses the diagnosis of the first
                            // item in progress.items and the stored instance for the label lookup
                            // and the notification.
                            if(8192 == progress.type) {
                                startUninstallActivity(packageName, PackageLookup.getAppLabel(instance, packageName), ((ScanItem) progress.items.get(0)).diagnosis);
                                Intent i = new Intent(AlarmForegroundService.this, ScanResultActivity.class);
                                i.setFlags(i.getFlags()| Intent.FLAG_ACTIVITY_NEW_TASK);
                                NotificationHelper.showInstallNotification(instance, i, 1);
                            }
                        }

                        @Override
                        public void onComplete() {}

                        @Override
                        public void onCancel() {}
                    }, 1281, targets, true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Registered on the given context, which is the instance, so unregisterPackageReceiver
        // must be called with the same context.
        context.registerReceiver(packageReceiver, filter);
    }

    private void unregisterPackageReceiver(Context context) {
        if(null != packageReceiver) {
            context.unregisterReceiver(packageReceiver);
        }
        // Cleared even when nothing was registered, so a later command 1 registers a new receiver.
        packageReceiver = null;
    }

    private static void scheduleDailyAlarm(Context context) {
        AlarmManager AM = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmForegroundService.class);
        i.putExtra("command", 5);
        // Request code 999 identifies this alarm's PendingIntent; command 5 makes the alarm run an
        // update check. FLAG_UPDATE_CURRENT puts command 5 into a PendingIntent that
        // cancelDailyAlarm left without extras.
        PendingIntent schIntent = IntentHelper.getServicePendingIntent(context, 999, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first firing is 12 hours after scheduling, then every 24 hours; for example,
        // scheduled at 08:00 it first fires at 20:00 and then daily at 20:00. RTC_WAKEUP wakes the
        // device for it.
        AM.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR * 12, AlarmManager.INTERVAL_DAY, schIntent);
    }

    private static void cancelDailyAlarm(Context context) {
        AlarmManager AM = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Same component and request code 999 as scheduleDailyAlarm, so the PendingIntent matches
        // the scheduled one (extras are not compared) and AlarmManager.cancel removes it.
        PendingIntent schIntent = IntentHelper.getServicePendingIntent(context, 999, new Intent(context, AlarmForegroundService.class), 0);
        AM.cancel(schIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the notification call, because showForegroundNotification returns early
        // while instance is null.
        instance = this;

        // A service started through startForegroundService must call startForeground soon after it
        // starts, so this happens as soon as the service is created.
        showForegroundNotification();
    }

    public static void showForegroundNotification() {
        if(null == getInstance()) return;
        NotificationManager mNotificationManager = (NotificationManager) instance.getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel("belnelor.nosmobile", instance.getString(Strings.CHANNEL_NAME), NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription(instance.getString(Strings.NOTIFICATION_TEXT));
        notificationChannel.setShowBadge(false);
        // Calling this again with the existing channel id updates that channel instead of adding
        // another, so commands 1, 3 and 6 can call it repeatedly.
        mNotificationManager.createNotificationChannel(notificationChannel);
        Notification.Builder mBuilder;
        mBuilder = new Notification.Builder(instance.getApplicationContext(), "belnelor.nosmobile");
        Intent nI = new Intent(instance, NotificationMoveActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for this
        // activity intent.
        PendingIntent resultPendingIntent = IntentHelper.getActivityPendingIntent(instance.getApplicationContext(), 0, nI, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setColor(Color.parseColor("#d67424"));
        mBuilder.setSmallIcon(instance.getResources().getIdentifier("nos_icon_normal", "drawable", instance.getPackageName()));
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setTicker(instance.getString(Strings.NOTIFICATION_TEXT));
        mBuilder.setContentText(instance.getString(Strings.NOTIFICATION_TEXT));
        mBuilder.setContentIntent(resultPendingIntent);
        // Id 1929 is the same on every call, so the foreground notification is replaced rather
        // than duplicated.
        instance.startForeground(1929, mBuilder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the flags turns the static stop helpers into no-ops and lets a later start set
        // each feature up again.
        dailyUpdateEnabled = false;
        packageWatchEnabled = false;
        // STOP_FOREGROUND_DETACH leaves the notification on screen, no longer tied to the service.
        stopForeground(STOP_FOREGROUND_DETACH);
        unregisterPackageReceiver(instance);
        cancelDailyAlarm(instance);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The -1 default means an intent without the extra fails the command > 0 test, and
            // only the stop check below runs.
            int command = intent.getIntExtra("command", -1);
            if(command > 0) {
                if (command == 1){
                    // When the watcher is already on, command 1 registers nothing new; on API 33
                    // and above it only re-posts the foreground notification.
                    if(!packageWatchEnabled) {
                        packageWatchEnabled = true;
                        registerPackageReceiver(instance);
                    } else {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                            showForegroundNotification();
                        }
                    }
                }

                if (command == 2){
                    packageWatchEnabled = false;
                    unregisterPackageReceiver(instance);
                }

                if (command == 3){
                    if(!dailyUpdateEnabled) {
                        dailyUpdateEnabled = true;
                        scheduleDailyAlarm(instance);
                    } else {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                            showForegroundNotification();
                        }
                    }
                }

                if (command == 4) {
                    dailyUpdateEnabled = false;
                    cancelDailyAlarm(instance);
                }

                if (command == 5) {
                   // Command 5 is what the daily alarm PendingIntent delivers.
                   startUpdateCheck();
                }

                if (command == 6) {
                    showForegroundNotification();
                }
            }
        }

        // Checked after every start, including a null intent. For example, command 2 while the
        // daily update is off stops the service, but command 4 while the watcher is on keeps it
        // running.
        if(!packageWatchEnabled && !dailyUpdateEnabled)
            stopSelf();

        // START_STICKY asks the system to recreate the service after it is killed; such a restart
        // can deliver a null intent, which the check above handles.
        return START_STICKY;
    }

    public static void startDailyScheduler(Context context) {
        Intent intent = new Intent(context, AlarmForegroundService.class);
        intent.putExtra("command", 3);
        // Every helper goes through startForegroundService, which relies on onCreate calling
        // startForeground.
        context.startForegroundService(intent);
    }

    public static void stopScheduler(Context context) {
        // Returns at once when the update is already off, so the service is not started just to
        // turn off a feature that is not on.
        if(!dailyUpdateEnabled) return;
        Intent intent = new Intent(context, AlarmForegroundService.class);
        intent.putExtra("command", 4);
        context.startForegroundService(intent);
    }

    public static void startPackageWatch(Context context) {
        Intent intent = new Intent(context, AlarmForegroundService.class);
        intent.putExtra("command", 1);
        context.startForegroundService(intent);
    }

    public static void stopPackageWatch(Context context) {
        // Same guard as stopScheduler, for the package watcher.
        if(!packageWatchEnabled) return;
        Intent intent = new Intent(context, AlarmForegroundService.class);
        intent.putExtra("command", 2);
        context.startForegroundService(intent);
    }

    private void startUpdateCheck() {
        // The update runs only when background update is enabled; the listener marks it as an
        // auto update at start, and UpdateManager clears the mark after logging the result.
        if(ScanPrefs.isForegroundUpdateEnabled(AlarmForegroundService.this)){ // 자동업데이트 하도록 설정된 경우
            final UpdateManager updateManager = UpdateManager.getInstance(AlarmForegroundService.this); // 업데이트 관리자를 준비
            updateManager.startUpdate(new UpdateListener() {
                @Override
                public void onUpdateStarted() { // 업데이트에 시작된 경우
                    updateManager.setAutoUpdate(true);
                }

                @Override
                public void onUpdateProgress(int status, String desc) { }

                @Override
                public void onUpdateFinished(final boolean updated, final UpdateManager.ScanResult result) { }

                @Override
                public void onUpdateRejected(boolean updated, String desc) { }
            });
        }                }

    // 선택된 패키지(pkgName)에 대해서 uninstall 진행.
    private void startUninstallActivity(String pkgName, String appName, String diagnosis) {
        Intent i = new Intent(getApplicationContext(), UnInstallActivity.class);
        // NEW_TASK is required to start an activity from a service context; combined with
        // MULTIPLE_TASK, each detection can open its own task.
        i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extras carry the package name, its label and the engine's diagnosis for the
        // uninstall screen.
        i.putExtra("packageName", pkgName);
        i.putExtra("appName", appName);
        i.putExtra("diagName", diagnosis);
        getApplicationContext().startActivity(i);
    }
}
