/*
 * Renders the history card for an order held in selfDrivingInfoModel: vendor, departure and
 * arrival dates and addresses, plus, for order cards, the amount. createView inflates or reuses
 * the layout, initViews stores a holder of child views as the view's tag, and fillData and
 * bindListeners each read that tag back. Clicks are dispatched by view id. Share builds title and
 * content with SelfDrivingShareText. Reorder and detail hand the order's rebookingUrl or
 * orderDetailUrl to ScheduleWrapperApi.isJumpByUrl. SelfDrivingShareText is static and needs only
 * a Context and the order.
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
import ctrip.android.schedule.model.ScheduleShareModel;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.util.ScheduleViewUtil;
import ctrip.android.schedule.util.ScheduleWrapperApi;
import ctrip.android.view.svg.SVGImageView;
import ctrip.base.logical.util.CtripActionLogUtil;

import java.util.TimeZone;

public class SelfDrivingCard extends HistoryCardRenderer {

    /**
     * Assigned from the tag in fillData. bindListeners reads the tag itself, so it does not depend
     * on this field.
     */
    SelfDrivingHolder holder;

    public SelfDrivingCard(Context context, TravelOrderInformationModel orderModel, HistoryCardHost host) {
        super(context, orderModel, host);
    }

    @Override
    protected View createView(View convertView, ViewGroup parent) {
        // A fresh inflate goes with setNewView(true) and a reused view with setNewView(false), the
        // same pairing as the other cards.
        if (convertView == null) {
            setNewView(true);
            convertView = inflater.inflate(R.layout.history_card_self_driving, parent, false);
        } else {
            setNewView(false);
        }
        return convertView;
    }

    @Override
    protected void initViews(View view) {
        SelfDrivingHolder holder = new SelfDrivingHolder();
        holder.departDateText = (TextView) view.findViewById(R.id.history_self_driving_depart_date_text);
        holder.arriveDateText = (TextView) view.findViewById(R.id.history_self_driving_arrive_date_text);
        // shareView and detailView use ids shared with other card layouts. onCardClick matches
        // these same ids, so renaming one means changing both places.
        holder.shareView = view.findViewById(R.id.schedule_card_share_arrow_item);
        holder.vendorText = (TextView) view.findViewById(R.id.history_self_driving_vendor_text);
        holder.priceRow = view.findViewById(R.id.history_seft_driving_price_description);
        holder.departAddressText = (TextView) view.findViewById(R.id.history_seft_driving_depart_address_text);
        holder.arriveAddressText = (TextView) view.findViewById(R.id.history_seft_driving_arrive_address_text);
        holder.addressRow = view.findViewById(R.id.history_self_driving_address_row);
        holder.amountText = (TextView) view.findViewById(R.id.history_seft_driving_price_description_amount_text);
        holder.detailView = view.findViewById(R.id.history_oneday_tour_arrow_text);
        holder.reorderView = view.findViewById(R.id.history_integrated_reorder_text);
        // These two are found through rootView rather than the view argument, so rootView must
        // already refer to this card's view when initViews runs.
        holder.iconView = (SVGImageView) rootView.findViewById(R.id.history_self_driving_icon);
        holder.mapContainer = (FrameLayout) rootView.findViewById(R.id.history_card_staticmap);
        view.setTag(holder);
    }

    @Override
    protected void fillData(View container) {
        holder = (SelfDrivingHolder) container.getTag();
        // Each date uses its own zone and the pattern M月d日, with month and day not zero-padded.
        TimeZone departTimeZone = ScheduleDateUtil.makeTimeZone(orderModel.departTimeZone);
        TimeZone arriveTimeZone = ScheduleDateUtil.makeTimeZone(orderModel.arriveTimeZone);
        String vendorName = orderModel.selfDrivingInfoModel.vendorName;
        holder.vendorText.setText(vendorName);
        String arriveDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(arriveTimeZone, orderModel.arriveDate, "M月d日");
        holder.arriveDateText.setText(arriveDate);
        String departDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(departTimeZone, orderModel.departDate, "M月d日");
        holder.departDateText.setText(departDate);
        // The reorder, address-row and detail views follow whether this is an order card through
        // their tags.
        boolean isOrderCard = ScheduleUtil.isOrderCard(orderModel);
        ScheduleViewUtil.setViewsVisibilityByTag(isOrderCard, holder.reorderView, holder.addressRow, holder.detailView);
        if (isOrderCard) {
            if (!TextUtils.isEmpty(orderModel.selfDrivingInfoModel.rebookingUrl)) {
                //reorder
            }
            // Only order cards set the amount. A null or empty displayAmount shows as "--".
            String amount = orderModel.selfDrivingInfoModel.displayAmount;
            if (TextUtils.isEmpty(amount))
                amount = "--";
            holder.amountText.setText(amount);
        }
        // Addresses are written for every card, even though addressRow's visibility follows
        // isOrderCard.
        String departAddress = orderModel.departAddress;
        holder.departAddressText.setText(departAddress);
        String arriveAddress = orderModel.arriveAddress;
        holder.arriveAddressText.setText(arriveAddress);
    }


    @Override
    protected void bindListeners(View view) {
        // The holder comes from the tag, not the field, so this works whether or not fillData has
        // run. Long-press goes on rootView.
        SelfDrivingHolder viewHolder = (SelfDrivingHolder) view.getTag();
        viewHolder.reorderView.setOnClickListener(this);
        viewHolder.shareView.setOnClickListener(this);
        viewHolder.detailView.setOnClickListener(this);
        rootView.setOnLongClickListener(this);
    }

    @Override
    protected void onCardClick(View v) {
        int id = v.getId();
        // Each branch logs its own code before acting. An id outside these three is ignored.
        if (id == R.id.schedule_card_share_arrow_item) {
            CtripActionLogUtil.logCode("c_history_selfdriving_share_click");//share

            share();
        } else if (id == R.id.history_integrated_reorder_text) {
            CtripActionLogUtil.logCode("c_history_selfdriving_reorder_click");//reorder

            reorder();

        } else if (id == R.id.history_oneday_tour_arrow_text) {
            CtripActionLogUtil.logCode("c_history_selfdriving_detail_click");//detail

            openDetail();
        }
    }

    private void openDetail() {
        // Navigation is left wholly to isJumpByUrl with orderDetailUrl, and this card adds nothing
        // if the jump does not happen.
        ScheduleWrapperApi.isJumpByUrl(orderModel.selfDrivingInfoModel.orderDetailUrl);
    }

    private void reorder() {
        // Uses the same rebookingUrl that fillData tests for emptiness, but the call here is made
        // whatever its value.
        ScheduleWrapperApi.isJumpByUrl(orderModel.selfDrivingInfoModel.rebookingUrl);
    }

    private void share() {

        ScheduleShareModel shareModel = buildShareModel(orderModel);
        // buildShareModel always returns a new model, so no null check is needed here.
        shareCard(shareModel,shareModel);
    }

    private ScheduleShareModel buildShareModel(TravelOrderInformationModel orderModel) {
        // Title and content both come from SelfDrivingShareText, so the share text depends only on
        // the context and the order.
        HistoryCardShareModel shareModel = new HistoryCardShareModel();
        shareModel.content = SelfDrivingShareText.buildShareContent(context, orderModel);
        shareModel.title = SelfDrivingShareText.buildShareTitle(context, orderModel);
        return shareModel;
    }




    class SelfDrivingHolder {
        TextView vendorText;
        TextView departDateText;
        TextView arriveDateText;
        View shareView;
        TextView departAddressText;
        TextView arriveAddressText;
        View priceRow;
        View addressRow;
        TextView amountText;
        View detailView;
        View reorderView;
        SVGImageView iconView;
        FrameLayout mapContainer;
    }

    /**
     * Static builders for share text. The content repeats the title after the date range.
     */
    public static class SelfDrivingShareText {

        public static String buildShareContent(Context context, TravelOrderInformationModel orderModel) {
            // The content is the date range, a comma, the title, and a closing "。". With neither
            // date formatted it becomes "-,<title>。".
            return buildDateRange(orderModel) + "," + buildShareTitle(context, orderModel) + "。";
        }

        public static String buildShareTitle(Context context, TravelOrderInformationModel orderModel) {
            return buildRouteCity(context, orderModel);
        }

        /**
         * Fills the history_card_share_route resource with a single city, chosen by
         * isDepartureCity.
         */
        private static String buildRouteCity(Context context, TravelOrderInformationModel orderModel) {
            //depart city or arrive city
            return isDepartureCity(orderModel) ? context.getString(R.string.history_card_share_route, orderModel.departCityName)
                    : context.getString(R.string.history_card_share_route, orderModel.arriveCityName);
        }

        private static boolean isDepartureCity(TravelOrderInformationModel orderModel) {
            // A type of 1 picks the departure city, and any other value, 0 included, picks the
            // arrival city.
            return orderModel.selfDrivingInfoModel.type == 1;
        }

        private static String buildDateRange(TravelOrderInformationModel orderModel) {
            TimeZone departTimeZone = ScheduleDateUtil.makeTimeZone(orderModel.departTimeZone);
            TimeZone arriveTimeZone = ScheduleDateUtil.makeTimeZone(orderModel.arriveTimeZone);
            // Both ends use the zero-padded yyyy年MM月dd日 pattern, each in its own zone. A null or
            // empty result becomes "", so "null" never reaches the text.
            String departDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(departTimeZone, orderModel.departDate, "yyyy年MM月dd日");
            departDate = TextUtils.isEmpty(departDate) ? "" : departDate;

            String arriveDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(arriveTimeZone, orderModel.arriveDate, "yyyy年MM月dd日");
            arriveDate = TextUtils.isEmpty(arriveDate) ? "" : arriveDate;
            // The "-" is always written, so a missing arrival date yields "<departure>-" and two
            // missing dates yield "-".
            StringBuilder dateBuilder = new StringBuilder()
                    .append(departDate).append("-").append(arriveDate);
            return dateBuilder.toString();
        }
    }
}
