package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelor.engine.optimize.WhiteListManager;

import device.util.ViewUtils;
import res.ViewIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rows of installed applications (ApplicationInfo) with icon, label and a check box that shows
 * whether the package is on the white list. The list is read again for every row, so a change
 * shows after notifyDataSetChanged.
 */
public class AppListAdapter extends BaseAdapter {

	/**
	 * The caller's list is held by reference. Its changes show after notifyDataSetChanged, and
	 * every item must be an ApplicationInfo.
	 */
	private List apps;
	private Context context;
	private int layoutRes;
	private PackageManager packageManager;
	private WhiteListManager whiteListManager;
	/**
	 * Weak references, so rows the list view drops can still be collected; release() reaches only
	 * the rows still alive.
	 */
	private List recycledViews = new ArrayList();

	public AppListAdapter(Context context, int layoutRes, ArrayList apps) {
		super();
		this.context = context;
		this.layoutRes = layoutRes;
		this.apps = apps;
		this.packageManager = context.getPackageManager();
		this.whiteListManager = WhiteListManager.getInstance(context);
	}

	/**
	 * Releases every row handed out so far.
	 */
	public void release() {
		// A reference the collector already cleared yields null here. That null is passed to
		// releaseView as is.
		Iterator iterator = recycledViews.iterator();
		while (iterator.hasNext()) {
			WeakReference view = (WeakReference) iterator.next();
			ViewUtils.releaseView((View) view.get());
		}
		// Emptied so a second release() does not touch the same rows again.
		recycledViews.clear();
	}

	public int getCount() {
		if (apps != null) {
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
		AppViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
			holder = new AppViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(ViewIds.appIcon);
			holder.titleView = (TextView) convertView.findViewById(ViewIds.appTitle);
			holder.checkBox = (CheckBox) convertView.findViewById(ViewIds.whiteListItemCheckBox);
			// The row layout hides this box for the white-list tab; here it shows membership, and a
			// tap anywhere on the row goes to the list's item click listener, which changes the list.
			holder.checkBox.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
			// Only freshly inflated rows are recorded; a reused row is already in the list.
			recycledViews.add(new WeakReference(convertView));
		} else {
			holder = (AppViewHolder) convertView.getTag();
		}

		ApplicationInfo app = (ApplicationInfo) apps.get(position);
		holder.iconView.setImageDrawable(app.loadIcon(packageManager));
		holder.titleView.setText(app.loadLabel(packageManager).toString());
		// getWhiteList reads and splits the stored string on every call, so each bound row costs
		// one read. A change to the store shows on the next bind.
		holder.checkBox.setChecked(whiteListManager.getWhiteList().contains(app.packageName));
		return convertView;
	}

	private class AppViewHolder {
		private ImageView iconView;
		private TextView titleView;
		private CheckBox checkBox;
	}
}
