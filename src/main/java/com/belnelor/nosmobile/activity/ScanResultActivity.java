/*
 * Lists malware records from EventLogger as checkable items and removes the checked ones through
 * FileRemover. Items come from loadItems into the items list, which also backs the
 * ListAdapterBase. refreshView then prunes entries whose package is no longer installed or whose
 * file is gone, so deletions show up as the list shrinking. onResume rebuilds the adapter from the
 * log each time, prunes it and checks every row. The "calltype" extra lets the screen either just
 * post a notification or show a notification title, and long-pressing a row opens a detail dialog.
 */
package com.belnelor.nosmobile.activity;

import app.eventlog.EventLogger;
import app.eventlog.ScanRecord;
import app.prefs.HtmlUtils;
import app.prefs.NotificationHelper;
import app.ui.ListAdapterBase;

import scan.ClearException;

import device.util.FileRemover;
import device.util.ViewUtils;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import dialog.ConfirmDialog;

import model.AppItem;

import res.Layouts;
import res.Strings;
import res.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScanResultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	private ListAdapterBase adapter;
	private ConfirmDialog deleteDialog;
	private ConfirmDialog detailDialog;
	/**
	 * Raw list of AppItem; row positions from the adapter are used as indexes into it.
	 */
	private ArrayList items;
	private TextView totalView;
	private CheckBox selectAllCheckBox;
	private TextView countView;
	private Button emptyButton;
	private TextView emptyView;
	private ListView listView;
	private FileRemover fileRemover;
	/**
	 * Positions from the adapter's getCheckedPositions, read by deleteSelected.
	 */
	private ArrayList selectedItems;
	/**
	 * Last count shown in countView; refreshView only rewrites the text and notifies the adapter
	 * when the pruned size differs from it.
	 */
	private int itemCount;

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on each return to the screen, so removed packages and files drop out; the adapter
		// built in onCreate is replaced on the first resume.
		reloadAdapter();
		refreshView();
		adapter.setAllChecked(true);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Rebuilds from the log before the base handling; the new intent is not stored with
		// setIntent.
		reloadAdapter(); 

		super.onNewIntent(intent);
	}

	private ArrayList loadItems()
	{
		ArrayList arrayList = new ArrayList();

		EventLogger log = EventLogger.getInstance(this);
		List malList = log.getMalwareLogs();

		// A null or empty log yields an empty list, never null.
		if(malList != null && !malList.isEmpty() && malList.size() > 0)
		{
			Iterator iter = malList.iterator();
			while(iter.hasNext())
			{
				ScanRecord record = (ScanRecord)iter.next();

				arrayList.add(new AppItem(record.getAppName(), record.getPackageName(), record.getDiag(), record.getType()));
			}
		}

		return arrayList;
	}

	private void deleteSelected()
	{
		Iterator iter = selectedItems.iterator();

		while(iter.hasNext())
		{
			// Positions index into items, so they must match the rows the adapter showed when they
			// were read.
			int position = ((Integer)iter.next()).intValue();
			AppItem item = (AppItem)items.get(position);

			// A ClearException for one item is swallowed, and the loop goes on with the rest.
			try
			{
				if(fileRemover == null)
				{
					fileRemover = new FileRemover();
				}

				fileRemover.removeItem(getApplicationContext(), item);

			}
			catch (ClearException e)
			{

			}
		}

		// Items are not taken out of the list here; the refreshView call below drops those whose
		// package or file no longer exists.
		adapter.setAllChecked(false);
		adapter.notifyDataSetChanged();

		if(this.selectAllCheckBox.isChecked())
		{
			selectAllCheckBox.setChecked(false);
		}

		refreshView();
	}

	private void reloadAdapter()
	{
		this.items = loadItems();
		this.adapter = new ListAdapterBase(getApplicationContext(), Layouts.itemScanResult, this.items);
		this.adapter.setSelectAllCheckBox(this.selectAllCheckBox);
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);
	}

	public void refreshView()
	{
		if(items != null && !items.isEmpty())
		{
			// Removing at i and then decrementing i rechecks the same index. Example: with three
			// items where index 1 is gone, i goes 0, then 1 (removed, back to 0), then 1 again,
			// which is now the former third item, and the loop ends at size 2.
			for(int i = 0; i < items.size(); i++)
			{
				AppItem appItem = (AppItem)items.get(i);

				if(appItem.isApp())
				{
					PackageManager pkgMan = getApplicationContext().getPackageManager();
					PackageInfo pkgInfo = null;

					try
					{
						// NameNotFoundException leaves pkgInfo null, which marks the app as
						// uninstalled.
						pkgInfo = pkgMan.getPackageInfo(appItem.getPath(), PackageManager.GET_CONFIGURATIONS);
					}
					catch (PackageManager.NameNotFoundException e)
					{

					}

					if(pkgInfo == null)
					{
						items.remove(i);
						--i;
						continue;
					}

				}
				else if(!new File(appItem.getPath()).exists())
				{
					items.remove(i);
					--i;
				}
			}

			if(itemCount != items.size())
			{
				itemCount = items.size();

				countView.setText(getResources().getString(Strings.remainingCount) + itemCount);
				adapter.notifyDataSetChanged();
			}
		}

		if(items != null && items.size() > 0)
		{
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		else
		{
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyButton.setText(this.getResources().getString(Strings.closeText));

			// Replaces this activity as the button's listener, so the action button then just
			// closes the screen.
			emptyButton.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					finish();
				}
			});
		}
	}

	public void onClick(View v)
	{
		int id = v.getId();

		if(ViewIds.scanResultSelectAll == id)
		{
			// The checkbox has already toggled when this runs, so its new state is applied to
			// every row. The layout branch below forwards its click here through performClick.
			adapter.setAllChecked(this.selectAllCheckBox.isChecked());
			adapter.notifyDataSetChanged();
		}
		else if(ViewIds.scanResultActionButton == id)
		{
			if(deleteDialog != null && deleteDialog.isShowing())
			{
				return;
			}

			selectedItems = adapter.getCheckedPositions();

			if(selectedItems.isEmpty())
			{
				Toast.makeText(this, getResources().getString(Strings.noSelection), Toast.LENGTH_SHORT).show();
			}
			else
			{
				deleteSelected();
			}
		}
		else if(id == ViewIds.scanResultSelectAllLayout)
		{
			selectAllCheckBox.performClick();
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(Layouts.activityScanResult);

		initTitleBar(findViewById(ViewIds.scanResultTitleBar));

		Intent intent = this.getIntent();

		String calltype = intent.getStringExtra("calltype");

		// With "reserv" and a positive "malwareNum", it reposts this intent as a "noti"
		// notification. finish() does not return, so the views below are still set up.
		if(calltype != null)
		{
			if(calltype.equalsIgnoreCase("reserv"))
			{
				int malwareCount = getIntent().getIntExtra("malwareNum", 0);
				if(malwareCount > 0)
				{
					Intent notiIntent = getIntent();
					notiIntent.putExtra("calltype", "noti");
					NotificationHelper.showDetectNotification(getApplicationContext(), notiIntent, malwareCount);
				}

				finish();
			}
			else if(calltype.equalsIgnoreCase("noti"))
			{
				TextView titleTV = (TextView)findViewById(ViewIds.scanResultTitleText);
				titleTV.setText(getResources().getString(Strings.notificationTitle));
			}
		}

		selectAllCheckBox = (CheckBox)findViewById(ViewIds.scanResultSelectAll);
		selectAllCheckBox.setOnClickListener(this);

		LinearLayout selectLayout = (LinearLayout)findViewById(ViewIds.scanResultSelectAllLayout);
		selectLayout.setOnClickListener(this);

		emptyButton = (Button)findViewById(ViewIds.scanResultActionButton);
		emptyButton.setOnClickListener(this);

		listView = (ListView)findViewById(ViewIds.scanResultList);
		emptyView = (TextView)findViewById(ViewIds.scanResultEmptyText);
		totalView = (TextView)findViewById(ViewIds.scanResultTotalText);
		countView = (TextView)findViewById(ViewIds.scanResultCountText);

		items = loadItems();

		totalView.setText(getResources().getString(Strings.totalCount) + getIntent().getIntExtra("totalNum", 0));

		if(items == null)
		{
			itemCount = 0;
		}
		else
		{
			itemCount = items.size();
		}

		countView.setText(getResources().getString(Strings.detectedCount) + itemCount);

		adapter = new ListAdapterBase(getApplicationContext(), Layouts.itemScanResult, items);
		adapter.setSelectAllCheckBox(selectAllCheckBox);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		fileRemover = new FileRemover();


	}

	public void onDestroy()
	{
		super.onDestroy();

		if(adapter != null)
		{
			adapter.release();
		}
		// Releases the decor view hierarchy after the adapter, then asks the VM for a collection.
		ViewUtils.releaseView(this.getWindow().getDecorView());
		System.gc();

	}

	/**
	 * A click anywhere on a row toggles its checkbox, as if the box itself were tapped.
	 */
	public void onItemClick(AdapterView parent, View v, int index, long id)
	{
		CheckBox checkBox = (CheckBox)v.findViewById(ViewIds.itemCheckBox);
		checkBox.performClick();
	}

	public class CloseDialogListener implements ConfirmDialog.ConfirmDialogCallback
	{

		@Override
		public void onCheckedChanged(boolean isChecked)
		{

		}

		@Override
		public void onCancel()
		{

		}

		@Override
		public void onConfirm()
		{
			detailDialog.dismiss();

		}
	}

	public boolean onItemLongClick(AdapterView parent, View view, int index, long id)
	{
		// Returning false while a detail dialog is open leaves the long press unconsumed and opens
		// no second dialog.
		if(detailDialog != null && detailDialog.isShowing())
		{
			return false;
		}
		
		CloseDialogListener listener = new CloseDialogListener();

		detailDialog = new ConfirmDialog(this, listener);
		
		String message = null;
		
		if(((AppItem)adapter.items.get(index)).isApp())
		{
			message = getResources().getString(Strings.appTypeLabel);
		}
		else if(((AppItem)adapter.items.get(index)).isFile())
		{
			message = getResources().getString(Strings.fileTypeLabel);
		}
		
		String pkgName = ((AppItem)adapter.items.get(index)).getPath();
		String appName = ((AppItem)adapter.items.get(index)).getAppName();
		
		// Without a stored name, the label is looked up from PackageManager using the path as the
		// package name; any failure falls back to showing the path.
		if(TextUtils.isEmpty(appName))
		{
			try 
			{
				PackageManager pm = getApplicationContext().getPackageManager();
				appName = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA).loadLabel(pm).toString();	
				message += appName + getResources().getString(Strings.diagnosisLabel) + ((AppItem)adapter.items.get(index)).getDiag();	
			}
			catch(Exception ex) 
			{
				message += ((AppItem)adapter.items.get(index)).getPath() + getResources().getString(Strings.diagnosisLabel) + ((AppItem)adapter.items.get(index)).getDiag();	
			}
		}
		else 
		{
			message += appName + getResources().getString(Strings.diagnosisLabel) + ((AppItem)adapter.items.get(index)).getDiag();	
		}

		detailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		detailDialog.setTitleText(getResources().getString(Strings.detailTitle));
		// The text goes through HtmlUtils.fromHtml, so markup in the string resources is rendered.
		detailDialog.setMessage(HtmlUtils.fromHtml(message));
		detailDialog.setCanceledOnTouchOutside(false);
		detailDialog.setSingleButton();
		
		detailDialog.show();

		return true;
	}
}
