/*
 * Renders one history card for a TravelOrderInformationModel from its ttdInfoModel, and handles
 * its share and detail taps. createView inflates or reuses the root, initViews looks up the child
 * views once and stores them as the root's tag, and fillData reads that tag into holder before
 * writing date, title, passengers and amount. bindListeners relies on holder, so fillData must run
 * first on the same root. Sharing builds a HistoryCardShareModel from ScheduleTtdShareHelper text,
 * and the detail tap opens the order's detail URL.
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
import ctrip.android.schedule.card.cardimpl.ScheduleTtdShareHelper;
import ctrip.android.schedule.jan.history.HistoryCardHost;
import ctrip.android.schedule.jan.history.HistoryCardRenderer;
import ctrip.android.schedule.jan.history.HistoryCardShareModel;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.util.TLog;
import ctrip.android.schedule.widget.HistoryItemView;
import ctrip.android.view.svg.SVGImageView;
import ctrip.android.view.urihandle.IntentHandlerUtil;
import ctrip.base.logical.util.CtripActionLogUtil;

import java.util.ArrayList;
import java.util.TimeZone;

public class TtdHistoryCard extends HistoryCardRenderer {

    /**
     * Assigned from the root's tag at the start of fillData; showRowsBySourceType and
     * bindListeners read it without re-fetching, so calling them before fillData would hit a null
     * holder.
     */
    ViewHolder holder;
    /**
     * Recomputed from ScheduleUtil.isOrderCard on every fillData, so a reused card always reflects
     * the current model.
     */
    boolean isOrderCard;

    public TtdHistoryCard(Context context, TravelOrderInformationModel orderModel, HistoryCardHost cardHost) {
        super(context, orderModel, cardHost);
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
            cardView = inflater.inflate(R.layout.schedule_history_card_ttd_layout, container, false);
        } else{
            setNewView(false);
            cardView = rootView;
        }
        return cardView;
    }

    @Override
    protected void initViews(View rootView) {
        // Looking the children up once and keeping them as the root's tag lets fillData reuse them
        // on recycled roots without calling findViewById again.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.logoIcon = (SVGImageView) rootView.findViewById(R.id.svg_schedule_item_ttd_logo);
        viewHolder.dateText = (TextView) rootView.findViewById(R.id.tv_schedule_item_ttd_date);
        viewHolder.shareIcon = (SVGImageView) rootView.findViewById(R.id.svg_schedule_item_ttd_share);
        viewHolder.titleText = (TextView) rootView.findViewById(R.id.tv_schedule_item_ttd_title);
        viewHolder.divider = rootView.findViewById(R.id.v_schedule_item_wifi_block);
        viewHolder.passengerView = (HistoryItemView) rootView.findViewById(R.id.vie_schedule_item_ttd_passenger);
        viewHolder.amountView = (HistoryItemView) rootView.findViewById(R.id.vie_schedule_item_ttd_amount);
        viewHolder.detailView = rootView.findViewById(R.id.btn_schedule_detail);
        viewHolder.reorderText = (TextView) rootView.findViewById(R.id.tv_schedule_item_wifi_reorder);
        viewHolder.iconTwo = (SVGImageView) rootView.findViewById(R.id.svg_schedule_item_two);
        viewHolder.container = (FrameLayout) rootView.findViewById(R.id.fl_root);
        rootView.setTag(viewHolder);
    }

    @Override
    protected void fillData(View rootView) {
        holder = (ViewHolder) rootView.getTag();
        isOrderCard = ScheduleUtil.isOrderCard(orderModel);
        // Runs after holder is set because it writes through holder; the passenger row's final
        // visibility is then decided by the name check below, which runs later and overrides it.
        this.showRowsBySourceType(orderModel);
        // This card never shows the reorder button.
        holder.reorderText.setVisibility(View.GONE);
        holder.logoIcon.setSvgSrc(R.raw.icon_history_card_ttd, context);
        // The date is formatted in the departure time zone, so it matches the local departure day
        // rather than the device's zone.
        TimeZone departTZ = ScheduleDateUtil.makeTimeZone(orderModel.departTimeZone);
        String strDay = ScheduleDateUtil.getDateFromData(departTZ, orderModel.departDate);
        holder.dateText.setText(strDay);
        holder.titleText.setText(orderModel.itemName);
        // Null or empty names hide the row; otherwise the names are split into a list and
        // formatted by makePassengerUnlimit into the row text.
        if(TextUtils.isEmpty(orderModel.passengerName)){
            holder.passengerView.setVisibility(View.GONE);
            holder.passengerView.setVisibility(View.GONE);
        } else{
            holder.passengerView.setVisibility(View.VISIBLE);
            holder.passengerView.setVisibility(View.VISIBLE);
            ArrayList<String> names = ScheduleUtil.makePassengerList(orderModel.passengerName);
            holder.passengerView.setText(R.string.schedule_history_ttd_passengers,
                    ScheduleUtil.makePassengerUnlimit(names));
        }
        // An empty or null amount shows a dash placeholder, so an amount of "" renders as "- -"
        // while "120" renders unchanged.
        String displayPrice = TextUtils.isEmpty(orderModel.ttdInfoModel.displayAmount) ? "- -"
                : orderModel.ttdInfoModel.displayAmount;
        holder.amountView.setText(R.string.schedule_history_ttd_amount, displayPrice);
    }

    @Override
    protected void bindListeners(View rootView) {
        // Uses the holder field set in fillData, so this must not run on a root that fillData has
        // not yet filled.
        holder.shareIcon.setOnClickListener(this);
        holder.reorderText.setOnClickListener(this);
        holder.detailView.setOnClickListener(this);
        rootView.setOnLongClickListener(this);
    }

    @Override
    protected void onCardClick(View view) {
        // Each branch logs its action code before acting; any other clicked view matches neither
        // branch and does nothing.
        int viewId = view.getId();
        if (viewId == R.id.svg_schedule_item_ttd_share) {  //share
            CtripActionLogUtil.logCode("c_history_ttd_share_click");
            this.shareOrder(orderModel);
        } else if(viewId == R.id.btn_schedule_detail) {
            CtripActionLogUtil.logCode("c_history_ttd_detail_click");
            this.openOrderDetail(orderModel);
        }
    }

    // Shows or hides the order rows depending on the source type
    private void showRowsBySourceType(TravelOrderInformationModel item) {
        TLog.dlog("ttd model.sourceType-->"+item.sourceType);
        // Source type 2 hides the passenger, amount and detail rows, and 1 shows them; any other
        // value leaves whatever visibility the view already had, which on a recycled card is the
        // previous order's state.
        switch (item.sourceType){
            case 2:
                holder.passengerView.setVisibility(View.GONE);
                holder.amountView.setVisibility(View.GONE);
                holder.detailView.setVisibility(View.GONE);
                break;
            case 1:
                holder.passengerView.setVisibility(View.VISIBLE);
                holder.amountView.setVisibility(View.VISIBLE);
                holder.detailView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void openOrderDetail(TravelOrderInformationModel item) {
        String detailUrl = item.ttdInfoModel.orderDetailUrl;
        // A null or empty detail URL is skipped, so the tap then does nothing.
        if(!TextUtils.isEmpty(detailUrl)) {
            IntentHandlerUtil.isJumpByUrl(detailUrl);
        }
    }

    private void shareOrder(TravelOrderInformationModel item) {
        // The same share model is passed as both arguments of shareCard.
        HistoryCardShareModel shareModel = buildShareModel(item);
        shareCard(shareModel, shareModel);
    }

    private HistoryCardShareModel buildShareModel(TravelOrderInformationModel model){
        HistoryCardShareModel shareModel=new HistoryCardShareModel();
        // The title comes from makeTitle, and buildShareContent repeats that same title at the
        // start of the content.
        shareModel.title=ScheduleTtdShareHelper.makeTitle(model);
        shareModel.content = buildShareContent(context,model);
        return shareModel;
    }

    /**
     * 构建行程单分享内容
     */
    public String buildShareContent(Context context, TravelOrderInformationModel model){
        // Content is title, then the "use" string, then a colon string, then makeShortContent's
        // text, joined with no extra separators.
        StringBuilder sb=new StringBuilder();
        sb.append(ScheduleTtdShareHelper.makeTitle(model)).append(context.getString(R.string.schedule_share_ttd_use))
                .append(context.getString(R.string.schedule_share_colon)).append(ScheduleTtdShareHelper.makeShortContent(model));
        return sb.toString();
    }

    /**
     * Holds the child views found once in initViews; it is stored as the root's tag and read back
     * in fillData.
     */
    class ViewHolder{
        SVGImageView logoIcon;
        TextView dateText, titleText,reorderText;
        SVGImageView shareIcon, iconTwo;
        View divider,detailView;
        HistoryItemView passengerView, amountView;
        FrameLayout container;
    }
}
