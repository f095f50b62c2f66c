package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import app.platform.ScanPrefs;

import res.Layouts;
import res.ViewIds;

/**
 * Picks the time of a reserved scan and its mode, once or daily. The buttons only report to the
 * listener; the listener stores the mode and calls saveSelectedTime and dismiss.
 */
public class ReservationDialog extends Dialog implements View.OnClickListener {

	public interface TimePickerListener {
		void onTimeSet();
		void onOnceSelected();
		void onDailySelected();
		void onCancel();
	}

	/**
	 * Must be non-null: every button calls it without a check.
	 */
	private TimePickerListener listener;
	private TextView titleView;
	private TimePicker timePicker;
	private RadioButton onceButton;
	private RadioButton dailyButton;
	private Button okButton;
	private Button cancelButton;

	public ReservationDialog(Context context, TimePickerListener listener) {
		super(context);
		this.listener = listener;

		// Must come before setContentView; window features cannot be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Layouts.reservationDialog);

		titleView = (TextView) findViewById(ViewIds.reservationDialogTitle);
		timePicker = (TimePicker) findViewById(ViewIds.reservationDialogTimePicker);
		// The chosen time is shown as "hour : minute", so the picker uses the 24-hour clock.
		timePicker.setIs24HourView(true);
		onceButton = (RadioButton) findViewById(ViewIds.reservationDialogOnce);
		dailyButton = (RadioButton) findViewById(ViewIds.reservationDialogDaily);
		okButton = (Button) findViewById(ViewIds.reservationDialogOkButton);
		cancelButton = (Button) findViewById(ViewIds.reservationDialogCancelButton);

		onceButton.setOnClickListener(this);
		dailyButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public void setTitleText(CharSequence title) {
		titleView.setText(title);
	}

	/**
	 * Sets both buttons, so exactly one stays checked however the layout groups them.
	 */
	public void selectOnceMode() {
		onceButton.setChecked(true);
		dailyButton.setChecked(false);
	}

	public void selectRepeatMode() {
		dailyButton.setChecked(true);
		onceButton.setChecked(false);
	}

	/**
	 * Stores the picker's hour (0 to 23) and minute as the reservation time.
	 */
	public void saveSelectedTime(Context context) {
		// getCurrentHour and getCurrentMinute are used because getHour and getMinute do not exist
		// below API 23.
		ScanPrefs.setOptionReservationHour(context, timePicker.getCurrentHour());
		ScanPrefs.setOptionReservationMinute(context, timePicker.getCurrentMinute());
	}

	@Override
	public void onClick(View view) {
		if (view == onceButton) {
			listener.onOnceSelected();
		} else if (view == dailyButton) {
			listener.onDailySelected();
		} else if (view == okButton) {
			listener.onTimeSet();
		} else if (view == cancelButton) {
			listener.onCancel();
		}
	}
}
