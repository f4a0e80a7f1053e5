/*
 * Renders a package order in the history list and handles its share and detail taps. createView
 * inflates or reuses the card layout, and initViews stores a holder of its child views as the
 * view's tag. fillData reads that tag into the holder field, then fills the date range, title,
 * passenger and price rows. bindListeners also reads the holder field, so it relies on fillData
 * having run on the same view first. Taps on the share icon and the detail link reach onCardClick,
 * which logs an action code and then either builds a share model from the order or opens its
 * detail URL.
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
import ctrip.android.schedule.card.cardimpl.SchedulePackageShareHelper;
import ctrip.android.schedule.jan.history.HistoryCardHost;
import ctrip.android.schedule.jan.history.HistoryCardRenderer;
import ctrip.android.schedule.jan.history.HistoryCardShareModel;
import ctrip.android.schedule.model.ScheduleShareModel;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.util.TLog;
import ctrip.android.schedule.widget.HistoryItemView;
import ctrip.android.view.svg.SVGImageView;
import ctrip.android.view.urihandle.IntentHandlerUtil;
import ctrip.base.logical.util.CtripActionLogUtil;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * 套餐历史卡片
 */
public class PackageCard extends HistoryCardRenderer {

    /**
     * Set from the bound view's tag at the start of each fillData. showRowsBySourceType and
     * bindListeners read this field, not the view's tag.
     */
    PackageViewHolder holder;
    /**
     * Recomputed from orderModel by ScheduleUtil.isOrderCard on every fillData, so it always
     * reflects the most recent bind.
     */
    boolean isOrderCard;

    /**
     * Passes the context, the order being shown and the host to the base renderer; orderModel,
     * context and inflater used below are inherited from it.
     */
    public PackageCard(Context context, TravelOrderInformationModel orderModel, HistoryCardHost host) {
        super(context, orderModel, host);
    }

    @Override
    protected View createView(View convertView, ViewGroup parent) {
        // A recycled view already carries this layout and its holder tag. Only a fresh inflation
        // passes true to setNewView.
        if (convertView == null) {
            setNewView(true);
            convertView = inflater.inflate(R.layout.schedule_history_card_package_layout, parent, false);
        } else {
            setNewView(false);
        }
        return convertView;
    }

    /**
     * Builds a fresh holder from findViewById lookups and stores it as the view's tag, which
     * fillData later casts back; a view that never went through here gives fillData a null or
     * mismatched tag.
     */
    @Override
    protected void initViews(View v) {
        PackageViewHolder h = new PackageViewHolder();
        h.iconView = (SVGImageView) v.findViewById(R.id.schedule_schedule_card_textviews_sceniccolor);
        h.dateView = (TextView) v.findViewById(R.id.schedule_schedule_card_textviews_statuscolor);
        h.shareIconView = (SVGImageView) v.findViewById(R.id.iv_package_share);
        h.titleView = (TextView) v.findViewById(R.id.tv_order_title);
        h.addressView = (TextView) v.findViewById(R.id.tv_order_date);
        h.confirmPanel = v.findViewById(R.id.ll_confirm_panel);
        h.passengerView = (HistoryItemView) v.findViewById(R.id.view_host);
        h.priceInfoView = (HistoryItemView) v.findViewById(R.id.view_child);
        h.detailView = v.findViewById(R.id.tv_detail);
        h.statusView = (TextView) v.findViewById(R.id.tv_component);
        h.remarkView = v.findViewById(R.id.ll_remark);
        h.footerView = v.findViewById(R.id.ll_detail_panel);
        h.typeIconView = (SVGImageView) v.findViewById(R.id.iv_schedule_type);
        h.cardFooterLayout = (FrameLayout) v.findViewById(R.id.fl_card_footer);
        v.setTag(h);
    }

    @Override
    protected void fillData(View convertView) {
        // The cast needs the view to have gone through initViews. It is assigned before
        // showRowsBySourceType, which reads the holder field.
        holder = (PackageViewHolder) convertView.getTag();
        isOrderCard = ScheduleUtil.isOrderCard(orderModel);

        showRowsBySourceType(orderModel);

        // Package cards always hide the status line, whatever an earlier bind of a recycled view
        // set.
        holder.statusView.setVisibility(View.GONE);
        holder.iconView.setSvgSrc(R.raw.h_schedule_card_handpack, context);

        // Each end is formatted in its own zone, departure with departTimeZone and arrival with
        // arriveTimeZone, so a trip that crosses zones shows the local date at both ends.
        TimeZone startZone = ScheduleDateUtil.makeTimeZone(orderModel.departTimeZone);
        TimeZone endZone = ScheduleDateUtil.makeTimeZone(orderModel.arriveTimeZone);
        String start = ScheduleDateUtil.getDateFromData(startZone, orderModel.departDate);
        String end = ScheduleDateUtil.getDateFromData(endZone, orderModel.arriveDate);
        // The format has two placeholders, so start "A" and end "B" give "A - B".
        String dateRange = String.format("%s - %s", start, end, "");
        holder.dateView.setText(dateRange);
        holder.titleView.setText(orderModel.itemName);
        // The address row is given null text rather than any field of the order.
        ScheduleUtil.setGoneIfTextNone(holder.addressView, null);
        // A null or empty displayAmount shows the placeholder "- -"; vacationPackageInfoModel
        // itself must be non-null here.
        holder.priceInfoView.setText(R.string.schedule_card_package_displayamount,
                TextUtils.isEmpty(orderModel.vacationPackageInfoModel.displayAmount) ?
                        "- -" :
                        orderModel.vacationPackageInfoModel.displayAmount);
    }

    /**
     * Reads the holder field, not v's tag, so fillData must already have run for this view. Both
     * tap targets route to this renderer's click handling, and the long-click goes on the card
     * root.
     */
    @Override
    protected void bindListeners(View v) {
        holder.shareIconView.setOnClickListener(this);
        holder.detailView.setOnClickListener(this);
        v.setOnLongClickListener(this);
    }

    /**
     * Dispatches on the id of the tapped view; each branch logs its action code before acting, and
     * any other id does nothing.
     */
    @Override
    protected void onCardClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_package_share) {
            CtripActionLogUtil.logCode("c_history_package_share_click");
            shareOrder(orderModel);
        } else if (id == R.id.tv_detail) {
            CtripActionLogUtil.logCode("c_history_package_detail_click");
            openOrderDetail(orderModel);
        }
    }

    /**
     * The passenger row first follows the name, then sourceType overrides it. Type 1 forces the
     * row visible even with no name, along with price, footer and detail; type 2 hides them. Other
     * types leave price, footer and detail as an earlier bind set them.
     */
    private void showRowsBySourceType(TravelOrderInformationModel model) {
        TLog.dlog("package model.sourceType-->" + model.sourceType);
        if (TextUtils.isEmpty(model.passengerName)) {
            holder.passengerView.setVisibility(View.GONE);
            holder.passengerView.setVisibility(View.GONE);
        } else {
            holder.passengerView.setVisibility(View.VISIBLE);
            holder.passengerView.setVisibility(View.VISIBLE);
            // The raw passengerName string is split into a list by ScheduleUtil and then formatted
            // into the row text.
            ArrayList<String> nameArray = ScheduleUtil.makePassengerList(model.passengerName);
            holder.passengerView.setText(R.string.schedule_card_passengers, ScheduleUtil.makePassengerUnlimit(nameArray));
        }

        switch (model.sourceType) {
            case 1:
                holder.passengerView.setVisibility(View.VISIBLE);
                holder.priceInfoView.setVisibility(View.VISIBLE);
                holder.footerView.setVisibility(View.VISIBLE);
                holder.detailView.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.passengerView.setVisibility(View.GONE);
                holder.priceInfoView.setVisibility(View.GONE);
                holder.footerView.setVisibility(View.GONE);
                holder.detailView.setVisibility(View.GONE);
                break;
        }
    }

    //--订单详情
    private void openOrderDetail(TravelOrderInformationModel model) {
        // A null or empty detail URL makes the tap a no-op.
        String url = model.vacationPackageInfoModel.orderDetailUrl;
        if (!TextUtils.isEmpty(url)) {
            IntentHandlerUtil.isJumpByUrl(url);
        }
    }

    //分享套餐
    private void shareOrder(TravelOrderInformationModel model) {
        // The same share model is passed as both arguments to the base class's shareCard.
        ScheduleShareModel shareModel = buildShareModel(model);
        shareCard(shareModel, shareModel);
    }

    private ScheduleShareModel buildShareModel(TravelOrderInformationModel model) {
        HistoryCardShareModel shareModel = new HistoryCardShareModel();
        shareModel.title = SchedulePackageShareHelper.makeTitle(context, model);
        shareModel.content = buildShareContent(context, model);
        return shareModel;
    }

    /**
     * Static, needing only a context and the order. The title from SchedulePackageShareHelper is
     * prepended to the short content, so the title text appears both as the share title and at the
     * start of the content.
     */
    public static String buildShareContent(Context context, TravelOrderInformationModel model) {
        StringBuilder shareContent = new StringBuilder();
        shareContent.append(SchedulePackageShareHelper.makeTitle(context, model))
                .append(SchedulePackageShareHelper.makeShortContent(context, model));
        return shareContent.toString();
    }

    /**
     * Per-view cache of child views, created once in initViews and reused whenever the same view
     * is bound again.
     */
    class PackageViewHolder {
        SVGImageView iconView;
        TextView dateView;
        SVGImageView shareIconView;
        TextView titleView;
        TextView addressView;
        View confirmPanel;
        HistoryItemView passengerView;
        HistoryItemView priceInfoView;
        View detailView;
        TextView statusView;
        View remarkView;
        View footerView;
        SVGImageView typeIconView;
        FrameLayout cardFooterLayout;
    }
}
