/*
 * Shows a single confirm dialog for uninstalling the app named by the "appName" and "packageName"
 * extras. Confirming passes the package to PackageLookup.requestUninstall. Cancelling, confirming
 * and pressing back all dismiss the dialog and finish this activity, and without extras it
 * finishes at once.
 */
package com.belnelor.nosmobile.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import device.util.PackageLookup;
import device.util.ViewUtils;

import res.DrawableIds;
import res.Strings;

import dialog.ConfirmDialog;

public class UnInstallActivity extends Activity
{

	public class UninstallDialogListener implements ConfirmDialog.ConfirmDialogCallback
	{

		@Override
		public void onCheckedChanged(boolean isChecked)
		{

		}

		@Override
		public void onCancel()
		{
			dialog.dismiss();
			finish();
		}

		@Override
		public void onConfirm()
		{
			// Extras are read again here; a null bundle skips the request, but the activity still
			// closes.
			Bundle bundle = getIntent().getExtras();
			
			if(bundle != null) 
			{
				PackageLookup.requestUninstall(UnInstallActivity.this, bundle.getString(keyPackageName));
			}
		
			dialog.dismiss();
			finish();		
		}
	}

	private final String keyPackageName = "packageName";
	private final String keyAppName = "appName";
	private ConfirmDialog dialog;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle extras = getIntent().getExtras();

		if(extras == null)
		{
			finish();
			return;
		}

		String appName = extras.getString(keyAppName);
        dialog = new ConfirmDialog(this, new UninstallDialogListener());
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setIcon(DrawableIds.uninstallIcon);
		dialog.setMessage(appName + getResources().getString(Strings.uninstallMessage));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					finish();
				}
				// Returning false lets the dialog go on handling the key itself after this.
				return false;
			}
		});

		dialog.show();
	}

	protected void onDestroy()
	{
		// Views are released before the base onDestroy runs, then a collection is requested.
		ViewUtils.releaseView(this.getWindow().getDecorView());
		System.gc();

		super.onDestroy();
	}
}
