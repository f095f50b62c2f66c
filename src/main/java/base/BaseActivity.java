package base;

import android.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import device.util.ViewUtils;

/**
 * Base of the app's screens. The layout's own title bar replaces the platform one and shows the
 * activity title; a managed view is released through ViewUtils when the activity is destroyed.
 */
public class BaseActivity extends FragmentActivity {

	private View managedView;

	/**
	 * Hides the platform action bar, if the theme has one, and writes the activity title into the
	 * title bar's text view when the layout left it empty.
	 */
	public void initTitleBar(View titleBar) {
		// This is the platform action bar. It is null when the theme has none, which the check
		// covers.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}

		TextView titleView = findTitleView(titleBar);
		// A title the layout set itself is left as it is.
		if (titleView != null && titleView.getText().length() == 0) {
			titleView.setText(getTitle());
		}
	}

	/**
	 * The view, usually the layout root, that onDestroy releases.
	 */
	public void setManagedView(View view) {
		this.managedView = view;
	}

	@Override
	protected void onDestroy() {
		// This also runs when setManagedView was never called, and then passes null to
		// releaseView.
		super.onDestroy();

		ViewUtils.releaseView(managedView);
		// Dropping the reference keeps this activity from holding the view tree.
		managedView = null;
	}

	/**
	 * The first text view in the bar that is not a button (buttons and check boxes are text
	 * views too), or null.
	 */
	private TextView findTitleView(View view) {
		// CheckBox and other compound buttons extend Button, so they are skipped too. The search
		// is depth-first and returns the first match in child order.
		if (view instanceof TextView && !(view instanceof Button)) {
			return (TextView) view;
		}

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findTitleView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
