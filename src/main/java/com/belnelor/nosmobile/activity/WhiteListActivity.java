/*
 * Lets the user pick launchable apps for WhiteListManager's white list. loadInstalledApps fills
 * allApps with ApplicationInfo for each launcher package. Two tab buttons switch the single
 * ListView between an adapter over allApps and one over the stored white list, and currentMode
 * tracks the choice. In the all-apps mode a row click adds or removes that package through
 * WhiteListManager; in the white-list mode clicks change nothing.
 */
package com.belnelor.nosmobile.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.AppListAdapter;
import app.ui.PackageListAdapter;

import base.BaseActivity;

import com.belnelor.engine.optimize.WhiteListManager;

import device.util.ViewUtils;

import res.Layouts;
import res.ViewIds;

import java.util.ArrayList;

public class WhiteListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	/**
	 * Mode flags for currentMode; onItemClick acts only in modeAll.
	 */
	private final int modeAll = 0x1;
	private final int modeWhite = 0x2;

	private int currentMode = modeAll;

	private PackageListAdapter selectedListAdapter;
	private TextView emptyView;
	/**
	 * Fetched again from WhiteListManager each time the white-list tab is chosen.
	 */
	private ArrayList whiteApps;
	private AppListAdapter listAdapter;
	private PackageManager packageManager;
	private Button tabWhiteButton;
	private Button tabAllButton;
	private ListView listView;
	private WhiteListManager whiteListManager;
	private ArrayList allApps;
	private Button closeButton;

	/**
	 * Appends to allApps without clearing it; a package already listed is skipped.
	 */
	private void loadInstalledApps()
	{
		if(allApps == null)
		{
			allApps = new ArrayList();
		}

		Intent main = new Intent(Intent.ACTION_MAIN, null);
		main.addCategory(Intent.CATEGORY_LAUNCHER);

		// The launcher query returns one ResolveInfo per launchable activity, so a package can
		// appear more than once.
		for(ResolveInfo info : packageManager.queryIntentActivities(main, 0))
		{
			String pkgName = info.activityInfo.packageName;

			// Skips any package whose name contains "belnelor", and skips this app itself, so
			// neither can be white-listed.
			if(pkgName.contains("belnelor"))
			{
				continue;
			}

			if(pkgName.equalsIgnoreCase(this.getPackageName()))
			{
				continue;
			}

			// A package with several launcher activities is listed once.
			boolean listed = false;
			for(Object app : allApps)
			{
				listed |= ((ApplicationInfo) app).packageName.equals(pkgName);
			}
			if(listed)
			{
				continue;
			}
			
			try 
			{
				// GET_META_DATA also loads the manifest meta-data; a lookup failure skips the
				// package.
				allApps.add(packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA));
			}
			catch(Exception ex)
			{
				continue;
			}
		}
	}

	public void onClick(View view)
	{
		int viewId = view.getId();

		if(ViewIds.whiteListCloseButton == viewId)
		{
			finish();
			// Zero animation ids end the screen without a transition.
			overridePendingTransition(0, 0);
		}
		else if(ViewIds.whiteListAllTab == viewId)
		{
			currentMode = modeAll;
			
			// The chosen tab turns white and the other light grey.
			tabAllButton.setBackgroundColor(Color.parseColor("#ffffff"));
			tabWhiteButton.setBackgroundColor(Color.parseColor("#f9f9f9"));
			
			if(allApps.isEmpty())
			{
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			else
			{
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				
				// A new AppListAdapter is built each time this tab is chosen, over the same
				// allApps list.
				listAdapter = new AppListAdapter(this, Layouts.itemWhiteList, allApps);
				listView.setAdapter(listAdapter);								
				listAdapter.notifyDataSetChanged();
			}		

		}
		else if(ViewIds.whiteListSelectedTab == viewId)
		{
			currentMode = modeWhite;

			tabAllButton.setBackgroundColor(Color.parseColor("#f9f9f9"));
			tabWhiteButton.setBackgroundColor(Color.parseColor("#ffffff"));
		
			whiteApps = whiteListManager.getWhiteList();
			if(whiteApps.isEmpty())
			{
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			else
			{
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				
				selectedListAdapter = new PackageListAdapter(this, Layouts.itemWhiteList, whiteApps);				
				listView.setAdapter(selectedListAdapter);								
				selectedListAdapter.notifyDataSetChanged();				
			}		
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(Layouts.activityWhiteList);

		initTitleBar(findViewById(ViewIds.whiteListTitleBar));

		// Makes the window fill the screen in both directions.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		packageManager = getPackageManager();
		whiteListManager = WhiteListManager.getInstance(this);

		loadInstalledApps();

		tabAllButton = (Button)findViewById(ViewIds.whiteListAllTab);
		tabAllButton.setOnClickListener(this);

		tabWhiteButton = (Button)findViewById(ViewIds.whiteListSelectedTab);
		tabWhiteButton.setOnClickListener(this);

		closeButton = (Button)findViewById(ViewIds.whiteListCloseButton);
		closeButton.setOnClickListener(this);

		listView = (ListView)findViewById(ViewIds.whiteListList);

		// The list starts in the all-apps mode. emptyView is only used in onClick, after onCreate
		// has set it.
		listAdapter = new AppListAdapter(this, Layouts.itemWhiteList, allApps);

		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		currentMode = modeAll;
		emptyView = (TextView)findViewById(ViewIds.whiteListEmptyText);
	}

	public void onDestroy()
	{
		super.onDestroy();

		if(listAdapter != null)
		{
			listAdapter.release();
		}

		if(selectedListAdapter != null)
		{
			// The white-list adapter exists only if that tab was opened.
			selectedListAdapter.recycleViews();
		}

		ViewUtils.releaseView(this.getWindow().getDecorView());
		System.gc();
	}

	public void onItemClick(AdapterView parent, View view, int index, long id)
	{
		CheckBox checkBox = (CheckBox)view.findViewById(ViewIds.whiteListItemCheckBox);

		if(currentMode == modeAll)
		{
			// A checked box leads to removal and an unchecked one to adding. The checkbox is read
			// but not toggled here, so redrawing the rows is left to notifyDataSetChanged.
			if(checkBox.isChecked())
			{
				// The index is read from allApps, the list the all-apps adapter was built on.
				whiteListManager.removePackage(((ApplicationInfo)allApps.get(index)).packageName);
			}
			else
			{
				whiteListManager.addPackage(((ApplicationInfo)allApps.get(index)).packageName);
			}

			listAdapter.notifyDataSetChanged();
		}
	}

	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
	}
}
