/*
 * Renders one car order as a card in the history list and handles taps on it. createView inflates
 * or reuses the row. initViews caches the child views in a CarCardHolder stored as the view's tag,
 * and fillData reads that tag back into the shared holder field before filling texts and rows.
 * bindListeners and updateRebookButton then work through that same field. The order's subBizType
 * picks the branch throughout: 703 and 704 read outlandDesignatedDrivingInfoModel, and other codes
 * read carInfoModel. Taps on the share icon, reorder link and detail area log an action code, then
 * share the card or jump to a URL.
 */
package ctrip.android.schedule.jan.history.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.card.cardimpl.CarCardHelper;
import ctrip.android.schedule.jan.history.HistoryCardHost;
import ctrip.android.schedule.jan.history.HistoryCardRenderer;
import ctrip.android.schedule.jan.history.HistoryCardShareModel;
import ctrip.android.schedule.model.ScheduleShareModel;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleWrapperApi;
import ctrip.android.schedule.util.TLog;
import ctrip.android.schedule.widget.HistoryItemView;
import ctrip.android.view.svg.SVGImageView;
import ctrip.android.view.urihandle.IntentHandlerUtil;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.TimeZone;

/**
 * 用车
 */
public class CarHistoryCard extends HistoryCardRenderer {

    public CarHistoryCard(Context context, TravelOrderInformationModel orderModel, HistoryCardHost host) {
        super(context, orderModel, host);
    }

    @Override
    protected View createView(View convertView, ViewGroup parent) {
        // A layout is inflated only when there is no recycled view. The new-view flag passed to
        // the base differs between a fresh view (true) and a reused one (false).
        if (convertView == null) {
            setNewView(true);
            convertView = inflater.inflate(R.layout.c_sch_card_history_car, parent, false);
        } else {
            setNewView(false);
        }
        return convertView;
    }

    @Override
    protected void initViews(View itemView) {
        // A new holder is built on each call and stored as the view's tag. fillData casts that tag
        // back, so initViews must have run on a view before fillData fills it.
        CarCardHolder holder = new CarCardHolder();
        holder.carIcon = (SVGImageView) itemView.findViewById(R.id.sch_card_item_icon);
        holder.dateText = (TextView) itemView.findViewById(R.id.sch_card_schedule_title);
        holder.shareIcon = (SVGImageView) itemView.findViewById(R.id.sch_card_schedule_share_icon);
        holder.carNameText = (TextView) itemView.findViewById(R.id.sch_card_car_product);
        holder.addressItem = (HistoryItemView) itemView.findViewById(R.id.sch_card_first_address);
        holder.destinationItem = (HistoryItemView) itemView.findViewById(R.id.sch_card_second_address);
        holder.dividerView = itemView.findViewById(R.id.card_bottom_margin);
        holder.priceItem = (HistoryItemView) itemView.findViewById(R.id.sch_rebook_info);
        holder.detailView = itemView.findViewById(R.id.card_bottom_view);
        holder.reorderText = (TextView) itemView.findViewById(R.id.sch_card_schedule_title1);
        holder.callIcon = (SVGImageView) itemView.findViewById(R.id.c_sch_icon_car_call);
        holder.contentLayout = (FrameLayout) itemView.findViewById(R.id.card_item_content);

        itemView.setTag(holder);
    }

    @Override
    protected void fillData(View itemView) {
        // The tag is copied into the holder field because bindListeners and updateRebookButton
        // read the field, not the tag. They always act on the views of the row filled last.
        holder = (CarCardHolder) itemView.getTag();
        holder.carIcon.setSvgSrc(R.raw.icon_history_card_car, context);
        // The date is formatted in the order's own depart time zone, not the device's.
        String departDate = ScheduleDateUtil.getDateFromData(ScheduleDateUtil.makeTimeZone(orderModel.departTimeZone), orderModel.departDate);
        holder.dateText.setText(departDate);
        holder.carNameText.setText(CarCardHelper.makeCarProductName(orderModel));

        // 接送机
        if (orderModel.subBizType == 703 || orderModel.subBizType == 704) {
            // Both address rows come from the order's top-level departAddress and arriveAddress.
            // The rebooking URL and price come from outlandDesignatedDrivingInfoModel.
            holder.addressItem.setVisibility(View.VISIBLE);
            holder.destinationItem.setVisibility(View.VISIBLE);
            holder.addressItem.setText(R.string.c_sch_history_department_address_text, orderModel.departAddress);
            holder.destinationItem.setText(R.string.c_sch_history_destination_address_text, orderModel.arriveAddress);
            updateRebookButton(orderModel, orderModel.outlandDesignatedDrivingInfoModel.rebookingUrl, orderModel.outlandDesignatedDrivingInfoModel.displayAmount);
        } else if (orderModel.subBizType == 6 || orderModel.subBizType == 7) {
            holder.addressItem.setVisibility(View.VISIBLE);
            holder.destinationItem.setVisibility(View.VISIBLE);
            holder.addressItem.setText(R.string.c_sch_history_department_address_text, orderModel.carInfoModel.carUsingAddress);
            holder.destinationItem.setText(R.string.c_sch_history_destination_address_text, orderModel.carInfoModel.miscInfo);
            if (orderModel.subBizType == 6) {
                holder.destinationItem.setVisibility(View.GONE);
            }
            updateRebookButton(orderModel, orderModel.carInfoModel.rebookingUrl, orderModel.carInfoModel.displayAmount);
        } else if (orderModel.subBizType == 8) {
            holder.addressItem.setVisibility(View.VISIBLE);
            holder.addressItem.setText(R.string.c_sch_history_department_address_text, orderModel.carInfoModel.carUsingAddress);
            holder.destinationItem.setVisibility(View.GONE);
            updateRebookButton(orderModel, orderModel.carInfoModel.rebookingUrl, orderModel.carInfoModel.displayAmount);
            holder.reorderText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindListeners(View itemView) {
        // This reads the holder field, so fillData must already have run for this view. The three
        // tappable children share this renderer as their click listener, and onCardClick tells
        // them apart by view id.
        holder.shareIcon.setOnClickListener(this);
        holder.reorderText.setOnClickListener(this);
        holder.detailView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    protected void onCardClick(View v) {
        int id = v.getId();
        if (id == R.id.sch_card_schedule_title1) {
            // For 703 and 704, logReorderClick picks the pickup or send-plane code. Every other
            // subBizType logs one generic code and jumps to carInfoModel's URL. The URL is not
            // checked here, but under sourceType 1 the link is hidden when the URL is empty.
            if (orderModel.subBizType == 703 || orderModel.subBizType == 704) {
                logReorderClick();
                ScheduleWrapperApi.isJumpByUrl(orderModel.outlandDesignatedDrivingInfoModel.rebookingUrl);
            } else {
                CtripActionLogUtil.logCode("c_history_car_reorder_click");
                ScheduleWrapperApi.isJumpByUrl(orderModel.carInfoModel.rebookingUrl);
            }
        } else if(id == R.id.sch_card_schedule_share_icon) {
            logShareClick();
            shareOrder(orderModel);
        } else if (id == R.id.card_bottom_view) {
            logDetailClick();
            openOrderDetail(orderModel);
        }
    }

    /**
     * sourceType 1 shows the price row and detail area, and shows the reorder link only when a
     * rebooking URL is present. sourceType 2 hides all three. Any other sourceType leaves their
     * visibility unchanged.
     */
    private void updateRebookButton(TravelOrderInformationModel travelOrderInformationModel, String rebookingUrl, String amount) {
        TLog.dlog("car model.sourceType-->" + travelOrderInformationModel.sourceType);
        switch (travelOrderInformationModel.sourceType) {
            case 1:
                // The link is shown first and hidden again if the URL is empty or null, so the
                // second call decides.
                holder.reorderText.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(rebookingUrl)) {
                    holder.reorderText.setVisibility(View.GONE);
                }
                holder.priceItem.setVisibility(View.VISIBLE);
                // An empty or null amount becomes the placeholder "- -", which is then formatted
                // through the c_sch_history_orginPrice string.
                if (TextUtils.isEmpty(amount)) {
                    amount = "- -";
                }
                holder.priceItem.setText(R.string.c_sch_history_orginPrice, amount);
                holder.detailView.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.reorderText.setVisibility(View.GONE);
                holder.priceItem.setVisibility(View.GONE);
                holder.detailView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 打开订单详情
     */
    private void openOrderDetail(TravelOrderInformationModel travelOrderInformationModel) {
        String orderDetailUrl;
        // The URL comes from the same model fillData used for this subBizType. An empty or null
        // URL makes the tap do nothing beyond the logging in onCardClick.
        if (travelOrderInformationModel.subBizType == 703 || travelOrderInformationModel.subBizType == 704) {
            orderDetailUrl = travelOrderInformationModel.outlandDesignatedDrivingInfoModel.orderDetailUrl;
        } else {
            orderDetailUrl = travelOrderInformationModel.carInfoModel.orderDetailUrl;
        }
        if (!TextUtils.isEmpty(orderDetailUrl)) {
            IntentHandlerUtil.isJumpByUrl(orderDetailUrl);
        }
    }

    /**
     * 分享行程卡片
     */
    private void shareOrder(TravelOrderInformationModel orderModel) {
        ScheduleShareModel shareModel = buildShareModel(context,orderModel);
        shareCard(shareModel, shareModel);
    }

    /**
     * 创建分享行程卡片的数据
     */
    private ScheduleShareModel buildShareModel(Context context,TravelOrderInformationModel orderModel) {
        HistoryCardShareModel shareModel = new HistoryCardShareModel();
        // The title is built the same way for every code. Only 703 and 704 get the shorter
        // departure-only text; all others get the driver details from buildShareContent.
        shareModel.title = CarCardHelper.makeProductName(context, orderModel);
        if (orderModel.subBizType == 703 || orderModel.subBizType ==704) {
            shareModel.content = buildDepartShareText(context, orderModel);
        } else {
            shareModel.content = buildShareContent(context, orderModel);
        }
        return shareModel;
    }

    public String buildShareContent(Context context, TravelOrderInformationModel carOrderModel) {
        TimeZone timeZone = ScheduleDateUtil.makeTimeZone(carOrderModel.departTimeZone);
        String productName = CarCardHelper.makeCarProductName(carOrderModel);
        // The date is formatted as yyyy年MM月dd日 in the depart time zone, and the time of day from
        // getTimeFromData is appended with no separator.
        String departTime = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(timeZone, carOrderModel.departDate, "yyyy年MM月dd日");
        String departureTime = ScheduleDateUtil.getTimeFromData(timeZone, carOrderModel.departDate);
        departTime += departureTime;
        // The location is carInfoModel's car-using address followed by the c_sch_share_car_qi
        // string and a Chinese full stop.
        String departLocation = carOrderModel.carInfoModel.carUsingAddress
                +context.getResources().getString(R.string.c_sch_share_car_qi)
                +"。";
        String driverName = carOrderModel.carInfoModel.driverName;
        String driverTel = carOrderModel.carInfoModel.driverPhoneNumber;
        String licenseNumber = carOrderModel.carInfoModel.carNumber;
        String info = "";
        // If name, phone and plate are all empty or null, only product, date and location are
        // joined. Otherwise the c_sch_share_information label follows, then name, plate and phone
        // in that order, each present part with its own trailing mark. For example, name "A", no
        // phone and plate "B" give a tail of label + "A," + "B,".
        if (StringUtil.emptyOrNull(driverName)&&StringUtil.emptyOrNull(driverTel)&&StringUtil.emptyOrNull(licenseNumber)) {
            info += productName+","+departTime+departLocation;
        } else {
            String diverNameStr = StringUtil.emptyOrNull(driverName) ? "":driverName+",";
            String driverTelStr =  StringUtil.emptyOrNull(driverTel) ? "":context.getResources().getString(R.string.c_sch_share_diver_tel)+driverTel+"。";
            String licenseNumberStr =  StringUtil.emptyOrNull(licenseNumber) ? "":licenseNumber+",";
            info += productName + "," + departTime + departLocation
                    + context.getResources().getString(R.string.c_sch_share_information)
                    + diverNameStr
                    + licenseNumberStr
                    + driverTelStr;
        }
        return info;
    }

    public String buildDepartShareText(Context context, TravelOrderInformationModel carOrderModel) {
        // Date and time are built as in buildShareContent, but the location is the order's
        // top-level departAddress and no driver details are added. buildShareModel uses this text
        // for 703 and 704.
        TimeZone timeZone = ScheduleDateUtil.makeTimeZone(carOrderModel.departTimeZone);
        String productName = CarCardHelper.makeCarProductName(carOrderModel);
        String departTime = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(timeZone, carOrderModel.departDate, "yyyy年MM月dd日");
        String departureTime = ScheduleDateUtil.getTimeFromData(timeZone, carOrderModel.departDate);
        departTime += departureTime;
        String departLocation = carOrderModel.departAddress
                +context.getResources().getString(R.string.c_sch_share_car_qi)
                +"。";
        return productName + "," + departTime + departLocation;
    }

    private boolean isPickupPlane() {
        // Code 703 counts as pickup and 704 as send, the same two codes fillData and onCardClick
        // branch on.
        return orderModel.subBizType == 703;
    }

    private boolean isSendPlane() {
        return orderModel.subBizType == 704;
    }

    private void logReorderClick() {
        // This is called only from the 703/704 branch of onCardClick, so the else branch logs for
        // 704.
        if (isPickupPlane()) {
            CtripActionLogUtil.logCode("c_history_oversea_car_pickup_plane_reorder_click");
        } else {
            CtripActionLogUtil.logCode("c_history_oversea_car_send_plane_reorder_click");
        }
    }

    private void logDetailClick() {
        // This is a three-way choice: 703, 704, or the generic car code for every other
        // subBizType. logShareClick below picks its code the same way.
        if (isPickupPlane()) {
            CtripActionLogUtil.logCode("c_history_oversea_car_pickup_plane_detail_click");
        } else if (isSendPlane()) {
            CtripActionLogUtil.logCode("c_history_oversea_car_send_plane_detail_click");
        } else {
            CtripActionLogUtil.logCode("c_history_car_detail_click");
        }
    }

    private void logShareClick() {
        if (isPickupPlane()) {
            CtripActionLogUtil.logCode("c_history_oversea_car_pickup_plane_share_click");
        } else if (isSendPlane()) {
            CtripActionLogUtil.logCode("c_history_oversea_car_send_plane_share_click");
        } else {
            CtripActionLogUtil.logCode("c_history_car_share_click");
        }
    }

    /**
     * fillData sets this from the view's tag, and bindListeners and updateRebookButton read it.
     */
    CarCardHolder holder;

    /**
     * Child views are looked up once in initViews rather than on every fill.
     */
    class CarCardHolder {
        SVGImageView carIcon;
        TextView dateText;
        SVGImageView shareIcon;
        TextView carNameText;
        HistoryItemView addressItem;
        HistoryItemView destinationItem;
        View dividerView;
        HistoryItemView priceItem;
        View detailView;
        TextView reorderText;
        SVGImageView callIcon;
        FrameLayout contentLayout;
    }
}
