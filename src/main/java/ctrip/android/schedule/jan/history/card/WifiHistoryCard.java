/*
 * Renders one history card for a TravelOrderInformationModel from its wiFiInfoModel, and handles
 * its share, reorder and detail taps. createView inflates or reuses the root, initViews stores the
 * looked-up child views as the root's tag, and fillData and bindListeners each read that tag back
 * into holder. fillData writes name, date, day count, passengers and amount, and shows the reorder
 * button only when a rebooking URL exists. Sharing sends an empty title with text built from the
 * resource name and product URL.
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
import ctrip.android.schedule.jan.history.HistoryCardHost;
import ctrip.android.schedule.jan.history.HistoryCardRenderer;
import ctrip.android.schedule.jan.history.HistoryCardShareModel;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.util.ScheduleWrapperApi;
import ctrip.android.schedule.widget.HistoryItemView;
import ctrip.android.view.svg.SVGImageView;
import ctrip.android.view.urihandle.IntentHandlerUtil;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.TimeZone;

public class WifiHistoryCard extends HistoryCardRenderer {
    /**
     * Reassigned from the root's tag in both fillData and bindListeners, so bindListeners works
     * even if fillData has not run.
     */
    ViewHolder holder;

    public WifiHistoryCard(Context context, TravelOrderInformationModel orderModel, HistoryCardHost host) {
        super(context, orderModel, host);
    }

    /**
     * Only a freshly inflated card is flagged new; a recycled rootView is returned unchanged
     * with the flag set to false.
     */
    @Override
    protected View createView(View rootView, ViewGroup container) {
        View cardView = null;
        if(rootView == null) {
            setNewView(true);
            // attachToRoot is false, so the container only supplies layout params and the view is
            // not added to it here.
            cardView = inflater.inflate(R.layout.schedule_history_card_wifi_layout, container, false);
        } else{
            setNewView(false);
            cardView = rootView;
        }
        return cardView;
    }

    @Override
    protected void initViews(View rootView) {
        // The holder is stored as the root's tag, so later calls on a recycled root skip
        // findViewById.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.titleText = (TextView) rootView.findViewById(R.id.wifi_title);
        viewHolder.dateText = (TextView) rootView.findViewById(R.id.date);
        viewHolder.shareButton = rootView.findViewById(R.id.share);
        viewHolder.subtitleText = (TextView) rootView.findViewById(R.id.tv_schedule_item_flight_two_title);
        viewHolder.priceText = (TextView) rootView.findViewById(R.id.tv_schedule_item_wifi_price);
        viewHolder.dayCountView = (HistoryItemView) rootView.findViewById(R.id.day_count);
        viewHolder.passengersView = (HistoryItemView) rootView.findViewById(R.id.passengers);
        viewHolder.amountView = (HistoryItemView) rootView.findViewById(R.id.total_amount);
        viewHolder.detailView = rootView.findViewById(R.id.btn_schedule_detail);
        viewHolder.reorderButton = rootView.findViewById(R.id.tv_schedule_item_wifi_reorder);
        viewHolder.icon = (SVGImageView) rootView.findViewById(R.id.icon);
        viewHolder.container = (FrameLayout) rootView.findViewById(R.id.fl_root);
        rootView.setTag(viewHolder);
    }

    @Override
    protected void fillData(View rootView) {
        holder = (ViewHolder) rootView.getTag();
        holder.titleText.setText(orderModel.wiFiInfoModel.resourceName);

        TimeZone departTZ = ScheduleDateUtil.makeTimeZone(orderModel.departTimeZone);
        TimeZone arriveTZ = ScheduleDateUtil.makeTimeZone(orderModel.arriveTimeZone);

        // Month and day only, in the departure zone; March 5 becomes "3月5日".
        String strDateTime = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(departTZ, orderModel.departDate, "M月d日");

        holder.dateText.setText(strDateTime);

        // A day count of "5" becomes "5天"; an empty count leaves the string empty rather than
        // formatting "天" alone.
        String strDay = "";
        if (!TextUtils.isEmpty(orderModel.wiFiInfoModel.dayCount)) {
            strDay = String.format("%s天", orderModel.wiFiInfoModel.dayCount);
        }

        holder.dayCountView.setText(R.string.schedule_history_wifi_days, strDay);

        ArrayList<String> passengers = ScheduleUtil.makePassengerList(orderModel.passengerName);
        // All parsed names are joined by makeAllPassenger into the row text.
        holder.passengersView.setText(R.string.schedule_history_wifi_passengers, ScheduleUtil.makeAllPassenger(passengers));

        // The reorder button shows only with a rebooking URL.
        if (StringUtil.emptyOrNull(orderModel.wiFiInfoModel.rebookingUrl)) {
            holder.reorderButton.setVisibility(View.GONE);
        } else {
            holder.reorderButton.setVisibility(View.VISIBLE);
        }

        // The amount is passed through as is, with no placeholder when it is empty.
        holder.amountView.setText(
                R.string.schedule_history_wifi_amount,
                orderModel.wiFiInfoModel.displayAmount);
    }

    @Override
    protected void bindListeners(View rootView) {
        holder = (ViewHolder) rootView.getTag();
        holder.reorderButton.setOnClickListener(this);
        holder.shareButton.setOnClickListener(this);
        holder.detailView.setOnClickListener(this);
        rootView.setOnLongClickListener(this);
    }

    @Override
    protected void onCardClick(View view) {
        // Each branch logs its action code first; any other view id is ignored.
        int viewId = view.getId();
        if (viewId == R.id.share) {  //share
            CtripActionLogUtil.logCode("c_history_wifi_share_click");
            this.shareOrder(orderModel);
        } else if(viewId == R.id.tv_schedule_item_wifi_reorder) {
            CtripActionLogUtil.logCode("c_history_wifi_reorder_click");
            // The reorder button is visible only when rebookingUrl is non-empty, so this tap
            // always has a URL to jump to.
            ScheduleWrapperApi.isJumpByUrl(orderModel.wiFiInfoModel.rebookingUrl);
        } else if(viewId==R.id.btn_schedule_detail){
            CtripActionLogUtil.logCode("c_history_wifi_detail_click");
            openOrderDetail(orderModel);
        }
    }
    private void openOrderDetail(TravelOrderInformationModel item) {
        String url=item.wiFiInfoModel.orderDetailUrl;
        // A null or empty detail URL is skipped, so the tap then does nothing.
        if(!TextUtils.isEmpty(url)){
            IntentHandlerUtil.isJumpByUrl(url);
        }
    }
    private void shareOrder(TravelOrderInformationModel item) {
        HistoryCardShareModel shareModel = buildShareModel(item);
        shareCard(shareModel, shareModel);
    }

    private HistoryCardShareModel buildShareModel(TravelOrderInformationModel model){
        HistoryCardShareModel shareModel=new HistoryCardShareModel();
        // The title stays empty, so all shared text comes from content.
        shareModel.title="";
        shareModel.content=buildShareContent(context,model);
        return shareModel;
    }

    /**
     * 构建分享内容
     */
    public String buildShareContent(Context context, TravelOrderInformationModel model){
        // Name "A" with URL "u" gives "A,u"; an empty URL gives "A"; an empty name with URL "u"
        // gives ",u", because the comma belongs to the URL part.
        String shareContent = "";
        String resourceName = StringUtil.emptyOrNull(model.wiFiInfoModel.resourceName) ? "" : model
                .wiFiInfoModel.resourceName;
        String productDetailH5Url = StringUtil.emptyOrNull(model.wiFiInfoModel.productDetailH5Url) ? ""
                : ("," + model.wiFiInfoModel.productDetailH5Url);
        shareContent = resourceName + productDetailH5Url;
        return shareContent;
    }

    /**
     * Child views found once in initViews and stored as the root's tag.
     */
    class ViewHolder {
        TextView titleText, dateText,subtitleText,priceText;
        View              shareButton,reorderButton,detailView;
        SVGImageView icon;
        HistoryItemView dayCountView, passengersView,amountView;
        FrameLayout container;
    }
}
