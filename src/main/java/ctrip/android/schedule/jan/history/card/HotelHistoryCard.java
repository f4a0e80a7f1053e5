/*
 * Renders one hotel order as a history card showing a stay date range and the hotel name, and
 * shares it when the share icon is tapped. createView inflates or reuses the row. initViews stores
 * a HotelCardHolder as the view's tag, and fillData reads it back into the holder field that
 * bindListeners then uses. The share text joins the check-in date and the order's itemName, while
 * the title comes from ScheduleCustomerHotelShareHelper.
 */
package ctrip.android.schedule.jan.history.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.card.cardimpl.ScheduleCustomerHotelShareHelper;
import ctrip.android.schedule.jan.history.HistoryCardHost;
import ctrip.android.schedule.jan.history.HistoryCardRenderer;
import ctrip.android.schedule.jan.history.HistoryCardShareModel;
import ctrip.android.schedule.model.ScheduleShareModel;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.view.svg.SVGImageView;
import ctrip.foundation.util.StringUtil;

import java.util.TimeZone;

/**
 * @description 酒店
 */
public class HotelHistoryCard extends HistoryCardRenderer {

    /**
     * fillData assigns this from the view's tag, and bindListeners reads it, so fillData must run
     * first for a view.
     */
    HotelCardHolder holder;

    public HotelHistoryCard(Context context, TravelOrderInformationModel orderModel, HistoryCardHost host) {
        super(context, orderModel, host);
    }

    @Override
    protected View createView(View convertView, ViewGroup parent) {
        // As in the other cards, a fresh inflate marks the view as new and a reused view is marked
        // as not new.
        if (convertView == null) {
            setNewView(true);
            convertView = inflater.inflate(R.layout.c_sch_card_history_hotel, parent, false);
        } else {
            setNewView(false);
        }
        return convertView;
    }

    @Override
    protected void initViews(View itemView) {
        HotelCardHolder holder = new HotelCardHolder();
        holder.hotelIcon = (SVGImageView) itemView.findViewById(R.id.sch_card_item_icon);
        holder.titleText = (TextView) itemView.findViewById(R.id.sch_card_schedule_title);
        holder.shareIcon = (SVGImageView) itemView.findViewById(R.id.sch_card_schedule_share_icon);
        holder.hotelNameText = (TextView) itemView.findViewById(R.id.sch_hotel_name);
        holder.hiddenIcon = (SVGImageView) itemView.findViewById(R.id.c_schedule_hidden_icon);
        holder.contentLayout = (FrameLayout) itemView.findViewById(R.id.card_item_content);

        itemView.setTag(holder);
    }

    @Override
    protected void fillData(View itemView) {
        holder = (HotelCardHolder) itemView.getTag();

        // The hidden icon is set to GONE on every fill. The icon source is also set again each
        // time, including on reused views.
        holder.hiddenIcon.setVisibility(View.GONE);
        holder.hotelIcon.setSvgSrc(R.raw.icon_history_card_customized_hotel,context);
        TimeZone departTimeZone = ScheduleDateUtil.makeTimeZone(orderModel.departTimeZone);
        TimeZone arriveTimeZone = ScheduleDateUtil.makeTimeZone(orderModel.arriveTimeZone);
        // Each end of the range uses its own time zone, depart for the start and arrive for the
        // end. The night count comes from getDaysByDate on the raw depart and arrive dates.
        String titleDate = String.format("%s - %s (%s晚)"
                , ScheduleDateUtil.getDateFromData(departTimeZone, orderModel.departDate)
                , ScheduleDateUtil.getDateFromData(arriveTimeZone, orderModel.arriveDate)
                , ScheduleDateUtil.getDaysByDate(orderModel.departDate, orderModel.arriveDate));
        holder.titleText.setText(titleDate);
        // City and hotel name are joined with no separator. The name shown here comes from
        // customizedHotelInfoModel, while the share text uses itemName.
        holder.hotelNameText.setText(orderModel.arriveCityName + orderModel.customizedHotelInfoModel.hotelName);
    }

    @Override
    protected void bindListeners(View itemView) {
        holder.shareIcon.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    protected void onCardClick(View v) {
        // Only the share icon is handled, and any other id is ignored.
        if(v.getId() == R.id.sch_card_schedule_share_icon) {
            share(orderModel);
        }
    }

    private void share(TravelOrderInformationModel travelOrderInformationModel) {
        //酒店-分享
        ScheduleShareModel shareModel = buildShareModel(travelOrderInformationModel);
        shareCard(shareModel, shareModel);
    }

    /**
     * 创建分享行程卡片的数据
     */
    private ScheduleShareModel buildShareModel(TravelOrderInformationModel hotelOrderModel) {
        HistoryCardShareModel shareModel = new HistoryCardShareModel();
        // Content and title are both derived from the same order model passed in.
        shareModel.content = buildShareContent(context,hotelOrderModel);
        shareModel.title = ScheduleCustomerHotelShareHelper.makeTitle(hotelOrderModel);
        return shareModel;
    }


    private String buildShareContent(Context context, TravelOrderInformationModel orderInformationModel) {
        String dateAndHotelName = buildDateAndItemName(context, orderInformationModel);
        //房间信息
        String roomName = null;
        String roomNameShowStr = StringUtil.emptyOrNull(roomName) ? "" :
                ","+context.getResources().getString(R.string.c_sch_hotel_room_share_start) + ":" + roomName;

        // The result is the date-and-hotel part, then the room part, then a Chinese full stop.
        return dateAndHotelName + roomNameShowStr + "。";
    }

    private String buildDateAndItemName(Context context,TravelOrderInformationModel hotelOrderModel){
        // Only the check-in date is used, formatted in the depart time zone. The hotel name is
        // passed into the c_sch_hotel_share_time format string, which is appended right after the
        // date.
        TimeZone timeZone = ScheduleDateUtil.makeTimeZone(hotelOrderModel.departTimeZone);
        String checkInTime = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(timeZone, hotelOrderModel.departDate, "yyyy年MM月dd日");
        String hotelName = hotelOrderModel.itemName;
        return checkInTime+context.getResources().getString(R.string.c_sch_hotel_share_time,hotelName);
    }

    /**
     * Child views are looked up once in initViews rather than on every fill.
     */
    class HotelCardHolder {
        SVGImageView hotelIcon;
        TextView titleText;
        SVGImageView shareIcon;
        TextView hotelNameText;
        SVGImageView hiddenIcon;
        FrameLayout contentLayout;
    }
}
