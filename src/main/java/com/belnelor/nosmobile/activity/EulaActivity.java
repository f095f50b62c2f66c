/*
 * Shows the licence text from a raw resource and asks for location and storage permissions before
 * the user agrees. On creation the text is loaded, and when hasAllPermissions finds a missing
 * grant a one-button dialog is shown. That dialog's confirm handler makes a single permission
 * request, chosen by SDK level, and the result only produces a toast on denial. Agreeing stores
 * the acceptance and a notification mode, then hands control to NOSLoadingActivity, which itself
 * sends users without a stored acceptance back here. Cancelling just closes, so the next start
 * returns to this screen.
 */
package com.belnelor.nosmobile.activity;

import app.platform.ScanPrefs;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import base.BaseActivity;

import res.IntRes;
import res.Layouts;
import res.Strings;
import res.ViewIds;

import dialog.ConfirmDialog;

import app.update.UpdateManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class EulaActivity extends BaseActivity
{
	/**
	 * Set by showPermissionDialog and dismissed from the listener's onConfirm, so the listener
	 * relies on it being assigned first.
	 */
	private ConfirmDialog dialog;

	private final String[] allpermissions = new String[]
	{
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION,
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	private final String[] locationpermissions = new String[]
	{
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION,
	};

	/**
	 * Tags every request made here; onRequestPermissionsResult ignores results that carry any
	 * other code.
	 */
	private final int requestCode = 144;

	/**
	 * Returns true only when every entry of allpermissions is granted; the S and R checks test
	 * subsets of it and can only return false earlier.
	 */
	private boolean hasAllPermissions()
	{
		if(android.os.Build.VERSION_CODES.S <= android.os.Build.VERSION.SDK_INT)
		{
			for(String permission : locationpermissions) {
				if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}

		if(android.os.Build.VERSION_CODES.R <= android.os.Build.VERSION.SDK_INT  && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}

		for(String permission : allpermissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}

		return true;
	}

	private String readRawText(int id)
	{
		Resources res = getResources();
		BufferedReader br = new BufferedReader(new InputStreamReader(res.openRawResource(id)));
		StringBuilder builder = new StringBuilder();

		try
		{
			String line = null;
			while ((line = br.readLine()) != null)
			{
				// Example: lines "a", "b", "", "c" give "a b \nc ", so wrapped lines join with
				// spaces and a blank line starts a new paragraph.
				if(TextUtils.isEmpty(line))
				{
					builder.append("\n");
				} else
				{
					builder.append(line);
					builder.append(" "); //한단으로 만들기
				}
			}

			br.close();

		} catch (IOException e)
		{
			// On a read error the text gathered so far is returned, possibly empty.
			e.printStackTrace();
		}

		return builder.toString();
	}

	private void showPermissionDialog()
	{
		dialog = new ConfirmDialog(this, new EulaDialogListener());

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


		dialog.setTitleText(getResources().getString(Strings.permissionTitle));

		// The message is chosen by SDK level, matching the R branch in onConfirm that asks for
		// fine location alone.
		if(android.os.Build.VERSION_CODES.R <= android.os.Build.VERSION.SDK_INT)
		{
			dialog.setMessage(getResources().getString(Strings.permissionMessageApi30));
		}
		else
		{
			dialog.setMessage(getResources().getString(Strings.permissionMessage));
		}

		// With outside touches ignored and one button, confirming is the way on from the dialog;
		// onCancel does nothing.
		dialog.setCanceledOnTouchOutside(false);

		dialog.setSingleButton();

		dialog.show();
	}

	private class EulaDialogListener implements ConfirmDialog.ConfirmDialogCallback
	{

		@Override
		public void onCancel()
		{

		}

		@Override
		public void onConfirm()
		{
			dialog.dismiss();

			// Exactly one request is made per confirm. On S and later, a missing location grant
			// requests both location permissions. On R and later, a missing fine grant requests
			// that permission alone. Otherwise all three are requested. Example: on S with both
			// location grants present but storage missing, the code falls through to the full
			// request.
			if(android.os.Build.VERSION_CODES.S <= android.os.Build.VERSION.SDK_INT)
			{
				for(String permission : locationpermissions)
				{
					if(ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED)
					{
						ActivityCompat.requestPermissions(EulaActivity.this, locationpermissions, requestCode);

						return;
					}
				}
			}

			if(android.os.Build.VERSION_CODES.R <= android.os.Build.VERSION.SDK_INT )
			{
				if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions(EulaActivity.this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, requestCode);

					return;
				}
			}

			ActivityCompat.requestPermissions(EulaActivity.this, allpermissions, requestCode);
		}

		@Override
		public void onCheckedChanged(boolean isChecked)
		{

		}
	}

	public void onClick(View v)
	{
		int viewId = v.getId();

		if(ViewIds.eulaAgreeButton == viewId)
		{
			// Saved before the switch so NOSLoadingActivity no longer redirects here.
			ScanPrefs.setEulaAccepted(getApplicationContext(), true);

			// Below O the notification mode goes through UpdateManager; from O on it is written
			// straight to preferences. The same value, 2, is used either way.
			if(android.os.Build.VERSION_CODES.O > android.os.Build.VERSION.SDK_INT)
			{
				UpdateManager updateManager = UpdateManager.getInstance(this);
				updateManager.setNotificationMode(2);
			}
			else
			{
				ScanPrefs.setOptionNotificationMode(this, 2);
			}

			Intent intent = new Intent(getApplicationContext(), NOSLoadingActivity.class);
			startActivity(intent);

			// Finishing removes this screen from the back stack, so back from the next screen does
			// not return to it.
			finish();

		}else if(ViewIds.eulaCancelButton == viewId)
		{
			finish();
		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(Layouts.activityEula);
		this.initTitleBar(findViewById(ViewIds.eulaTitleBar));

		//EULA
		TextView eulaView = (TextView) findViewById(ViewIds.eulaText);

		eulaView.setLongClickable(false);
		eulaView.setFocusable(false);

		eulaView.setText(this.readRawText(IntRes.eula));

		// The dialog only appears when a grant is missing, yet the agree button works either way.
		if(!hasAllPermissions())
		{
			this.showPermissionDialog();
		}

	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// this.requestCode is the field; the parameter of the same name shadows it.
		if(this.requestCode == requestCode)
		{
			// At most one toast: the loop stops at the first denied result.
			for(int result : grantResults)
			{
				if(result != PackageManager.PERMISSION_GRANTED)
				{
					Toast.makeText(getApplicationContext(), getResources().getString(Strings.permissionDenied), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}

	protected void onResume()
	{
		super.onResume();
	}
}
