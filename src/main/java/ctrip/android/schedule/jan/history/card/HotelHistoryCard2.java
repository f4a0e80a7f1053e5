/*
 * Renders a hotel entry in the history list and handles its taps: rebooking through a URL, adding
 * the stay to the schedule, sharing, and opening the order. createView supplies the view, and
 * initViews stores a HotelViewHolder as the view's tag. fillData then reads that tag into
 * viewHolder and fills it, and bindListeners relies on viewHolder, so these steps must run in that
 * order. The rebook flow and the add flow both open a two-date calendar fragment, which is kept in
 * calendarView. The add flow sends a request to the server and, on success, dismisses that
 * calendar and shows a confirmation that the shared Handler hides after two seconds.
 */
package ctrip.android.schedule.jan.history.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.business.viewmodel.AnalysisTravelViewModel;
import ctrip.android.schedule.card.cardimpl.ScheduleHotelShareHelper;
import ctrip.android.schedule.fragment.ScheduleCalendarViewBase;
import ctrip.android.schedule.fragment.ScheduleCardAddCompleteFragment;
import ctrip.android.schedule.jan.history.HistoryCardHost;
import ctrip.android.schedule.jan.history.HistoryCardRenderer;
import ctrip.android.schedule.jan.history.HistoryCardShareModel;
import ctrip.android.schedule.model.ScheduleShareModel;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleHelper;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.util.ScheduleWrapperApi;
import ctrip.android.schedule.util.TLog;
import ctrip.android.schedule.widget.HistoryItemView;
import ctrip.android.view.svg.SVGImageView;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.bus.Bus;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class HotelHistoryCard2 extends HistoryCardRenderer {

    /**
     * Posts the delayed hide of the add-complete confirmation; gotoLook removes that same Runnable
     * through it, so both must go through this one instance.
     */
    private Handler handler = new Handler();
    /**
     * Holds the calendar fragment opened most recently by openRebookCalendar or openAddCalendar;
     * addHotelCard's success callback dismisses it, and when it is null no confirmation is shown
     * after a successful add.
     */
    private ScheduleCalendarViewBase calendarView;
    /**
     * Set in fillData from the view's tag; updateActionButtons and bindListeners read it, so they
     * depend on fillData having run first for this view.
     */
    HotelViewHolder viewHolder;

    public HotelHistoryCard2(Context context, TravelOrderInformationModel orderModel, HistoryCardHost cardHost) {
        super(context, orderModel, cardHost);
    }

    @Override
    protected View createView(View cached, ViewGroup parent) {
        View view;
        // A layout is inflated only when no cached view is given; a cached view is reused as-is
        // and setNewView(false) is called instead.
        if (cached == null) {
            setNewView(true);
            view = inflater.inflate(R.layout.history_card_hotel, parent, false);
        } else {
            setNewView(false);
            view = cached;
        }
        return view;
    }

    @Override
    protected void initViews(View view) {
        // The holder is stored as the view's tag so fillData and bindListeners reach the widgets
        // without searching the view tree again.
        HotelViewHolder holder = new HotelViewHolder();
        holder.leadingIcon = (SVGImageView) view.findViewById(R.id.history_card_leading_icon);
        holder.dateText = (TextView) view.findViewById(R.id.history_card_date);
        holder.shareIcon = (SVGImageView) view.findViewById(R.id.history_card_share_btn);
        holder.nameText = (TextView) view.findViewById(R.id.hotel_name);
        holder.addressText = (TextView) view.findViewById(R.id.hotel_address);
        holder.divider = view.findViewById(R.id.hotel_divider);
        holder.roomItem = (HistoryItemView) view.findViewById(R.id.hotel_room_item);
        holder.priceItem = (HistoryItemView) view.findViewById(R.id.hotel_price_item);
        holder.detailView = view.findViewById(R.id.hotel_order_detail);
        holder.actionText = (TextView) view.findViewById(R.id.btn_ok);
        holder.arrowIcon = (SVGImageView) view.findViewById(R.id.main_arrow);
        holder.contentContainer = (FrameLayout) view.findViewById(R.id.history_card_content);

        view.setTag(holder);
    }

    @Override
    protected void fillData(View view) {
        viewHolder = (HotelViewHolder) view.getTag();

        // Must come after viewHolder is assigned because it writes to the holder's widgets; it
        // picks the action label and the visibility of the room, price and detail rows from
        // sourceType.
        updateActionButtons(orderModel);

        viewHolder.leadingIcon.setSvgSrc(R.raw.icon_history_card_hotel, context);
        // Each end of the stay is formatted in its own time zone, giving text of the form
        // "<check-in> - <check-out> (<n>晚)", where n comes from getDaysByDate on the two raw
        // dates.
        TimeZone departTz = ScheduleDateUtil.makeTimeZone(orderModel.departTimeZone);
        TimeZone arriveTz = ScheduleDateUtil.makeTimeZone(orderModel.arriveTimeZone);
        String date = String.format("%s - %s (%s晚)",
                ScheduleDateUtil.getDateFromData(departTz, orderModel.departDate),
                ScheduleDateUtil.getDateFromData(arriveTz, orderModel.arriveDate),
                ScheduleDateUtil.getDaysByDate(orderModel.departDate, orderModel.arriveDate));
        viewHolder.dateText.setText(date);

        viewHolder.nameText.setText(orderModel.itemName);
        // The address is handed to ScheduleUtil.setGoneIfTextNone instead of a plain setText, so
        // that helper decides how an empty address is shown.
        ScheduleUtil.setGoneIfTextNone(viewHolder.addressText, orderModel.hotelInfoModel.hotelAddress);
        String room = orderModel.hotelInfoModel.roomName;
        String count = String.valueOf(orderModel.hotelInfoModel.roomCount);
        // The room row joins name and count with a space, so a room named Deluxe with roomCount 2
        // reads "Deluxe 2 间".
        viewHolder.roomItem.setText(R.string.schedule_history_room_count, String.format("%s %s 间", room, count));
        // A null or empty displayAmount shows "- -" rather than a blank price.
        viewHolder.priceItem.setText(R.string.schedule_history_amount, TextUtils.isEmpty(orderModel.hotelInfoModel.displayAmount) ? "- -" : orderModel.hotelInfoModel.displayAmount);
    }

    @Override
    protected void bindListeners(View view) {
        // All three click targets share this object as listener; onCardClick tells them apart by
        // view id.
        viewHolder.shareIcon.setOnClickListener(this);
        viewHolder.actionText.setOnClickListener(this);
        viewHolder.detailView.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    protected void onCardClick(View view) {
        // The action button has two meanings: for an order card, as judged by
        // ScheduleUtil.isOrderCard, it rebooks; otherwise it adds the stay to the schedule.
        int id = view.getId();
        if (id == R.id.btn_ok) {
            if (ScheduleUtil.isOrderCard(orderModel)) {
                CtripActionLogUtil.logCode("c_history_hotel_reorder_click");
                openRebookCalendar();
            } else {
                CtripActionLogUtil.logCode("c_history_hotel_addtoschedule_click");
                openAddCalendar();
            }
        } else if (id == R.id.history_card_share_btn) {
            CtripActionLogUtil.logCode("c_history_hotel_share_click");
            shareHotel(orderModel);
        } else if (id == R.id.hotel_order_detail) {
            CtripActionLogUtil.logCode("c_history_hotel_detail_click");
            openOrderDetail(orderModel);
        }
    }

    /**
     * Type 1 shows the reorder label and the room, price and detail rows, with the button visible
     * only when a rebookingUrl exists. Types 2, 3, 4 and 24 show the add-to-schedule label and
     * hide those rows. Any other type changes nothing, so a reused cached view keeps whatever
     * labels and visibility its previous binding set.
     */
    private void updateActionButtons(final TravelOrderInformationModel orderModel) {

        TLog.dlog("hotel model.sourceType-->" + orderModel.sourceType + "  model.smartTripID-->" + orderModel.smartTripID);
        switch (orderModel.sourceType) {
            case 1:
                viewHolder.actionText.setText(R.string.card_hotel_reorder);
                viewHolder.actionText.setVisibility(TextUtils.isEmpty(orderModel.hotelInfoModel.rebookingUrl) ? View.GONE : View.VISIBLE);
                viewHolder.roomItem.setVisibility(View.VISIBLE);
                viewHolder.priceItem.setVisibility(View.VISIBLE);
                viewHolder.detailView.setVisibility(View.VISIBLE);
                break;
            case 2:
                viewHolder.actionText.setVisibility(View.VISIBLE);
                viewHolder.actionText.setText(R.string.button_add_to_sche);
                viewHolder.roomItem.setVisibility(View.GONE);
                viewHolder.priceItem.setVisibility(View.GONE);
                viewHolder.detailView.setVisibility(View.GONE);
                break;
            case 3:
                viewHolder.actionText.setVisibility(View.VISIBLE);
                viewHolder.actionText.setText(R.string.button_add_to_sche);
                viewHolder.roomItem.setVisibility(View.GONE);
                viewHolder.priceItem.setVisibility(View.GONE);
                viewHolder.detailView.setVisibility(View.GONE);
                break;
            case 4:
            case 24:
                viewHolder.actionText.setVisibility(View.VISIBLE);
                viewHolder.actionText.setText(R.string.button_add_to_sche);
                viewHolder.roomItem.setVisibility(View.GONE);
                viewHolder.priceItem.setVisibility(View.GONE);
                viewHolder.detailView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a two-date calendar for the order's arrival city. The chosen check-in and stay length
     * become the [idate] and [odate] placeholders of hotelInfoModel.rebookingUrl, both formatted
     * as yyyyMMdd, and the resulting URL is opened through ScheduleWrapperApi.isJumpByUrl.
     */
    private void openRebookCalendar() {
        Bundle data = new Bundle();
        data.putBoolean("NEED_CALCU_TRIP", true);
        data.putBoolean("NEED_DOUBLE_DATE", true);
        data.putString("ARRIVE_CITY", orderModel.arriveCityName);
        calendarView = ScheduleCalendarViewBase.newInstance(data);
        // Auto-close on OK is turned off, so the calendar stays open after a selection until
        // something dismisses it.
        calendarView.setPressOkAutoCancel(false);
        calendarView.setOnCalendarSelectListener(new ScheduleCalendarViewBase.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelected(Calendar departCalendar, int travelDate) {
                // Check-out is travelDate days after check-in; a check-in on the 10th with
                // travelDate 2 gives the 12th.
                Calendar arriveCalendar = DateUtil.calculateCalendar(departCalendar, Calendar.DATE, travelDate);
                String departTime = ScheduleDateUtil.getDateFromCalendar(departCalendar, "yyyyMMdd");
                String arriveTime = ScheduleDateUtil.getDateFromCalendar(arriveCalendar, "yyyyMMdd");

                // fill the selected check-in and check-out dates into the rebooking url
                String replaceUrl = orderModel.hotelInfoModel.rebookingUrl;
                replaceUrl = ScheduleUtil.replace(replaceUrl, "[idate]", departTime);
                replaceUrl = ScheduleUtil.replace(replaceUrl, "[odate]", arriveTime);
                ScheduleWrapperApi.isJumpByUrl(replaceUrl);
                TLog.dlog("hotel rebooking-->" + replaceUrl);
            }
        });

        // Both calendar flows use getPromptText and getToastText, so the prompt wording lives in
        // one place.
        calendarView.setPromptMSg(new ScheduleCalendarViewBase.PromptMsg() {
            @Override
            public String getPrompt(Calendar departCalendar, Calendar arriveCalendar) {
                return getPromptText(departCalendar, arriveCalendar);
            }

            @Override
            public String getToast(Calendar departCalendar, Calendar arriveCalendar) {
                return getToastText(departCalendar, arriveCalendar);
            }
        });
        try {
            // The calendar is placed in the R.id.layout_flight_add_main container of the hosting
            // activity. The cast requires context to be a CtripBaseActivityV2, and any exception
            // from the cast or the show is caught, in which case no calendar appears.
            ScheduleCalendarViewBase.showFragmentAnim(((CtripBaseActivityV2) context).getSupportFragmentManager(), calendarView, "ScheduleCalendarViewBase", R.id.layout_flight_add_main);
        } catch (Exception e) {
            LogUtil.d("");
        }

    }

    /**
     * Orders with subBizType 302 or 402 open the detail URL carried in the hotel booking info;
     * every other subtype goes to the native hotel order detail screen by orderID.
     */
    protected void openOrderDetail(TravelOrderInformationModel model) {
        int subBizType = model.subBizType;
        if (subBizType == 302 || subBizType == 402) {
            ScheduleWrapperApi.isJumpByUrl(model.hotelInfoModel.hotelBookingInfoModel.orderDetailUrl);
        } else {
            ScheduleHelper.gotoHotelOrderDetail(((CtripBaseActivityV2) context), model.orderID);
        }
    }

    /**
     * Uses the same calendar setup as openRebookCalendar, but a selection posts a new hotel card
     * through addHotelCard instead of jumping to a URL. With auto-close off, the calendar stays up
     * while the request runs until addHotelCard's success callback dismisses it.
     */
    private void openAddCalendar() {
        Bundle data = new Bundle();
        data.putBoolean("NEED_CALCU_TRIP", true);
        data.putString("ARRIVE_CITY", orderModel.arriveCityName);
        data.putBoolean("NEED_DOUBLE_DATE", true);
        calendarView = ScheduleCalendarViewBase.newInstance(data);
        calendarView.setPressOkAutoCancel(false);
        calendarView.setOnCalendarSelectListener(new ScheduleCalendarViewBase.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelected(Calendar departCalendar, int travelDate) {
                CtripActionLogUtil.logCode("c_add_hotel_card");
                Calendar arriveCalendar = DateUtil.calculateCalendar(departCalendar, Calendar.DATE, travelDate);
                addHotelCard(departCalendar, arriveCalendar);
            }
        });

        calendarView.setPromptMSg(new ScheduleCalendarViewBase.PromptMsg() {
            @Override
            public String getPrompt(Calendar departCalendar, Calendar arriveCalendar) {
                return getPromptText(departCalendar, arriveCalendar);
            }

            @Override
            public String getToast(Calendar departCalendar, Calendar arriveCalendar) {
                return getToastText(departCalendar, arriveCalendar);
            }
        });
        try {
            ScheduleCalendarViewBase.showFragmentAnim(((CtripBaseActivityV2) context).getSupportFragmentManager(), calendarView, "ScheduleCalendarViewBase", R.id.layout_flight_add_main);
        } catch (Exception e) {
            LogUtil.d("");
        }

    }

    /**
     * Picks one of three prompts by how far the selection has got: nothing chosen, check-in only
     * (with that date), or both dates. Each date is formatted as month and day ("M月d日") in its own
     * calendar's time zone.
     */
    private String getPromptText(Calendar departDate, Calendar arriveDate) {
        String res;
        if (departDate == null) {
            res = context.getResources().getString(R.string.schedule_calender_prompt_no_date);
        } else if (arriveDate == null) {
            String departTime = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(departDate.getTimeZone(), departDate, "M月d日");
            res = context.getResources().getString(R.string.schedule_calender_prompt_no_arrive_date, departTime);
        } else {
            String departTime = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(departDate.getTimeZone(), departDate, "M月d日");
            String arriveTime = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(arriveDate.getTimeZone(), arriveDate, "M月d日");
            res = context.getResources().getString(R.string.schedule_calender_prompt, departTime, arriveTime);
        }
        return res;
    }

    /**
     * Returns a reminder while a date is still missing and an empty string once both dates are
     * chosen.
     */
    private String getToastText(Calendar departDate, Calendar arriveDate) {
        if (departDate == null) {
            return context.getResources().getString(R.string.schedule_toast_select_calendar_end_date);
        } else if (arriveDate == null) {
            return context.getResources().getString(R.string.schedule_toast_select_calendar_end_date_prompt);
        }
        return "";
    }

    /**
     * Builds the add request from the order: source 4, business type and subtype, the hotel ID as
     * item identity, the item name and arrival city, and the chosen dates. arriveCityId is cast to
     * int.
     */
    private void addHotelCard(final Calendar departCalendar, final Calendar arriveCalendar) {
        AnalysisTravelViewModel analysisTravelViewModel = new AnalysisTravelViewModel();
        analysisTravelViewModel.smartTripID = orderModel.smartTripID;
        analysisTravelViewModel.source = 4;
        analysisTravelViewModel.bizType = orderModel.businessType;
        analysisTravelViewModel.subBizType = orderModel.subBizType;
        analysisTravelViewModel.itemIdentity = orderModel.hotelInfoModel.hotelID + "";
        analysisTravelViewModel.itemName = orderModel.itemName;
        analysisTravelViewModel.arriveCityName = orderModel.arriveCityName;
        analysisTravelViewModel.arriveCityId = (int) orderModel.arriveCityId;

        // Both dates are formatted as yyyyMMddHHmmss in the device's default time zone, and that
        // zone's ID is sent with them, unlike the display code, which uses the order's own zones.
        // A null calendar leaves its Date null when it reaches the formatter.
        TimeZone defaultTimeZone = TimeZone.getDefault();
        Date departDate = null;
        Date arriveDate = null;
        if (departCalendar != null) {
            departDate = departCalendar.getTime();
        }
        if (arriveCalendar != null) {
            arriveDate = arriveCalendar.getTime();
        }
        analysisTravelViewModel.arriveDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(defaultTimeZone, arriveDate, "yyyyMMddHHmmss");

        analysisTravelViewModel.departDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(defaultTimeZone, departDate, "yyyyMMddHHmmss");
        String timeZoneId = ScheduleDateUtil.getTimeZoneID(defaultTimeZone);
        SenderResultModel senderResultModel = MyTravelListSender.getInstance().sendAddMyTravelCard(timeZoneId, analysisTravelViewModel);
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResultModel);
        // The request cannot be cancelled, shows a cover with progress text, and lets the
        // framework show error info.
        builder.setbIsCancleable(false).setbIsShowErrorInfo(true).setJumpFirst(false).setProcessText("添加中").setbShowCover(true).setbShowProcess(true);
        CtripBussinessExchangeModel exchangeModel = builder.create();

        // On success the calendar plays its dismiss animation, and the confirmation is shown only
        // from onAnimationEnd, after the calendar has gone. On failure
        // ScheduleUtil.showAddCardErrorInfoTip reports from the response, and the start and cancel
        // callbacks do nothing.
        exchangeModel.addServerInterface(new BaseServerInterface() {
            @Override
            public void bussinessSuccess(String logTag, ResponseModel ResponseModel, boolean bIsFromCache) {
                if (calendarView != null) {
                    calendarView.dismissSelfAnim(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            showAddCompleteCard(departCalendar, arriveCalendar);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }

            @Override
            public void bussinessStar(SenderResultModel senderResultModel) {
            }

            @Override
            public void bussinessFail(String logTag, ResponseModel ResponseModel, boolean bServerFail) {
                ScheduleUtil.showAddCardErrorInfoTip(context, ResponseModel);
            }

            @Override
            public void bussinessCancel(String logTag, ResponseModel ResponseModel) {
            }
        });
        // Sends the request at once, with context cast to the hosting CtripBaseActivityV2.
        CtripServerManager.getTargetNow(exchangeModel, null, ((CtripBaseActivityV2) context));

    }

    /**
     * Both calendars must be non-null because their time zones are read directly. The method shows
     * a confirmation with the range "M月d日 - M月d日" and schedules its removal after 2000 ms. Tapping
     * its look action cancels that pending hide, removes the fragment, and opens the home activity
     * (its class obtained via Bus.callData) with the locateCard action and the last added
     * smartTripID from MyTravelListCacheBean.
     */
    private void showAddCompleteCard(final Calendar departCalendar, final Calendar arriveCalendar) {
        final Runnable hide = new Runnable() {
            @Override
            public void run() {
                // The fragment manager is checked again when the hide fires, 2000 ms after it was
                // posted.
                if (getFragmentManager() != null) {
                    ScheduleCardAddCompleteFragment.hideAnim(getFragmentManager(), ScheduleCardAddCompleteFragment.TAG);
                }
            }
        };
        String departTime = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(departCalendar.getTimeZone(), departCalendar, "M月d日");
        String arriveTime = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(arriveCalendar.getTimeZone(), arriveCalendar, "M月d日");
        String info = String.format("%s - %s", departTime, arriveTime);
        ScheduleCardAddCompleteFragment cardAddCompleteFragment = new ScheduleCardAddCompleteFragment(info);
        cardAddCompleteFragment.setGotoLook(new ScheduleCardAddCompleteFragment.GotoLookCallback() {
            @Override
            public void gotoLook() {
                // Removing the pending hide first stops the delayed Runnable from acting on a
                // fragment that is removed right here.
                handler.removeCallbacks(hide);
                if (getFragmentManager() != null) {
                    CtripFragmentExchangeController.removeFragment(getFragmentManager(), ScheduleCardAddCompleteFragment.TAG);
                }
                Intent intent = new Intent(context, (Class<?>) Bus.callData(null, "publicproduct/GET_HOME_CLASSNAME", new Object[0]));
                intent.setAction("ctrip.android.schedule.action.locateCard");
                intent.putExtra("smartTripID", MyTravelListCacheBean.getInstance().getLastAddSmartTripId());
                HotelHistoryCard2.this.context.startActivity(intent);
            }
        });
        if (getFragmentManager() != null) {
            ScheduleCardAddCompleteFragment.showAnim(getFragmentManager(), cardAddCompleteFragment, R.id.layout_flight_add_main, ScheduleCardAddCompleteFragment.TAG);
        }
        // Posted whether or not the confirmation fragment was shown.
        handler.postDelayed(hide, 2000);
    }

    /**
     * Casts context on every call; a context that is not a CtripBaseActivityV2 throws
     * ClassCastException.
     */
    private FragmentManager getFragmentManager() {
        return ((CtripBaseActivityV2) context).getSupportFragmentManager();
    }

    /**
     * The same model object is passed as both arguments to the base class's shareCard.
     */
    private void shareHotel(TravelOrderInformationModel orderModel) {
        ScheduleShareModel shareModel = buildShareModel(orderModel);
        shareCard(shareModel, shareModel);
    }

    /**
     * The title comes from ScheduleHotelShareHelper.makeTitle and the body from buildShareText.
     */
    private ScheduleShareModel buildShareModel(TravelOrderInformationModel orderModel) {
        HistoryCardShareModel shareModel = new HistoryCardShareModel();
        shareModel.title = ScheduleHotelShareHelper.makeTitle(orderModel);
        shareModel.content = buildShareText(context, orderModel);

        return shareModel;
    }

    /**
     * Concatenates the check-in date (yyyy年MM月dd日, in the depart zone), the schedule_share_hotel
     * text with the hotel name, the address followed by a comma, and the phone number. A null or
     * empty address or phone is left out, so address A with phone P ends "A,P", no address ends
     * "P", and no phone ends "A,".
     */
    public String buildShareText(Context context, TravelOrderInformationModel orderModel) {
        TimeZone departTz = ScheduleDateUtil.makeTimeZone(orderModel.departTimeZone);
        return ScheduleDateUtil.getCalendarStrBySimpleDateFormat(departTz, orderModel.departDate, "yyyy年MM月dd日") +
                context.getResources().getString(R.string.schedule_share_hotel, orderModel.itemName) +
                (StringUtil.emptyOrNull(orderModel.hotelInfoModel.hotelAddress) ? "" : orderModel.hotelInfoModel.hotelAddress + ",") +
                (StringUtil.emptyOrNull(orderModel.hotelInfoModel.phoneNumber) ? "" : orderModel.hotelInfoModel.phoneNumber);
    }

    /**
     * Widget cache for one hotel card view, kept as the view's tag by initViews.
     */
    class HotelViewHolder {
        SVGImageView leadingIcon;
        TextView dateText;
        SVGImageView shareIcon;

        TextView nameText;
        TextView addressText;
        View divider;
        HistoryItemView roomItem;
        HistoryItemView priceItem;
        View detailView;
        SVGImageView arrowIcon;

        TextView actionText;
        FrameLayout contentContainer;
    }
}
