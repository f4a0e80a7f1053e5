/*
 * Renders a ticket or point-of-interest order in the history list and handles its actions.
 * fillData loads the holder from the view's tag and sets the action, ticket, price and comment
 * rows from sourceType and the comment model. It then fills the date, title, address and ticket
 * lines. The action button opens a rebooking URL for order cards; for other cards it opens a date
 * calendar, and picking a date sends an add-to-schedule request. On success the calendar animates
 * away and a completion panel appears, and a 2-second delayed task hides that panel unless the
 * user taps through first. The activity and calendarView fields are set by the calendar step and
 * read later by the request callbacks and the fragment helpers.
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
import ctrip.android.schedule.business.generate.model.CommentWrittingInformationModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.generate.model.TravelTicketInformationModel;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.business.viewmodel.AnalysisTravelViewModel;
import ctrip.android.schedule.card.cardimpl.SchedulePoiShareHelper;
import ctrip.android.schedule.fragment.ScheduleCalendarViewBase;
import ctrip.android.schedule.fragment.ScheduleCardAddCompleteFragment;
import ctrip.android.schedule.jan.history.HistoryCardHost;
import ctrip.android.schedule.jan.history.HistoryCardRenderer;
import ctrip.android.schedule.jan.history.HistoryCardShareModel;
import ctrip.android.schedule.model.ScheduleShareModel;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.util.ScheduleWrapperApi;
import ctrip.android.schedule.util.TLog;
import ctrip.android.schedule.widget.HistoryItemView;
import ctrip.android.view.svg.SVGImageView;
import ctrip.android.view.urihandle.IntentHandlerUtil;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.bus.Bus;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PoiCard extends HistoryCardRenderer {

    /**
     * Replaced on each showTripCalendar call; bussinessSuccess dismisses whichever instance is
     * current and does nothing further when it is null.
     */
    ScheduleCalendarViewBase calendarView;
    /**
     * Assigned only in showTripCalendar, and only when context is a CtripBaseActivityV2;
     * getFragmentManager, gotoLook and the add request all use it, so they rely on that step
     * having run.
     */
    CtripBaseActivityV2 activity;
    PoiViewHolder holder;
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds the
     * card; it carries the delayed hide of the completion panel.
     */
    private Handler handler = new Handler();

    public PoiCard(Context context, TravelOrderInformationModel orderModel, HistoryCardHost host) {
        super(context, orderModel, host);
    }

    @Override
    protected View createView(View convertView, ViewGroup parent) {
        // A recycled view already carries this layout and its holder tag. Only a fresh inflation
        // passes true to setNewView.
        if (convertView == null) {
            setNewView(true);
            convertView = inflater.inflate(R.layout.schedule_history_card_poi_layout, parent, false);
        } else {
            setNewView(false);
        }
        return convertView;
    }

    /**
     * Stores a new holder as the view's tag; fillData casts that tag back, so a view that skipped
     * this step cannot be bound.
     */
    @Override
    protected void initViews(View v) {
        PoiViewHolder h = new PoiViewHolder();
        h.iconView = (SVGImageView) v.findViewById(R.id.schedule_schedule_card_textviews_sceniccolor);
        h.dateView = (TextView) v.findViewById(R.id.schedule_schedule_card_textviews_statuscolor);
        h.shareIconView = (SVGImageView) v.findViewById(R.id.iv_package_share);
        h.titleView = (TextView) v.findViewById(2131625388);
        h.addressView = (TextView) v.findViewById(R.id.tv_poi_date);
        h.confirmPanel = v.findViewById(R.id.ll_confirm_panel);
        h.ticketView = (HistoryItemView) v.findViewById(R.id.view_ticket);
        h.priceInfoView = (HistoryItemView) v.findViewById(R.id.view_address);
        h.detailView = v.findViewById(R.id.tv_detail);
        h.detailLabelView = (TextView) v.findViewById(R.id.tv_action);
        h.actionView = (TextView) v.findViewById(R.id.tv_component);
        h.commentView = v.findViewById(R.id.ll_comment);
        h.commentTagView = (TextView) v.findViewById(2131625336);
        h.typeIconView = (SVGImageView) v.findViewById(R.id.svg_schedule_type);
        h.cardFooterLayout = (FrameLayout) v.findViewById(R.id.fl_card_footer);
        v.setTag(h);
    }

    /**
     * The holder field is set first because both helpers read it. showTypeButtons always forces
     * the comment row to GONE, and showCommentEntry may then show it again, so swapping these two
     * calls would always hide the comment row.
     */
    @Override
    protected void fillData(View convertView) {
        holder = (PoiViewHolder) convertView.getTag();
        showTypeButtons(orderModel);
        showCommentEntry();
        // The header icon uses the same raw SVG as the package card.
        holder.iconView.setSvgSrc(R.raw.h_schedule_card_handpack, context);
        TimeZone departZone = ScheduleDateUtil.makeTimeZone(orderModel.departTimeZone);
        // Only the departure date is shown, formatted in departTimeZone.
        String dateRange = ScheduleDateUtil.getDateFromData(departZone, orderModel.departDate);
        holder.dateView.setText(dateRange);
        // ticketTripInfoModel and its scenicSpotInfoModel must be non-null; there is no fallback
        // here when either is missing.
        holder.titleView.setText(orderModel.ticketTripInfoModel.scenicSpotInfoModel.productName);
        ScheduleUtil.setGoneIfTextNone(holder.addressView, orderModel.ticketTripInfoModel.scenicSpotInfoModel.address);
        buildTicketText();
        // A null or empty displayAmount shows the placeholder "- -".
        holder.priceInfoView.setText(R.string.schedule_card_package_displayamount,
                TextUtils.isEmpty(orderModel.ticketTripInfoModel.displayAmount) ?
                        "- -" :
                        orderModel.ticketTripInfoModel.displayAmount);
    }

    /**
     * Writes each ticket as productName, "x", quantity, one per line with no trailing newline. For
     * example, tickets (A, 2) and (B, 1) give "Ax2\nBx1", and an empty list gives an empty string.
     * ticketInfoList must be non-null.
     */
    private void buildTicketText() {
        int ticketCount = orderModel.ticketTripInfoModel.ticketInfoList.size();
        StringBuffer ticketBuffer = new StringBuffer();
        for (int i = 0; i < ticketCount; i++) {
            TravelTicketInformationModel ticketModel = orderModel.ticketTripInfoModel.ticketInfoList.get(i);
            if (i == ticketCount - 1) {
                ticketBuffer.append(ticketModel.productName)
                        .append("x").append(ticketModel.quantity);
            } else {
                ticketBuffer.append(ticketModel.productName)
                        .append("x").append(ticketModel.quantity)
                        .append("\n");
            }
        }
        holder.ticketView.setText(R.string.schedule_card_poi_ticket, ticketBuffer.toString());
    }

    /**
     * Reads the holder field, so fillData must have run for this view. All four tap targets share
     * this renderer's click handling, and the card root gets the long-click.
     */
    @Override
    protected void bindListeners(View v) {
        holder.shareIconView.setOnClickListener(this);
        holder.actionView.setOnClickListener(this);
        holder.detailView.setOnClickListener(this);
        holder.commentView.setOnClickListener(this);
        v.setOnLongClickListener(this);
    }

    @Override
    protected void onCardClick(View v) {
        int id = v.getId();
        // The action button's branch is picked at tap time by ScheduleUtil.isOrderCard, while its
        // label was set from sourceType in showTypeButtons.
        if (id == R.id.tv_component) {
            if (ScheduleUtil.isOrderCard(orderModel)) {
                CtripActionLogUtil.logCode("c_history_poi_reorder_click");
                ScheduleWrapperApi.isJumpByUrl(orderModel.ticketTripInfoModel.rebookingUrl);
            } else {
                CtripActionLogUtil.logCode("c_history_poi_addtoschedule_click");
                showTripCalendar(orderModel);
            }
        } else if (id == R.id.iv_package_share) {
            CtripActionLogUtil.logCode("c_history_poi_share_click");
            sharePoi(orderModel);
        } else if (id == R.id.tv_detail) {
            // The detail link opens the order page for sourceType 1 and the POI page for 2, 3, 4,
            // 5 and 24; for any other sourceType the tap neither logs nor opens anything.
            if (orderModel.sourceType == 1) {
                CtripActionLogUtil.logCode("c_history_poi_detail_click");
                openOrderDetail(orderModel);
            } else if (orderModel.sourceType == 2
                    || orderModel.sourceType == 3
                    || orderModel.sourceType == 4
                    || orderModel.sourceType == 5
                    || orderModel.sourceType == 24) {
                CtripActionLogUtil.logCode("c_history_poi_poidetail_click");
                openPoiDetail(orderModel);
            }
        } else if (id == R.id.ll_comment) {
            CtripActionLogUtil.logCode("c_history_poi_comment_click");
            // The comment row is only made visible when commentWrittingModel is non-null and
            // canWritting is true.
            ScheduleWrapperApi.isJumpByUrl(orderModel.ticketTripInfoModel.commentWrittingModel.url);
        }
    }

    /**
     * Every bind first resets the comment row to GONE. Type 1 shows the reorder action, the ticket
     * and price rows and the order-detail label. Types 2, 3, 4, 5 and 24 show the add-to-schedule
     * action, hide ticket and price, and use the complete label. Any other type leaves action,
     * ticket, price and label as an earlier bind of the recycled view set them.
     */
    private void showTypeButtons(TravelOrderInformationModel model) {
        TLog.dlog("poi model.sourceType-->" + model.sourceType);
        holder.commentView.setVisibility(View.GONE);
        switch (model.sourceType) {
            case 1:
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setText(R.string.schedule_card_poi_reorder);
                // The reorder button is hidden again, after its text is set, when there is no
                // rebooking URL.
                if (TextUtils.isEmpty(model.ticketTripInfoModel.rebookingUrl)) {
                    holder.actionView.setVisibility(View.GONE);
                }
                holder.ticketView.setVisibility(View.VISIBLE);
                holder.priceInfoView.setVisibility(View.VISIBLE);
                holder.detailLabelView.setText(R.string.schedule_card_order_detail);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 24:
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setText(R.string.schedule_card_poi_addtoschedule);
                holder.ticketView.setVisibility(View.GONE);
                holder.priceInfoView.setVisibility(View.GONE);
                holder.detailLabelView.setText(R.string.schedule_card_complete);
                break;
        }
    }

    //--订单详情
    private void openOrderDetail(TravelOrderInformationModel model) {
        String url = model.ticketTripInfoModel.orderDetailUrl;
        if (!TextUtils.isEmpty(url)) {
            IntentHandlerUtil.isJumpByUrl(url);
        }
    }

    //--poi详情
    private void openPoiDetail(TravelOrderInformationModel model) {
        String detailUrl = model.ticketTripInfoModel.detailUrl;
        if (!TextUtils.isEmpty(detailUrl)) {
            IntentHandlerUtil.isJumpByUrl(detailUrl);
        }
    }

    /**
     * Does nothing when context is not a CtripBaseActivityV2, leaving activity and calendarView as
     * they were. Otherwise it builds a new calendar fragment, wires date selection to
     * addToSchedule and shows the fragment in flContainer. Any exception from showing it is caught
     * and dropped.
     */
    protected void showTripCalendar(final TravelOrderInformationModel model) {
        if (context instanceof CtripBaseActivityV2) {
            // 设置日历到选择面板
            activity = (CtripBaseActivityV2) context;
            Bundle bundle = new Bundle();
            bundle.putBoolean("NEED_CALCU_TRIP", true);
            bundle.putBoolean("NEED_SHOW_BULE_POINT", true);//显示蓝色点点
            // The calendar's ARRIVE_CITY key is filled from the order's departCityName.
            bundle.putString("ARRIVE_CITY", model.departCityName);
            calendarView = ScheduleCalendarViewBase.newInstance(bundle);

            // With setPressOkAutoCancel(false), this class dismisses the calendar itself, in
            // bussinessSuccess after the add succeeds.
            calendarView.setPressOkAutoCancel(false);
            calendarView.setOnCalendarSelectListener(new ScheduleCalendarViewBase.OnCalendarSelectListener() {
                @Override
                public void onCalendarSelected(Calendar date, int type) {
                    addToSchedule(date, model);
                }
            });
            calendarView.setPromptMSg(new ScheduleCalendarViewBase.PromptMsg() {
                @Override
                public String getPrompt(Calendar calendar, Calendar calendar1) {
                    return formatPrompt(calendar);
                }

                @Override
                public String getToast(Calendar calendar, Calendar calendar1) {
                    return ScheduleUtil.getApp().getString(R.string.schedule_card_poi_selectstart);
                }
            });
            try {
                ScheduleCalendarViewBase.showFragmentAnim(activity.getSupportFragmentManager(),
                        calendarView, "ScheduleCalendarViewBase", R.id.flContainer);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Calendar.MONTH counts from 0, hence the +1: MONTH 0 with day 9 prints "1月9日 出游". A null
     * start falls back to the select-start string.
     */
    private String formatPrompt(Calendar start) {
        if (start != null) {
            return String.format("%d月%d日 出游", start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH));
        }
        return ScheduleUtil.getApp().getString(R.string.schedule_card_poi_selectstart);
    }

    /**
     * Builds an add-card request from the chosen date and the order, then sends it through
     * CtripServerManager. On success the calendar animates away before the completion panel shows;
     * on failure an error tip appears on the activity.
     */
    private void addToSchedule(final Calendar calendar, TravelOrderInformationModel model) {

        // The chosen date is formatted in the device's default zone, and the request carries the
        // local zone ID; a null calendar leaves startDate null for the formatter.
        TimeZone timeZone = TimeZone.getDefault();

        Date startDate = null;
        if (calendar != null) startDate = calendar.getTime();

        AnalysisTravelViewModel analysisTravelViewModel = new AnalysisTravelViewModel();
        analysisTravelViewModel.source = 4;
        analysisTravelViewModel.smartTripID = model.smartTripID;
        analysisTravelViewModel.bizType = 9;
        analysisTravelViewModel.subBizType = model.subBizType;

        // The pattern gives fourteen digits: four for the year, then two each for month, day,
        // hour, minute and second.
        analysisTravelViewModel.departDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(timeZone, startDate, "yyyyMMddHHmmss");
        analysisTravelViewModel.itemName = model.ticketTripInfoModel.scenicSpotInfoModel.productName;


        String timeZoneID = ScheduleDateUtil.getLocalTimeZoneID();
        SenderResultModel resultModel = MyTravelListSender.getInstance().sendAddMyTravelCard(timeZoneID, analysisTravelViewModel);
        CtripBussinessExchangeModel.BussinessSendModelBuilder sendModelBuilder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel);
        // These builder flags make the request non-cancellable and turn on error info, a cover and
        // the progress message.
        sendModelBuilder.setbIsCancleable(false).setbIsShowErrorInfo(true).setJumpFirst(false)
                .setProcessText("添加中").setbShowCover(true).setbShowProcess(true);
        CtripBussinessExchangeModel busExchangeModel = sendModelBuilder.create();
        busExchangeModel.addServerInterface(new BaseServerInterface() {
            @Override
            public void bussinessStar(SenderResultModel resultModel) {

            }

            @Override
            public void bussinessSuccess(String type, ResponseModel responseModel, boolean isHistory) {

                // When calendarView is null the completion panel never appears, because
                // showAddCompleteCard runs only when the dismiss animation ends.
                if (calendarView != null) {

                    calendarView.dismissSelfAnim(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            showAddCompleteCard(calendar);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }


            }

            @Override
            public void bussinessFail(String type, ResponseModel responseModel, boolean isHistory) {
                // activity is null if the calendar step never ran, and then a failure shows no
                // tip.
                if (activity != null) {
                    ScheduleUtil.showAddCardErrorInfoTip(activity, responseModel);
                }
            }

            @Override
            public void bussinessCancel(String type, ResponseModel responseModel) {

            }
        });

        CtripServerManager.getTargetNow(busExchangeModel, null, activity);
    }

    /**
     * tripDate must be non-null, because its own time zone formats the "M月d日" label (MONTH 0 with
     * day 9 gives "1月9日"). The panel is shown in flContainer, and task hides it after 2000 ms
     * unless gotoLook removes it first.
     */
    private void showAddCompleteCard(final Calendar tripDate) {

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                FragmentManager manager = getFragmentManager();
                if (manager != null) {
                    ScheduleCardAddCompleteFragment.hideAnim(manager, ScheduleCardAddCompleteFragment.TAG);
                }
            }
        };

        String dateStr = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(tripDate.getTimeZone(), tripDate, "M月d日");
        ScheduleCardAddCompleteFragment addCompleteFragment = new ScheduleCardAddCompleteFragment(dateStr);
        addCompleteFragment.setGotoLook(new ScheduleCardAddCompleteFragment.GotoLookCallback() {
            @Override
            public void gotoLook() {
                // Cancelling task first stops the delayed hide from acting on a panel that this
                // branch removes at once.
                handler.removeCallbacks(task);
                FragmentManager manager = getFragmentManager();
                if (manager != null) {
                    CtripFragmentExchangeController.removeFragment(manager, ScheduleCardAddCompleteFragment.TAG);
                }
                // The target activity class comes from Bus; the intent carries the locateCard
                // action and the smartTripID of the last added card recorded in
                // MyTravelListCacheBean.
                Intent intent = new Intent(activity, (Class<?>) Bus.callData(null, "publicproduct/GET_HOME_CLASSNAME"));
                intent.setAction("ctrip.android.schedule.action.locateCard");
                intent.putExtra("smartTripID", MyTravelListCacheBean.getInstance().getLastAddSmartTripId());
                activity.startActivity(intent);
            }
        });

        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            ScheduleCardAddCompleteFragment.showAnim(manager, addCompleteFragment, R.id.flContainer, ScheduleCardAddCompleteFragment.TAG);
        }

        // 2000 ms after the panel is shown, task hides it by tag if a fragment manager is
        // available.
        handler.postDelayed(task, 2000);
    }

    /**
     * Needs activity to have been set by showTripCalendar; with a null activity this call throws.
     */
    private FragmentManager getFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    /**
     * The same share model is passed as both arguments to the base class's shareCard.
     */
    private void sharePoi(TravelOrderInformationModel model) {
        ScheduleShareModel shareModel = buildShareModel(model);
        shareCard(shareModel, shareModel);
    }

    private ScheduleShareModel buildShareModel(TravelOrderInformationModel model) {
        HistoryCardShareModel shareModel = new HistoryCardShareModel();
        shareModel.title = SchedulePoiShareHelper.makeTitle(model);
        shareModel.content = buildShareContent(model);
        return shareModel;
    }

    /**
     * Builds the date in departTimeZone as "yyyy年MM月dd日", then "到", the scene name and "游玩". It
     * adds ",地址:" and the address only when the address is non-empty, and ends with "。". For scene
     * S with no address the result is "<date>到S游玩。".
     */
    public static String buildShareContent(TravelOrderInformationModel model) {
        TimeZone timeZone = ScheduleDateUtil.makeTimeZone(model.departTimeZone);
        String sceneName = model.ticketTripInfoModel.scenicSpotInfoModel.productName;
        String dateStr = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(timeZone, model.departDate, "yyyy年MM月dd日");
        String address = model.ticketTripInfoModel.scenicSpotInfoModel.address;
        return dateStr + "到" + sceneName + "游玩" + (StringUtil.emptyOrNull(address) ? "" : ",地址:" + address) + "。";
    }

    /**
     * Shows the comment row only when commentWrittingModel exists and canWritting is true. An
     * empty tag is made INVISIBLE rather than GONE, so its space in the row is kept.
     */
    public void showCommentEntry() {
        final CommentWrittingInformationModel comment = orderModel.ticketTripInfoModel.commentWrittingModel;
        if (comment != null && comment.canWritting) {
            holder.commentView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(comment.tag)) {
                holder.commentTagView.setVisibility(View.INVISIBLE);
            } else {
                holder.commentTagView.setVisibility(View.VISIBLE);
                holder.commentTagView.setText(comment.tag);
            }
        } else {
            holder.commentView.setVisibility(View.GONE);
        }
    }

    /**
     * Per-view cache of child views, filled once in initViews and reached through the view's tag
     * on each bind.
     */
    class PoiViewHolder {
        SVGImageView iconView;
        TextView dateView;
        SVGImageView shareIconView;
        TextView titleView;
        TextView addressView;
        View confirmPanel;
        HistoryItemView ticketView;
        HistoryItemView priceInfoView;
        View detailView;
        TextView detailLabelView;
        TextView actionView;
        View commentView;
        TextView commentTagView;
        SVGImageView typeIconView;
        FrameLayout cardFooterLayout;
    }
}
