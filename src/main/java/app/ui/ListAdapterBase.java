package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import device.util.ViewUtils;
import model.AppItem;
import res.ViewIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rows of scan results (AppItem) with a check box each. The checked state is kept by position;
 * an optional select-all check box is kept checked exactly while every row is checked.
 */
public class ListAdapterBase extends BaseAdapter implements View.OnClickListener {

	/**
	 * Public, so callers can edit the items. The checked marks stay keyed by position and do not
	 * follow an item that moves.
	 */
	public List items;
	private Context context;
	private int layoutRes;
	private PackageManager packageManager;
	/**
	 * Positions never put read as false. After the items are removed or reordered, the marks stay
	 * on the old positions until setAllChecked resets them.
	 */
	private SparseBooleanArray checkedStates = new SparseBooleanArray();
	private CheckBox selectAllCheckBox;
	private List recycledViews = new ArrayList();

	public ListAdapterBase(Context context, int layoutRes, ArrayList items) {
		super();
		this.context = context;
		this.layoutRes = layoutRes;
		this.items = items;
		this.packageManager = context.getPackageManager();
	}

	public void setSelectAllCheckBox(CheckBox checkBox) {
		this.selectAllCheckBox = checkBox;
	}

	/**
	 * Callers call notifyDataSetChanged for the rows to show the new state.
	 */
	public void setAllChecked(boolean checked) {
		// Clearing first drops marks for positions beyond a list that has shrunk.
		checkedStates.clear();
		for (int position = 0; position < getCount(); position++) {
			checkedStates.put(position, checked);
		}
		updateSelectAll();
	}

	/**
	 * Positions of the checked rows, in ascending order, as Integer.
	 */
	public ArrayList getCheckedPositions() {
		ArrayList positions = new ArrayList();
		// Only positions below getCount() are looked at, so stale marks past the end never count.
		for (int position = 0; position < getCount(); position++) {
			if (checkedStates.get(position)) {
				positions.add(Integer.valueOf(position));
			}
		}
		return positions;
	}

	/**
	 * Releases every row handed out so far and drops the select-all check box.
	 */
	public void release() {
		Iterator iterator = recycledViews.iterator();
		while (iterator.hasNext()) {
			WeakReference view = (WeakReference) iterator.next();
			ViewUtils.releaseView((View) view.get());
		}
		recycledViews.clear();
		selectAllCheckBox = null;
	}

	private void updateSelectAll() {
		if (selectAllCheckBox != null) {
			// An empty list never counts as all checked. With 3 rows and 3 checked the box is
			// checked; with 3 rows and 2 checked, or 0 rows, it is not.
			selectAllCheckBox.setChecked(getCount() > 0 && getCheckedPositions().size() == getCount());
		}
	}

	public int getCount() {
		if (items != null) {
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
		ResultViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
			holder = new ResultViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(ViewIds.itemCheckBox);
			holder.iconView = (ImageView) convertView.findViewById(ViewIds.appIcon);
			holder.titleView = (TextView) convertView.findViewById(ViewIds.appTitle);
			holder.detailView = (TextView) convertView.findViewById(ViewIds.detailText);
			// One listener, this adapter, serves every row's box. The position tag set in each
			// bind tells which row was clicked.
			holder.checkBox.setOnClickListener(this);
			convertView.setTag(holder);
			recycledViews.add(new WeakReference(convertView));
		} else {
			holder = (ResultViewHolder) convertView.getTag();
		}

		AppItem item = (AppItem) items.get(position);
		String title = item.getAppName();

		// An installed app shows its own icon and, without a stored name, its label; a file or an
		// app that is gone shows the default icon and its path.
		if (item.isApp()) {
			try {
				// For an app item the path holds the package name.
				holder.iconView.setImageDrawable(packageManager.getApplicationIcon(item.getPath()));
				if (TextUtils.isEmpty(title)) {
					title = packageManager.getApplicationInfo(item.getPath(), 0).loadLabel(packageManager).toString();
				}
			} catch (PackageManager.NameNotFoundException e) {
				// When the package is gone the label lookup is skipped too, so an empty title
				// falls back to the path below.
				holder.iconView.setImageDrawable(packageManager.getDefaultActivityIcon());
			}
		} else {
			holder.iconView.setImageDrawable(packageManager.getDefaultActivityIcon());
		}
		if (TextUtils.isEmpty(title)) {
			title = item.getPath();
		}

		holder.titleView.setText(title);
		holder.detailView.setText(item.getDiag());
		// Set on every bind, because a reused box may now belong to another row.
		holder.checkBox.setTag(Integer.valueOf(position));
		// A reused row still shows the previous row's state until this line restores the mark
		// stored for this position.
		holder.checkBox.setChecked(checkedStates.get(position));
		return convertView;
	}

	/**
	 * A click on a row's check box, by touch or by performClick from the item click listener.
	 */
	public void onClick(View view) {
		// The box has already toggled when its click listener runs, so isChecked() is the new
		// state.
		int position = ((Integer) view.getTag()).intValue();
		checkedStates.put(position, ((CheckBox) view).isChecked());
		updateSelectAll();
	}

	private class ResultViewHolder {
		private CheckBox checkBox;
		private ImageView iconView;
		private TextView titleView;
		private TextView detailView;
	}
}
