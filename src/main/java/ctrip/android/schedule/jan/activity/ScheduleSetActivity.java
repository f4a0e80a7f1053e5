/*
 * Shows a slide-in panel with three actions: importing from the calendar, opening the filter
 * screen, and starting user authorization. The launching intent's extras supply the hint count and
 * pick which action-log codes are written. The authorization area is redrawn from the shared
 * UserAuthorizedManager state by refreshAuthState. That happens on creation, when a
 * "getUserAuthorizedInfoDone" event arrives, on reload, and on resume after the auth guide. Both
 * the mask tap and the back key play the panel's slide-out animation and finish only when it ends.
 */
package ctrip.android.schedule.jan.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.eventmodel.UserAuthorizedEvent;
import ctrip.android.schedule.common.guide.auth.UserAuthorizedManager;
import ctrip.android.schedule.jan.activity.addcard.ScheduleLoadCalendarActivity;
import ctrip.android.schedule.util.AnimHelper;
import ctrip.android.schedule.util.ScheduleAppUtil;
import ctrip.android.schedule.util.TLog;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionUtils;
import ctrip.base.core.util.permission.PermissionsDispatcher;
import ctrip.base.logical.util.CtripActionLogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScheduleSetActivity extends CtripBaseActivityV2 implements View.OnClickListener{
    /**
     * Filled into the schedule_filter_tv_hint format string; it stays null when the intent has no
     * extras or no "filter_count" key.
     */
    String filterCount; //行程筛选数字
    /**
     * Chooses between the "c_empty_myself_panel_*" and "c_myself_panel_*" log codes; it stays true
     * only when there are no extras, since Bundle.getBoolean returns false for a missing key.
     */
    boolean isEmpty = true; //是否没有行程
    /**
     * Set false on the first mask tap and back to true in onAnimationEnd, so repeated taps during
     * the slide-out start only one exit.
     */
    private boolean canExit = true;
    final UserAuthorizedManager authManager = UserAuthorizedManager.getInstance();
    /**
     * Passed to both checkPermissions and onRequestPermissionsResult, so the listener can
     * recognise its own request by matching this code (1025).
     */
    private int permissionRequestCode = 1025;
    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionsGranted(int requestCode, int[] grantedIndex, String... permissions) {
            // When the READ_CALENDAR request with code 1025 is granted, this opens the
            // calendar-loading screen; the denied, rationale and error callbacks do nothing.
            if (requestCode == permissionRequestCode) {
                //申请成功后做的处理
                Intent intent = new Intent(ScheduleSetActivity.this, ScheduleLoadCalendarActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, int[] deniedIndex, String... permissions) {

        }

        @Override
        public void onShowRequestPermissionRationale(int requestCode, boolean isOnceAsk, String... permissions) {

        }

        @Override
        public void onPermissionsError(int requestCode, int[] deniedIndex, String resultString, String... permissions) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            filterCount = extras.getString("filter_count");
            isEmpty = extras.getBoolean("is_empty");
        }
        // A request is sent only if none is already running; its completion comes back later
        // through onEventMainThread.
        if(!authManager.isGetingUserAuthorizedInfo()){
            authManager.sendGetUserNameAuthorizedInfo();
        }
        // Must run before showEntryHint, which uses the hintText and animHelper that initViews
        // sets.
        initViews();
        showEntryHint();
        // Registered after the views exist, so an auth event delivered now can safely redraw them;
        // onDestroy removes the registration.
        CtripEventBus.register(this);//订阅授权信息事件
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CtripEventBus.unregister(this);
    }

    View panelView;
    TextView hintText;
    private void initViews() {
        setContentView(R.layout.schedule_set_view);
        panelView = findViewById(R.id.who_panel);
        findViewById(R.id.btn_schedule_load).setOnClickListener(this);
        findViewById(R.id.calendar_release_mask).setOnClickListener(this);
        findViewById(R.id.toolbar_right_button).setOnClickListener(this);
        hintText = (TextView)findViewById(R.id.filter_tv_hint);
        animHelper = new AnimHelper();
        refreshAuthState();
    }

    /**
     * 刷新授权按钮等状态
     */
    private void refreshAuthState(){
        TextView authBtn = (TextView) findViewById(R.id.auth_text);
        View authHint = findViewById(R.id.auth_hint);
        View authPanel = findViewById(R.id.auth_panel);
        // There are three states: fetching shows only the loading view, feature enabled or fetch
        // failed shows the full panel, and otherwise only btn_auth is hidden and the other views
        // keep their current visibility.
        if(authManager.isGetingUserAuthorizedInfo()){
            authPanel.setVisibility(View.INVISIBLE);
            authBtn.setVisibility(View.GONE);
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            findViewById(R.id.auth_red_point_bg).setVisibility(View.GONE);
            authHint.setVisibility(View.GONE);
            findViewById(R.id.btn_auth_reload).setVisibility(View.GONE);
        }else if(authManager.isEnableAuthFeature() || authManager.isFetchUserAuthorizedInfoFail()){
            authPanel.setVisibility(View.VISIBLE);
            findViewById(R.id.auth_red_point_bg).setVisibility(View.VISIBLE);
            authBtn.setVisibility(View.VISIBLE);

            findViewById(R.id.loading).setVisibility(View.GONE);
            // The label follows a priority order: authorized, then fetch-failed, then certified,
            // then the default. A user who is both certified and fetch-failed therefore sees the
            // "get info again" text.
            if(authManager.hasAuthorized()){
                authBtn.setText(R.string.trip_auth_authorized);
            }else if(authManager.isFetchUserAuthorizedInfoFail()){
                authBtn.setText(R.string.trip_auth_get_info_again);
            }else if(authManager.hasCertified()){
                authBtn.setText(R.string.trip_auth_certify);
            }else{
                authBtn.setText(R.string.trip_auth_at_once);
            }
            // Once authorized the button has no click listener, so taps on it do nothing.
            if(authManager.hasAuthorized()){
                findViewById(R.id.btn_auth).setOnClickListener(null);
            }else{
                findViewById(R.id.btn_auth).setOnClickListener(this);
            }
            findViewById(R.id.auth_red_point).setVisibility(authManager.shouldShowRedPointInSetting()?View.VISIBLE:View.GONE);
            authHint.setVisibility((authManager.hasAuthorized() || authManager.isFetchUserAuthorizedInfoFail())?View.GONE:View.VISIBLE);
            findViewById(R.id.btn_auth_reload).setVisibility(authManager.isFetchUserAuthorizedInfoFail()?View.VISIBLE:View.GONE);
        }else{
            findViewById(R.id.btn_auth).setVisibility(View.GONE);
        }
    }

    private void showEntryHint() {
        hintText.setText(getString(R.string.schedule_filter_tv_hint, filterCount));
        animHelper.startAnim30InUp(panelView);
    }



    private void requestCalendarPermission() {
        // The log code is written only when both checks report the permission as not granted;
        // checkPermissions below runs either way.
        if (!PermissionUtils.getGrantedPermissions().contains(PackageManager.PERMISSION_GRANTED) && PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            CtripActionLogUtil.logCode("c_calendar_permission_panel_ok_click");
        }
        PermissionsDispatcher.checkPermissions(this, permissionRequestCode, permissionListener, android.Manifest.permission.READ_CALENDAR);

    }

    private AnimHelper animHelper;
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Forwards the system result with the same listener, so a grant reaches
        // onPermissionsGranted with the matching request code.
        PermissionsDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //从授权引导返回后重新获取授权信息
        if(returnedFromAuthGuide){
            // Cleared before reloading, so later resumes do not refetch until the guide has been
            // opened again.
            returnedFromAuthGuide = false;
            reloadAuthState();
        }
    }

    boolean returnedFromAuthGuide = false;
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_schedule_load) {
            if(isEmpty) {
                CtripActionLogUtil.logCode("c_empty_myself_panel_calendar_click");
            }else{
                CtripActionLogUtil.logCode("c_myself_panel_calendar_click");
            }
            requestCalendarPermission();
        } else if (v.getId() == R.id.calendar_release_mask) {
            if(canExit) {
                canExit = false;
                exitWithAnimation();
            }


        }else if(v.getId() == R.id.toolbar_right_button) {
            if(isEmpty) {
                CtripActionLogUtil.logCode("c_empty_myself_panel_filter_click");
            }else{
                CtripActionLogUtil.logCode("c_myself_panel_filter_click");
            }
            ScheduleAppUtil.jump2Filter(this);

        }else if(v.getId() == R.id.btn_auth){
            if(authManager.isFetchUserAuthorizedInfoFail()){
                reloadAuthState();
            }else {
                // The second argument is true only while the manager reports that the guide dialog
                // has not been shown yet.
                UserAuthorizedManager.showUserAuthGuide(ScheduleSetActivity.this, !authManager.hasShowedGuideDialog());
                authManager.setRedPointShowInSetting(false);
                // Makes the next onResume refetch the auth info, picking up whatever the user did
                // in the guide.
                returnedFromAuthGuide = true;
            }
        }

    }

    public void reloadAuthState(){
        // If a fetch is already running, nothing happens here; the panel updates when that fetch's
        // event arrives.
        if(!authManager.isGetingUserAuthorizedInfo()){
            authManager.sendGetUserNameAuthorizedInfo();
            refreshAuthState();
        }
    }
    /**
     * 授权信息获取完成后刷新状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAuthorizedEvent event) {
        TLog.e("ScheduleSetActivity onEventMainThread:" + event.getMsg());
        // Only the "getUserAuthorizedInfoDone" message triggers a redraw; ThreadMode.MAIN delivers
        // on the UI thread, so views can be touched directly.
        if (event != null && "getUserAuthorizedInfoDone".equals(event.getMsg())) {
            refreshAuthState();
        }
    }



    public void exitWithAnimation(){
        //带动画退出
        Animation.AnimationListener listener = new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Finishing waits for the slide-out to end. overridePendingTransition(0, 0)
                // suppresses the system close animation so it does not play after the custom one.
                finish();
                overridePendingTransition(0 , 0); //去掉退出动画
                canExit = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        // A zero delay still posts the animation to the panel's message queue instead of starting
        // it inside the current callback.
        panelView.postDelayed(new Runnable() {
            @Override
            public void run() {
                animHelper.startAnim30Out(panelView, listener);
            }
        }, 0);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so the default immediate finish is skipped
                // and the animated exit closes the activity instead.
                exitWithAnimation();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
