/*
 * Opens the app from a notification without stacking a second start screen. When the top running
 * task holds a single activity whose base is not NOSLoadingActivity, it starts NOSLoadingActivity;
 * in every case it then finishes itself.
 */
package com.belnelor.nosmobile.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class NotificationMoveActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 현재 task가 가장 위에 있는지 확인하여 현재 task의 base activity가 LoadingActivity가 아니면,
		// LoadingActivity를 생성
		ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);

		// taskList.get(0) is the top task, the one this activity runs in.
		if (taskList.get(0).numActivities == 1 && !taskList.get(0).baseActivity.getClassName().equals(NOSLoadingActivity.class.getName())) {

			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), NOSLoadingActivity.class);
			startActivity(intent);
		}

		finish();
	}
	
}
