/*
 * Renders a bus order in the history list as a ticket-style card with date, route, departure time,
 * passengers and price, plus share, rebook and detail actions. It follows the base bind sequence:
 * a fresh row is inflated and its views are cached in a BusCardViewHolder stored as the view tag.
 * Each bind then reloads the holder from the tag and fills it from orderModel. Rebooking opens a
 * calendar and puts the chosen date into the order's rebooking URL, the detail action jumps to the
 * order URL, and sharing builds a text summary of the route and departure.
 */
package ctrip.android.schedule.jan.history.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.fragment.ScheduleCalendarViewBase;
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
import ctrip.base.logical.util.CtripActionLogUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Description:已订搜索 - 汽车
 */
public class BusHistoryCard extends HistoryCardRenderer {

    /**
     * Reassigned from the tag in every fillData, so bindListeners works on the holder of the view
     * just bound.
     */
    BusCardViewHolder holder;

    public BusHistoryCard(Context context, TravelOrderInformationModel model, HistoryCardHost host) {
        super(context, model, host);
    }

    @Override
    protected View createView(View convertView, ViewGroup parent) {
        // A null convertView means no recycled row, so the base class will run initViews; a
        // recycled row already carries its holder tag.
        if (convertView == null) {
            setNewView(true);
            convertView = inflater.inflate(R.layout.jan_schedule_item_odd_bus, parent, false);
        } else {
            setNewView(false);
        }
        return convertView;
    }

    @Override
    protected void initViews(View view) {
        // Looks up each child once per inflated row, so later binds of the recycled row avoid
        // findViewById.
        holder = new BusCardViewHolder();
            holder.busIcon = (SVGImageView) view.findViewById(R.id.bus_icon);
            holder.dateView = (TextView) view.findViewById(R.id.product_date);
            holder.shareButton = (SVGImageView) view.findViewById(R.id.bus_share);
            //模拟车票
            holder.departCityText = (TextView) view.findViewById(R.id.bus_depart_city);
            holder.arriveCityText = (TextView) view.findViewById(R.id.bus_arrive_city);
            holder.departAddressText = (TextView) view.findViewById(R.id.bus_depart_address);
            holder.departInfoLayout = view.findViewById(R.id.bus_depart_time_second);
            holder.departTimeItem = (HistoryItemView) view.findViewById(R.id.depart_time_item);
            holder.passengerItem = (HistoryItemView) view.findViewById(R.id.passenger_time_item);
            holder.priceItem = (HistoryItemView) view.findViewById(R.id.price_time_item);
            holder.detailButton = view.findViewById(R.id.bus_detail_ll);
            //底部
            holder.reorderButton = (TextView) view.findViewById(R.id.bus_reorder);
            holder.backgroundIcon = (SVGImageView) view.findViewById(R.id.bus_revert);
            holder.container = (FrameLayout) view.findViewById(R.id.rootView);
        // fillData reads this tag back; without it a recycled row would yield no holder.
        view.setTag(holder);
    }

    @Override
    protected void fillData(View view) {
        // A recycled row may have been set up by another renderer instance, so this instance's
        // field can still be null; the tag supplies the holder.
        holder = (BusCardViewHolder) view.getTag();
        holder.busIcon.setSvgSrc(R.raw.jan_schedule_icon_bus, context);
        // The date here and the HH:mm time below are both formatted with the zone built from
        // departTimeZone.
        TimeZone zone = ScheduleDateUtil.makeTimeZone(orderModel.departTimeZone);
        String str = ScheduleDateUtil.getDateFromData(zone, orderModel.departDate);
        holder.dateView.setText(str);
        //route
        holder.departCityText.setText(orderModel.departCityName);
        holder.arriveCityText.setText(orderModel.arriveCityName);
        ScheduleUtil.setGoneIfTextNone(holder.departAddressText, orderModel.departAddress);
        //other information
        String departTime = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(zone, orderModel.departDate, "HH:mm");
        holder.departTimeItem.setText(R.string.jan_schedule_release_time, departTime);
        holder.passengerItem.setText(R.string.jan_schedule_passengers, ScheduleUtil.getPassengerStr(orderModel.passengerName));
        // A null or empty display amount shows "- -"; busInfoModel itself must be non-null, as the
        // following lines also assume.
        String price = TextUtils.isEmpty(orderModel.busInfoModel.displayAmount) ? "- -" : orderModel.busInfoModel.displayAmount;
        holder.priceItem.setText(R.string.jan_schedule_price, price);
        //button check
        holder.reorderButton.setVisibility(TextUtils.isEmpty(orderModel.busInfoModel.rebookingUrl) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void bindListeners(View view) {
        // All three buttons route to the inherited onClick, which debounces and then calls
        // onCardClick; a long press on the whole row opens the delete confirmation.
        holder.shareButton.setOnClickListener(this);
        holder.reorderButton.setOnClickListener(this);
        holder.detailButton.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    protected void onCardClick(View v) {
        // Dispatches on view id and logs an action code before each action; ids other than these
        // three do nothing.
        int id = v.getId();
        if (id == R.id.bus_reorder) {
            CtripActionLogUtil.logCode("c_history_bus_reorder_click");
            reorder();
        } else if (id == R.id.bus_share) {
            CtripActionLogUtil.logCode("c_history_bus_share_click");
            share(orderModel);
        } else if (id == R.id.bus_detail_ll) {
            CtripActionLogUtil.logCode("c_history_bus_detail_click");
            openDetail(orderModel);
        }
    }

    private void reorder() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("NEED_CALCU_TRIP", true);
        bundle.putString("ARRIVE_CITY", orderModel.arriveCityName);
        showCalendar(bundle, new ScheduleCalendarViewBase.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelected(Calendar calendar, int viewStyle) {
                String date = ScheduleDateUtil.getDateFromCalendar(calendar, "yyyy-MM-dd");
                // The chosen day, formatted as yyyy-MM-dd, replaces the [ddate] placeholder in the
                // rebooking URL before the jump.
                String url = ScheduleUtil.replace(orderModel.busInfoModel.rebookingUrl, "[ddate]", date);
                ScheduleWrapperApi.isJumpByUrl(url);
                TLog.dlog("bus rebooking-->" + url);
            }
        }).setPromptMSg(new ScheduleCalendarViewBase.PromptMsg() {
            @Override
            public String getPrompt(Calendar became, Calendar mDepartTime) {
                return getPromptText(became);
            }

            @Override
            public String getToast(Calendar became, Calendar mDepartTime) {
                return getToastText();
            }
        });
    }

    private String getPromptText(Calendar calendar) {
        // Calendar.MONTH is zero-based, hence the +1: month index 4 and day 9 render as "5月9日 出发".
        // A null calendar falls back to the select-date text.
        return calendar != null ?
                String.format("%d月%d日 出发",
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH)
                ) : getToastText();
    }

    private String getToastText() {
        return context.getString(R.string.base_schedule_select_date);
    }

    private void openDetail(TravelOrderInformationModel orderModel) {
        ScheduleWrapperApi.isJumpByUrl(orderModel.busInfoModel.orderUrl);
    }

    private void share(TravelOrderInformationModel orderModel) {
        // The returned HistoryCardShareModel serves as both the data source and the result
        // listener for shareCard.
        ScheduleShareModel shareModel = buildShareModel(orderModel,null);
        shareCard(shareModel,shareModel);
    }
    private ScheduleShareModel buildShareModel(TravelOrderInformationModel model,Bitmap shareThumb) {
        HistoryCardShareModel shareModel = new HistoryCardShareModel();
        shareModel.title = context.getString(R.string.jan_schedule_share_history);
        shareModel.content = getShareContent(model);
        return shareModel;
    }
    public String getShareContent(TravelOrderInformationModel model){
        String content ;
        TimeZone zone = ScheduleDateUtil.makeTimeZone(model.departTimeZone);
        // Example: depart A, arrive B gives "A-B,", then the formatted date, the time, a comma,
        // the departure address and "出发".
        content = model.departCityName+"-"+model.arriveCityName+",";
        String str = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(zone, model.departDate, "yyyy年MM月dd日");
        content = content + str + ScheduleDateUtil.getTimeStrFromDateString(zone,model.departDate)+","
                + model.departAddress + "出发";
        return content;
    }

    /**
     * Cache of the card's child views, created in initViews and kept in the row's tag across
     * recycling.
     */
    class BusCardViewHolder {
        SVGImageView backgroundIcon;
        SVGImageView busIcon;
        SVGImageView shareButton;
        TextView dateView;
        TextView departCityText;
        TextView arriveCityText;
        TextView departAddressText;
        View departInfoLayout;
        HistoryItemView departTimeItem;
        HistoryItemView passengerItem;
        HistoryItemView priceItem;
        View detailButton;
        TextView reorderButton;
        FrameLayout container;
    }
}
