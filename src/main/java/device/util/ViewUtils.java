package device.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases a view tree on destroy: drawables are detached from their views and listeners are
 * cleared, so that nothing the tree refers to keeps the activity alive.
 */
public class ViewUtils {

	/**
	 * A null view is ignored. Children of a ViewGroup are released first.
	 */
	public static void releaseView(View view) {
		if (view == null) {
			return;
		}

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				releaseView(group.getChildAt(i));
			}
		}

		Drawable background = view.getBackground();
		if (background != null) {
			// The drawable's callback points back at the view; clearing it keeps a shared or
			// cached drawable from holding the view and its activity.
			background.setCallback(null);
			view.setBackground(null);
		}

		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Drawable image = imageView.getDrawable();
			if (image != null) {
				image.setCallback(null);
				imageView.setImageDrawable(null);
			}
		}

		// An AdapterView refuses a click listener, even a null one; its item listener is cleared
		// instead.
		if (view instanceof AdapterView) {
			((AdapterView) view).setOnItemClickListener(null);
		} else {
			view.setOnClickListener(null);
		}
		view.setOnLongClickListener(null);
		view.setOnTouchListener(null);
	}
}
