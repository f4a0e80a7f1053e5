/*
 * Renders the history card for a train order: date, stations, train code and both times, plus
 * passenger line, amount and a reorder entry on order cards. createView inflates or reuses the
 * layout, initViews stores a holder as the view's tag, and fillData and bindListeners read it
 * back. Clicks are dispatched by view id. Share builds text with TrainShareText, and reorder opens
 * a calendar whose chosen day is written into the rebooking URL. Detail goes to FlightCardHelper
 * for orders isTrainFlight accepts, and otherwise asks the Bus for train/order_detail.
 */
package ctrip.android.schedule.jan.history.card;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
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
import ctrip.android.view.svg.SVGImageView;
import ctrip.base.logical.component.controler.CtripAppController;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.bus.Bus;
import ctrip.business.util.DeviceInfoUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class TrainCard extends HistoryCardRenderer {
    /**
     * Set from the tag in fillData. bindListeners, the click paths and sharing use the tag or
     * orderModel instead.
     */
    TrainHolder holder;

    public TrainCard(Context context, TravelOrderInformationModel orderModel, HistoryCardHost host) {
        super(context, orderModel, host);
    }

    @Override
    protected View createView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            setNewView(true);
            convertView = inflater.inflate(R.layout.history_card_train, parent, false);
        } else {
            setNewView(false);
        }
        return convertView;
    }

    @Override
    protected void initViews(View view) {
        TrainHolder holder = new TrainCard.TrainHolder();
        holder.dateText = (TextView) view.findViewById(R.id.history_train_date_text);
        holder.shareView = view.findViewById(R.id.schedule_card_share_arrow_item);
        holder.departStationText = (TextView) view.findViewById(R.id.history_train_depart_station_text);
        holder.arriveStationText = (TextView) view.findViewById(R.id.history_train_arrive_station_text);
        holder.itemNameText = (TextView) view.findViewById(R.id.history_train_item_name_text);
        // Several ids carry self-driving names: passengerRow is
        // history_seft_driving_price_description, and priceRow is
        // history_self_driving_address_row.
        holder.passengerRow = view.findViewById(R.id.history_seft_driving_price_description);
        holder.departTimeText = (TextView) view.findViewById(R.id.history_train_depart_time_text);
        holder.arriveTimeText = (TextView) view.findViewById(R.id.history_train_arrive_time_text);
        holder.passengerIconRow = view.findViewById(R.id.history_train_passenger_icon_row);
        holder.passengerText = (TextView) view.findViewById(R.id.history_train_passenger_text);
        holder.priceRow = view.findViewById(R.id.history_self_driving_address_row);
        holder.amountText = (TextView) view.findViewById(R.id.history_seft_driving_price_description_amount_text);
        holder.detailView = view.findViewById(R.id.history_oneday_tour_arrow_text);
        holder.reorderView = view.findViewById(R.id.history_integrated_reorder_text);
        // Found through rootView, not the view argument, so rootView must already be this card's
        // view.
        holder.iconView = (SVGImageView) rootView.findViewById(R.id.history_train_icon);
        holder.mapContainer = (FrameLayout) rootView.findViewById(R.id.history_card_staticmap);
        view.setTag(holder);
    }

    @Override
    protected void fillData(View container) {
        holder = (TrainCard.TrainHolder) container.getTag();
        // Each end is formatted in its own zone: the card date as M月d日, and both times as 24-hour
        // HH:mm.
        TimeZone departTimeZone = ScheduleDateUtil.makeTimeZone(orderModel.departTimeZone);
        TimeZone arriveTimeZone = ScheduleDateUtil.makeTimeZone(orderModel.arriveTimeZone);
        //date
        String wholeStr = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(departTimeZone, orderModel.departDate, "M月d日");
        holder.dateText.setText(wholeStr);
        String departStationText = orderModel.trainInfoModel.departStation;
        holder.departStationText.setText(departStationText);
        String arriveStationText = orderModel.trainInfoModel.arriveStation;
        holder.arriveStationText.setText(arriveStationText);
        String trainCode = orderModel.itemName;
        holder.itemNameText.setText(trainCode);
        String departTimeText = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(departTimeZone, orderModel.departDate, "HH:mm");
        holder.departTimeText.setText(departTimeText);
        String arriveTimeText = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(arriveTimeZone, orderModel.arriveDate, "HH:mm");
        holder.arriveTimeText.setText(arriveTimeText);
        boolean isOrderCard = ScheduleUtil.isOrderCard(orderModel);
        // Reset to GONE on every fill, so a recycled view from an order with a rebooking URL does
        // not keep showing reorder. Only order cards with a non-empty rebookingUrl show it again.
        holder.reorderView.setVisibility(View.GONE);
        ScheduleViewUtil.setViewsVisibilityByTag(isOrderCard, holder.priceRow, holder.passengerIconRow, holder.detailView);

        // Non-order cards stop here, so passenger text, amount and reorder are left as set above.
        if (!isOrderCard)
            return;
        if (!TextUtils.isEmpty(orderModel.trainInfoModel.rebookingUrl)) {
            holder.reorderView.setVisibility(View.VISIBLE);
        }
        //passenger name
        holder.passengerIconRow.setVisibility(View.GONE);
        // The passenger text is built from names, seat, the target TextView and a width of window
        // width minus 50dp in pixels. An empty result leaves the icon row hidden.
        String passengerText = ScheduleUtil.getPassengerStr(orderModel.passengerName, orderModel.seat, holder.passengerText,
                CtripAppController.getWindowWidth() - DeviceInfoUtil.getPixelFromDip(50.0F));
        if (!TextUtils.isEmpty(passengerText)) {
            holder.passengerIconRow.setVisibility(View.VISIBLE);
            holder.passengerText.setText(passengerText);
        }
        // seat price
        holder.priceRow.setVisibility(View.VISIBLE);
        // Order cards always show priceRow. A null or empty displayAmount shows as "--".
        String amount = orderModel.trainInfoModel.displayAmount;
        if (TextUtils.isEmpty(amount))
            amount = "--";
        holder.amountText.setText(amount);
    }


    @Override
    protected void bindListeners(View view) {

        // Uses the tag rather than the holder field, so it does not depend on fillData. Long-press
        // goes on rootView.
        TrainHolder viewHolder = (TrainHolder) view.getTag();
        viewHolder.reorderView.setOnClickListener(this);
        viewHolder.shareView.setOnClickListener(this);
        viewHolder.detailView.setOnClickListener(this);
        rootView.setOnLongClickListener(this);
    }

    @Override
    protected void onCardClick(View v) {


        int id = v.getId();
        // The detail and share ids are shared with other card layouts, so they must stay the ids
        // used in history_card_train.
        if (id == R.id.schedule_card_share_arrow_item) {
            CtripActionLogUtil.logCode("c_history_train_share_click");//share

            share();
        } else if (id == R.id.history_integrated_reorder_text) {
            CtripActionLogUtil.logCode("c_history_train_reorder_click");//reorder

            reorder();

        } else if (id == R.id.history_oneday_tour_arrow_text) {
            CtripActionLogUtil.logCode("c_history_train_detail_click");//detail

            openTrainDetail();
        }
    }

    private void openTrainDetail() {
        // Orders isTrainFlight accepts go to FlightCardHelper only when the host activity is a
        // CtripBaseActivityV2, and otherwise nothing happens. Every other order goes through
        // requestTrainOrderDetail.
        if (ScheduleUtil.isTrainFlight(orderModel)) {
            if (host.getActivity() instanceof CtripBaseActivityV2) {
                FlightCardHelper.goOrderDetail(host.getActivity(), orderModel);
            }

        } else {
            requestTrainOrderDetail(orderModel);
        }
    }


    private void requestTrainOrderDetail(TravelOrderInformationModel order) {
        long orderID = order.orderID;
        // The order id is boxed to a Long as the only array element and sent with the host
        // activity to the train/order_detail Bus entry.
        Bus.callData(host.getActivity(), "train/order_detail", new Object[]{orderID});
    }


    private void reorder() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("NEED_CALCU_TRIP", true);
        bundle.putBoolean("NEED_SHOW_BULE_POINT", true);
        bundle.putString("ARRIVE_CITY", orderModel.arriveCityName);

        // setPromptMSg is chained on showCalendar's return value, so that value must not be null.
        showCalendar(bundle, new ScheduleCalendarViewBase.OnCalendarSelectListener() {

            @Override
            public void onCalendarSelected(Calendar date, int leftDay) {
                // The chosen day is written as eight digits yyyyMMdd in the Calendar's own zone.
                // It replaces the [ddate] placeholder in rebookingUrl before the jump.
                String format = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(date.getTimeZone(), date, "yyyyMMdd");
                String url = ScheduleUtil.replace(orderModel.trainInfoModel.rebookingUrl, "[ddate]", format);

                ScheduleWrapperApi.isJumpByUrl(url);
            }
        })
                .setPromptMSg(new ScheduleCalendarViewBase.PromptMsg() {

                    @Override
                    public String getPrompt(Calendar mEnableStart, Calendar mEnableEnd) {
                        // The prompt comes from the first selectable day, while the toast always
                        // uses the default text.
                        return buildPrompt(mEnableStart);
                    }

                    @Override
                    public String getToast(Calendar mEnableStart, Calendar mEnableEnd) {
                        return getDefaultPrompt();
                    }
                });
    }

    private String buildPrompt(Calendar mCalendar) {
        // A null start day falls back to the default prompt.
        if (mCalendar == null)
            return getDefaultPrompt();
        // Calendar.MONTH counts from 0, so 1 is added: MONTH 0 with DAY_OF_MONTH 5 gives "1月5日
        // 出发".
        return String.format("%d月%d日 出发", mCalendar.get(Calendar.MONTH) + 1,
                mCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Reads schedule_select_depart_date. It serves as the toast and as the prompt when no start
     * day is known.
     */
    String getDefaultPrompt() {
        return context.getString(R.string.schedule_select_depart_date);
    }



    private void share() {
        ScheduleShareModel shareModel = buildShareModel(orderModel);
        // buildShareModel always creates a new HistoryCardShareModel, which is passed as both
        // arguments.
        shareCard(shareModel, shareModel);
    }

    private ScheduleShareModel buildShareModel(TravelOrderInformationModel orderModel) {
        HistoryCardShareModel shareModel = new HistoryCardShareModel();
        shareModel.content = TrainCard.TrainShareText.buildShareContent(context, orderModel);
        // The title is just itemName, while the content adds route, date and times.
        shareModel.title = TrainShareText.getItemName(orderModel);
        return shareModel;
    }



    class TrainHolder {
        TextView dateText;
        View shareView;
        TextView departStationText;
        TextView arriveStationText;
        TextView departTimeText;
        TextView arriveTimeText;
        TextView itemNameText;
        View passengerRow;
        View passengerIconRow;
        TextView passengerText;
        View priceRow;
        TextView amountText;
        View detailView;
        View reorderView;
        SVGImageView iconView;
        FrameLayout mapContainer;
    }

    /**
     * Static builders that need only a Context and the order.
     */
    public static class TrainShareText {

        public static String getItemName(TravelOrderInformationModel orderModel) {
            return orderModel.itemName;
        }


        public static String buildShareContent(Context context, TravelOrderInformationModel orderModel) {
            TimeZone departTimeZone = ScheduleDateUtil.makeTimeZone(orderModel.departTimeZone);
            TimeZone arriveTimeZone = ScheduleDateUtil.makeTimeZone(orderModel.arriveTimeZone);
            String name = "";

            // Without an arrival date the whole content is the empty string. Only arriveDate is
            // checked, not departDate.
            if (TextUtils.isEmpty(orderModel.arriveDate))
                return name;

            name = orderModel.itemName;
            String departCity = "";
            String arriveCity = "";
            String trainRoute = "";

            // Station names win over city names. The route is added only when both sides are
            // non-empty, so stations A and B give "(A-B),".
            departCity = TextUtils.isEmpty(orderModel.trainInfoModel.departStation) ? orderModel.departCityName : orderModel.trainInfoModel.departStation;
            arriveCity = TextUtils.isEmpty(orderModel.trainInfoModel.arriveStation) ? orderModel.arriveCityName : orderModel.trainInfoModel.arriveStation;

            if (!(TextUtils.isEmpty(departCity) || TextUtils.isEmpty(arriveCity))) {
                trainRoute = "(" + departCity + "-" + arriveCity + "),";
            }

            String departDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(departTimeZone, orderModel.departDate, "yyyy年MM月dd日");
            String departTime = ScheduleDateUtil.getTimeFromData(departTimeZone, orderModel.departDate);
            String arriveTime = ScheduleDateUtil.getTimeFromData(arriveTimeZone, orderModel.arriveDate);
            // day offset between departure and arrival
            long dateDelt = ScheduleDateUtil.getDateDelta(orderModel.departDate, orderModel.arriveDate);
            // A positive offset is added to the arrival time, so 1 gives "+1" followed by the day_
            // string.
            if (dateDelt > 0) {
                arriveTime += "+" + dateDelt + context.getResources().getString(R.string.day_);
            }
            StringBuilder shareContent = new StringBuilder();
            // Parts join with no separators: item name, route, departure date, departure time,
            // "-", and then the arrival part below.
            shareContent.append(name).append(trainRoute).append(departDate).append(departTime).append("-");
            // Zero or positive offsets end with the arrival time and "。". A negative offset such
            // as -1 appends "-1" and the day_ string, the sign coming from the number.
            if (dateDelt >= 0) {
                shareContent.append(arriveTime + "。");
            } else {
                shareContent.append(arriveTime).append(dateDelt + context.getResources().getString(R.string.day_)).append("。");
            }

            return shareContent.toString();
        }
    }


}
