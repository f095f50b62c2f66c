package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import res.Layouts;
import res.ViewIds;

/**
 * Dialog with an optional icon, a title, a message, an optional "don't show again" check box and
 * confirm and cancel buttons. Every button and the check box report to the callback; dismissing
 * is left to the callback.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public interface ConfirmDialogCallback {
		void onConfirm();
		void onCancel();
		void onCheckedChanged(boolean checked);
	}

	/**
	 * Must be non-null: every button and the check box call it without a check.
	 */
	private ConfirmDialogCallback callback;
	private ImageView iconView;
	private TextView titleView;
	private TextView messageView;
	private CheckBox checkBox;
	private Button confirmButton;
	private Button cancelButton;

	/**
	 * The content is set up here, so the setters work before the dialog is shown.
	 */
	public ConfirmDialog(Context context, ConfirmDialogCallback callback) {
		super(context);
		this.callback = callback;

		// Must come before setContentView; window features cannot be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Layouts.confirmDialog);
		// The screen's width less a margin, whatever dialog width the caller's theme would give.
		getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);

		iconView = (ImageView) findViewById(ViewIds.confirmDialogIcon);
		titleView = (TextView) findViewById(ViewIds.confirmDialogTitle);
		messageView = (TextView) findViewById(ViewIds.confirmDialogMessage);
		checkBox = (CheckBox) findViewById(ViewIds.confirmDialogCheck);
		confirmButton = (Button) findViewById(ViewIds.confirmDialogOkButton);
		cancelButton = (Button) findViewById(ViewIds.confirmDialogCancelButton);

		checkBox.setOnCheckedChangeListener(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Shows the "don't show again" check box, which is hidden otherwise.
	 */
	public void showCheckBox() {
		checkBox.setVisibility(View.VISIBLE);
	}

	public void setIcon(int resId) {
		iconView.setImageResource(resId);
		// The icon view is made visible together with its image.
		iconView.setVisibility(View.VISIBLE);
	}

	public void setTitleText(CharSequence title) {
		titleView.setText(title);
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	/**
	 * Leaves only the confirm button.
	 */
	public void setSingleButton() {
		// Nothing in this class shows the cancel button again.
		cancelButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		// Only the two buttons are registered with this listener, so any other view is ignored.
		if (view == confirmButton) {
			callback.onConfirm();
		} else if (view == cancelButton) {
			callback.onCancel();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reported for every change, unchecking included.
		callback.onCheckedChanged(isChecked);
	}
}
