/*
 * Shows a full-screen card holding seven add-item pages (tour, POI, hotel, flight, train, SMS and
 * memo) in a swipeable pager with a tab strip. The card slides in when the activity is created and
 * animates out or is dragged away to close. onCreate must run initViews before setupFragments,
 * because setupFragments wires the pager, tabs and buttons that initViews looks up. Pages that
 * report a chosen AddType go through typeCallback, which finishes this screen and then forwards
 * the type to typeListener. The back key first dismisses any open overlay fragment and closes the
 * card only when none is found. The calendar button requests calendar read permission and starts
 * ScheduleLoadCalendarActivity once it is granted.
 */
package ctrip.android.schedule.jan.activity.addcard;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.schedule.R;
import ctrip.android.schedule.fragment.ScheduleAddPoiDetaiDialog;
import ctrip.android.schedule.fragment.ScheduleCalendarViewBase;
import ctrip.android.schedule.fragment.ScheduleTopicFragment;
import ctrip.android.schedule.fragment.ScheduleWeekendListFragment;
import ctrip.android.schedule.jan.adapter.TabFragmentAdapter;
import ctrip.android.schedule.jan.fragment.addcard.ScheduleAddCardItemForPoiFragment;
import ctrip.android.schedule.jan.fragment.addcard.ScheduleAddCardItemFragment;
import ctrip.android.schedule.jan.fragment.addcard.ScheduleAddCardItemMemoFragment;
import ctrip.android.schedule.jan.fragment.addcard.ScheduleAddCardItemSmsFragment;
import ctrip.android.schedule.jan.fragment.addcard.ScheduleAddCardTourItemFragment;
import ctrip.android.schedule.util.AnimHelper;
import ctrip.android.schedule.widget.AddCardScrollLayout;
import ctrip.android.schedule.widget.PageTabView;
import ctrip.android.schedule.widget.ScrollLimitViewPager;
import ctrip.android.schedule.widget.flexview.DragBackLayout;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionUtils;
import ctrip.base.core.util.permission.PermissionsDispatcher;
import ctrip.base.logical.util.CtripActionLogUtil;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Acts as the click listener for both the close button and the calendar button; setupFragments
 * registers them.
 */
public class ScheduleAddCardActivity extends CtripBaseActivityV2 implements View.OnClickListener {
    private ScrollLimitViewPager cardPager;
    private PageTabView pageTabs;
    private ImageView backButton;
    private TextView calendarButton;
    private View titleView;
    private View cardView;
    private DragBackLayout dragBackLayout;

    private AnimHelper animHelper;

    /**
     * Gets the selected type after typeCallback has started finishing the activity; while it is
     * null, nothing is forwarded.
     */
    private OnAddTypeSelectedListener typeListener = null;

    private boolean canClose = true;
    private boolean canSwitchPage = true;
    private boolean canScroll = true;
    private boolean canCopy = true;
    /**
     * Set by the posted memo-tab task after the keyboard is shown, and cleared on the next page
     * selection once the keyboard is hidden.
     */
    private boolean softInputShown = false;

    /**
     * Fragment references stay in fields so onResume, the page listener and closeCard can reach
     * the tour and memo pages directly; hotel, flight and train share one class and differ only by
     * setCurrentCardType.
     */
    ScheduleAddCardItemForPoiFragment poiFragment;
    ScheduleAddCardTourItemFragment tourFragment;
    ScheduleAddCardItemFragment hotelFragment;
    ScheduleAddCardItemFragment flightFragment;
    ScheduleAddCardItemFragment trainFragment;
    ScheduleAddCardItemSmsFragment smsFragment;
    ScheduleAddCardItemMemoFragment memoFragment;

    /**
     * Positions follow the insertion order in setupFragments: 0 tour, 1 POI, 2 hotel, 3 flight, 4
     * train, 5 SMS, 6 memo. Reordering the list without updating this switch would log the wrong
     * tab.
     */
    private PageTabView.OnAddCardPageChangeListener pageChangeListener = new PageTabView.OnAddCardPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Hides a keyboard opened by the memo page before any other page is shown, so it does
            // not stay over a page without a text field.
            if (memoFragment != null && softInputShown) {
                memoFragment.hideSoftInput();
                softInputShown = false;
            }
            switch (position) {
                case 0:
                    // 行程
                    CtripActionLogUtil.logCode("c_switch_to_trip_tab");
                    break;
                case 1:
                    // 景点
                    CtripActionLogUtil.logCode("c_switch_to_senic_tab");
                    break;
                case 2:
                    // 酒店
                    CtripActionLogUtil.logCode("c_switch_to_hotel_tab");
                    break;
                case 3:
                    // 机票
                    CtripActionLogUtil.logCode("c_switch_to_plane_tab");
                    break;
                case 4:
                    // 火车票
                    CtripActionLogUtil.logCode("c_switch_to_train_tab");
                    break;
                case 5:
                    // 短信
                    CtripActionLogUtil.logCode("c_switch_to_sms_tab");
                    break;
                case 6:
                    // 备忘录
                    CtripActionLogUtil.logCode("c_switch_to_memo_tab");
                    // Posted instead of called directly, so the keyboard is requested on a later
                    // main-thread message, after the current page-change callback has returned.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (memoFragment != null) {
                                memoFragment.showSoftInput();
                                softInputShown = true;
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * posted tasks run on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Finishes the screen before notifying typeListener, so the listener runs while this activity
     * is already closing.
     */
    private OnAddTypeSelectedListener typeCallback = new OnAddTypeSelectedListener() {
        @Override
        public void onTypeSelected(AddType type) {
            finishCurrentActivity();
            if (typeListener != null) {
                typeListener.onTypeSelected(type);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageCode = "schedule_addtrip";
        initViews();
        // Depends on the views found in initViews; calling it first would dereference null pager
        // and tab fields.
        setupFragments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads tour data on every resume, which includes the first resume after onCreate and
        // returning from the calendar screen.
        if (tourFragment != null) {
            tourFragment.requestTourData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.schedule_addcard_close) {
            closeCard();
        } else if (v.getId() == R.id.schedule_add_card_calendar) {
            CtripActionLogUtil.logCode("c_copy_calendar_click");
            requestCalendarPermission();
        }
    }

    private void initViews() {
        setContentView(R.layout.schedule_addcard_activity_layout);
        backButton = (ImageView) findViewById(R.id.schedule_addcard_close);
        calendarButton = (TextView) findViewById(R.id.schedule_add_card_calendar);
        cardView = findViewById(R.id.schedule_addcard_card_container);
        titleView = findViewById(R.id.schedule_addcard_title_view);
        cardPager = (ScrollLimitViewPager) findViewById(R.id.schedule_addcard_viewpager);
        pageTabs = (PageTabView) findViewById(R.id.schedule_addcard_pagetab);
        dragBackLayout = (DragBackLayout) findViewById(R.id.add_card_root);
        // Passes the drag layout the pager id and the card container; releasing a drag calls
        // dragBackListener, and canDragListener reports the current forceDrag value.
        dragBackLayout.setViews(R.id.schedule_addcard_viewpager, new View[]{cardView});
        dragBackLayout.setOnDragBackListener(dragBackListener);
        dragBackLayout.setCanDrag(canDragListener);

        animHelper = new AnimHelper();

    }

    /**
     * The null check skips the animation when the layout has no card container, instead of
     * throwing.
     */
    private void playEntryAnimation() {
        if (cardView != null) {
            Animation entryAnim = AnimationUtils.loadAnimation(this, R.anim.schedule_card_enter);
            cardView.startAnimation(entryAnim);
        }
    }

    /**
     * The order in which fragments are added sets each page's position, and the tab switch in
     * pageChangeListener relies on that order.
     */
    private void setupFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        poiFragment = new ScheduleAddCardItemForPoiFragment();
        tourFragment = new ScheduleAddCardTourItemFragment(typeCallback);
        hotelFragment = new ScheduleAddCardItemFragment(typeCallback);
        flightFragment = new ScheduleAddCardItemFragment(typeCallback);
        trainFragment = new ScheduleAddCardItemFragment(typeCallback);
        smsFragment = new ScheduleAddCardItemSmsFragment(typeCallback);
        memoFragment = new ScheduleAddCardItemMemoFragment(typeCallback);
        // Only hotel, flight, train and SMS get an explicit card type; tour, POI and memo use
        // their own classes.
        hotelFragment.setCurrentCardType(AddType.HOTEL);
        flightFragment.setCurrentCardType(AddType.FLIGHT);
        trainFragment.setCurrentCardType(AddType.TRAIN);
        smsFragment.setCurrentCardType(AddType.SMS);

        fragments.add(tourFragment);
        fragments.add(poiFragment);
        fragments.add(hotelFragment);
        fragments.add(flightFragment);
        fragments.add(trainFragment);
        fragments.add(smsFragment);
        fragments.add(memoFragment);

        // Keeps up to four pages alive on each side of the current one. On page 3 all seven stay
        // alive, but on page 0 only pages 0 to 4 are kept, so SMS and memo may be destroyed and
        // recreated.
        cardPager.setOffscreenPageLimit(4);
        cardPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), fragments));
        cardPager.setCurrentItem(0);

        PageTabView.MyOnPageChangeListener onPageChangeListener =
                new PageTabView.MyOnPageChangeListener(Objects.requireNonNull(pageTabs));
        cardPager.setOnPageChangeListener(onPageChangeListener);
        pageTabs.setPager(cardPager);
        // The listener was attached after setCurrentItem(0), so that first selection was never
        // reported; this call syncs the tab strip to page 0 by hand.
        onPageChangeListener.onPageSelected(0);
        backButton.setOnClickListener(this);
        calendarButton.setOnClickListener(this);
        pageTabs.setOnAddCardPageChangeListener(pageChangeListener);
        playEntryAnimation();
    }

    /**
     * Values passed to OnAddTypeSelectedListener when a page reports what the user chose to add.
     */
    public enum AddType {
        SMS,
        FLIGHT,
        HOTEL,
        MEMO,
        POI,
        TRAIN
    }

    public interface OnAddTypeSelectedListener {
        void onTypeSelected(AddType type);
    }

    /**
     * Called by scrollStateListener; canDragListener reads the new value the next time the drag
     * layout asks.
     */
    public void setForceDrag(boolean forceDrag) {
        this.forceDrag = forceDrag;
    }

    /**
     * Returns the field at call time rather than a copy, so later setForceDrag calls take effect
     * without re-registering.
     */
    DragBackLayout.CanDrag canDragListener = new DragBackLayout.CanDrag() {
        @Override
        public boolean isForceDrag() {
            return forceDrag;
        }
    };
    DragBackLayout.OnDragBackListener dragBackListener = new DragBackLayout.OnDragBackListener() {
        @Override
        public void onBack() {
            finish();
        }

        @Override
        public void onPreBackAnim() {
            // Hides the background layer before the drag-back animation, as closeCard does before
            // its own exit animation.
            findViewById(R.id.schedule_addcard_bg_lay).setVisibility(View.GONE);
        }
    };
    /**
     * Public so an AddCardScrollLayout can report its state. isUp(true) sets forceDrag to false
     * and isUp(false) sets it to true.
     */
    public AddCardScrollLayout.OnStaeChanged scrollStateListener = new AddCardScrollLayout.OnStaeChanged() {
        @Override
        public void isUp(boolean isUp) {
            setForceDrag(!isUp);
        }
    };
    /**
     * Starts true. It is declared after the listeners that read it, which is fine because they
     * read it only when called.
     */
    private boolean forceDrag = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checks overlays in a fixed order (calendar view, topic, weekend list, POI detail dialog)
        // and dismisses only the first one found per press. When none is open, the card closes.
        // Back is always consumed here, so super never gets a back key-down.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            if (getSupportFragmentManager() != null) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("ScheduleCalendarViewBase");
                if (fragment != null && fragment instanceof ScheduleCalendarViewBase) {
                    ((ScheduleCalendarViewBase) fragment).dismissSelfAnim();
                    return true;
                }
            }

            if (getSupportFragmentManager() != null) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(ScheduleTopicFragment.TAG);
                if (fragment != null && fragment instanceof ScheduleTopicFragment) {
                    ((ScheduleTopicFragment) fragment).dismissSelfAnim();
                    return true;
                }
            }

            if (getSupportFragmentManager() != null) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(ScheduleWeekendListFragment.TAG);
                if (fragment != null && fragment instanceof ScheduleWeekendListFragment) {
                    ((ScheduleWeekendListFragment) fragment).dismissSelfAnim();
                    return true;
                }
            }

            if (getFragmentManager() != null) {
                Fragment poiDetailFragment = getSupportFragmentManager().findFragmentByTag("ScheduleAddPoiDetailDialog");
                if (poiDetailFragment != null && poiDetailFragment instanceof ScheduleAddPoiDetaiDialog) {
                    ((ScheduleAddPoiDetaiDialog) poiDetailFragment).dismissSelfAnim();
                    // Logs closing the POI detail panel with the back key.
                    CtripActionLogUtil.logCode("c_click_discover_poi_detail_panel_close");
                    return true;
                }
            }
            closeCard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the memo keyboard first, then the background layer, and finishes only when the exit
     * animation reports its end.
     */
    public void closeCard() {
        if (memoFragment != null) {
            memoFragment.hideSoftInput();
        }
        findViewById(R.id.schedule_addcard_bg_lay).setVisibility(View.GONE);
        animHelper.startAnimaOut(cardView, dragBackLayout, new AnimHelper.OnAnimEndListener() {
            @Override
            public void onEnd() {
                finish();
            }
        });
    }

    /**
     * Sent with the permission request and checked in permissionListener, so only results for this
     * request open the calendar screen.
     */
    private int permissionRequestCode = 1025;

    private void requestCalendarPermission() {
        //检查日历权限是否已被授权
        if (PermissionUtils.getGrantedPermissions().contains(0) || PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            //已授权
        } else {
            // Logged only when calendar permission is not yet granted by either check; the
            // dispatcher call below runs in both cases.
            CtripActionLogUtil.logCode("c_calendar_permission_panel_ok_click");
        }
        // The outcome arrives through permissionListener, either right away or after the system
        // dialog via onRequestPermissionsResult.
        PermissionsDispatcher.checkPermissions(this, permissionRequestCode, permissionListener, new String[]{Manifest.permission.READ_CALENDAR});
    }

    PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
            // Manifest.permission.READ_CALENDAR
            if (requestCode == permissionRequestCode) {
                // Starts the calendar screen on top of this activity, which stays open underneath.
                Intent intent = new Intent(ScheduleAddCardActivity.this, ScheduleLoadCalendarActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {

        }

        @Override
        public void onShowRequestPermissionRationale(int requestCode, boolean mustCheck, String... permissions) {

        }

        @Override
        public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permissions) {
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the system's answer to the dispatcher, which calls the matching method on
        // permissionListener.
        PermissionsDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the default window transition because the card runs its own exit animation;
        // closeCard and drag-back both end here.
        overridePendingTransition(0, 0);
    }
}
