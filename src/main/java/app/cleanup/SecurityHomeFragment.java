/*
 * Drives a home-screen fragment that sums up device security in one state on a HomeSecurityView.
 * That state combines how recent the last scan was, its threat count, a row of per-check risk
 * icons and the malware database version. refreshAll is the hub: it runs refreshSummary,
 * updateScanState and updatePermissionState, then picks state 3, 2 or 136 from their counts. It is
 * called on resume, after each ignore toggle and from the scan monitor callback. Three table rows
 * expand mutually exclusive areas, with row icon animations tracked through view tags. Each
 * check's panel has an ignore toggle persisted in SecurityPreferences, and four panels also have a
 * settings button behind an optional confirm dialog.
 */
package app.cleanup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belnelor.nosmobile.activity.NOSMainActivity;
import com.belnelor.nosmobile.activity.ScanResultActivity;
import com.belnelor.nosmobile.view.HomeSecurityView;

import java.util.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import dialog.ConfirmDialog;
import app.eventlog.EventLogger;
import device.util.IntentHelper;
import security.root.LocationHelper;
import app.wifi.ScanMonitor;
import app.wifi.ScanStateCallback;
import app.prefs.AlarmScheduler;
import app.platform.ScanPrefs;
import app.prefs.HtmlUtils;
import app.prefs.SecurityPreferences;
import res.AnimIds;
import res.DrawableIds;
import res.Layouts;
import res.Strings;
import res.ViewIds;
import security.PermissionState;
import security.SecurityManager;
import app.update.CheckCallback;
import app.update.UpdateListener;
import app.update.UpdateManager;

/**
 * Serves as the click listener for the rows, the two summary texts, the security view and the risk
 * icons; onClick tells them apart by view id.
 */
public class SecurityHomeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Shows the scan recency message chosen in updateScanState, in red for codes 0 and 2 and green
	 * for codes 1 and 3.
	 */
	private TextView threatText;
	private final int stateNone = 0;
	private final int stateOne = 1;
	private final int stateTwo = 2;
	/**
	 * Tag values stored on the three row icons. Setting an int as a tag boxes it to Integer, so
	 * the equals check in toggleIconAnimation compares values.
	 */
	private final int tagShown = 16;
	private final int tagHidden = 17;
	/**
	 * Values of updateType. Only typeUpdated (1) and typeError (2) change behavior in
	 * refreshSummary.
	 */
	private final int typeUpdating = 0;
	private final int typeUpdated = 1;
	private final int typeError = 2;
	private final int typeOther = 3;
	private NOSMainActivity mainActivity;
	/**
	 * Supplies the last scan time as a millisecond string and the threat count. It is fetched once
	 * in onCreate from the application context.
	 */
	private EventLogger scanRecordStore;
	/**
	 * Created in onCreate, or in updatePermissionState if still null. It provides the permission
	 * snapshot and opens the system settings screens for the panel buttons.
	 */
	private SecurityManager securityManager = null;
	/**
	 * Obtained and registered in onResume, unregistered and nulled in onStop, so each resume gets
	 * a fresh monitor and listener pair.
	 */
	private ScanMonitor scanMonitor = null;
	private ScanStateListener scanListener = null;
	private WifiDialogListener wifiListener;
	private BluetoothDialogListener bluetoothListener;
	private NfcDialogListener nfcListener;
	private LocationDialogListener locationListener;
	/**
	 * Each dialog and its listener are built on first use and then reused. The settings buttons
	 * return early while a dialog is already showing, so the same dialog is never shown twice.
	 */
	private ConfirmDialog wifiDialog;
	private ConfirmDialog bluetoothDialog;
	private ConfirmDialog nfcDialog;
	private ConfirmDialog locationDialog;
	private HomeSecurityView securityView;
	private HorizontalScrollView actionScroller;
	private ImageView scanIcon;
	private ImageView threatIcon;
	private ImageView settingsIcon;
	private ImageView wifiIcon;
	private ImageView bluetoothIcon;
	private ImageView nfcIcon;
	private ImageView gpsIcon;
	private TextView summaryText;
	private TextView lastScanText;
	private TextView statusText;
	private TextView detailText;
	private TableRow scanRow;
	private TableRow threatRow;
	private TableRow settingsRow;
	private LinearLayout securityPanel;
	private LinearLayout threatPanel;
	private LinearLayout privacyPanel;
	private LinearLayout gpsPanel;
	/**
	 * Anchor left edges are scroll targets: an icon click scrolls the action strip to its anchor's
	 * left edge minus 10 pixels, bringing that panel into view.
	 */
	private LinearLayout panelAnchorA;
	private LinearLayout panelAnchorB;
	private LinearLayout panelAnchorC;
	private Button wifiToggle;
	private Button wifiSettingsButton;
	private Button bluetoothToggle;
	private Button bluetoothSettingsButton;
	private Button nfcToggle;
	private Button nfcSettingsButton;
	private Button gpsToggle;
	private UpdateManager updateManager;
	/**
	 * Set only by updatePermissionState. Icon clicks and toggles read it, so they rely on a
	 * refresh having run first; onResume performs one.
	 */
	private PermissionState permissionState;
	/**
	 * Holds one of the type constants. It is set from the launching intent in onCreate and by the
	 * update check and update result listeners.
	 */
	private int updateType;
	/**
	 * True when densityDpi is below DENSITY_XHIGH. bindViews then shortens or wraps two labels and
	 * narrows the row icon margins.
	 */
	private boolean isLowDensity;
	private ImageView locationIcon;
	private LinearLayout locationPanel;
	private Button locationSettingsButton;
	private LinearLayout panelAnchorD;
	private Button locationToggle;
	/**
	 * Re-read from the ACCESS_FINE_LOCATION grant on every updatePermissionState; it gates both
	 * the location icon's warning state and its panel.
	 */
	private boolean locationPermissionGranted;
	/**
	 * Written only by ScanStateListener. It is true only when the last report listed apps and was
	 * not interrupted.
	 */
	private boolean locationAlertShown;
	/**
	 * Written in onPause. onResume measures time away from it; while it is still 0, the daily
	 * update check is skipped.
	 */
	private long lastResumeTime;

	/**
	 * Leaves the action strip itself and the row icons as they are.
	 */
	private void hideDetailPanels() {
		// Hides all five per-check panels. Callers that also collapse the strip itself use
		// hideAllPanels instead.
		securityPanel.setVisibility(View.GONE);
		threatPanel.setVisibility(View.GONE);
		privacyPanel.setVisibility(View.GONE);
		gpsPanel.setVisibility(View.GONE);
		locationPanel.setVisibility(View.GONE);
	}

	/**
	 * Collapses everything the scan row opens: the five panels, the action strip and the
	 * settingsIcon expansion.
	 */
	private void hideAllPanels() {
		hideDetailPanels();
		actionScroller.setVisibility(View.GONE);
		toggleIconAnimation(settingsIcon, false);
	}

	// 0: no scan yet, 1: scanned today, 2: last scan more than a week ago, 3: scanned within the week
	private int getRecencyCode(String timestamp) {
		int code = 0;
		// A null or empty timestamp leaves code 0. A non-numeric string makes parseLong throw,
		// because the value is assumed to be epoch milliseconds.
		if (!TextUtils.isEmpty(timestamp)) {
			Calendar now = Calendar.getInstance();
			Calendar scan = Calendar.getInstance();
			scan.setTimeInMillis(Long.parseLong(timestamp));
			// Same calendar date in the default time zone counts as today, even if the scan was
			// only a few minutes before midnight of that date.
			if (now.get(Calendar.YEAR) == scan.get(Calendar.YEAR)
					&& now.get(Calendar.MONTH) == scan.get(Calendar.MONTH)
					&& now.get(Calendar.DAY_OF_MONTH) == scan.get(Calendar.DAY_OF_MONTH)) {
				code = 1;
			} else {
				// Whole days elapsed, truncated. A scan 7 days 23 hours ago gives 7 and stays code
				// 3, while 8 days gives code 2. A scan late yesterday, one hour ago, gives 0 and
				// also lands on code 3.
				int daysAgo = (int) ((now.getTimeInMillis() - scan.getTimeInMillis()) / 86400000L);
				if (daysAgo > 7) {
					code = 2;
				} else {
					code = 3;
				}
			}
		}
		return code;
	}

	private String formatScanTime(String timestamp) {
		// hh is the 12-hour clock (01 to 12), and a appends the AM/PM marker in the default
		// locale. The input must be the same millisecond string that getRecencyCode parses.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
		Date date = new Date(Long.parseLong(timestamp));
		return sdf.format(date);
	}

	private void bindViews(View root) {
		// The cast ties this fragment to its host activity type; applySecurityState calls
		// updateBackground on it.
		mainActivity = (NOSMainActivity) getActivity();
		securityView = (HomeSecurityView) root.findViewById(ViewIds.securityView);
		securityView.setOnClickListener(this);
		summaryText = (TextView) root.findViewById(ViewIds.summaryText);
		summaryText.setOnClickListener(this);
		lastScanText = (TextView) root.findViewById(ViewIds.lastScanText);
		lastScanText.setOnClickListener(this);
		statusText = (TextView) root.findViewById(ViewIds.statusText);
		detailText = (TextView) root.findViewById(ViewIds.detailText);
		threatText = (TextView) root.findViewById(ViewIds.threatText);
		scanRow = (TableRow) root.findViewById(ViewIds.scanRow);
		scanRow.setOnClickListener(this);
		threatRow = (TableRow) root.findViewById(ViewIds.threatRow);
		threatRow.setOnClickListener(this);
		settingsRow = (TableRow) root.findViewById(ViewIds.settingsRow);
		settingsRow.setOnClickListener(this);
		// Waits for the first layout so scanRow has a real height, hands that height to
		// securityView once, then removes itself so later layouts don't repeat the call.
		scanRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				securityView.setAlignHeight(scanRow.getHeight());
				scanRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		threatIcon = (ImageView) root.findViewById(ViewIds.threatIcon);
		// Every row icon starts with the hidden tag. toggleIconAnimation calls equals on the tag,
		// so a tag must be present before the first toggle.
		threatIcon.setTag(tagHidden);
		settingsIcon = (ImageView) root.findViewById(ViewIds.settingsIcon);
		settingsIcon.setTag(tagHidden);
		scanIcon = (ImageView) root.findViewById(ViewIds.scanIcon);
		scanIcon.setTag(tagHidden);
		wifiIcon = (ImageView) root.findViewById(ViewIds.wifiIcon);
		wifiIcon.setOnClickListener(this);
		bluetoothIcon = (ImageView) root.findViewById(ViewIds.bluetoothIcon);
		bluetoothIcon.setOnClickListener(this);
		nfcIcon = (ImageView) root.findViewById(ViewIds.nfcIcon);
		nfcIcon.setOnClickListener(this);
		gpsIcon = (ImageView) root.findViewById(ViewIds.gpsIcon);
		gpsIcon.setOnClickListener(this);
		locationIcon = (ImageView) root.findViewById(ViewIds.locationIcon);
		locationIcon.setOnClickListener(this);
		actionScroller = (HorizontalScrollView) root.findViewById(ViewIds.actionScroller);
		// Asks the parent not to intercept this gesture, so horizontal swipes scroll the strip
		// instead of being taken by an enclosing scroller. Returning false still lets the scroll
		// view handle the event itself.
		actionScroller.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				actionScroller.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		securityPanel = (LinearLayout) root.findViewById(ViewIds.securityPanel);
		wifiToggle = (Button) root.findViewById(ViewIds.wifiToggle);
		// Only the on state is applied here; when the flag is off, the toggle keeps the background
		// from the layout.
		if (SecurityPreferences.isWifiIgnoreCheck(getActivity())) {
			wifiToggle.setBackgroundResource(DrawableIds.toggleOn);
		}
		wifiSettingsButton = (Button) root.findViewById(ViewIds.wifiSettingsButton);
		wifiSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once the user confirms the dialog with the checkbox ticked, the dialog is
				// skipped and the button opens the settings screen directly.
				if (!SecurityPreferences.isWifiDialogCheck(getActivity())) {
					if (wifiDialog != null && wifiDialog.isShowing())
						return;
					if (wifiListener == null)
						wifiListener = new WifiDialogListener();
					if (wifiDialog == null)
						wifiDialog = new ConfirmDialog(getActivity(), wifiListener);
					wifiDialog.showCheckBox();
					wifiDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					wifiDialog.setTitleText(getResources().getString(Strings.wifiDialogTitle));
					wifiDialog.setMessage(HtmlUtils.fromHtml(getResources().getString(Strings.wifiDialogMessage)));
					wifiDialog.setCanceledOnTouchOutside(false);
					wifiDialog.show();
				} else {
					securityManager.openWifiSettings();
				}
				// The panel closes on both paths. The only exception is the early return taken
				// while the dialog is already showing.
				securityPanel.setVisibility(View.GONE);
			}
		});
		wifiToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the persisted ignore flag and redraws this icon and toggle at once.
				// refreshAll then recomputes the issue count and the overall state.
				if (!SecurityPreferences.isWifiIgnoreCheck(getActivity())) {
					SecurityPreferences.setWifiIgnoreCheck(getActivity(), true);
					wifiIcon.setBackgroundResource(DrawableIds.wifiIgnored);
					wifiToggle.setBackgroundResource(DrawableIds.toggleOn);
				} else {
					SecurityPreferences.setWifiIgnoreCheck(getActivity(), false);
					wifiToggle.setBackgroundResource(DrawableIds.toggleOff);
					// When un-ignored, the icon falls back to warning or off according to the last
					// permissionState snapshot, without querying again.
					if (permissionState.hasWifiRisk()) {
						wifiIcon.setBackgroundResource(DrawableIds.wifiWarning);
					} else {
						wifiIcon.setBackgroundResource(DrawableIds.wifiOff);
					}
				}
				refreshAll();
			}
		});
		threatPanel = (LinearLayout) root.findViewById(ViewIds.threatPanel);
		bluetoothToggle = (Button) root.findViewById(ViewIds.bluetoothToggle);
		if (SecurityPreferences.isUnknownIgnoreCheck(getActivity())) {
			bluetoothToggle.setBackgroundResource(DrawableIds.toggleOn);
		}
		bluetoothSettingsButton = (Button) root.findViewById(ViewIds.bluetoothSettingsButton);
		bluetoothSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SecurityPreferences.isUnknownDialogCheck(getActivity())) {
					if (bluetoothDialog != null && bluetoothDialog.isShowing())
						return;
					if (bluetoothListener == null)
						bluetoothListener = new BluetoothDialogListener();
					if (bluetoothDialog == null)
						bluetoothDialog = new ConfirmDialog(getActivity(), bluetoothListener);
					// Unlike the other dialogs, the window background is set before showCheckBox().
					bluetoothDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					bluetoothDialog.showCheckBox();
					bluetoothDialog.setTitleText(getResources().getString(Strings.bluetoothDialogTitle));
					bluetoothDialog.setMessage(HtmlUtils.fromHtml(getResources().getString(Strings.bluetoothDialogMessage)));
					bluetoothDialog.setCanceledOnTouchOutside(false);
					bluetoothDialog.show();
				} else {
					// Opens the same device settings screen as the nfc panel button.
					securityManager.openDeviceSettings();
				}
				threatPanel.setVisibility(View.GONE);
			}
		});
		bluetoothToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flip-and-refresh pattern as the wifi toggle, persisted through
				// setUnknownIgnoreCheck.
				if (!SecurityPreferences.isUnknownIgnoreCheck(getActivity())) {
					SecurityPreferences.setUnknownIgnoreCheck(getActivity(), true);
					bluetoothIcon.setBackgroundResource(DrawableIds.bluetoothIgnored);
					bluetoothToggle.setBackgroundResource(DrawableIds.toggleOn);
				} else {
					SecurityPreferences.setUnknownIgnoreCheck(getActivity(), false);
					bluetoothToggle.setBackgroundResource(DrawableIds.toggleOff);
					if (permissionState.hasBluetoothRisk()) {
						bluetoothIcon.setBackgroundResource(DrawableIds.bluetoothWarning);
					} else {
						bluetoothIcon.setBackgroundResource(DrawableIds.bluetoothOff);
					}
				}
				refreshAll();
			}
		});
		privacyPanel = (LinearLayout) root.findViewById(ViewIds.privacyPanel);
		nfcToggle = (Button) root.findViewById(ViewIds.nfcToggle);
		if (SecurityPreferences.isVerifyIgnoreCheck(getActivity())) {
			nfcToggle.setBackgroundResource(DrawableIds.toggleOn);
		}
		nfcSettingsButton = (Button) root.findViewById(ViewIds.nfcSettingsButton);
		nfcSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SecurityPreferences.isVerifyDialogCheck(getActivity())) {
					if (nfcDialog != null && nfcDialog.isShowing())
						return;
					if (nfcListener == null)
						nfcListener = new NfcDialogListener();
					if (nfcDialog == null)
						nfcDialog = new ConfirmDialog(getActivity(), nfcListener);
					nfcDialog.showCheckBox();
					nfcDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					nfcDialog.setTitleText(getResources().getString(Strings.nfcDialogTitle));
					nfcDialog.setMessage(HtmlUtils.fromHtml(getResources().getString(Strings.nfcDialogMessage)));
					nfcDialog.setCanceledOnTouchOutside(false);
					nfcDialog.show();
				} else {
					securityManager.openDeviceSettings();
				}
				privacyPanel.setVisibility(View.GONE);
			}
		});
		nfcToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flip-and-refresh pattern, persisted through setVerifyIgnoreCheck.
				if (!SecurityPreferences.isVerifyIgnoreCheck(getActivity())) {
					SecurityPreferences.setVerifyIgnoreCheck(getActivity(), true);
					nfcIcon.setBackgroundResource(DrawableIds.nfcIgnored);
					nfcToggle.setBackgroundResource(DrawableIds.toggleOn);
				} else {
					SecurityPreferences.setVerifyIgnoreCheck(getActivity(), false);
					nfcToggle.setBackgroundResource(DrawableIds.toggleOff);
					if (permissionState.isNfcSafe()) {
						nfcIcon.setBackgroundResource(DrawableIds.nfcWarning);
					} else {
						nfcIcon.setBackgroundResource(DrawableIds.nfcOff);
					}
				}
				refreshAll();
			}
		});
		gpsPanel = (LinearLayout) root.findViewById(ViewIds.gpsPanel);
		gpsToggle = (Button) root.findViewById(ViewIds.gpsToggle);
		if (SecurityPreferences.isRootIgnoreCheck(getActivity())) {
			gpsToggle.setBackgroundResource(DrawableIds.toggleOn);
		}
		// This panel has no settings button; the toggle is its only control.
		gpsToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SecurityPreferences.isRootIgnoreCheck(getActivity())) {
					SecurityPreferences.setRootIgnoreCheck(getActivity(), true);
					gpsIcon.setBackgroundResource(DrawableIds.gpsIgnored);
					gpsToggle.setBackgroundResource(DrawableIds.toggleOn);
				} else {
					SecurityPreferences.setRootIgnoreCheck(getActivity(), false);
					gpsToggle.setBackgroundResource(DrawableIds.toggleOff);
					// Root status is queried again here rather than read from permissionState.
					if (LocationHelper.isRooted(getActivity(), true)) {
						gpsIcon.setBackgroundResource(DrawableIds.gpsWarning);
					} else {
						gpsIcon.setBackgroundResource(DrawableIds.gpsOff);
					}
				}
				refreshAll();
			}
		});
		locationPanel = (LinearLayout) root.findViewById(ViewIds.locationPanel);
		locationSettingsButton = (Button) root.findViewById(ViewIds.locationSettingsButton);
		locationSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same dialog-or-settings flow as the other buttons, keyed on the Debug dialog
				// flag, and it opens location settings.
				if (!SecurityPreferences.isDebugDialogCheck(getActivity())) {
					if (locationDialog != null && locationDialog.isShowing())
						return;
					if (locationListener == null)
						locationListener = new LocationDialogListener();
					if (locationDialog == null)
						locationDialog = new ConfirmDialog(getActivity(), locationListener);
					locationDialog.showCheckBox();
					locationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					locationDialog.setTitleText(getResources().getString(Strings.locationDialogTitle));
					locationDialog.setMessage(HtmlUtils.fromHtml(getResources().getString(Strings.locationDialogMessage)));
					locationDialog.setCanceledOnTouchOutside(false);
					locationDialog.show();
				} else {
					securityManager.openLocationSettings();
				}
				locationPanel.setVisibility(View.GONE);
			}
		});
		locationToggle = (Button) root.findViewById(ViewIds.locationToggle);
		if (SecurityPreferences.isDebugIgnoreCheck(getActivity())) {
			locationToggle.setBackgroundResource(DrawableIds.toggleOn);
		}
		locationToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SecurityPreferences.isDebugIgnoreCheck(getActivity())) {
					SecurityPreferences.setDebugIgnoreCheck(getActivity(), true);
					locationIcon.setBackgroundResource(DrawableIds.locationIdle);
					locationToggle.setBackgroundResource(DrawableIds.toggleOn);
				} else {
					SecurityPreferences.setDebugIgnoreCheck(getActivity(), false);
					locationToggle.setBackgroundResource(DrawableIds.toggleOff);
					// Un-ignoring shows warning only when permission is granted and the scan
					// listener reported an alert. It shows safe when granted without an alert, and
					// idle when not granted.
					if (locationPermissionGranted) {
						if (locationAlertShown) {
							locationIcon.setBackgroundResource(DrawableIds.locationWarning);
						} else {
							locationIcon.setBackgroundResource(DrawableIds.locationSafe);
						}
					} else {
						locationIcon.setBackgroundResource(DrawableIds.locationIdle);
					}
				}
				refreshAll();
			}
		});
		TextView intensityLabel = (TextView) root.findViewById(ViewIds.intensityLabel);
		TextView anchorLabel = (TextView) root.findViewById(ViewIds.anchorLabel);
		// On low-density screens, shorten or wrap the labels and tighten the icon margins
		if (isLowDensity && !Locale.getDefault().getLanguage().equalsIgnoreCase("ko")) {
			// Japanese: breaks the anchor label after its sixth character.
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("ja")) {
				String anchor = anchorLabel.getText().toString();
				anchorLabel.setText(anchor.substring(0, 6) + "\n" + anchor.substring(6, anchor.length()));
			} else {
				// Other languages: cuts the intensity label to nine characters and breaks the
				// anchor label after eight, dropping the ninth character. Texts shorter than these
				// lengths make substring throw.
				String intensity = intensityLabel.getText().toString();
				intensityLabel.setText(intensity.substring(0, 9));
				String anchor = anchorLabel.getText().toString();
				anchorLabel.setText(anchor.substring(0, 8) + "\n" + anchor.substring(9, anchor.length()));
			}
			// 10dp in pixels for the current density, for example 10 px at 160 dpi and 15 px at
			// 240 dpi.
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			TableRow.LayoutParams lp1 = (TableRow.LayoutParams) scanIcon.getLayoutParams();
			lp1.setMargins(margin, 0, margin, 0);
			scanIcon.setLayoutParams(lp1);
			TableRow.LayoutParams lp2 = (TableRow.LayoutParams) threatIcon.getLayoutParams();
			lp2.setMargins(margin, 0, margin, 0);
			threatIcon.setLayoutParams(lp2);
			TableRow.LayoutParams lp3 = (TableRow.LayoutParams) settingsIcon.getLayoutParams();
			lp3.setMargins(margin, 0, margin, 0);
			settingsIcon.setLayoutParams(lp3);
		}
		panelAnchorA = (LinearLayout) root.findViewById(ViewIds.panelAnchorA);
		panelAnchorB = (LinearLayout) root.findViewById(ViewIds.panelAnchorB);
		panelAnchorC = (LinearLayout) root.findViewById(ViewIds.panelAnchorC);
		panelAnchorD = (LinearLayout) root.findViewById(ViewIds.panelAnchorD);
	}

	private void refreshSummary() {
		// Does nothing when the fragment has no activity, because every step below reads resources
		// through it.
		Context ctx = getActivity();
		if (ctx == null) {
			return;
		}
		int version = ScanPrefs.getMalwareDbVersion(ctx);
		int availableVersion = ScanPrefs.getMalwareDbUpdateVersion(ctx);
		boolean hasNetwork = IntentHelper.isNetworkAvailable(ctx);
		// A known update with network wins. The detail line keeps only the update icon, and the
		// summary shows the update-available string that onClick later compares against to start
		// the update.
		if (typeUpdated == updateType && hasNetwork) {
			detailText.setText("");
			detailText.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.updateIcon, 0, 0, 0);
			summaryText.setText(getResources().getString(Strings.updateAvailable));
			return;
		}
		// Green text unless the last update attempt failed or the network is down; in those cases
		// it is light grey.
		if (typeError != updateType && hasNetwork) {
			detailText.setTextColor(Color.argb(0xff, 0, 0xb9, 0x87));
		} else {
			detailText.setTextColor(Color.argb(0xff, 0xe0, 0xe0, 0xe0));
		}
		detailText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		// -1 selects the not-checked message; any other value selects the checked one.
		if (-1 == availableVersion) {
			detailText.setText(getResources().getString(Strings.updateNotChecked));
		} else {
			detailText.setText(getResources().getString(Strings.updateChecked));
		}
		// Shows the larger of the two versions. Installed 120 with available 125 shows the prefix
		// plus 125. Available -1 always falls through to the installed version.
		if (availableVersion > version) {
			summaryText.setText(getResources().getString(Strings.versionPrefix) + availableVersion);
			return;
		}
		summaryText.setText(getResources().getString(Strings.versionPrefix) + version);
	}

	/**
	 * Returns the threat count only when a scan time exists. With no scan it returns 0 without
	 * reading the store's count.
	 */
	private int updateScanState() {
		String lastScan = scanRecordStore.getLastScanTime();
		int recency = getRecencyCode(lastScan);
		switch (recency) {
			case 0:
				threatText.setText(getResources().getString(Strings.neverScanned));
				threatText.setTextColor(Color.argb(0xff, 215, 45, 80));
				break;
			case 1:
				threatText.setText(getResources().getString(Strings.scannedToday));
				threatText.setTextColor(Color.argb(0xff, 0, 0xb9, 0x87));
				break;
			case 2:
				threatText.setText(getResources().getString(Strings.scanOutdated));
				threatText.setTextColor(Color.argb(0xff, 215, 45, 80));
				break;
			case 3:
				threatText.setText(getResources().getString(Strings.scannedRecently));
				threatText.setTextColor(Color.argb(0xff, 0, 0xb9, 0x87));
				break;
		}
		// Code 0 shows the no-scan text instead of a formatted time, because formatScanTime would
		// fail to parse an empty timestamp.
		if (recency == 0) {
			lastScanText.setText(getResources().getString(Strings.noScanTime));
			return 0;
		}
		int threatCount = scanRecordStore.getThreatCount();
		lastScanText.setText(formatScanTime(lastScan));
		return threatCount;
	}

	private void applySecurityState(int state, int subState) {
		// Acts only when the state or substate changes, so repeated refreshAll calls don't repeat
		// the background transition. The activity receives the old state before the view switches
		// to the new one.
		if (securityView.getSecurityState() != state || securityView.getSubState() != subState) {
			mainActivity.updateBackground(securityView.getSecurityState(), state);
			securityView.setState(state, subState);
		}
	}

	/**
	 * Redraws each check's icon and counts the checks that are risky and not ignored. Ignored
	 * risks get their own icon but add nothing to the count.
	 */
	private int updatePermissionState() {
		if (securityManager == null) {
			securityManager = SecurityManager.getInstance(getActivity());
		}
		int issues = 0;
		permissionState = securityManager.getPermissionState();
		if (permissionState.hasWifiRisk()) {
			if (!SecurityPreferences.isWifiIgnoreCheck(getActivity())) {
				wifiIcon.setBackgroundResource(DrawableIds.wifiWarning);
				// Plain assignment works because this is the first check and issues starts at 0.
				issues = 1;
			} else {
				wifiIcon.setBackgroundResource(DrawableIds.wifiIgnored);
			}
		} else {
			wifiIcon.setBackgroundResource(DrawableIds.wifiOff);
		}
		// On API 25 and later, the bluetooth icon and panel are hidden and that check is never
		// counted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			bluetoothIcon.setVisibility(View.GONE);
			threatPanel.setVisibility(View.GONE);
		} else {
			if (!permissionState.hasBluetoothRisk()) {
				bluetoothIcon.setBackgroundResource(DrawableIds.bluetoothOff);
			} else if (SecurityPreferences.isUnknownIgnoreCheck(getActivity())) {
				bluetoothIcon.setBackgroundResource(DrawableIds.bluetoothIgnored);
			} else {
				bluetoothIcon.setBackgroundResource(DrawableIds.bluetoothWarning);
				issues++;
			}
		}
		// On API 21 and later, the nfc icon and panel are hidden and that check is never counted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			nfcIcon.setVisibility(View.GONE);
			privacyPanel.setVisibility(View.GONE);
		} else {
			if (permissionState.isNfcSafe()) {
				nfcIcon.setBackgroundResource(DrawableIds.nfcOff);
			} else if (SecurityPreferences.isVerifyIgnoreCheck(getActivity())) {
				nfcIcon.setBackgroundResource(DrawableIds.nfcIgnored);
			} else {
				nfcIcon.setBackgroundResource(DrawableIds.nfcWarning);
				issues++;
			}
		}
		if (!LocationHelper.isRooted(getActivity(), true)) {
			gpsIcon.setBackgroundResource(DrawableIds.gpsOff);
		} else if (SecurityPreferences.isRootIgnoreCheck(getActivity())) {
			gpsIcon.setBackgroundResource(DrawableIds.gpsIgnored);
		} else {
			gpsIcon.setBackgroundResource(DrawableIds.gpsWarning);
			issues++;
		}
		// Only the fine location grant is checked; a coarse-only grant leaves the flag false.
		if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			locationPermissionGranted = false;
		} else {
			locationPermissionGranted = true;
		}
		// The location check counts as an issue only with both the grant and an alert from the
		// scan listener, and only when not ignored.
		if (locationPermissionGranted) {
			if (!locationAlertShown) {
				locationIcon.setBackgroundResource(DrawableIds.locationSafe);
			} else {
				if (SecurityPreferences.isDebugIgnoreCheck(getActivity())) {
					locationIcon.setBackgroundResource(DrawableIds.locationIdle);
				} else {
					locationIcon.setBackgroundResource(DrawableIds.locationWarning);
					issues++;
				}
			}
		} else {
			locationIcon.setBackgroundResource(DrawableIds.locationIdle);
		}
		// Example: a wifi risk plus a rooted device, neither ignored, gives 2, the issues-found
		// text in orange, and state 2 in refreshAll when there are no threats.
		if (issues > 0) {
			statusText.setText(getResources().getString(Strings.issuesFound));
			statusText.setTextColor(Color.argb(0xff, 235, 95, 45));
		} else {
			statusText.setText(getResources().getString(Strings.noIssues));
			statusText.setTextColor(Color.argb(0xff, 0, 0xb9, 0x87));
		}
		return issues;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity is usable here because a fragment is attached before onCreate runs.
		if (scanRecordStore == null) {
			scanRecordStore = EventLogger.getInstance(getActivity().getApplicationContext());
		}
		if (securityManager == null) {
			securityManager = SecurityManager.getInstance(getActivity());
		}
		updateManager = UpdateManager.getInstance(getActivity().getApplicationContext());
		// The launch intent's updatetype extra is read only when this ScanPrefs option is off. A
		// missing extra gives 0, which is typeUpdating.
		if (!ScanPrefs.isOptionUpdateType(getActivity().getApplicationContext())) {
			updateType = getActivity().getIntent().getIntExtra("updatetype", 0);
			// A launch that already reports an available update cancels the scheduled alarm.
			if (typeUpdated == updateType) {
				AlarmScheduler.cancelAlarm(getActivity().getApplicationContext());
			}
		}
		// Anything below 320 dpi counts as low density, for example hdpi at 240.
		if (getActivity().getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XHIGH) {
			isLowDensity = true;
		} else {
			isLowDensity = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates without attaching, since the container adds the view. bindViews must run here
		// because every later method reads the bound fields.
		View root = inflater.inflate(Layouts.securityHome, container, false);
		bindViews(root);
		return root;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with register in onResume. Nulling both fields forces a new monitor and listener
		// on the next resume.
		if (scanMonitor != null)
			scanMonitor.unregister();
		scanMonitor = null;
		scanListener = null;
		Context ctx;
		// Below API 26 only, it re-applies the stored notification mode when that mode is 1, 2 or
		// 3; other values are left untouched.
		if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT && (ctx = getActivity()) != null) {
			ctx = ctx.getApplicationContext();
			int notificationMode = UpdateManager.getNotificationMode(ctx);
			if (notificationMode > 0 && notificationMode < 4) {
				if (updateManager == null)
					updateManager = UpdateManager.getInstance(ctx);
				updateManager.setNotificationMode(notificationMode);
			}
		}
	}

	/**
	 * Collapses every expandable area and returns the three row icons to their hidden position.
	 * onPause calls it so the screen reopens collapsed.
	 */
	public void resetPanels() {
		toggleIconAnimation(threatIcon, false);
		toggleIconAnimation(scanIcon, false);
		summaryText.setVisibility(View.GONE);
		lastScanText.setVisibility(View.GONE);
		hideAllPanels();
	}

	@Override
	public void onClick(View v) {
		// The three rows behave as an accordion: opening one collapses the other two and moves the
		// expanded animation to its own icon. The scan row pairs with settingsIcon, and the
		// settings row with scanIcon.
		int id = v.getId();
		if (ViewIds.scanRow == id) {
			if (actionScroller.getVisibility() == View.VISIBLE) {
				actionScroller.setVisibility(View.GONE);
				toggleIconAnimation(settingsIcon, false);
			} else {
				toggleIconAnimation(settingsIcon, true);
				toggleIconAnimation(threatIcon, false);
				toggleIconAnimation(scanIcon, false);
				actionScroller.setVisibility(View.VISIBLE);
				summaryText.setVisibility(View.GONE);
				lastScanText.setVisibility(View.GONE);
				hideDetailPanels();
			}
		} else if (ViewIds.threatRow == id) {
			// Closing the summary from its row also starts an update if the summary currently
			// shows the update-available text.
			if (summaryText.getVisibility() == View.VISIBLE) {
				if (summaryText.getText().equals(getResources().getString(Strings.updateAvailable))) {
					updateManager.startUpdate(new UpdateResultListener());
				}
				summaryText.setVisibility(View.GONE);
				toggleIconAnimation(threatIcon, false);
			} else {
				toggleIconAnimation(settingsIcon, false);
				toggleIconAnimation(threatIcon, true);
				toggleIconAnimation(scanIcon, false);
				summaryText.setVisibility(View.VISIBLE);
				lastScanText.setVisibility(View.GONE);
				hideAllPanels();
			}
		} else if (ViewIds.settingsRow == id) {
			if (lastScanText.getVisibility() == View.VISIBLE) {
				lastScanText.setVisibility(View.GONE);
				toggleIconAnimation(scanIcon, false);
			} else {
				toggleIconAnimation(settingsIcon, false);
				toggleIconAnimation(threatIcon, false);
				toggleIconAnimation(scanIcon, true);
				summaryText.setVisibility(View.GONE);
				lastScanText.setVisibility(View.VISIBLE);
				hideAllPanels();
			}
		} else if (ViewIds.summaryText == id) {
			// Matches the displayed text against the exact string refreshSummary writes when an
			// update is known.
			if (summaryText.getText().equals(getResources().getString(Strings.updateAvailable))) {
				updateManager.startUpdate(new UpdateResultListener());
			}
		} else if (ViewIds.securityView == id) {
			// In states 3 and 2, a tap first closes whichever area is open. With nothing open,
			// state 3 opens the scan results and state 2 opens the action strip by clicking the
			// scan row. State 136 only closes areas.
			if (securityView.getSecurityState() == 3) {
				if (actionScroller.isShown()) {
					hideAllPanels();
				} else if (summaryText.isShown()) {
					summaryText.setVisibility(View.GONE);
					toggleIconAnimation(threatIcon, false);
				} else if (lastScanText.isShown()) {
					lastScanText.setVisibility(View.GONE);
					toggleIconAnimation(scanIcon, false);
				} else {
					Intent intent = new Intent(getActivity().getApplicationContext(), ScanResultActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the
					// application context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else if (securityView.getSecurityState() == 2) {
				if (actionScroller.isShown()) {
					hideAllPanels();
				} else if (summaryText.isShown()) {
					summaryText.setVisibility(View.GONE);
					toggleIconAnimation(threatIcon, false);
				} else if (lastScanText.isShown()) {
					lastScanText.setVisibility(View.GONE);
					toggleIconAnimation(scanIcon, false);
				} else {
					scanRow.performClick();
				}
			} else if (securityView.getSecurityState() == 136) {
				if (actionScroller.isShown()) {
					hideAllPanels();
				} else if (summaryText.isShown()) {
					summaryText.setVisibility(View.GONE);
					toggleIconAnimation(threatIcon, false);
				} else if (lastScanText.isShown()) {
					lastScanText.setVisibility(View.GONE);
					toggleIconAnimation(scanIcon, false);
				}
			}
		} else if (ViewIds.wifiIcon == id) {
			// An icon opens its panel only while its check is risky. Opening hides the other four
			// panels, and the scroll is posted so it runs after the newly visible panel has been
			// laid out.
			if (permissionState.hasWifiRisk()) {
				if (securityPanel.isShown()) {
					securityPanel.setVisibility(View.GONE);
				} else {
					securityPanel.setVisibility(View.VISIBLE);
					threatPanel.setVisibility(View.GONE);
					privacyPanel.setVisibility(View.GONE);
					gpsPanel.setVisibility(View.GONE);
					locationPanel.setVisibility(View.GONE);
					actionScroller.post(new Runnable() {
						@Override
						public void run() {
							actionScroller.smoothScrollTo(0, 0);
						}
					});
				}
			}
			actionScroller.invalidate();
		} else if (ViewIds.bluetoothIcon == id) {
			if (permissionState.hasBluetoothRisk()) {
				if (threatPanel.isShown()) {
					threatPanel.setVisibility(View.GONE);
				} else {
					threatPanel.setVisibility(View.VISIBLE);
					securityPanel.setVisibility(View.GONE);
					privacyPanel.setVisibility(View.GONE);
					gpsPanel.setVisibility(View.GONE);
					locationPanel.setVisibility(View.GONE);
					actionScroller.post(new Runnable() {
						@Override
						public void run() {
							// The anchor's left edge minus 10 px leaves a small margin before the
							// panel.
							actionScroller.smoothScrollTo(panelAnchorA.getLeft() - 10, 0);
						}
					});
				}
			}
			actionScroller.invalidate();
		} else if (ViewIds.nfcIcon == id) {
			if (!permissionState.isNfcSafe()) {
				if (!privacyPanel.isShown()) {
					privacyPanel.setVisibility(View.VISIBLE);
					securityPanel.setVisibility(View.GONE);
					threatPanel.setVisibility(View.GONE);
					gpsPanel.setVisibility(View.GONE);
					locationPanel.setVisibility(View.GONE);
					actionScroller.post(new Runnable() {
						@Override
						public void run() {
							actionScroller.smoothScrollTo(panelAnchorB.getLeft() - 10, 0);
						}
					});
				} else {
					privacyPanel.setVisibility(View.GONE);
				}
			}
			actionScroller.invalidate();
		} else if (ViewIds.gpsIcon == id) {
			if (LocationHelper.isRooted(getActivity(), true)) {
				if (!gpsPanel.isShown()) {
					gpsPanel.setVisibility(View.VISIBLE);
					securityPanel.setVisibility(View.GONE);
					threatPanel.setVisibility(View.GONE);
					privacyPanel.setVisibility(View.GONE);
					locationPanel.setVisibility(View.GONE);
					actionScroller.post(new Runnable() {
						@Override
						public void run() {
							actionScroller.smoothScrollTo(panelAnchorC.getLeft() - 10, 0);
						}
					});
				} else {
					gpsPanel.setVisibility(View.GONE);
				}
			}
			actionScroller.invalidate();
		} else if (ViewIds.locationIcon == id) {
			// Without the fine location grant, a tap requests it with request code 1. On API 31
			// and later, coarse location is requested alongside it.
			if (locationPermissionGranted) {
				if (locationAlertShown) {
					if (!locationPanel.isShown()) {
						locationPanel.setVisibility(View.VISIBLE);
						securityPanel.setVisibility(View.GONE);
						threatPanel.setVisibility(View.GONE);
						privacyPanel.setVisibility(View.GONE);
						gpsPanel.setVisibility(View.GONE);
						actionScroller.post(new Runnable() {
							@Override
							public void run() {
								actionScroller.smoothScrollTo(panelAnchorD.getLeft() - 10, 0);
							}
						});
					} else {
						locationPanel.setVisibility(View.GONE);
					}
				}
			} else if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT) {
				ActivityCompat.requestPermissions(getActivity(), new String[]{
						"android.permission.ACCESS_FINE_LOCATION",
						"android.permission.ACCESS_COARSE_LOCATION"}, 1);
			} else {
				ActivityCompat.requestPermissions(getActivity(), new String[]{
						"android.permission.ACCESS_FINE_LOCATION"}, 1);
			}
			actionScroller.invalidate();
		}
	}

	public boolean isPanelVisible() {
		// isShown also requires every ancestor to be visible and the view to be attached, so a
		// hidden parent makes this false.
		if (actionScroller.isShown() || lastScanText.isShown() || summaryText.isShown()) {
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		resetPanels();
		// Stored so onResume can measure how long the screen was away for the daily update check.
		lastResumeTime = System.currentTimeMillis();
	}

	// The icon's tag records whether it is currently in the shown (16) or hidden (17) position
	public void toggleIconAnimation(final ImageView icon, boolean show) {
		// Proceeds only when the current position differs from the request. The tag changes when
		// the animation starts, so a second call during the animation already sees the new
		// position.
		if (!(icon.getTag().equals(tagShown) ^ show)) {
			return;
		}
		Animation anim;
		if (show) {
			anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), AnimIds.iconExpand);
			// Fill-after keeps the icon at the animation's final transform, because a view
			// animation does not change the real layout.
			anim.setFillAfter(true);
			anim.setFillEnabled(true);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					icon.setTag(tagShown);
				}
			});
		} else {
			anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), AnimIds.iconCollapse);
			anim.setFillAfter(true);
			anim.setFillEnabled(true);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					icon.setTag(tagHidden);
				}
			});
		}
		icon.startAnimation(anim);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (scanListener == null)
			scanListener = new ScanStateListener();
		// Passes the listener to the monitor. Once registered, ScanStateListener callbacks feed
		// locationAlertShown and call refreshAll.
		if (scanMonitor == null)
			scanMonitor = ScanMonitor.getInstance(getActivity(), scanListener);
		scanMonitor.register();
		Context ctx = getActivity().getApplicationContext();
		// Skipped on the first resume, while lastResumeTime is still 0, and when offline.
		if (IntentHelper.isNetworkAvailable(ctx) && 0 != lastResumeTime) {
			long elapsed = System.currentTimeMillis() - lastResumeTime;
			// Check for updates again when more than a day has passed since the last pause
			if (DateUtils.DAY_IN_MILLIS < elapsed && typeUpdated != updateType) {
				updateManager.checkForUpdate(new UpdateCheckListener());
			}
		}
		refreshAll();
	}

	public void refreshAll() {
		int threats;
		// Skips everything while detached, since each step reads the activity and its resources.
		if (getActivity() != null && isAdded()) {
			refreshSummary();
			threats = updateScanState();
			int issues = updatePermissionState();
			// Threats outrank issues. Two threats and three issues give state 3 with substate 2;
			// no threats and three issues give state 2 with 3; nothing gives 136 with 0.
			if (threats > 0) {
				applySecurityState(3, threats);
			} else if (issues > 0) {
				applySecurityState(2, issues);
			} else {
				applySecurityState(136, 0);
			}
		}
	}

	/**
	 * Holds the checkbox value while the dialog is open. Only a confirm saves it as the
	 * skip-dialog flag, so cancelling never suppresses future dialogs.
	 */
	private class WifiDialogListener implements ConfirmDialog.ConfirmDialogCallback {
		boolean selected = false;

		@Override
		public void onCancel() {
			wifiDialog.dismiss();
		}

		@Override
		public void onConfirm() {
			SecurityPreferences.setWifiDialogCheck(getActivity(), selected);
			securityManager.openWifiSettings();
			wifiDialog.dismiss();
		}

		@Override
		public void onCheckedChanged(boolean checked) {
			selected = checked;
		}
	}

	/**
	 * Same pattern as WifiDialogListener, saving through setUnknownDialogCheck and opening device
	 * settings.
	 */
	private class BluetoothDialogListener implements ConfirmDialog.ConfirmDialogCallback {
		boolean selected = false;

		@Override
		public void onCancel() {
			bluetoothDialog.dismiss();
		}

		@Override
		public void onConfirm() {
			SecurityPreferences.setUnknownDialogCheck(getActivity(), selected);
			securityManager.openDeviceSettings();
			bluetoothDialog.dismiss();
		}

		@Override
		public void onCheckedChanged(boolean checked) {
			selected = checked;
		}
	}

	/**
	 * Same pattern, saving through setVerifyDialogCheck and opening device settings.
	 */
	private class NfcDialogListener implements ConfirmDialog.ConfirmDialogCallback {
		boolean selected = false;

		@Override
		public void onCancel() {
			nfcDialog.dismiss();
		}

		@Override
		public void onConfirm() {
			SecurityPreferences.setVerifyDialogCheck(getActivity(), selected);
			securityManager.openDeviceSettings();
			nfcDialog.dismiss();
		}

		@Override
		public void onCheckedChanged(boolean checked) {
			selected = checked;
		}
	}

	/**
	 * Same pattern, saving through setDebugDialogCheck and opening location settings.
	 */
	private class LocationDialogListener implements ConfirmDialog.ConfirmDialogCallback {
		boolean selected = false;

		@Override
		public void onCancel() {
			locationDialog.dismiss();
		}

		@Override
		public void onConfirm() {
			SecurityPreferences.setDebugDialogCheck(getActivity(), selected);
			securityManager.openLocationSettings();
			locationDialog.dismiss();
		}

		@Override
		public void onCheckedChanged(boolean checked) {
			selected = checked;
		}
	}

	/**
	 * Receives the daily check started in onResume. An available update sets typeUpdated, cancels
	 * the alarm and, through refreshSummary, shows the update prompt; onResume also stops checking
	 * while that type is set.
	 */
	private class UpdateCheckListener implements CheckCallback {
		UpdateCheckListener() {
		}

		@Override
		public void onCheckFinished(boolean updatable) {
			if (updatable) {
				updateType = typeUpdated;
				AlarmScheduler.cancelAlarm(getActivity().getApplicationContext());
			} else {
				updateType = 0;
			}
			refreshSummary();
		}
	}

	private class UpdateResultListener implements UpdateListener {
		UpdateResultListener() {
		}

		@Override
		public void onUpdateFinished(boolean blockedStop, UpdateManager.ScanResult result) {
			// Ignored while detached, because it needs resources and the activity.
			if (isAdded()) {
				String msg = null;
				if (result != null) {
					// Success and up-to-date reset updateType to 0. Every failure sets typeError,
					// which turns the detail text grey in refreshSummary.
					switch (result) {
						case UPDATE_IS_SUCCEEDED:
							msg = getResources().getString(Strings.updateSucceeded);
							updateType = 0;
							break;
						case ALL_IS_UP_TO_DATE:
							msg = getResources().getString(Strings.upToDate);
							updateType = 0;
							break;
						case NETWORK_IS_NOT_AVAILABLE:
							msg = getResources().getString(Strings.networkUnavailable);
							updateType = typeError;
							break;
						case SERVER_IS_NOT_AVAILABLE:
							msg = getResources().getString(Strings.serverUnavailable);
							updateType = typeError;
							break;
						case FAIL_TO_READ_UPDATELIST:
							msg = getResources().getString(Strings.updateListReadFailed);
							updateType = typeError;
							break;
						case FAIL_TO_DOWNLOAD_FILES:
							msg = getResources().getString(Strings.downloadFailed);
							updateType = typeError;
							break;
					}
					if (result == UpdateManager.ScanResult.UPDATE_IS_SUCCEEDED || result == UpdateManager.ScanResult.ALL_IS_UP_TO_DATE) {
						updateType = 0;
					}
				}
				Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				refreshSummary();
				// Same below-API-26 notification mode re-apply as in onStop.
				if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
					int notificationMode = UpdateManager.getNotificationMode(getActivity().getApplicationContext());
					if (notificationMode > 0 && notificationMode < 4) {
						updateManager.setNotificationMode(notificationMode);
					}
				}
			}
		}

		@Override
		public void onUpdateStarted() {
			Toast.makeText(getActivity().getApplicationContext(), getResources().getString(Strings.updateBusy), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onUpdateRejected(boolean updaterStopped, String version) {
		}

		@Override
		public void onUpdateProgress(int scanProgress, String result) {
		}
	}

	private class ScanStateListener implements ScanStateCallback {
		@Override
		public void onNetworksFound(List detected) {
		}

		@Override
		public void onConnectionChanged(String foundApps, String unused, boolean interrupted) {
			// The flag ends true only when apps were reported and the change was not interrupted;
			// an empty report hides the location icon and clears it.
			locationAlertShown = !interrupted;
			if (!TextUtils.isEmpty(foundApps)) {
				locationIcon.setVisibility(View.VISIBLE);
				// An ignored alert shows idle; otherwise an interrupted change shows safe and an
				// uninterrupted one shows warning.
				if (SecurityPreferences.isDebugIgnoreCheck(getActivity())) {
					locationIcon.setBackgroundResource(DrawableIds.locationIdle);
				} else {
					if (interrupted) {
						locationIcon.setBackgroundResource(DrawableIds.locationSafe);
					} else {
						locationIcon.setBackgroundResource(DrawableIds.locationWarning);
					}
				}
			} else {
				locationAlertShown = false;
				locationIcon.setVisibility(View.GONE);
			}
			// refreshAll recomputes the issue count with the new flag, and updatePermissionState
			// redraws the location icon again.
			refreshAll();
		}
	}
}
