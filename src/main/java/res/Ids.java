/*
 * Names the view ids that the tabbed main screen and its list pages look up, each taken from R.id,
 * so a missing view id stops the build.
 */
package res;

import com.belnelor.nosmobile.R;

/**
 * View ids, equal to the generated R ids.
 */
public final class Ids {
	/**
	 * The top and bottom rows are built from matching ids: a row, an icon with its background, a
	 * label and a stick.
	 */
	public static final int bottomIcon = R.id.bottomIcon;
	public static final int bottomIconBg = R.id.bottomIconBg;
	public static final int bottomLabel = R.id.bottomLabel;
	public static final int bottomRow = R.id.bottomRow;
	public static final int bottomStick = R.id.bottomStick;
	public static final int cleanButton = R.id.cleanButton;
	/**
	 * On the log page fileList holds the scan records and iconList holds the events.
	 */
	public static final int fileList = R.id.fileList;
	public static final int firstTabContent = R.id.firstTabContent;
	public static final int iconList = R.id.iconList;
	public static final int overlay = R.id.overlay;
	public static final int secondTabContent = R.id.secondTabContent;
	public static final int stickContainer = R.id.stickContainer;
	public static final int tabHost = R.id.tabHost;
	public static final int tabTitle = R.id.tabTitle;
	public static final int topIcon = R.id.topIcon;
	public static final int topIconBg = R.id.topIconBg;
	public static final int topLabel = R.id.topLabel;
	public static final int topRow = R.id.topRow;
	public static final int topStick = R.id.topStick;
}
