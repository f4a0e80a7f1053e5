/*
 * Renders one past flight order as a history card and handles its share, rebook and order-detail
 * actions. createView inflates or reuses the layout, and initViews caches the child views in a
 * holder stored as the root view's tag. fillData and bindListeners read that tag back, so
 * initViews must have run on a view before either of them. fillData writes the date, route,
 * airline, times and, for order cards, passenger and amount, then posts a delayed task that splits
 * the arrival text over two lines when it is too wide. The holder field is shared between fillData
 * and that delayed fitting code, and ShareTextHelper builds the share title and text from the same
 * order fields.
 */
package ctrip.android.schedule.jan.history.card;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.card.cardimpl.FlightCardHelper;
import ctrip.android.schedule.fragment.ScheduleCalendarViewBase;
import ctrip.android.schedule.jan.history.HistoryCardHost;
import ctrip.android.schedule.jan.history.HistoryCardRenderer;
import ctrip.android.schedule.jan.history.HistoryCardShareModel;
import ctrip.android.schedule.model.ScheduleShareModel;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.util.ScheduleViewUtil;
import ctrip.android.schedule.util.ScheduleWrapperApi;
import ctrip.android.schedule.util.TLog;
import ctrip.android.view.svg.SVGImageView;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.controler.CtripAppController;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.util.DeviceInfoUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class FlightHistoryCard extends HistoryCardRenderer {

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the delayed
     * fitting task runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Assigned only in fillData and read by fitTextToWidth and isTextOverflow; initViews and
     * bindListeners use local variables that shadow it.
     */
    CardViewHolder holder;

    public FlightHistoryCard(Context context, TravelOrderInformationModel orderModel, HistoryCardHost host) {
        super(context, orderModel, host);
    }

    @Override
    protected View createView(View reuseView, ViewGroup parent) {
        // setNewView is called with true only for a freshly inflated view and with false when a
        // view is reused.
        if (reuseView == null) {
            //创建View
            setNewView(true);
            reuseView = inflater.inflate(R.layout.schedule_card_flight_main_layout, parent, false);
        } else {
            setNewView(false);
        }
        return reuseView;
    }

    @Override
    protected void initViews(View rootView) {
        CardViewHolder holder = new CardViewHolder();
        holder.dateText = (TextView) rootView.findViewById(R.id.date_text);
        holder.shareButton = rootView.findViewById(R.id.share);
        holder.textContainer = rootView.findViewById(R.id.content_text_container);
        holder.departText = (TextView) rootView.findViewById(R.id.flight_src_text);
        holder.arriveText = (TextView) rootView.findViewById(R.id.flight_dst_text);
        holder.arriveOverflowText = (TextView) rootView.findViewById(R.id.flight_dst_text_overflow);
        holder.airlineText = (TextView) rootView.findViewById(R.id.flight_carrier_text);
        holder.detailRow = rootView.findViewById(R.id.flight_time_container);
        holder.departTimeText = (TextView) rootView.findViewById(R.id.flight_start_time);
        holder.arriveTimeText = (TextView) rootView.findViewById(R.id.flight_arrive_time);
        holder.passengerRow = rootView.findViewById(R.id.passengerRow);
        holder.passengerText = (TextView) rootView.findViewById(R.id.passen_text);
        holder.orderTagView = rootView.findViewById(R.id.order);
        holder.amountText = (TextView) rootView.findViewById(R.id.order_money_num_text);
        holder.detailButton = rootView.findViewById(R.id.order_detail_button);
        holder.reorderButton = rootView.findViewById(R.id.reorder_button);
        holder.svgIcon = (SVGImageView) rootView.findViewById(R.id.flight_icon_svg);
        holder.iconContainer = (FrameLayout) rootView.findViewById(R.id.main_flight_icon_container);
        // fillData and bindListeners recover the holder through this tag instead of looking the
        // views up again.
        rootView.setTag(holder);
    }

    @Override
    protected void fillData(View convertView) {
        // Kept in the field so the delayed runnable and the fitting helpers act on the view bound
        // here.
        holder = (CardViewHolder) convertView.getTag();
        // 时区
        TimeZone timeZone = ScheduleDateUtil.makeTimeZone(orderModel.departTimeZone);
        TimeZone arriveTimeZone = ScheduleDateUtil.makeTimeZone(orderModel.arriveTimeZone);

        String date = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(timeZone, orderModel.departDate, "M月d日");
        holder.dateText.setText(date);
        String depart = orderModel.departCityName + orderModel.flightInfoModel.departAirportName + orderModel.flightInfoModel.departBuildName;
        holder.departText.setText(depart);
        final String arrive = orderModel.arriveCityName + orderModel.flightInfoModel.arriveAirportName + orderModel.flightInfoModel.arriveBuildName;
        // A reused view may still be split from an earlier fit, so the single-line state is
        // restored before the new text goes in.
        holder.arriveText.setVisibility(View.VISIBLE);
        holder.arriveOverflowText.setVisibility(View.GONE);
        holder.arriveText.setText(arrive);
        String airline = FlightCardHelper.getAirLineName(orderModel.flightInfoModel.airlineCode) + " " + orderModel.itemName;
        holder.airlineText.setText(airline);
        String departTime = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(timeZone, orderModel.departDate, "HH:mm");
        holder.departTimeText.setText(departTime);
        String arriveTime = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(arriveTimeZone, orderModel.arriveDate, "HH:mm");
        holder.arriveTimeText.setText(arriveTime);
        boolean isOrderCard = ScheduleUtil.isOrderCard(orderModel);
        ScheduleViewUtil.setViewsVisibilityByTag(isOrderCard, holder.reorderButton, holder.detailButton, holder.orderTagView);
        if (isOrderCard) {
            // openReorderCalendar substitutes the chosen date into this URL, so the button is
            // hidden when there is nothing to substitute into.
            if (TextUtils.isEmpty(orderModel.flightInfoModel.rebookingUrl)) holder.reorderButton.setVisibility(View.GONE);
            // The row is shown again only if getPassengerStr returns text, which is sized against
            // the window width minus 50dp.
            holder.passengerRow.setVisibility(View.GONE);
            String passenString = ScheduleUtil.getPassengerStr(orderModel.passengerName,orderModel.seat,holder.passengerText,CtripAppController.getWindowWidth()- DeviceInfoUtil.getPixelFromDip(50f));
            if(!TextUtils.isEmpty(passenString)){
                holder.passengerRow.setVisibility(View.VISIBLE);
                holder.passengerText.setText(passenString);
            }
            String displaySum = orderModel.flightInfoModel.displayAmount;
            if (TextUtils.isEmpty(displaySum)) {
                // An empty amount shows "--" so the amount field never appears blank.
                displaySum = "--";
            }
            holder.amountText.setText(displaySum);
        } else {
            holder.passengerRow.setVisibility(View.GONE);
        }

        // The view may be bound to another order within the delay; then this order leaves it alone.
        holder.arriveText.setTag(orderModel);
        // Fitting reads measured widths and the view's x offset, which may still be zero before
        // layout; the 50 ms delay gives layout a chance to run first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // arrive is captured as a final local, so the runnable fits this order's text even
                // if fillData runs again for another order.
                if (holder.arriveText.getTag() == orderModel) fitTextToWidth(arrive);
            }
        }, 50);
    }

    @Override
    protected void bindListeners(View convertView) {
        CardViewHolder holder = (CardViewHolder) convertView.getTag();
        holder.reorderButton.setOnClickListener(this);
        holder.shareButton.setOnClickListener(this);
        holder.detailButton.setOnClickListener(this);
        // Long clicks on the whole card are routed to this renderer as well as the three button
        // clicks.
        convertView.setOnLongClickListener(this);
    }

    @Override
    protected void onCardClick(View v) {
        // Each branch logs its action code before acting; clicks from any other view id do nothing
        // here.
        int id = v.getId();
        if (id == R.id.share) {
            CtripActionLogUtil.logCode("c_history_flight_share_click");
            shareCard();
        } else if (id == R.id.reorder_button) {
            CtripActionLogUtil.logCode("c_history_flight_reorder_click");
            openReorderCalendar();
        } else if (id == R.id.order_detail_button) {
            CtripActionLogUtil.logCode("c_history_flight_detail_click");
            openOrderDetail();
        }
    }
    private void openOrderDetail(){
        // For sub-business types 101 and 201 the detail page opens from the order's detail URL;
        // every other type goes through FlightCardHelper with the current activity.
        if(orderModel.subBizType == 101 ||orderModel.subBizType == 201)
            ScheduleWrapperApi.isJumpByUrl(orderModel.flightInfoModel.orderDetailUrl);
        else
            FlightCardHelper.goOrderDetail(CtripBaseApplication.getInstance().getCurrentActivity(), orderModel);
    }
    private void openReorderCalendar() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("NEED_CALCU_TRIP", true);
        bundle.putBoolean("NEED_SHOW_BULE_POINT", true);
        // The arrival city is passed to the calendar together with the two boolean flags.
        bundle.putString("ARRIVE_CITY", orderModel.arriveCityName);
        showCalendar(bundle, new ScheduleCalendarViewBase.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelected(Calendar calendar, int isBack) {
                // The chosen day is formatted as eight digits (year, two-digit month, two-digit
                // day) in the calendar's own zone and replaces the "[ddate]" token in the
                // rebooking URL.
                String date = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(calendar.getTimeZone(), calendar, "yyyyMMdd");
                String url = ScheduleUtil.replace(orderModel.flightInfoModel.rebookingUrl, "[ddate]", date);
                ScheduleWrapperApi.isJumpByUrl(url);
            }
        }).setPromptMSg(new ScheduleCalendarViewBase.PromptMsg() {

            @Override
            public String getToast(Calendar calendar, Calendar selectCalendar) {
                // The toast is always the default prompt, whatever dates are passed.
                return getDefaultPrompt();
            }

            @Override
            public String getPrompt(Calendar calendar, Calendar selectCalendar) {
                return formatPromptDate(calendar);
            }
        });
    }

    private String formatPromptDate(Calendar calendar) {
        // Calendar.MONTH is zero-based, so MONTH 2 with DAY_OF_MONTH 7 gives "3月7日 出发"; a null
        // calendar falls back to the default prompt.
        return calendar != null ? String.format("%d月%d日 出发", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)) : getDefaultPrompt();
    }

    private String getDefaultPrompt() {
        return context.getString(R.string.schedule_poi_calendar_navigate_default_txt);
    }


    private void shareCard() {
        ScheduleShareModel shareModel = buildShareModel(orderModel);
        shareCard(shareModel,shareModel);
    }

    public static class ShareTextHelper {
        public static String getShareTitle(TravelOrderInformationModel orderModel){
            // The title puts the flight number first and the airline name right after it, with no
            // separator.
            return orderModel.itemName + FlightCardHelper.getAirLineName(orderModel.flightInfoModel.airlineCode);
        }
        public static String getShareContent(Context context, TravelOrderInformationModel orderModel) {
            TimeZone departTimeZone = ScheduleDateUtil.makeTimeZone(orderModel.departTimeZone);
            TimeZone arriveTimeZone = ScheduleDateUtil.makeTimeZone(orderModel.arriveTimeZone);
            String content = "";
            //没有到达日期时返回空内容
            if (TextUtils.isEmpty(orderModel.arriveDate)) {
                // Without an arrival date no part of the text is built, so the shared content is
                // the empty string.
                return content;
            }
            String airline = FlightCardHelper.getAirLineName(orderModel.flightInfoModel.airlineCode);

            String flightNum = orderModel.itemName;
            String depart = orderModel.departCityName + orderModel.flightInfoModel.departAirportName + orderModel.flightInfoModel.departBuildName;
            String arrive = orderModel.arriveCityName + orderModel.flightInfoModel.arriveAirportName + orderModel.flightInfoModel.arriveBuildName;
            String startArriveLocation = "";
            // The bracketed route is added only when both ends are non-empty, and it ends with a
            // comma.
            if (!TextUtils.isEmpty(arrive) && !TextUtils.isEmpty(depart)) {
                startArriveLocation = "(" + depart + "-" + arrive + "),";
            }
            String date = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(departTimeZone, orderModel.departDate, "yyyy年MM月dd日");
            if (TextUtils.isEmpty(date))
                date = "";
            String departTime = ScheduleDateUtil.getTimeFromData(departTimeZone, orderModel.departDate);
            String arriveTime = "-" + ScheduleDateUtil.getTimeFromData(arriveTimeZone, orderModel.arriveDate) + "。";
            // The result reads airline, flight number, optional "(depart-arrive),", the departure
            // date, the departure time, then "-", the arrival time and a closing "。".
            content = airline + flightNum + startArriveLocation + date + departTime + arriveTime;
            return content;
        }
    }
    //根据宽度折行显示text
    private void fitTextToWidth(String text) {
        //计算是否需要折行显示
        if (isTextOverflow(text)) {
            holder.arriveOverflowText.setVisibility(View.VISIBLE);
            int viewWidth = holder.arriveText.getMeasuredWidth();
            float textSize = holder.arriveText.getTextSize();
            TLog.d("viewWidth-->" + viewWidth + "   textSize-->" + textSize);
            // Estimates how many characters fit per line by treating each one as text-size wide: a
            // 300 px view at 40 px text gives 7, so the first 7 characters stay and the rest move
            // to the overflow line. A zero text size gives 0 instead of dividing by it.
            int textLenThreshold = (textSize == 0) ? 0 : (int) (viewWidth / textSize);
            if (textLenThreshold > 0) {
                holder.arriveText.setVisibility(View.VISIBLE);
                String text1 = text.substring(0, textLenThreshold);
                holder.arriveText.setText(text1);
                String text2 = text.substring(textLenThreshold, text.length());
                holder.arriveOverflowText.setText(text2);
            } else {
                //一行字都排列不了时 起始地缩小
                if (holder.textContainer.getWidth() - ScheduleUtil.dip2px(context, 30) < holder.departText.getWidth()) {
                    holder.departText.setMaxWidth(holder.textContainer.getWidth() - ScheduleUtil.dip2px(context, 30));
                }
                holder.arriveText.setVisibility(View.GONE);
                holder.arriveOverflowText.setText(text);
            }
        } else {
            // When the text fits, arriveText keeps the full text set in fillData and only the
            // overflow line is hidden.
            holder.arriveOverflowText.setVisibility(View.GONE);
        }
    }

    private boolean isTextOverflow(String text) {
        // Only the text size is copied onto the new Paint, so typeface and other settings stay at
        // their defaults when measuring.
        Paint textPaint = new Paint();
        textPaint.setTextSize(holder.arriveText.getTextSize());
        float textWidth = textPaint.measureText(text);
        // The space left is the parent's measured width minus arriveText's x offset within that
        // parent.
        float availableWidth = ((View) holder.arriveText.getParent()).getMeasuredWidth() - holder.arriveText.getX();
        return textWidth > availableWidth;
    }

    /**
     * Filled once per inflated view in initViews, then reused for every later bind of that view.
     */
    class CardViewHolder {
        /**
         * 日期
         */
        TextView dateText;
        /**
         * 分享按钮
         */
        View shareButton;

        View textContainer;

        TextView departText;
        TextView arriveText;
        TextView arriveOverflowText;
        TextView departTimeText;
        TextView arriveTimeText;
        TextView airlineText;
        View detailRow;
        /**
         * 乘机人
         */
        View passengerRow;
        TextView passengerText;
        View orderTagView;
        TextView amountText;
        View detailButton;
        View reorderButton;
        SVGImageView svgIcon;
        FrameLayout iconContainer;
    }

    private ScheduleShareModel buildShareModel(TravelOrderInformationModel orderModel) {
        HistoryCardShareModel shareModel = new HistoryCardShareModel();
        // The content is empty when the order has no arrival date, while the title is still set.
        shareModel.content = ShareTextHelper.getShareContent(context, orderModel);
        shareModel.title = ShareTextHelper.getShareTitle(orderModel);
        return shareModel;
    }
}
