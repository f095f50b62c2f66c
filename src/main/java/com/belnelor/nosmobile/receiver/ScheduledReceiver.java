/*
 * Handles the start and stop broadcasts of a reserved scan. Their action names are read at run
 * time from string resources looked up by name. Start cancels notification 1285 and then shows a
 * warning notification built from the incoming intent; stop only cancels notification 1285.
 */
package com.belnelor.nosmobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.prefs.NotificationHelper;

public class ScheduledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction(); // Intent에 지정된 액션을 획득
        if(action == null) return;
        String broadcastAction = context.getResources().getString(context.getResources().getIdentifier("broadcast_reserv_scan_start", "string", context.getPackageName()));
        // The isEmpty check keeps an empty resource string from matching. The start branch
        // returns, so the stop lookup is skipped.
        if (!TextUtils.isEmpty(broadcastAction) && action.equals(broadcastAction)) { // 브로드캐스트 액션 명이 방금 실행된 액션 명과 같다면
            NotificationHelper.cancelNotification(context, 1285);
            NotificationHelper.showWarningNotification(context, intent);
            return;
        }

        broadcastAction = context.getResources().getString(context.getResources().getIdentifier("broadcast_reserv_scan_stop", "string", context.getPackageName()));
        if (!TextUtils.isEmpty(broadcastAction) && action.equals(broadcastAction)) { // 브로드캐스트 액션 명이 방금 실행된 액션 명과 같다면
            NotificationHelper.cancelNotification(context, 1285);
        }
    }
}
