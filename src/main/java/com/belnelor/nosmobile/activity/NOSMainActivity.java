/*
 * Runs the main screen: a view pager switched by bottom tab icons, plus a settings drawer that
 * slides the content aside to reveal an options panel. onCreate binds the views, sizes the drawer
 * and routes every tab, row and checkbox click into one onClick. onResume reloads the checkboxes
 * from ScanPrefs, ScanEngine and UpdateManager, and starts or stops the AlarmForegroundService
 * parts to match. Each click writes the new option back and applies it at once through
 * NotificationHelper, AlarmScheduler or AlarmForegroundService. The options shown depend on the
 * API level: the main and sub toggle, sound and alarm rows below 26, and the alarm and background
 * service rows from 26. The drawerOpen flag is shared by toggleDrawer, onPause, the back key and
 * both permission result handlers.
 */
package com.belnelor.nosmobile.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import app.anim.DepthPageTransformer;
import app.anim.SlideInAnimation;
import app.anim.SlideOutAnimation;
import app.cleanup.AppCacheFragment;
import app.cleanup.HomeFragment;
import app.cleanup.SecurityHomeFragment;
import app.platform.ScanPrefs;
import app.prefs.AlarmScheduler;
import app.prefs.NotificationHelper;
import app.ui.HomePagerAdapter;
import com.belnelor.nosmobile.service.AlarmForegroundService;
import com.belnelor.nosmobile.view.NOSCustomViewPager;
import com.belnelor.nosmobile.view.NOSMainBackgroundView;
import app.update.UpdateManager;
import res.Layouts;
import res.Strings;
import res.ViewIds;
import base.BaseActivity;
import dialog.ConfirmDialog;
import dialog.ReservationDialog;
import scan.ScanEngine;

import java.util.Calendar;

/**
 * 하단 탭의 뷰페이저와 좌측 설정 드로어로 구성된 메인 화면.
 */
public class NOSMainActivity extends BaseActivity implements OnPageChangeListener, OnClickListener {

    /**
     * Callback for the startup notification permission dialog. Only confirm acts: it closes the
     * dialog and requests POST_NOTIFICATIONS under notificationRequestCode, whose answer
     * onRequestPermissionsResult checks.
     */
    private class NotificationPermissionListener implements ConfirmDialog.ConfirmDialogCallback {
        @Override
        public void onCancel() {

        }

        @Override
        public void onConfirm() {
            permissionDialog.dismiss();
            ActivityCompat.requestPermissions(NOSMainActivity.this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, notificationRequestCode);
        }

        @Override
        public void onCheckedChanged(boolean isChecked) {

        }
    }

    /**
     * Callback for the storage permission dialog that the storage_check branch opens. Confirm
     * starts the grant flow that fits the API level.
     */
    private class StoragePermissionListener implements ConfirmDialog.ConfirmDialogCallback {
        @Override
        public void onCancel() {

        }

        @Override
        public void onConfirm() {
            permissionDialog.dismiss();

            // From API 30 on, only the all-files access settings screen can grant broad storage
            // access, so the user is sent there and the result comes back in onActivityResult with
            // allFilesRequestCode; older versions use the runtime permission request instead.
            if (Build.VERSION_CODES.R <= Build.VERSION.SDK_INT) {
                //
                // OS버전이 R이상인 경우 모든 파일 접근 권한 설정 화면으로 이동
                //
                Intent allFilesIntent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                allFilesIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The all-files settings action is given this app's package as a package: URI.
                allFilesIntent.setData(Uri.parse(String.format("package:%s", getPackageName())));
                startActivityForResult(allFilesIntent, allFilesRequestCode);
            } else {
                // Below API 30 the runtime request is used instead, and its answer arrives in
                // onRequestPermissionsResult under storageRequestCode.
                ActivityCompat.requestPermissions(NOSMainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
            }
        }

        @Override
        public void onCheckedChanged(boolean isChecked) {

        }
    }

    /**
     * Page positions of the four tabs. Being final ints set from literals, they are constant
     * expressions, which lets onPageSelected use them as switch case labels.
     */
    private final int firstTabIndex = 0;
    private final int secondTabIndex = 1;
    private final int thirdTabIndex = 2;
    private final int fourthTabIndex = 3;

    /**
     * allFilesRequestCode is matched in onActivityResult, and the other two codes in
     * onRequestPermissionsResult.
     */
    private final int allFilesRequestCode = 1;
    private final int storageRequestCode = 144;
    private final int notificationRequestCode = 145;

    private UpdateManager updateManager;
    private NOSMainBackgroundView backgroundView;

    private TextView versionText;
    private Button drawerButton;
    private RelativeLayout drawerPanel;

    private CheckBox mainToggleCheck;
    private CheckBox soundCheck;
    private CheckBox vibrateCheck;
    private CheckBox storageCheck;
    private CheckBox extraOptionCheck;
    private CheckBox subToggleCheck;

    private TextView alarmStatusText;
    private RelativeLayout mainToggleRow;

    private RelativeLayout soundRow;
    private RelativeLayout vibrateRow;
    private RelativeLayout alarmRow;
    private RelativeLayout subToggleRow;
    private RelativeLayout storageRow;
    private RelativeLayout extraOptionRow;

    private LinearLayout drawerContent;
    /**
     * Cached by setupDrawerLayout, which forces the content to the full screen width and the panel
     * to drawerWidth.
     */
    private FrameLayout.LayoutParams drawerLayoutParams;
    private FrameLayout.LayoutParams contentLayoutParams;
    /**
     * 75% of the screen width in pixels, computed once in setupDrawerLayout and passed to the
     * slide-out animation.
     */
    private int drawerWidth;
    /**
     * Flipped at the start of each toggleDrawer branch, before any animation runs; onPause also
     * clears it when it closes the drawer without animation.
     */
    private boolean drawerOpen;

    /**
     * Bound only on API 26 and above in bindViews, and null below that. Their listeners are set
     * only there, toggleDrawer reaches them only behind the same API check, and the vibrate_row
     * branch tests for null.
     */
    private CheckBox alarmServiceCheck;
    private CheckBox backgroundServiceCheck;
    private RelativeLayout alarmServiceRow;
    private RelativeLayout backgroundServiceRow;

    private NOSCustomViewPager viewPager;

    /**
     * Bottom tab icons. The icon of the selected page is drawn at alpha 255 and the others at 50
     * out of 255, roughly 20% opacity.
     */
    private ImageView tabIcon0;
    private ImageView tabIcon1;
    private ImageView tabIcon2;
    private ImageView tabIcon3;

    /**
     * Created on the first exit prompt and then reused along with exitDialog.
     */
    private ExitDialogListener exitListener;
    /**
     * Confirm closes the dialog and finishes the activity; cancel only closes the dialog.
     */
    public class ExitDialogListener implements ConfirmDialog.ConfirmDialogCallback {
        @Override
        public void onConfirm() {
            exitDialog.dismiss();
            finish();
        }

        @Override
        public void onCancel() {
            exitDialog.dismiss();
        }

        @Override
        public void onCheckedChanged(boolean isChecked) {
        }
    }

    /**
     * Created once by showAlarmTimeDialog and shared by every reservation dialog that follows.
     */
    private AlarmTimeListener alarmListener;
    /**
     * Handles the reservation dialog. The once and daily buttons write the reservation state right
     * away, so ScanPrefs keeps the chosen mode even if the dialog is then cancelled.
     */
    public class AlarmTimeListener implements ReservationDialog.TimePickerListener {
        @Override
        public void onTimeSet() {
            // State 0 means neither once nor daily has been picked. The toast is shown and the
            // dialog stays open.
            if (ScanPrefs.getOptionReservationState(getApplicationContext()) == 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(Strings.reservation_not_selected), Toast.LENGTH_SHORT).show();
                return;
            }

            // The dialog saves its picked time first. Hour and minute are then read back from
            // ScanPrefs, so the alarm and the label both use the saved values.
            alarmDialog.saveSelectedTime(getApplicationContext());

            int hour = ScanPrefs.getOptionReservationHour(getApplicationContext());
            int minute = ScanPrefs.getOptionReservationMinute(getApplicationContext());

            String timeString;

            // Only the minute is zero-padded. Hour 7 and minute 5 give "7 : 05"; hour 14 and
            // minute 30 give "14 : 30".
            if (minute < 10) {
                timeString = String.valueOf(hour) + " : " + "0" + minute;
            } else {
                timeString = String.valueOf(hour) + " : " + minute;
            }

            // The existing reservation alarm is cancelled before either schedule call below.
            AlarmScheduler.cancelReservationAlarm(getApplicationContext());

            if (1 == ScanPrefs.getOptionReservationState(getApplicationContext())) {
                AlarmScheduler.scheduleAlarm(getApplicationContext(), hour, minute);
                // The stored time is the alarm's: today at the chosen hour and minute, keeping the
                // current seconds, or tomorrow if that time has already passed.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                // Example: at 14:30:20 with 9:15 chosen, the calendar reads 09:15:20 today, which
                // is not after now, so 24 hours are added and it becomes tomorrow. With 18:00
                // chosen it stays today. A time exactly equal to now also rolls over to tomorrow.
                if (calendar.getTimeInMillis() <= System.currentTimeMillis())
                    calendar.add(Calendar.HOUR_OF_DAY, 24);
                // Only the once mode stores this timestamp. updateAlarmStatus compares it with the
                // clock to expire a once-reservation whose time has passed.
                ScanPrefs.setOptionReservationOnceTime(getApplicationContext(), calendar.getTimeInMillis());
                alarmStatusText.setText(getResources().getString(Strings.reservation_once) + "  " + timeString);
            }
            else if (2 == ScanPrefs.getOptionReservationState(getApplicationContext())) {
                AlarmScheduler.scheduleRepeatingAlarm(getApplicationContext(), hour, minute);
                alarmStatusText.setText(getResources().getString(Strings.reservation_repeat) + "  " + timeString);
            }

            // The dialog only closes here, after a mode was chosen; with state 0 the earlier
            // return keeps it open.
            alarmDialog.dismiss();
        }

        @Override
        public void onOnceSelected() {
            // Updates the dialog's highlight and stores 1 for once; onDailySelected stores 2 in
            // the same way.
            alarmDialog.selectOnceMode();
            ScanPrefs.setOptionReservationState(getApplicationContext(), 1);
        }

        @Override
        public void onDailySelected() {
            alarmDialog.selectRepeatMode();
            ScanPrefs.setOptionReservationState(getApplicationContext(), 2);
        }

        @Override
        public void onCancel() {
            alarmDialog.dismiss();
        }
    }

    private ScrollView scrollView;
    private ReservationDialog alarmDialog;
    private ConfirmDialog exitDialog;
    private ConfirmDialog permissionDialog;

    public void updateBackground(int currentIndex, int targetIndex) {
        backgroundView.transitionTo(currentIndex, targetIndex);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // One handler serves tabs, drawer rows and checkboxes. A CheckBox toggles itself before
        // its click listener runs, so isChecked() below already gives the new state. Row branches
        // forward with performClick to get that same toggle.
        int id = v.getId();

        if (ViewIds.tab_first == id) {
            // Tab clicks only move the pager; onPageSelected then updates the icons and refreshes
            // fragments.
            viewPager.setCurrentItem(firstTabIndex);
        } else if (ViewIds.tab_second == id) {
            viewPager.setCurrentItem(secondTabIndex);
        } else if (ViewIds.tab_third == id) {
            viewPager.setCurrentItem(thirdTabIndex);
        } else if (ViewIds.tab_fourth == id) {
            viewPager.setCurrentItem(fourthTabIndex);
        } else if (ViewIds.drawer_button == id) {
            /* 좌측 사이드 메뉴 열기/닫기 */
            toggleDrawer();
        } else if (ViewIds.main_toggle_check == id) {
            /* 실시간 감지 옵션을 토글(스위치)한다. */
            ScanEngine.setEnabled(this, !ScanEngine.isEnabled(getApplicationContext()));

            if (!ScanEngine.isEnabled(getApplicationContext())) {
                /* 실시간 감지가 OFF이면 하위옵션인 감지 시 알림을 disable */
                subToggleCheck.setEnabled(false);
                /* 알림 옵션이 켜져 있으면 알림 숨김 */
                if (ScanPrefs.isOptionRealtimeNotification(getApplicationContext()))
                    NotificationHelper.cancelNotification(this, 1280);

            } else {
                subToggleCheck.setEnabled(true);
                if (ScanPrefs.isOptionRealtimeNotification(getApplicationContext()))
                    NotificationHelper.showMoveNotification(getApplicationContext());
            }
        } else if (ViewIds.sub_toggle_check == id) {
            // Flips the stored notification flag, then shows or cancels the notification to match
            // the new value.
            ScanPrefs.setOptionRealtimeNotification(getApplicationContext(), !ScanPrefs.isOptionRealtimeNotification(getApplicationContext()));

            if (ScanPrefs.isOptionRealtimeNotification(getApplicationContext()))
                NotificationHelper.showMoveNotification(getApplicationContext());
            else
                NotificationHelper.cancelNotification(this, 1280);

        } else if (ViewIds.alarm_row == id) {
            /* 업데이트 예약이 꺼져 있으면 예약 다이얼로그를 띄운다. */
            if (ScanPrefs.getOptionReservationState(getApplicationContext()) == 0)
                showAlarmTimeDialog();
            else {
                // 예약이 켜져 있다면 등록된 알람을 취소하고 예약상태 해제
                ScanPrefs.setOptionReservationState(getApplicationContext(), 0);
                AlarmScheduler.cancelReservationAlarm(getApplicationContext());
                alarmStatusText.setText(getResources().getString(Strings.reservation_off));
            }
        } else if (ViewIds.sound_check == id) {

            // Resulting modes: sound with vibrate gives 2, sound alone gives 3, no sound gives -1.
            // Vibrate stays enabled only while sound is on.
            if (soundCheck.isChecked()) {
                // 진동 옵션에 따라 알림 모드 설정
                if (vibrateCheck.isChecked()) {
                    updateManager.setNotificationMode(2);
                }
                else {
                    updateManager.setNotificationMode(3);
                }
                vibrateCheck.setEnabled(true);
            } else {
                updateManager.setNotificationMode(-1);
                // 진동 하위 체크 옵션 비활성화
                vibrateCheck.setEnabled(false);
            }
        } else if (ViewIds.vibrate_check == id) {
            /* 진동 체크 기능 */
            if (vibrateCheck.isChecked()) {
                // OS 버전에 따른 저장값 갱신 처리
                if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT)
                    updateManager.setNotificationMode(2);
                else
                    ScanPrefs.setOptionNotificationMode(getApplicationContext(), 2);
            } else {
                // OS 버전에 따른 저장값 갱신 처리
                if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT)
                    updateManager.setNotificationMode(3);
                else
                    ScanPrefs.setOptionNotificationMode(getApplicationContext(), 3);
            }
        } else if (ViewIds.sound_row == id)
            soundCheck.performClick();
        else if (ViewIds.sub_toggle_row == id) {
            // The sub row forwards only while the main check is checked, in line with
            // subToggleCheck being disabled when scanning is off.
            if (mainToggleCheck.isChecked())
                subToggleCheck.performClick();
        } else if (ViewIds.main_toggle_row == id) {
            mainToggleCheck.performClick();
        } else if (ViewIds.vibrate_row == id) {
            // Vibration is a sub-option of sound below API 26 and of the background update service
            // from API 26 on, so its row only works when one of them is checked.
            // backgroundServiceCheck is only bound on API 26 and above.
            if (soundCheck.isChecked() || (null != backgroundServiceCheck && backgroundServiceCheck.isChecked()))
                vibrateCheck.performClick();
        } else if (ViewIds.white_list_row == id) {
            // Reachable only below API 23. From 23 on, bindViews hides this row and sets no
            // listener on it.
            Intent whiteList = new Intent(NOSMainActivity.this, WhiteListActivity.class);

            startActivity(whiteList);
            overridePendingTransition(0, 0); //애니메이션 없애기
        } else if (ViewIds.extra_option_row == id)
            extraOptionCheck.performClick();
        else if (ViewIds.extra_option_check == id) {
            if (extraOptionCheck.isChecked())
                ScanPrefs.setOptionUpdateType(getApplicationContext(), true);
            else
                ScanPrefs.setOptionUpdateType(getApplicationContext(), false);
        } else if (ViewIds.storage_row == id) {
            // This works even while storageCheck is disabled, because performClick toggles the box
            // and calls its listener regardless of the enabled flag. The row is therefore how the
            // permission flow starts once refreshSettings has disabled the box.
            storageCheck.performClick();
        } else if (ViewIds.storage_check == id) {
            //권한 유무 확인 로직
            //API 버전별 권한 분기처리
            if (Build.VERSION_CODES.R <= Build.VERSION.SDK_INT) {
                // The box was just toggled by the click. Without the permission it is forced back
                // to unchecked and the dialog is shown, so nothing is saved. After a grant, the
                // result handlers click the row again to rerun this branch.
                if (!Environment.isExternalStorageManager()) {
                    storageCheck.setChecked(false);
                    showPermissionDialog(getResources().getString(Strings.storage_permission_message), new StoragePermissionListener());
                    return;
                }
            } else {
                //
                // R미만 버전
                //
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    storageCheck.setChecked(false);
                    showPermissionDialog(getResources().getString(Strings.storage_permission_message), new StoragePermissionListener());
                    return;
                }
            }

            //체크박스 활성화 후 외부저장소 옵션 저장
            storageCheck.setEnabled(true);

            if (storageCheck.isChecked()) {
                // Stores 1284 when checked and 1282 when not; refreshSettings checks the box only
                // for 1284.
                ScanPrefs.setOptionScannerType(getApplicationContext(), 1284);
            } else {
                ScanPrefs.setOptionScannerType(getApplicationContext(), 1282);
            }
        } else if (ViewIds.alarm_service_row == id) {
            // The check then flips the stored monitor flag and starts or stops the package watch
            // to match.
            alarmServiceCheck.performClick();
        } else if (ViewIds.alarm_service_check == id) {
            /* 알람서비스 설정 변경 */
            ScanPrefs.setForegroundMonitor(getApplicationContext(), !ScanPrefs.isForegroundMonitorEnabled(getApplicationContext()));

            if (ScanPrefs.isForegroundMonitorEnabled(getApplicationContext())) {
                AlarmForegroundService.startPackageWatch(this);
            } else {
                AlarmForegroundService.stopPackageWatch(this);
            }
        } else if (ViewIds.background_service_row == id)
            backgroundServiceCheck.performClick();
        else if (ViewIds.background_service_check == id) { // 백그라운드 업데이트 서비스 설정 변경
            // From API 26, vibrate is a sub-option of this background update flag, so its enabled
            // state follows the new value along with the daily scheduler.
            ScanPrefs.setOptionForegroundUpdate(getApplicationContext(), !ScanPrefs.isForegroundUpdateEnabled(getApplicationContext()));

            if (ScanPrefs.isForegroundUpdateEnabled(getApplicationContext())) {
                // 하위 옵션인 진동 체크박스 활성화
                vibrateCheck.setEnabled(true);
                AlarmForegroundService.startDailyScheduler(this);
            } else {
                // 하위 옵션인 진동 체크박스 비활성화
                vibrateCheck.setEnabled(false);
                AlarmForegroundService.stopScheduler(this);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Pages are found by the tag format FragmentPagerAdapter gives them,
                // android:switcher:<pager id>:<position>. Position 0 is cast to
                // SecurityHomeFragment and position 1 to HomeFragment.
                SecurityHomeFragment security = (SecurityHomeFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + ViewIds.view_pager + ":0");
                HomeFragment home = (HomeFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + ViewIds.view_pager + ":1");

                // Back closes things in this order: the drawer, then the home panel, then the
                // security panels on page 0, and only then does it ask to exit.
                if (true == drawerOpen) {
                    toggleDrawer();
                } else if (home.isPanelOpen()) {
                    home.closePanel();
                } else if (viewPager.getCurrentItem() == 0 && security.isPanelVisible()) {
                    security.resetPanels();
                } else {
                    // A back press while the exit dialog is already showing does nothing more.
                    if (exitDialog != null && exitDialog.isShowing())
                        return false;

                    if (exitListener == null)
                        exitListener = new ExitDialogListener();

                    if (null == exitDialog)
                        exitDialog = new ConfirmDialog(NOSMainActivity.this, exitListener);

                    // Title and message are set again on every prompt, even when the dialog
                    // instance is reused.
                    exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    exitDialog.setTitleText(getResources().getString(Strings.exit_title));
                    exitDialog.setMessage(getResources().getString(Strings.exit_message));
                    exitDialog.setCanceledOnTouchOutside(false);
                    exitDialog.show();
                }

                // super.onKeyDown is not called for back, which skips the activity's default back
                // handling at this point.
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_main);

        //관리대상 뷰설정
        setManagedView(findViewById(ViewIds.main_root));

        // NOSCustomViewPager adds setPagingEnabled, which toggleDrawer uses to block swiping while
        // the drawer is open.
        viewPager = findViewById(ViewIds.view_pager);
        viewPager.bringToFront();

        /*
         * 설정 Drawer 버튼
         */
        drawerButton = findViewById(ViewIds.drawer_button);
        drawerButton.setOnClickListener(this);

        /*
         * 하단 탭 이미지
         */

        tabIcon0 = findViewById(ViewIds.tab_icon_first);
        tabIcon1 = findViewById(ViewIds.tab_icon_second);
        tabIcon2 = findViewById(ViewIds.tab_icon_third);
        tabIcon3 = findViewById(ViewIds.tab_icon_fourth);

        /* 버전별 페이지 리미트 설정 및 세 번째 탭 숨김 처리 */
        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT)
            viewPager.setOffscreenPageLimit(4);
        else {
            // From API 23 the third tab button is hidden and one fewer page is kept off screen;
            // onPageSelected lets position 2 fall through to the fourth tab's handling.
            viewPager.setOffscreenPageLimit(3);

            findViewById(ViewIds.tab_third).setVisibility(View.GONE);
        }

        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));

        /* API 23 미만은 setOnPageChangeListener, 이상은 addOnPageChangeListener 사용 */
        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
            // Both branches register this activity. The older setter replaces any previous
            // listener, while add keeps a list.
            viewPager.setOnPageChangeListener(this);
        } else {
            viewPager.addOnPageChangeListener(this);
        }

        /* 페이지 전환 애니메이션 설정 */
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        // bindViews must run before setupDrawerLayout, which reads drawerContent's layout params.
        // It must also run before onResume's refreshSettings, which uses the checkboxes it binds.
        bindViews();

        setupDrawerLayout();

        /*
         * 첫 번째 탭을 제외한 하단 탭 이미지를 50 명도로 설정
         */
        setTabIconAlpha(tabIcon1, 50);
        // The first tab keeps its default full alpha, since page 0 is the one shown at start.
        setTabIconAlpha(tabIcon3, 50);
        setTabIconAlpha(tabIcon2, 50);

        scrollView = (ScrollView) findViewById(ViewIds.drawer_scroll);

        /* API 33 알림 권한 설정 요청 */
        if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {
            // From API 33 the explanation dialog appears before the system request whenever
            // notifications are not yet granted, and this is checked on every onCreate.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED)
                showPermissionDialog(getResources().getString(Strings.notification_permission_message), new NotificationPermissionListener());
        }
    }

    @Override
    protected void onResume() {
        // Settings are reloaded on every return, so a permission granted in system settings shows
        // up in the storage box.
        super.onResume();

        /* 화면 복귀 시 설정 데이터 갱신 */
        refreshSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // When the activity is covered, the drawer is closed without animation. Margins, scroll,
        // paging and the button are reset, and the main toggle, sub toggle and alarm rows are
        // disabled, as the close animation's end would do.
        if (drawerOpen) {
            drawerOpen = false;
            scrollView.scrollTo(0, 0);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) drawerContent.getLayoutParams();
            params.rightMargin = 0;
            params.leftMargin = 0;
            drawerContent.setLayoutParams(params);
            drawerButton.setClickable(true);
            viewPager.setPagingEnabled(true);

            /*
             * 설정 드로어 항목 비활성화
             */
            mainToggleRow.setEnabled(false);
            subToggleRow.setEnabled(false);
            mainToggleCheck.setEnabled(false);
            subToggleCheck.setEnabled(false);
            alarmRow.setEnabled(false);

            findViewById(ViewIds.drawer_dim).setVisibility(View.GONE);
            findViewById(ViewIds.drawer_dim).setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reached when the all-files settings screen opened by StoragePermissionListener returns.
        if (allFilesRequestCode == requestCode) {
            //
            // 모든 파일 접근 권한 허용 여부 확인
            //
            toggleDrawer();
            // The toggleDrawer call above flips drawerOpen. onPause closes the drawer when the
            // settings screen covers this one, so the drawer opens again here.
            if (Environment.isExternalStorageManager()) {
                // With access granted, the row is clicked again after 500 ms. That toggles
                // storageCheck on and reruns the storage_check branch, which enables the box and
                // saves the option.
                storageRow.postDelayed(this::onAllFilesGranted, 500);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(Strings.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (storageRequestCode == requestCode) {
            // 권한 허용 시 잠시 후 외부저장소 옵션을 다시 클릭 처리
            toggleDrawer();
            // Same flow as the all-files path for the runtime permission: the drawer is toggled
            // back, then the denial toast or a delayed row click follows.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getResources().getString(Strings.permission_denied), Toast.LENGTH_SHORT).show();
            } else {
                storageRow.postDelayed(this::onStoragePermissionGranted, 500);
            }
        }

        if (1 == requestCode) {
            // At most one toast is shown, because the loop stops at the first denied entry; an
            // empty result array shows none.
            for (int result : grantResults) {
                if (PackageManager.PERMISSION_DENIED == result) {
                    Toast.makeText(this, getResources().getString(Strings.permission_denied), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }

        // The same single-toast check is done for the notification request made at startup.
        if (notificationRequestCode == requestCode) {
            for (int result : grantResults) {
                if (PackageManager.PERMISSION_DENIED == result) {
                    Toast.makeText(this, getResources().getString(Strings.permission_denied), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    }

    /**
     * Delayed target of the grant paths. Clicking the row reaches storage_check through
     * performClick on the box.
     */
    private void onAllFilesGranted() {
        storageRow.performClick();
    }

    private void onStoragePermissionGranted() {
        storageRow.performClick();
    }

    /**
     * Pushes stored settings into the drawer. Below API 26 it loads the main and sub toggles and
     * vibrate; from 26 it loads the two service checkboxes and starts or stops each service to
     * match. The extra option and storage boxes are loaded on every level, and the reservation
     * label only below 26.
     */
    private void refreshSettings() {
        /* 설정 항목들을 저장된 값으로 갱신 */
        if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
            /* 1) 실시간 감지 체크박스와 감지 시 알림 체크박스를 갱신시킨다. */
            boolean registryState = ScanEngine.isEnabled(this);

            boolean registryOptions = ScanPrefs.isOptionRealtimeNotification(this);
            mainToggleCheck.setChecked(registryState);
            // Below 26 the sub toggle is disabled when scanning is off, but it still gets its
            // stored check state.
            if (registryState) {
                if (registryOptions)
                    NotificationHelper.showMoveNotification(getApplicationContext());
            } else {
                subToggleCheck.setEnabled(false);
            }
            subToggleCheck.setChecked(registryOptions);

            /* 2) 진동 체크박스의 상태를 갱신시킨다. */
            if (2 == UpdateManager.getNotificationMode(getApplicationContext()))
                vibrateCheck.setChecked(true);
            else
                vibrateCheck.setEnabled(false);

        } else {
            /*
             * 1) 알람서비스 체크박스 설정 및 서비스 ON/OFF 처리
             */
            boolean registryForegroundService = ScanPrefs.isForegroundMonitorEnabled(getApplicationContext());
            alarmServiceCheck.setChecked(registryForegroundService);

            // Each resume re-applies the stored flag to the service, so the service follows
            // ScanPrefs whatever happened while the screen was away.
            if (registryForegroundService) {
                AlarmForegroundService.startPackageWatch(getApplicationContext());
            } else {
                AlarmForegroundService.stopPackageWatch(getApplicationContext());
            }

            /*
             * 2) 백그라운드 업데이트 서비스 체크박스 설정 및 서비스 ON/OFF 처리
             */

            boolean registryForegroundUpdate = ScanPrefs.isForegroundUpdateEnabled(getApplicationContext());
            backgroundServiceCheck.setChecked(registryForegroundUpdate);

            // From 26, vibrate is enabled by the background update flag, while its check follows
            // whether the stored notification mode is 2.
            if (registryForegroundUpdate) {
                // 업데이트 서비스가 ON일 때에만 하위 옵션인 진동 체크박스 활성화
                vibrateCheck.setEnabled(true);

                AlarmForegroundService.startDailyScheduler(this);
            } else {
                // 업데이트 서비스가 OFF일 때 진동 체크박스 비활성화
                vibrateCheck.setEnabled(false);

                AlarmForegroundService.stopScheduler(this);
            }

                /*
                 * 3) 저장된 알림 모드에 따라 진동 체크박스 상태 갱신
                 */
                if (2 == UpdateManager.getNotificationMode(getApplicationContext())) {
                    vibrateCheck.setChecked(true);
                } else {
                    vibrateCheck.setChecked(false);
                }

        }

        // The extra option box mirrors the stored update type boolean directly.
        extraOptionCheck.setChecked(ScanPrefs.isOptionUpdateType(getApplicationContext()));

		/* 저장소 권한 현황 및 외부저장소 옵션 값 확인 처리 */
        // The same permission as the storage click path: all-files access from API 30.
        if (Build.VERSION_CODES.R <= Build.VERSION.SDK_INT ? !Environment.isExternalStorageManager()
                : ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Without permission the box is disabled and unchecked whatever the stored scanner
            // type is; the stored value itself is not changed.
            storageCheck.setEnabled(false);
            storageCheck.setChecked(false);
        } else {
            storageCheck.setEnabled(true);

            //권한이 있는 경우 외부저장소 옵션에 따라 체크 박스 설정
            if (1284 == ScanPrefs.getOptionScannerType(getApplicationContext())) {
                storageCheck.setChecked(true);
            } else {
                storageCheck.setChecked(false);
            }
        }

        // The reservation label is used only in the layout below 26, and updateAlarmStatus may
        // also expire a once-reservation whose time has passed.
        if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
            /* 업데이트 예약 상태 정보 갱신 */
            updateAlarmStatus();
        }
    }

    private void setupDrawerLayout() {
        // 디바이스 width의 75%를 사이드 패널 너비로 사용
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Example: a 1080-pixel-wide screen gives an 810-pixel panel. The cast truncates, so a
        // width of 1081 also gives 810.
        drawerWidth = (int) (displayMetrics.widthPixels * 0.75);

        // main inner Screen
        contentLayoutParams = (FrameLayout.LayoutParams) drawerContent.getLayoutParams();
        // The content keeps the full screen width, so sliding it left by 0.75 of its own width, as
        // toggleDrawer does, uncovers about drawerWidth of the panel.
        contentLayoutParams.width = displayMetrics.widthPixels;
        drawerContent.setLayoutParams(contentLayoutParams);

        // sub panel view Screen
        drawerPanel = (RelativeLayout) findViewById(ViewIds.drawer_panel);
        drawerLayoutParams = (FrameLayout.LayoutParams) drawerPanel.getLayoutParams();
        drawerLayoutParams.width = drawerWidth;
        drawerPanel.setLayoutParams(drawerLayoutParams);
    }

    /* 설정 드로어 항목 정의 */
    private void bindViews() {
        // Looks up and wires the drawer views. The API 26 rows are bound only on those levels,
        // which leaves their fields null on older devices.
        updateManager = UpdateManager.getInstance(getApplicationContext());

        backgroundView = findViewById(ViewIds.background_view);
        drawerContent = (LinearLayout) findViewById(ViewIds.drawer_content);

        /* 실시간 감지 정의 */
        mainToggleCheck = (CheckBox) findViewById(ViewIds.main_toggle_check);
        mainToggleCheck.setOnClickListener(this);
        subToggleCheck = (CheckBox) findViewById(ViewIds.sub_toggle_check);
        subToggleCheck.setOnClickListener(this);

        /* 업데이트 예약 */
        alarmRow = (RelativeLayout) findViewById(ViewIds.alarm_row);
        alarmRow.setOnClickListener(this);

        /* 업데이트 알림 */
        soundCheck = (CheckBox) findViewById(ViewIds.sound_check);
        soundCheck.setOnClickListener(this);
        vibrateCheck = (CheckBox) findViewById(ViewIds.vibrate_check);
        vibrateCheck.setOnClickListener(this);

        extraOptionRow = (RelativeLayout) findViewById(ViewIds.extra_option_row);
        extraOptionRow.setOnClickListener(this);
        extraOptionCheck = (CheckBox) findViewById(ViewIds.extra_option_check);
        extraOptionCheck.setOnClickListener(this);

        /* 외부저장소 */
        storageRow = (RelativeLayout) findViewById(ViewIds.storage_row);
        storageRow.setOnClickListener(this);
        storageCheck = (CheckBox) findViewById(ViewIds.storage_check);
        storageCheck.setOnClickListener(this);

        /* 알람 시간 표시 */
        alarmStatusText = (TextView) findViewById(ViewIds.alarm_status_text);

        /* 버전 텍스트 정보 */
        versionText = (TextView) findViewById(ViewIds.version_text);
        // A missing package name or an empty version leaves the version text as it is in the
        // layout.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (!TextUtils.isEmpty(version)) {
                versionText.setText(getResources().getString(Strings.version_prefix) + version);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        /* 실시간 감지, 감지 시 알림, 소리, 진동 설정 row */
        mainToggleRow = (RelativeLayout) findViewById(ViewIds.main_toggle_row);
        subToggleRow = (RelativeLayout) findViewById(ViewIds.sub_toggle_row);
        soundRow = (RelativeLayout) findViewById(ViewIds.sound_row);
        vibrateRow = (RelativeLayout) findViewById(ViewIds.vibrate_row);

        mainToggleRow.setOnClickListener(this);
        subToggleRow.setOnClickListener(this);
        soundRow.setOnClickListener(this);
        vibrateRow.setOnClickListener(this);

        /*	드로어가 닫혀 있는 동안 항목 비활성화 */
        mainToggleCheck.setEnabled(false);
        subToggleCheck.setEnabled(false);
        mainToggleRow.setEnabled(false);
        subToggleRow.setEnabled(false);
        alarmRow.setEnabled(false);

        RelativeLayout whiteList = (RelativeLayout) this.findViewById(ViewIds.white_list_row);
        /*
         * API 23 이상에서는 화이트리스트 항목을 숨긴다.
         */
        int apiVersion = Build.VERSION.SDK_INT;

        // From API 23 the white-list row and its divider are hidden and get no listener.
        if (Build.VERSION_CODES.M <= apiVersion) {
            whiteList.setVisibility(View.GONE);
            findViewById(ViewIds.white_list_divider).setVisibility(View.GONE);
        } else {
            whiteList.setOnClickListener(this);
        }

        /* API 26 이상 디바이스용 설정 항목 */
        LinearLayout advancedLayout = (LinearLayout) findViewById(ViewIds.advanced_layout);

        // Below 26 the advanced block is hidden and the service fields stay null. From 26 it is
        // shown, while the channel and alarm sound views inside it are hidden.
        if (Build.VERSION_CODES.O > apiVersion) {
            advancedLayout.setVisibility(View.GONE);
        } else {
            advancedLayout.setVisibility(View.VISIBLE);
            findViewById(ViewIds.channel_layout).setVisibility(View.GONE);
            findViewById(ViewIds.channel_button).setVisibility(View.GONE);
            findViewById(ViewIds.alarm_sound_layout).setVisibility(View.GONE);

            /* - 알람서비스 설정 및 백그라운드 업데이트 설정 초기화 */
            alarmServiceRow = (RelativeLayout) findViewById(ViewIds.alarm_service_row);
            backgroundServiceRow = (RelativeLayout) findViewById(ViewIds.background_service_row);
            alarmServiceCheck = (CheckBox) findViewById(ViewIds.alarm_service_check);
            backgroundServiceCheck = (CheckBox) findViewById(ViewIds.background_service_check);

            alarmServiceRow.setOnClickListener(this);
            backgroundServiceRow.setOnClickListener(this);
            alarmServiceCheck.setOnClickListener(this);
            backgroundServiceCheck.setOnClickListener(this);
        }
    }

    /**
     * Opens or closes the drawer by flipping drawerOpen first. Opening enables the items for this
     * API level, blocks paging and the drawer button, and shows a dim overlay whose click closes
     * the drawer again. Closing restores all of that only once the slide-in animation ends.
     */
    private void toggleDrawer() {
        if (false == drawerOpen) {
            /*
             * drawer 열기
             */
            drawerOpen = true;
            viewPager.setPagingEnabled(false);

            if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
                mainToggleRow.setEnabled(true);
                subToggleRow.setEnabled(true);
                alarmRow.setEnabled(true);
                mainToggleCheck.setEnabled(true);

                // Below 26 the main check is resynced from ScanEngine on every opening, and the
                // sub toggle is enabled only while scanning is on.
                boolean scanState = ScanEngine.isEnabled(this);

                mainToggleCheck.setChecked(scanState);
                subToggleCheck.setEnabled(scanState);
            } else {
                alarmServiceRow.setEnabled(true);
                alarmServiceCheck.setEnabled(true);
                backgroundServiceRow.setEnabled(true);
                backgroundServiceCheck.setEnabled(true);
            }

            // The drawer button stays unclickable until the close animation ends; meanwhile
            // closing goes through the dim overlay or back.
            drawerButton.setClickable(false);

            // The content moves from X offset 0 to -0.75 of its own width with no vertical
            // movement, exposing the panel; closing uses the reverse values.
            new SlideOutAnimation(drawerContent, drawerWidth, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.75f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            ((FrameLayout) findViewById(ViewIds.drawer_anchor).getParent()).setClickable(false);
            findViewById(ViewIds.drawer_dim).setVisibility(View.VISIBLE);

            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            // Alpha 0xA0 is 160 of 255, so the overlay is black at about 63% opacity.
            paint.setAlpha(0xA0);

            findViewById(ViewIds.drawer_dim).setBackgroundColor(paint.getColor());
            findViewById(ViewIds.drawer_dim).setEnabled(true);
            // A new listener is set on each opening and replaces the previous one.
            findViewById(ViewIds.drawer_dim).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleDrawer();
                }
            });
        } else {
            /*
             * Drawer 닫기
             */
            drawerOpen = false;
            SlideInAnimation slideIn = new SlideInAnimation(drawerContent, Animation.RELATIVE_TO_SELF, -0.75f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            slideIn.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    /* 애니메이션 종료 시점 */
                    scrollView.scrollTo(0, 0);
                    // Once the panel is hidden, its scroll returns to the top and the drawer
                    // button and paging come back.
                    drawerButton.setClickable(true);
                    viewPager.setPagingEnabled(true);

                    if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
                        /* 설정 드로어 항목 비활성화 */
                        mainToggleRow.setEnabled(false);
                        subToggleRow.setEnabled(false);
                        mainToggleCheck.setEnabled(false);
                        subToggleCheck.setEnabled(false);
                        alarmRow.setEnabled(false);
                    } else {
                        // Reached only on API 26 and above, where these fields are bound.
                        alarmServiceRow.setEnabled(false);
                        alarmServiceCheck.setEnabled(false);
                        backgroundServiceRow.setEnabled(false);
                        backgroundServiceCheck.setEnabled(false);
                    }

                    findViewById(ViewIds.drawer_dim).setVisibility(View.GONE);
                    findViewById(ViewIds.drawer_dim).setEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    /**
     * Sets the reservation label from ScanPrefs: off for state 0 and the repeat time for state 2.
     * For state 1 it shows the once time only while the stored once timestamp is still in the
     * future; a passed once-reservation is cleared and its alarm cancelled.
     */
    private void updateAlarmStatus() {
        if (ScanPrefs.getOptionReservationState(getApplicationContext()) == 0) {
            // Even state 0 rewrites 0 and cancels the reservation alarm, so the alarm is dropped
            // whenever the label shows off.
            ScanPrefs.setOptionReservationState(getApplicationContext(), 0);
            AlarmScheduler.cancelReservationAlarm(getApplicationContext());
            alarmStatusText.setText(getResources().getString(Strings.reservation_off));
        } else {
            int hour = ScanPrefs.getOptionReservationHour(getApplicationContext());
            int minute = ScanPrefs.getOptionReservationMinute(getApplicationContext());

            String timeString;

            // An hour or minute of -1 returns without touching the label text.
            if (-1 == hour || -1 == minute) {
                return;
            }
            if (minute < 10) {
                timeString = String.valueOf(hour) + " : " + "0" + minute;
            } else {
                timeString = String.valueOf(hour) + " : " + minute;
            }

            if (2 == ScanPrefs.getOptionReservationState(getApplicationContext())) {
                alarmStatusText.setText(getResources().getString(Strings.reservation_repeat) + "  " + timeString);
            } else {
                // Example: a once-time of 9:15 tomorrow is after now and keeps the once label.
                // After 9:15 passes, the next call resets the state to 0.
                if (ScanPrefs.getOptionReservationOnceTime(getApplicationContext()) > System.currentTimeMillis()) {
                    alarmStatusText.setText(getResources().getString(Strings.reservation_once) + "  " + timeString);
                } else {
                    // 1회 예약 시간이 지났으면 예약 해제
                    ScanPrefs.setOptionReservationState(getApplicationContext(), 0);
                    AlarmScheduler.cancelReservationAlarm(getApplicationContext());
                    alarmStatusText.setText(getResources().getString(Strings.reservation_off));
                }
            }
        }
    }

    private void showPermissionDialog(String string, ConfirmDialog.ConfirmDialogCallback callback) {
        // A new single-button dialog is built on each call and kept in permissionDialog, so the
        // permission listeners' confirm can dismiss it.
        permissionDialog = new ConfirmDialog(NOSMainActivity.this, callback);
        permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        permissionDialog.setTitleText(getResources().getString(Strings.permission_title));
        permissionDialog.setMessage(string);
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setSingleButton();
        permissionDialog.show();
    }

    /**
     * 탭 이미지의 명도 설정
     *
     * @param currentWidget 대상 탭 이미지
     * @param alpha         알파 값
     */
    private void setTabIconAlpha(ImageView currentWidget, int alpha) {
        currentWidget.setImageAlpha(alpha);
    }

    private void showAlarmTimeDialog() {
        // Nothing happens while a reservation dialog is already showing. Otherwise a fresh dialog
        // is made with the shared listener.
        if (alarmDialog != null && alarmDialog.isShowing())
            return;

        if (alarmListener == null)
            alarmListener = new AlarmTimeListener();

        alarmDialog = new ReservationDialog(NOSMainActivity.this, alarmListener);

        alarmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alarmDialog.setTitleText(getResources().getString(Strings.reservation_title));
        alarmDialog.setCanceledOnTouchOutside(false);
        alarmDialog.show();

        // The mode is preselected after show() from the stored state; with state 0, neither mode
        // is selected.
        if (1 == ScanPrefs.getOptionReservationState(getApplicationContext()))
            alarmDialog.selectOnceMode();

        if (2 == ScanPrefs.getOptionReservationState(getApplicationContext()))
            alarmDialog.selectRepeatMode();
    }

    @Override
    public void onPageScrolled(int pos, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int pos) {
        // Every icon is dimmed first, so only the selected page's icon ends at 255.
        setTabIconAlpha(tabIcon0, 50);
        setTabIconAlpha(tabIcon1, 50);
        setTabIconAlpha(tabIcon3, 50);
        setTabIconAlpha(tabIcon2, 50);

        SecurityHomeFragment security = null;
        AppCacheFragment cache = null;

        switch (pos) {
            case firstTabIndex:
                /*
                 * 선택된 탭 강조
                 */
                setTabIconAlpha(tabIcon0, 255);

                // 상태 표시 갱신
                security = (SecurityHomeFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + ViewIds.view_pager + ":0");
                // The fragment may not exist yet. When it does, returning to page 0 refreshes it
                // and resets its panels.
                if (security != null) {
                    security.refreshAll();
                    security.resetPanels();
                }
                break;
            case secondTabIndex:
                /*
                 * 선택된 탭 강조
                 */
                setTabIconAlpha(tabIcon1, 255);

                break;

            case thirdTabIndex:
                /*
                 * 선택된 탭 강조
                 */
                setTabIconAlpha(tabIcon2, 255);

                // Below API 23, page 2 is a tab of its own. From 23 the third tab is hidden and
                // position 2 falls into the next case, which highlights the fourth icon and looks
                // up a cache fragment at position 2.
                if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
                    break;
                }
                // API 23 이상에서는 다음 탭 처리로 이어진다.
            case fourthTabIndex:
                setTabIconAlpha(tabIcon3, 255);
                // The tag uses pos, so it matches page 3, or page 2 on API 23 and above through
                // the fall-through.
                cache = (AppCacheFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + ViewIds.view_pager + ":" + pos);
                if (cache != null) {
                    cache.reloadApps();
                    cache.reloadEvents();
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int pos) {
    }

}
