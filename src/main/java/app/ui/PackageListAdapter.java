/*
 * Shows installed apps as rows with an icon and a label. The constructor turns a list of
 * package-name strings into ApplicationInfo entries and drops any name that fails to resolve, so
 * there can be fewer rows than input names. getView loads the icon and label again on every bind
 * and keeps a weak reference to each row it returns. recycleViews later passes those rows to
 * ViewUtils.releaseView.
 */
package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import res.ViewIds;
import device.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PackageListAdapter extends BaseAdapter {
	
	private List apps;
	private Context context;
	private int layoutRes;
	/**
	 * Grows by one entry on every getView call, including rebinds of a reused row, so the same
	 * view can be listed more than once.
	 */
	private List recycledViews = new ArrayList();
	private PackageViewHolder holder;
	private PackageManager packageManager;

	public PackageListAdapter(Context context, int layoutRes, ArrayList pkgs){
		super();
		this.context = context;
		this.layoutRes = layoutRes;
		this.apps = new ArrayList();
		packageManager = context.getPackageManager();
		for(int idx = 0; idx < pkgs.size(); idx++) {
			try {
				ApplicationInfo app = packageManager.getApplicationInfo((String)pkgs.get(idx), PackageManager.GET_META_DATA);
				apps.add(app);
			} catch (Exception e){
				
			}
		}
	}
	
	/**
	 * A reference whose row has already been collected yields null, and that null is passed to
	 * releaseView as it is.
	 */
	public void recycleViews(){
		Iterator iterator = this.recycledViews.iterator();
		while (iterator.hasNext()){
			WeakReference view = (WeakReference)iterator.next();
			ViewUtils.releaseView((View)view.get());
		}
	}

	public int getCount() {
		if (this.apps != null){
			return apps.size();
		}
		return 0;
	}

	public Object getItem(int position) {
		return apps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater vi = LayoutInflater.from(this.context);
				convertView = vi.inflate(this.layoutRes, parent, false);
				this.holder = new PackageViewHolder();
				this.holder.titleView = (TextView)convertView.findViewById(ViewIds.appTitle);
				this.holder.iconView = (ImageView)convertView.findViewById(ViewIds.appIcon);
				this.holder.checkBox = (CheckBox)convertView.findViewById(ViewIds.appCheck);
				// The check box is hidden once, when the row is inflated; rebinds leave its
				// visibility unchanged.
				this.holder.checkBox.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				this.holder = (PackageViewHolder)convertView.getTag();
			} 
			ApplicationInfo app = (ApplicationInfo)apps.get(position);
			Drawable icon = app.loadIcon(packageManager);
			this.holder.iconView.setImageDrawable(icon);
			this.holder.titleView.setText(app.loadLabel(packageManager).toString());
           
			this.recycledViews.add(new WeakReference(convertView));
		return convertView;
	}

	private class PackageViewHolder {
		private TextView titleView;
		private ImageView iconView;
		private CheckBox checkBox;
	}

}
