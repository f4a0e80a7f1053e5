/*
 * Builds the place detail panel from its argument model and routes taps to the caller, which
 * drives adding through handleAdd. handleAdd opens ScheduleCalendarViewBase in the same container
 * with auto-close turned off, and a confirmed day becomes an add-card request. Only on success
 * does the picker slide out, then this panel, and then ScheduleCardAddCompleteFragment appears
 * with a timed hide. poiModel and calendarView are shared between these steps, so handleAdd must
 * run after onCreateView has read the arguments.
 */
package ctrip.android.schedule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.DiscoveryPoiInformationModel;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.business.viewmodel.AnalysisTravelViewModel;
import ctrip.android.schedule.util.AnimHelper;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.util.ScheduleWrapperApi;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.bus.Bus;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

/**
 * The panel that slides up over a screen with a scenic spot (argument "poi_info_model", a
 * DiscoveryPoiInformationModel): its picture, name, place and type, address; its page and booking
 * when it has them; "add to trip". The buttons tell OnAddButtonClick; the caller's onAddClick
 * calls handleAdd, which asks for the day and adds the spot as a card (9). The log codes given are
 * logged when the panel is closed by its close button or mask, and when the day is confirmed or
 * the day picker cancelled.
 */
public class ScheduleAddPoiDetaiDialog extends Fragment {
    public interface OnAddButtonClick {
        void onDetailClick();

        void onDetailImageClick();

        void onBookingClick();

        void onAddClick();
    }

    private DiscoveryPoiInformationModel poiModel;
    private OnAddButtonClick onButtonClick;
    private ScheduleCalendarViewBase calendarView;
    private View maskView;
    private View panelView;
    /**
     * Set once a dismissal starts and never reset, so the panel animates out at most once.
     */
    private boolean dismissing;
    private String closeLogAction;
    /**
     * Created with the fragment, so it posts to the thread that constructed it; it runs the
     * completion bar's timed hide.
     */
    private final Handler handler = new Handler();

    public static ScheduleAddPoiDetaiDialog newInstance(Bundle args) {
        ScheduleAddPoiDetaiDialog dialog = new ScheduleAddPoiDetaiDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnButtonClick(OnAddButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    public void setCloseLogAction(String closeLogAction) {
        this.closeLogAction = closeLogAction;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // newInstance sets the arguments; a bundle without poi_info_model leaves poiModel null,
        // and the setText calls below then throw.
        poiModel = (DiscoveryPoiInformationModel) getArguments().getSerializable("poi_info_model");
        View view = inflater.inflate(R.layout.schedule_add_poi_detail_dialog, container, false);
        maskView = view.findViewById(R.id.poi_detail_mask);
        panelView = view.findViewById(R.id.poi_detail_panel);
        ImageView image = (ImageView) view.findViewById(R.id.poi_detail_image);
        ((TextView) view.findViewById(R.id.poi_detail_name)).setText(poiModel.poiName);
        ((TextView) view.findViewById(R.id.poi_detail_type)).setText(poiModel.districtName + " · " + poiModel.poiTypeDisplayName);
        ((TextView) view.findViewById(R.id.poi_detail_address)).setText(poiModel.address);
        View detail = view.findViewById(R.id.poi_detail_detail);
        View booking = view.findViewById(R.id.poi_detail_booking);
        // The detail and booking buttons both open poiModel.url, so neither shows without one;
        // booking also needs isCanBooking.
        detail.setVisibility(TextUtils.isEmpty(poiModel.url) ? View.GONE : View.VISIBLE);
        booking.setVisibility(poiModel.isCanBooking && !TextUtils.isEmpty(poiModel.url) ? View.VISIBLE : View.GONE);
        // The placeholder bitmap is square, sized from the image view's layout width.
        int size = image.getLayoutParams().width;
        ScheduleUtil.loadImage(poiModel.smallCoverImage, image, ScheduleUtil.creatDefaultBitmap(getActivity(), size, size));

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Closing logs closeLogAction when it is set and works even with no callback,
                // unlike the other buttons.
                if (id == R.id.poi_detail_mask || id == R.id.poi_detail_close) {
                    if (closeLogAction != null) {
                        CtripActionLogUtil.logCode(closeLogAction);
                    }
                    dismissSelfAnim();
                } else if (onButtonClick == null) {
                    return;
                } else if (id == R.id.poi_detail_image) {
                    onButtonClick.onDetailImageClick();
                } else if (id == R.id.poi_detail_detail) {
                    onButtonClick.onDetailClick();
                    // The caller is told before the URL opens.
                    ScheduleWrapperApi.isJumpByUrl(poiModel.url);
                } else if (id == R.id.poi_detail_booking) {
                    onButtonClick.onBookingClick();
                    ScheduleWrapperApi.isJumpByUrl(poiModel.url);
                } else if (id == R.id.poi_detail_add) {
                    // Only notifies: nothing is added until the caller calls handleAdd.
                    onButtonClick.onAddClick();
                }
            }
        };
        // One listener serves all six views and tells them apart by id.
        for (View button : new View[]{maskView, image, detail, booking, view.findViewById(R.id.poi_detail_close), view.findViewById(R.id.poi_detail_add)}) {
            button.setOnClickListener(clickListener);
        }
        // A clickable panel consumes its own taps, so a tap on its empty area does not reach the
        // views beneath.
        panelView.setClickable(true);
        AnimHelper.showAnim(maskView, panelView);
        return view;
    }

    /**
     * Shows the day picker in the container; OK adds the spot as a card on that day. On success
     * the picker and this panel leave and a bar says so ("go look" opens the card on the home
     * screen); on failure the error shows and the picker stays.
     */
    public void handleAdd(final CtripBaseActivityV2 activity, final int containerId) {
        // No log codes are given, so confirming or cancelling logs nothing.
        handleAdd(activity, containerId, null, null);
    }

    public void handleAdd(final CtripBaseActivityV2 activity, final int containerId, final String okLogCode, final String cancelLogCode) {
        Bundle args = new Bundle();
        // NEED_CALCU_TRIP makes the picker mark days that already hold trips, and ARRIVE_CITY
        // shows the place name above the days.
        args.putBoolean("NEED_CALCU_TRIP", true);
        args.putString("ARRIVE_CITY", poiModel.poiName);
        calendarView = ScheduleCalendarViewBase.newInstance(args);
        // OK must not close the picker by itself: on failure it stays for another try, and on
        // success addToSchedule closes it before this panel.
        calendarView.setPressOkAutoCancel(false);
        calendarView.setOnCalendarSelectListener(new ScheduleCalendarViewBase.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelected(Calendar calendar, int days) {
                if (okLogCode != null) {
                    CtripActionLogUtil.logCode(okLogCode);
                }
                addToSchedule(activity, containerId, calendar);
            }
        });
        calendarView.setCancelListener(new ScheduleCalendarViewBase.CancelListener() {
            @Override
            public void onCancel() {
                if (cancelLogCode != null) {
                    CtripActionLogUtil.logCode(cancelLogCode);
                }
            }
        });
        calendarView.setPromptMSg(new ScheduleCalendarViewBase.PromptMsg() {
            @Override
            public String getPrompt(Calendar first, Calendar second) {
                // Without a picked day the prompt is the without-date string; with one, the add
                // string takes the day formatted as M月d日.
                return first == null ? activity.getString(R.string.schedule_common_add_schedule_without_date)
                        : activity.getString(R.string.schedule_card_add_to_schedule, ScheduleDateUtil.getDateFromCalendar(first, "M月d日"));
            }

            @Override
            public String getToast(Calendar first, Calendar second) {
                // The picker asks for the toast only when OK is pressed with a day missing, so it
                // is always the same string.
                return activity.getString(R.string.schedule_common_add_schedule_without_date);
            }
        });
        try {
            ScheduleCalendarViewBase.showFragmentAnim(activity.getSupportFragmentManager(), calendarView, "ScheduleCalendarViewBase", containerId);
        } catch (Exception e) {
        }
    }

    private void addToSchedule(final CtripBaseActivityV2 activity, final int containerId, final Calendar calendar) {
        AnalysisTravelViewModel model = new AnalysisTravelViewModel();
        // Card type 9, the place card, carrying the place id and name.
        model.bizType = 9;
        model.PoiID = poiModel.poiId;
        model.itemName = poiModel.poiName;
        // The picked day is midnight in the default zone, so the string is its yyyyMMdd followed
        // by 000000.
        model.departDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(TimeZone.getDefault(), calendar, "yyyyMMddHHmmss");
        // The phone's zone id is sent together with departDate, which was formatted in that same
        // default zone.
        SenderResultModel resultModel = MyTravelListSender.getInstance().sendAddMyTravelCard(ScheduleDateUtil.getLocalTimeZoneID(), model);
        // The builder flags make the request non-cancellable and show a covered progress view
        // while it runs.
        CtripBussinessExchangeModel exchangeModel = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel)
                .setbIsCancleable(false).setbIsShowErrorInfo(true).setJumpFirst(false)
                .setProcessText("添加中").setbShowCover(true).setbShowProcess(true).create();
        exchangeModel.addServerInterface(new BaseServerInterface() {
            @Override
            public void bussinessStar(SenderResultModel senderResultModel) {
            }

            @Override
            public void bussinessSuccess(String s, ResponseModel responseModel, boolean b) {
                // The steps are chained: the picker's slide-out ends and removes it, then this
                // panel slides out and the completion bar is shown, so the bar appears only after
                // the picker is gone.
                calendarView.dismissSelfAnim(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dismissSelfAnim();
                        showAddComplete(activity, containerId, calendar);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void bussinessFail(String s, ResponseModel responseModel, boolean b) {
                // The picker stays open, since auto-close is off, so the user can pick again.
                ScheduleUtil.showAddCardErrorInfoTip(activity, responseModel);
            }

            @Override
            public void bussinessCancel(String s, ResponseModel responseModel) {
            }
        });
        CtripServerManager.getTargetNow(exchangeModel, null, activity);
    }

    /** The added bar; it leaves by itself after 2 s unless "go look" is tapped first. */
    private void showAddComplete(final CtripBaseActivityV2 activity, int containerId, Calendar calendar) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        // Hides the bar by tag; gotoLook cancels this task so the bar is not hidden again after
        // being removed.
        final Runnable hideTask = new Runnable() {
            @Override
            public void run() {
                ScheduleCardAddCompleteFragment.hideAnim(fm, ScheduleCardAddCompleteFragment.TAG);
            }
        };
        // The bar names the added day in M月d日 form.
        ScheduleCardAddCompleteFragment complete = new ScheduleCardAddCompleteFragment(ScheduleDateUtil.getDateFromCalendar(calendar, "M月d日"));
        complete.setGotoLook(new ScheduleCardAddCompleteFragment.GotoLookCallback() {
            @Override
            public void gotoLook() {
                handler.removeCallbacks(hideTask);
                CtripFragmentExchangeController.removeFragment(fm, ScheduleCardAddCompleteFragment.TAG);
                // The home activity class comes from the bus, and the intent carries the
                // locateCard action with the last added card's smartTripID from
                // MyTravelListCacheBean.
                Intent intent = new Intent(activity, (Class<?>) Bus.callData(null, "publicproduct/GET_HOME_CLASSNAME", new Object[0]));
                intent.setAction("ctrip.android.schedule.action.locateCard");
                intent.putExtra("smartTripID", MyTravelListCacheBean.getInstance().getLastAddSmartTripId());
                activity.startActivity(intent);
            }
        });
        ScheduleCardAddCompleteFragment.showAnim(fm, complete, containerId, ScheduleCardAddCompleteFragment.TAG);
        // After 2000 ms the bar hides itself, unless gotoLook has removed the task.
        handler.postDelayed(hideTask, 2000);
    }

    /** The panel slides down and is taken away; a call while it is leaving is ignored. */
    public void dismissSelfAnim() {
        // No view means the panel was never shown or is already gone, so there is nothing to
        // animate.
        if (dismissing || getView() == null) {
            return;
        }
        dismissing = true;
        AnimHelper.dismissFragmentAnim(this, maskView, panelView);
    }
}
