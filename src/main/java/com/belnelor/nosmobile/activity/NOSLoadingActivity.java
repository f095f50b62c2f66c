/*
 * Decides where the app goes after launch and when. Without a stored acceptance it hands off to
 * EulaActivity and stops. Otherwise it picks offline, full-update or check-only handling, and
 * every path ends in launchMainDelayed, which posts the switch to NOSMainActivity. Update
 * callbacks move the progress bar along the way.
 */
package com.belnelor.nosmobile.activity;

import app.platform.ScanPrefs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.Toast;

import base.BaseActivity;

import res.Layouts;
import res.Strings;
import res.ViewIds;

import app.update.CheckCallback;
import app.update.UpdateListener;
import app.update.UpdateManager;

import device.util.IntentHelper;

/**
 * Start-up screen. It routes to the licence screen if needed, then runs an update or an engine
 * check, and opens the main screen 3 seconds later with an "updatetype" extra: 0 normal, 1 update
 * available, 2 offline.
 */
public class NOSLoadingActivity extends BaseActivity
{
	private ProgressBar progressBar;
	private final int modeNormal = 0;
	private final int modeUpdated = 1;
	private final int modeOffline = 2;
	private Toast toast = null;

	private class LoadCompleteListener implements CheckCallback
	{
		@Override
		public void onCheckFinished(boolean updateAvailable)
		{
			if(updateAvailable)
			{
				launchMainDelayed(modeUpdated);
			}
			else
			{
				launchMainDelayed(modeNormal);
			}
		}
	}

	private class UpdateCheckListener implements UpdateListener 
	{
		@Override
		public void onUpdateRejected(boolean succeeded, String status)
		{
			// Only the status "isUpdating" leads on to the main screen; any other status leaves
			// the loading screen as it is.
			if(status.equals("isUpdating")) 
			{
				progressBar.setProgress(100);
				launchMainDelayed(modeNormal);
			}
		}
		
		@Override
		public void onUpdateProgress(int pos, String fileName)
		{
			progressBar.setProgress(pos);
		}
		
		@Override
		public void onUpdateFinished(boolean succeeded, UpdateManager.ScanResult result)
		{
			progressBar.setProgress(100);
			launchMainDelayed(modeNormal);
		}
		
		@Override
		public void onUpdateStarted()
		{
		}
	}

	private void launchMainDelayed(final int updateType)
	{
		// The Runnable finishes this activity after starting the main screen, so back from the
		// main screen does not return here.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Intent i = new Intent(getApplicationContext(), NOSMainActivity.class);
				i.putExtra("updatetype", updateType);
				NOSLoadingActivity.this.startActivity(i);
				finish();
			}
		}, 3000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(Layouts.activityLoading);
		this.initTitleBar(findViewById(ViewIds.loadingTitleBar));

		if(!ScanPrefs.isEulaAccepted(getApplicationContext()))
		{
			Intent loadingIntent = new Intent(getApplicationContext(), EulaActivity.class);

			startActivity(loadingIntent);

			// The return keeps the rest of onCreate from running, since finish() does not stop it.
			finish();

			return;
		}

		this.progressBar = (ProgressBar)findViewById(ViewIds.loadingProgress);

		if(!IntentHelper.isNetworkAvailable(getApplicationContext()))
		{
			this.progressBar.setProgress(100);
			launchMainDelayed(modeOffline);
		}
		else
		{
			UpdateManager updateManager = UpdateManager.getInstance(getApplicationContext());

			// When the option is set, a full update runs with progress reports; otherwise the bar
			// is filled at once and only a check is made.
			if(ScanPrefs.isOptionUpdateType(getApplicationContext()))
			{
				updateManager.startUpdate(new UpdateCheckListener());
			}
			else
			{
				progressBar.setProgress(100);
				updateManager.checkForUpdate(new LoadCompleteListener());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Every key is consumed, so back never closes this screen. The toast shows on the first
		// back press only, because toast is not reset to null.
		if((KeyEvent.KEYCODE_BACK == keyCode) && (toast == null))
		{
			toast = Toast.makeText(getApplicationContext(), getResources().getString(Strings.loadingBackKey), Toast.LENGTH_SHORT);
			toast.show();
			return true;
		}

		return true;
	}

}
