package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import res.ViewIds;

import java.util.List;

/**
 * Rows of the event log tab: each item is the message text built for one event record. The
 * caller refills the list in place and calls notifyDataSetChanged.
 */
public class IconListAdapter extends BaseAdapter {

	private List items;
	private Context context;
	private int layoutRes;

	public IconListAdapter(Context context, int layoutRes, List items) {
		super();
		this.context = context;
		this.layoutRes = layoutRes;
		// Kept by reference, so a refill in place shows after notifyDataSetChanged.
		this.items = items;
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
		// There is no holder: each bind looks the text view up again. Every item must be a String,
		// or the cast throws.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
		}
		((TextView) convertView.findViewById(ViewIds.eventText)).setText((String) items.get(position));
		return convertView;
	}
}
