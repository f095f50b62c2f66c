/*
 * Names every layout the app inflates, from the activities and fragments to list rows, dialogs and
 * the tab indicator, each read from R.layout.
 */
package res;

import com.belnelor.nosmobile.R;

/**
 * Layout resource ids, equal to the generated R ids.
 */
public final class Layouts {
	public static final int activityEula = R.layout.activity_eula;
	public static final int activityLoading = R.layout.activity_loading;
	public static final int activityScanResult = R.layout.activity_scan_result;
	public static final int activityWhiteList = R.layout.activity_white_list;
	public static final int activity_main = R.layout.activity_main;
	public static final int appCacheFragment = R.layout.app_cache_fragment;
	public static final int cacheCleanFragment = R.layout.cache_clean_fragment;
	/**
	 * Inflated by ConfirmDialog, which expects its icon, title, message, check box and two buttons
	 * under the confirmDialog view ids.
	 */
	public static final int confirmDialog = R.layout.confirm_dialog;
	public static final int fileListItem = R.layout.file_list_item;
	public static final int homeFragment = R.layout.home_fragment;
	public static final int iconListItem = R.layout.icon_list_item;
	public static final int itemScanResult = R.layout.item_scan_result;
	public static final int itemWhiteList = R.layout.item_white_list;
	/**
	 * Inflated by ReservationDialog, which needs its title, time picker, once and daily radio
	 * buttons and two buttons.
	 */
	public static final int reservationDialog = R.layout.reservation_dialog;
	public static final int securityHome = R.layout.security_home;
	public static final int tabIndicator = R.layout.tab_indicator;
}
