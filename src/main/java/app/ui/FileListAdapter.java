/*
 * Feeds a ListView with scan records and shows each one as four text rows: a labelled name, a
 * diagnosis, a formatted date and an on/off status. The name is the record's stored app name if it
 * has one, otherwise the installed app's label looked up by package name, otherwise the package
 * name itself, and it is shortened before display. Rows are reused through a view holder stored as
 * each row's tag.
 */
package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.eventlog.ScanRecord;
import app.prefs.HtmlUtils;
import res.Strings;
import res.ViewIds;
import device.util.HexEncoder;
import device.util.IntentHelper;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
	/**
	 * Every element must be a ScanRecord, because getView casts it. A null list shows as empty.
	 */
	public List items;
	private List cachedItems;
	private Context context;
	private int layoutRes;
	/**
	 * One shared holder, overwritten on every getView call, so it only describes the row being
	 * bound.
	 */
	private FileViewHolder holder;
	
	public FileListAdapter(Context context, int layoutRes, List items){
		super();
		this.cachedItems = new ArrayList();
		this.context = context;
		this.items = items;
		this.layoutRes = layoutRes;
	}
	
	/**
	 * Applied to every name shown, whether it came from the record, the app label or the package
	 * name.
	 */
	public String ellipsize(String input){
		return HexEncoder.abbreviate(input, 20, 8, 15);
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do so for the list to redraw.
	 */
	public void setItems(List items) {
		this.items = items;
	}

	public int getCount() {
		if (this.items != null){
			return items.size();
		}
		return 0;
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater vi = LayoutInflater.from(this.context);
				convertView = vi.inflate(this.layoutRes, parent, false);
				this.holder = new FileViewHolder();
				this.holder.nameView = (TextView)convertView.findViewById(ViewIds.recordName);
				this.holder.diagView = (TextView)convertView.findViewById(ViewIds.recordDiag);
				this.holder.dateView = (TextView)convertView.findViewById(ViewIds.recordDate);
				this.holder.statusView = (TextView)convertView.findViewById(ViewIds.recordStatus);
				// Selecting each TextView lets any marquee scrolling set in the layout run without
				// focus.
				this.holder.nameView.setSelected(true);
				this.holder.diagView.setSelected(true);
				this.holder.dateView.setSelected(true);
				this.holder.statusView.setSelected(true);
				convertView.setTag(holder);
			} else {
			this.holder = (FileViewHolder)convertView.getTag();
		    }

		    String pkgName = ((ScanRecord) items.get(position)).getPackageName();
			String appName = ((ScanRecord) items.get(position)).getAppName();
			if (!TextUtils.isEmpty(appName)) {
				// A package name ending in .apk picks the apk label; any other name picks the app
				// label. pkgName must not be null here, or endsWith throws.
				if(pkgName.endsWith(".apk")){
					// Joining a Spanned with + turns it into a plain String, so only the label's
					// text shows and its styling is lost.
					this.holder.nameView.setText(HtmlUtils.fromHtml(context.getResources().getString(Strings.apkLabel)) + this.ellipsize(appName));
				} else {
					this.holder.nameView.setText(HtmlUtils.fromHtml(context.getResources().getString(Strings.appLabel)) + this.ellipsize(appName));
				}
			} else {
				// A package that is not installed throws NameNotFoundException, which falls back
				// to showing the raw package name.
				try {
					PackageManager pm = this.context.getPackageManager();
					ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
					String label = applicationInfo.loadLabel(pm).toString();
					if(pkgName.endsWith(".apk")){
						this.holder.nameView.setText(HtmlUtils.fromHtml(context.getResources().getString(Strings.apkLabel)) + this.ellipsize(label));
					} else {
						this.holder.nameView.setText(HtmlUtils.fromHtml(context.getResources().getString(Strings.appLabel)) + this.ellipsize(label));
					}
				} catch (PackageManager.NameNotFoundException e) {
					if(pkgName.endsWith(".apk")){
						this.holder.nameView.setText(HtmlUtils.fromHtml(context.getResources().getString(Strings.apkLabel)) + this.ellipsize(pkgName));
					} else {
						this.holder.nameView.setText(HtmlUtils.fromHtml(context.getResources().getString(Strings.appLabel)) + this.ellipsize(pkgName));
					}
			    }
			}
			this.holder.diagView.setText(HtmlUtils.fromHtml(context.getResources().getString(Strings.diagLabel)) + ((ScanRecord) items.get(position)).getDiag());
			this.holder.dateView.setText(context.getResources().getString(Strings.dateLabel) + IntentHelper.formatTimestamp(((ScanRecord) items.get(position)).getDate(), true));
			// Status 1 shows the on text; any other value, including 0, shows the off text.
			if(((ScanRecord) items.get(position)).getStatus() == 1){
				this.holder.statusView.setText( context.getResources().getString(Strings.statusOn) );
			} else {
				this.holder.statusView.setText( context.getResources().getString(Strings.statusOff) );
			}
			
		return convertView;
	}

	private class FileViewHolder {
		private TextView nameView;
		private TextView diagView;
		private TextView dateView;
		private TextView statusView;
	}

}
