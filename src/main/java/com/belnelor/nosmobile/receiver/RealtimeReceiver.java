package com.belnelor.nosmobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belnelor.nosmobile.activity.ScanResultActivity;

import device.util.PackageLookup;

import app.prefs.NotificationHelper;

import res.Strings;

/**
 * Maps app-defined broadcast actions to notifications; action names are read from string resources
 * at runtime.
 */
public class RealtimeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction(); // intent에 지정된 액션을 획득
        if(action == null) return;
        // If the resource name is missing, getIdentifier returns 0 and getString throws, so each
        // looked-up name must exist in the package.
        String broadcastAction = context.getResources().getString(context.getResources().getIdentifier("broadcast_scan_start", "string", context.getPackageName()));
        // The empty check keeps a blank resource value from matching anything.
        if (!TextUtils.isEmpty(broadcastAction) && action.equals(broadcastAction)) { // 브로드캐스트 액션 명이 방금 실행된 액션 명과 같다면
            NotificationHelper.showMoveNotification(context);
            return;
        }

        broadcastAction = context.getResources().getString(context.getResources().getIdentifier("broadcast_realtime_scan_start", "string", context.getPackageName()));
        if (!TextUtils.isEmpty(broadcastAction) && action.equals(broadcastAction)) { // 브로드캐스트 액션 명이 방금 실행된 액션 명과 같다면
            NotificationHelper.showVirusNotification(context, intent);
            return;
        }

        broadcastAction = context.getResources().getString(context.getResources().getIdentifier("broadcast_realtime_scan_stop", "string", context.getPackageName()));
        if (!TextUtils.isEmpty(broadcastAction) && action.equals(broadcastAction)) { // 브로드캐스트 액션 명이 방금 실행된 액션 명과 같다면
            // getExtras() returns null when the intent has no extras, so this branch expects the
            // sender to attach a packageName extra.
            String packageName = intent.getExtras().getString("packageName"); // 검색하고 있던 패키지명을 획득
            if(TextUtils.isEmpty(packageName)){ // 패키지 명이 없다면
                // A missing or empty package name is shown as the unknown-name text rather than
                // blank.
                packageName = context.getResources().getString(Strings.UNKNOWN_NAME); // 알 수 없음으로 설정
            }
            NotificationHelper.showPackageNotification(context, intent, packageName); // 패키지 명과 함께 노티피케이션을 설정
            return;
        }

        broadcastAction = context.getResources().getString(context.getResources().getIdentifier("broadcast_realtime_found_malware", "string", context.getPackageName()));
        if (!TextUtils.isEmpty(broadcastAction) && action.equals(broadcastAction)) { // 브로드캐스트 액션 명이 방금 실행된 액션 명과 같다면
            String packageName = intent.getExtras().getString("packageName");
            String appName = PackageLookup.getAppLabel(context, packageName); // 패키지명을 이용해서 패키지 앱명을 획득
            if(TextUtils.isEmpty(appName)) {
                appName = context.getResources().getString(Strings.UNKNOWN_NAME); // 알 수 없음으로 설정
            }
            Intent i = new Intent(context, ScanResultActivity.class);
            // NEW_TASK is added because the activity is launched from a receiver context, not from
            // an activity.
            i.setFlags(i.getFlags()| Intent.FLAG_ACTIVITY_NEW_TASK);
            NotificationHelper.showMalwareNotification(context, i, appName);
        }
    }
}
