/*
 * Builds the rows of a destination suggestion list from DestinationSuggestInfoItemModel objects
 * and routes taps on them to coupon requests or product pages. setItems groups the incoming models
 * by category, inserts a header model before each non-empty group and marks the last row of each
 * group; it also folds the second image-label item into the row of the first. getItemViewType maps
 * each model's pk, type, subType and category to a layout code, and getView sends it to the
 * matching bind method, which inflates or reuses a row through a shared ViewHolder. Each tap
 * passes the fast-click check and the clickEnabled flag, then reaches handleItemClick or openItem.
 * While a coupon request is in flight, clickEnabled blocks further taps until openItem or a cancel
 * sets it back.
 */
package ctrip.android.schedule.jan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.assist.FailReason;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingListener;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.schedule.business.generate.model.CommonSuggestInformationModel;
import ctrip.android.schedule.business.generate.model.CouponInformationModel;
import ctrip.android.schedule.business.generate.model.CouponSummaryInformationModel;
import ctrip.android.schedule.business.generate.model.DestinationSuggestInfoItemModel;
import ctrip.android.schedule.business.generate.model.DiscountInformationModel;
import ctrip.android.schedule.business.generate.model.PromotionInformationModel;
import ctrip.android.schedule.business.generate.model.SuggestHotelProductInformationModel;
import ctrip.android.schedule.business.generate.model.SuggestTicketInformationModel;
import ctrip.android.schedule.business.generate.model.SuggestTtdInformationModel;
import ctrip.android.schedule.business.generate.model.TaxRefundInformationModel;
import ctrip.android.schedule.business.sender.CouponGiveSender;
import ctrip.android.schedule.constants.PromotionType;
import ctrip.android.schedule.constants.SuggestionType;
import ctrip.android.schedule.fragment.ScheduleCouponGiveDialog;
import ctrip.android.schedule.jan.R;
import ctrip.android.schedule.util.CheckFastClick;
import ctrip.android.schedule.util.ScheduleFragmentManager;
import ctrip.android.schedule.util.ScheduleSuggestUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.util.ScheduleViewUtil;
import ctrip.android.schedule.util.ScheduleWrapperApi;
import ctrip.android.schedule.util.TLog;
import ctrip.android.schedule.widget.RoundAngleImageView;
import ctrip.android.view.svg.SVGImageView;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DestinationSuggestAdapter extends BaseAdapter {

    /**
     * Returns the same bounds-checked model as getModelAt, so a position outside the list yields
     * null rather than an exception.
     */
    public Object getItem(int position) {
        return getModelAt(position);
    }

    /**
     * Used to inflate every row layout, to read header strings and to create the empty fallback
     * view in getView.
     */
    private Context context;
    /**
     * Flattened, display-ordered rows that setItems rebuilds. Header rows carry pk -100 and the
     * last row of each group carries pk -200. getCount, getModelAt and every bind method read this
     * list.
     */
    private List<DestinationSuggestInfoItemModel> items = new ArrayList<DestinationSuggestInfoItemModel>();
    private boolean clickEnabled = true; // 协议未回调时，防止连击导致重复加载
    /**
     * Set through setKeyword and read only when the category-3 header is bound, where a non-empty
     * value is put before the hotel title.
     */
    String keyword;
    /**
     * A clone of the second subType 52/53 item that setItems removed from items.
     * bindCommonImageView draws it as the right-hand half of the single image-label row. setItems
     * resets it to null on each call.
     */
    DestinationSuggestInfoItemModel secondaryItem = null;
    /**
     * One listener shared by every displayImage call in the adapter. Only the failure callback
     * does anything.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // On failure the target, if it is an ImageView, gets a fixed image-resource call and a
            // fixed background resource, so a failed load leaves a placeholder instead of an empty
            // slot.
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                imageView.setImageResource(-1);
                imageView.setBackgroundResource(2130838898);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };
    // 分类已列表
    List<DestinationSuggestInfoItemModel> category1Items = new ArrayList<DestinationSuggestInfoItemModel>();
    /**
     * Per-category scratch buffers, cleared and refilled by each setItems call. Only their merged
     * result in items is read when rows are drawn.
     */
    List<DestinationSuggestInfoItemModel> category2Items = new ArrayList<DestinationSuggestInfoItemModel>();
    List<DestinationSuggestInfoItemModel> category3Items = new ArrayList<DestinationSuggestInfoItemModel>();
    List<DestinationSuggestInfoItemModel> category4Items = new ArrayList<DestinationSuggestInfoItemModel>();
    List<DestinationSuggestInfoItemModel> category5Items = new ArrayList<DestinationSuggestInfoItemModel>();
    private List<Integer> selectedPositions = new ArrayList<Integer>();

    /**
     * The list starts empty, so getCount returns 0 until setItems is called.
     */
    public DestinationSuggestAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Counts header rows too, because setItems inserts them into items as ordinary models.
        int count = 0;
        if (items != null) {
            count += items.size();
        }
        return count;
    }

    public DestinationSuggestInfoItemModel getModelAt(int position) {
        // Returns null for a negative index, an index past the end, or a null list. getView treats
        // a null result as nothing to draw.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows (view type 1) are reported as disabled, so the ListView gives them no
        // selection or click state. All other types stay enabled.
        switch (getItemViewType(position)) {
            case 1:
                return false;
            default:
                break;
        }
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // Header models made in setItems carry pk -100 and are checked first, before their type
        // and subType are looked at.
        DestinationSuggestInfoItemModel model = getModelAt(position);
        if (model.pk == -100) {
            return 1;// 自定义 type header text
        }
        // A case that hits "break" falls through to -1. For example, a type 5 row whose subType is
        // neither 52 nor 53 gets -1, as does a ticket row whose subType is neither 81 nor 82.
        switch (model.type) {
            // Only the 52/53 image-label items get type 6. setItems keeps just the first of them
            // in items.
            case 5:
                if (model.subType == 52 || model.subType == 53) {
                    return 6;// 自定义 type label image
                }
                break;
            case 7:
                return 2;
            // Ticket subType 81 is a full ticket card (type 7), and 82 is a one-line text row
            // (type 5). handleItemClick treats 81 specially for coupons.
            case SuggestionType.TYPE_TICKET:
                if (model.subType == 81)
                    return 7;// 自定义 type ticket
                else if (model.subType == 82)
                    return 5;// 自定义 type common_text
                break;
            case 1:
            case 4:
                return 2;// 自定义 type promotion
            // Hotel subTypes 21 and 22 draw as one-line text rows. Every other hotel subType gets
            // the full hotel card (type 3) with distance, level and comment.
            case SuggestionType.TYPE_HOTEL:
                if (model.subType == 22 || model.subType == 21)
                    return 5;// 自定义 type common_text
                else
                    return 3;// 自定义 type hotel
            case SuggestionType.TYPE_TAX_REFUND:
                return 8;// 自定义 type taxrefund
            case 6:
                return 2;// 自定义 type promotion
            // For TTD items, category 1 takes the promotion layout (type 2) whatever the subType.
            // Other categories split on subType: 30 gives the TTD card and 31 gives a text row.
            case SuggestionType.TYPE_TTD:
                if (model.category != 1) {
                    if (model.subType == 30)
                        return 4;// 自定义 type ttd
                    else if (model.subType == 31)
                        return 5;// 自定义 type common_text
                    break;
                }
                return 2;// 自定义 type promotion
        }
        // Reached for any type with no matching case, and for the broken-out cases above. getView
        // sends this value to its default branch.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // The codes returned above run from 1 to 8, so 9 slots cover the indices 0 through 8.
        return 9;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns null when the position has no model, for example after the list shrank.
        DestinationSuggestInfoItemModel model = getModelAt(position);
        if (model == null)
            return null;
        View convertedView = convertView;

        TLog.dlog("model.pk-->" + model.pk + "  type-->" + model.type + "  subType-->" + model.subType);

        // Each bind method receives a convertView only from a row of the same view type, so the
        // ViewHolder it pulls from the tag was filled with that layout's fields.
        switch (getItemViewType(position)) {
            case 1:
                convertedView = bindHeaderView(convertedView, model, position);
                break;
            case 2:
                convertedView = bindPromotionView(convertedView, model, position);
                break;
            case 3:
                convertedView = bindHotelView(convertedView, model, position);
                break;
            case 4:
                convertedView = bindTtdView(convertedView, model, position);
                break;
            case 5:
                convertedView = bindCommonTextView(convertedView, model, position);
                break;
            case 6:
                convertedView = bindCommonImageView(convertedView, model, position);
                break;
            case 7:
                convertedView = bindTicketView(convertedView, model, position);
                break;
            case 8:
                convertedView = bindTaxRefundView(convertedView, model, position);
                break;
            default:
                // Rows with an unmapped view type become an empty plain View, so they take up a
                // list slot but show nothing and have no click listener.
                convertedView = new View(context);
        }
        return convertedView;
    }

    private View bindPromotionView(View convertedView, DestinationSuggestInfoItemModel model, int position) {
        View v = convertedView;
        ViewHolder holder;

        // Standard holder pattern: inflate and look up the child views once, then store them in
        // the tag. Recycled rows skip findViewById and just rebind data.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.cts_suggest_promotion_item, null, false);
            holder = new ViewHolder();
            holder.container = v.findViewById(R.id.cts_suggest_container);
            holder.promotionContainer = v.findViewById(R.id.cts_suggest_promotion_discount_layout);
            holder.promotionTitle = (TextView) v.findViewById(R.id.cts_suggest_promotion_title);
            holder.promotionSubtitle = (TextView) v.findViewById(R.id.cts_suggest_promotion_sub_title);
            holder.promotionImage = (ImageView) v.findViewById(R.id.cts_suggest_promotion_image);
            holder.couponContainer = v.findViewById(R.id.cts_suggest_promotion_coupon_layout);
            holder.couponLabel = (TextView) v.findViewById(R.id.cts_suggest_promotion_label);
            holder.couponTitle = (TextView) v.findViewById(R.id.cts_suggest_promotion_summary_title);
            holder.couponSummary = (TextView) v.findViewById(R.id.cts_suggest_promotion_summary);
            holder.couponImage = (ImageView) v.findViewById(R.id.cts_suggest_promotion_coupon_image);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // The background is chosen on every bind, because a recycled row may have been the last of
        // a group before and now sits mid-group, or the reverse.
        setItemBackground(model, holder.container);
        PromotionInformationModel promotion = ScheduleSuggestUtil.getPromotionInfo(model);

        // The two layouts are toggled with GONE rather than INVISIBLE, so only the chosen one
        // takes up height. A row with promotion info shows the coupon block with the model title
        // as its label, and any other row shows title and subtitle.
        if (ScheduleSuggestUtil.havePromotionInfo(promotion)) {
            holder.couponContainer.setVisibility(View.VISIBLE);
            holder.promotionContainer.setVisibility(View.GONE);
            bindPromotionText(holder.couponTitle, holder.couponSummary, promotion);
            holder.couponLabel.setText(ScheduleSuggestUtil.getTitle(model));

            ImageLoader.getInstance().displayImage(ScheduleSuggestUtil.getImageUrl(model), holder.couponImage,
                imageLoadingListener);
            // needsIconPadding true leads to configIconPadding(..., false), and false leads to
            // true. The same inverted pairing is used in bindTaxRefundView.
            if (needsIconPadding(model)) {
                ScheduleSuggestUtil.configIconPadding(holder.couponImage, false);
            } else {
                ScheduleSuggestUtil.configIconPadding(holder.couponImage, true);
            }

        } else {
            // Reached when havePromotionInfo rejects the promotion, including a null one from
            // getPromotionInfo.
            holder.promotionContainer.setVisibility(View.VISIBLE);
            holder.couponContainer.setVisibility(View.GONE);

            holder.promotionTitle.setText(ScheduleSuggestUtil.getTitle(model));
            holder.promotionSubtitle.setText(String.valueOf(ScheduleSuggestUtil.getSubTitle(model)));

            ImageLoader.getInstance().displayImage(ScheduleSuggestUtil.getImageUrl(model), holder.promotionImage,
                imageLoadingListener);
            if (needsIconPadding(model)) {
                ScheduleSuggestUtil.configIconPadding(holder.promotionImage, false);
            } else {
                ScheduleSuggestUtil.configIconPadding(holder.promotionImage, true);
            }

        }
        // Set on every bind so that a recycled row's listener captures the current model rather
        // than the one it was first built for.
        setItemClickListener(v, model);
        return v;
    }

    /**
     * 绑定“优惠明细”文字
     */
    private void bindPromotionText(TextView titleTextView, TextView subtitleTextView, PromotionInformationModel promotion) {
        // Coupon and discount promotions show their label and summary the same way. An empty label
        // hides the title view with GONE, and a non-empty one shows it again, since recycled rows
        // may have hidden it. If the promotion is neither kind, neither view is touched.
        if (PromotionType.isCoupon(promotion)) {
            CouponInformationModel couponPromotionModel = promotion.couponModel;
            if (TextUtils.isEmpty(couponPromotionModel.label)) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(couponPromotionModel.label);
            }

            subtitleTextView.setText(couponPromotionModel.summary);

        } else if (PromotionType.isDiscount(promotion)) {
            DiscountInformationModel discountPromotionModel = promotion.discountModel;
            if (TextUtils.isEmpty(discountPromotionModel.label)) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(discountPromotionModel.label);
            }

            subtitleTextView.setText(discountPromotionModel.summary);
        }
    }

    private View bindTaxRefundView(View convertedView, DestinationSuggestInfoItemModel model, int position) {
        View v = convertedView;
        ViewHolder holder;

        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.cts_suggest_tax_refund_item, null, false);
            holder = new ViewHolder();
            holder.taxRefundContainer = v.findViewById(R.id.cts_suggest_tax_refund_container);
            holder.taxRefundTitle = (TextView) v.findViewById(R.id.cts_suggest_tax_refund_title);
            holder.taxRefundPromoContainer = v
                .findViewById(R.id.cts_suggest_tax_refund_promo_layout);
            holder.taxRefundLabel = (TextView) v.findViewById(R.id.cts_suggest_tax_refund_label);
            holder.taxRefundSummary = (TextView) v.findViewById(R.id.cts_suggest_tax_refund_summary);
            holder.taxRefundImage = (ImageView) v.findViewById(R.id.cts_suggest_tax_refund_image);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        setItemBackground(model, holder.taxRefundContainer);
        TaxRefundInformationModel taxRefundInfo = model.taxRefundInfoModel;
        // The title is read only when taxRefundInfo is present. Otherwise null is passed, and the
        // helper decides how the empty title view looks.
        ScheduleViewUtil.setInvisibleIfTextNone(holder.taxRefundTitle, taxRefundInfo != null ? taxRefundInfo.title : null);
        String promoLabel = "";
        String promoSummary = "";
        // Every link from taxRefundInfo to discountModel is checked before reading. When any link
        // is null, label and summary stay as empty strings, so the helper below always receives a
        // String.
        if (taxRefundInfo != null && taxRefundInfo.promotionModel != null
                && taxRefundInfo.promotionModel.discountModel != null) {
            promoLabel = taxRefundInfo.promotionModel.discountModel.label;
            promoSummary = taxRefundInfo.promotionModel.discountModel.summary;
        }

        ScheduleViewUtil.setInvisibleIfTextNone(holder.taxRefundLabel, promoLabel);
        ScheduleViewUtil.setInvisibleIfTextNone(holder.taxRefundSummary, promoSummary);

        ImageLoader.getInstance().displayImage(ScheduleSuggestUtil.getImageUrl(model), holder.taxRefundImage,
            imageLoadingListener);

        // needsIconPadding is true for type 7 and for category-1 TTD items. A tax-refund row
        // matches only if its own type and category meet that test.
        if (needsIconPadding(model)) {
            ScheduleSuggestUtil.configIconPadding(holder.taxRefundImage, false);
        } else {
            ScheduleSuggestUtil.configIconPadding(holder.taxRefundImage, true);
        }
        setItemClickListener(v, model);
        return v;
    }

    private View bindHotelView(View convertedView, DestinationSuggestInfoItemModel model, int position) {
        View v = convertedView;
        ViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.cts_suggest_hotel_item, null, false);
            holder = new ViewHolder();
            holder.hotelContainer = v.findViewById(R.id.cts_suggest_container);
            holder.hotelTitle = (TextView) v.findViewById(R.id.cts_suggest_hotel_title);
            holder.hotelDistance = (TextView) v.findViewById(R.id.cts_suggest_hotel_distance);
            holder.hotelLevel = (TextView) v.findViewById(R.id.cts_suggest_hotel_level);
            holder.hotelComment = (TextView) v.findViewById(R.id.cts_suggest_hotel_comment);
            holder.hotelImage = (ImageView) v.findViewById(R.id.cts_suggest_hotel_image);
            holder.hotelPromoLabel = (TextView) v.findViewById(R.id.cts_suggest_hotel_promo_label);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // The URL is read before any view is bound, and the image request is made last, after the
        // padding is set.
        setItemBackground(model, holder.hotelContainer);
        String url = ScheduleSuggestUtil.getImageUrl(model);
        holder.hotelTitle.setText(ScheduleSuggestUtil.getTitle(model));
        SuggestHotelProductInformationModel hotelProductInfo = model.hotelProductInfoModel;
        // Without hotelProductInfo, the distance, level and comment views keep whatever a recycled
        // row left in them.
        if (hotelProductInfo != null) {
            holder.hotelDistance.setVisibility(View.VISIBLE);
            // Distance wins over business district. For example, a hotel with distance "1.2km" and
            // district "Downtown" shows the distance in destination blue, truncated in the middle.
            // With no distance it shows the district in light blue, truncated at the end.
            if (!TextUtils.isEmpty(hotelProductInfo.distance)) {
                holder.hotelDistance.setText(String.valueOf(hotelProductInfo.distance));
                holder.hotelDistance.setTextColor(ScheduleUtil.getApp().getResources()
                    .getColor(R.color.cts_common_destination_blue));
                holder.hotelDistance.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else if (!TextUtils.isEmpty(hotelProductInfo.businessDistrict)) {
                holder.hotelDistance.setText(String.valueOf(hotelProductInfo.businessDistrict));
                holder.hotelDistance.setTextColor(ScheduleUtil.getApp().getResources()
                    .getColor(R.color.cts_light_blue));
                holder.hotelDistance.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                // INVISIBLE rather than GONE keeps the line's space, so the level and comment
                // views do not shift when neither value exists.
                holder.hotelDistance.setVisibility(View.INVISIBLE);
            }

            holder.hotelLevel.setText(String.valueOf(hotelProductInfo.level));
            holder.hotelComment.setText(String.format("%s", hotelProductInfo.comment));
        }
        PromotionInformationModel promotion = ScheduleSuggestUtil.getPromotionInfo(model);
        // The label text comes from the coupon or the discount model, whichever PromotionType
        // reports. With no promotion info the label is removed with GONE.
        if (ScheduleSuggestUtil.havePromotionInfo(promotion)) {
            holder.hotelPromoLabel.setVisibility(View.VISIBLE);
            if (PromotionType.isCoupon(promotion)) {
                CouponInformationModel couponPromotion = promotion.couponModel;
                holder.hotelPromoLabel.setText(couponPromotion.label);
            } else if (PromotionType.isDiscount(promotion)) {
                DiscountInformationModel discountPromotion = promotion.discountModel;
                holder.hotelPromoLabel.setText(discountPromotion.label);
            }
        } else {
            holder.hotelPromoLabel.setVisibility(View.GONE);
        }
        // Hotel, ticket and TTD images always use the false padding setting, unlike promotion and
        // tax-refund rows, which ask needsIconPadding.
        ScheduleSuggestUtil.configIconPadding(holder.hotelImage, false);
        ImageLoader.getInstance().displayImage(url, holder.hotelImage, imageLoadingListener);
        setItemClickListener(v, model);
        return v;
    }

    private View bindTicketView(View convertedView, DestinationSuggestInfoItemModel model, int position) {
        View v = convertedView;
        ViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.cts_suggest_ticket_item, null, false);
            holder = new ViewHolder();
            holder.ticketContainer = v.findViewById(R.id.cts_suggest_container);
            holder.ticketTitle = (TextView) v.findViewById(R.id.cts_suggest_ticket_title);
            holder.ticketRating = (TextView) v.findViewById(R.id.cts_suggest_ticket_rating);
            holder.ticketCategory = (TextView) v.findViewById(R.id.cts_suggest_ticket_category);
            holder.ticketComment = (TextView) v.findViewById(R.id.cts_suggest_ticket_comment);
            holder.ticketImage = (ImageView) v.findViewById(R.id.cts_suggest_ticket_image);
            holder.ticketCouponStatus = (TextView) v.findViewById(R.id.cts_suggest_ticket_coupon_status);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        setItemBackground(model, holder.ticketContainer);
        String url = ScheduleSuggestUtil.getImageUrl(model);
        holder.ticketTitle.setText(ScheduleSuggestUtil.getTitle(model));
        // Rating, category and comment are only rewritten when ticketInfo exists. The coupon
        // status is always reconfigured, getting null when there is no ticket info, so a recycled
        // row's old status is not carried over.
        SuggestTicketInformationModel ticketInfo = model.ticketInfoModel;
        if (ticketInfo != null) {
            holder.ticketRating.setText(String.valueOf(ticketInfo.rating));
            holder.ticketCategory.setText(String.valueOf(ticketInfo.categoryTag));
            holder.ticketComment.setText(String.format("%s", ticketInfo.comment));
        }
        ScheduleUtil.configCouponStatus(holder.ticketCouponStatus, ticketInfo != null ? ticketInfo.couponModel : null);
        ScheduleSuggestUtil.configIconPadding(holder.ticketImage, false);
        ImageLoader.getInstance().displayImage(url, holder.ticketImage, imageLoadingListener);
        setItemClickListener(v, model);
        return v;
    }

    private View bindTtdView(View convertedView, DestinationSuggestInfoItemModel model, int position) {
        View v = convertedView;
        ViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.cts_suggest_ttd_item, null, false);
            holder = new ViewHolder();
            holder.ttdContainer = v.findViewById(R.id.cts_suggest_container);
            holder.ttdDivider = v.findViewById(R.id.cts_suggest_ttd_bottom_line);
            holder.ttdTitle = (TextView) v.findViewById(R.id.cts_suggest_ttd_title);
            holder.ttdHighlight = (TextView) v.findViewById(R.id.cts_suggest_ttd_hightlight);
            holder.ttdImage = (ImageView) v.findViewById(R.id.cts_suggest_ttd_image);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        setItemBackground(model, holder.ttdContainer);
        // TTD cards take their title, highlight and small image straight from ttdInfoModel rather
        // than through ScheduleSuggestUtil.getTitle and getImageUrl.
        SuggestTtdInformationModel ttdInfo = model.ttdInfoModel;
        holder.ttdTitle.setText(ttdInfo.title);
        holder.ttdHighlight.setText(ttdInfo.highlight);

        String imageUrl = ttdInfo.ttdSmallImage;
        ScheduleSuggestUtil.configIconPadding(holder.ttdImage, false);
        ImageLoader.getInstance().displayImage(imageUrl, holder.ttdImage, imageLoadingListener);
        setItemClickListener(v, model);
        return v;
    }

    private View bindCommonTextView(View convertedView, DestinationSuggestInfoItemModel model, int position) {
        View v = convertedView;
        ViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.cts_suggest_common_text_item, null, false);
            holder = new ViewHolder();
            holder.commonText = (TextView) v.findViewById(R.id.cts_suggest_common_text);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Text rows show only the common model's title. They get no background call, so their look
        // comes from the layout alone.
        holder.commonText.setText(String.valueOf(model.commonInfoModel.title));
        setItemClickListener(v, model);
        return v;
    }

    private View bindCommonImageView(View convertedView, final DestinationSuggestInfoItemModel model, int position) {
        View v = convertedView;
        ViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.cts_suggest_common_image_item, null, false);
            holder = new ViewHolder();
            holder.primaryImage = (RoundAngleImageView) v.findViewById(R.id.cts_suggest_common_image1);
            holder.secondaryImage = (RoundAngleImageView) v.findViewById(R.id.cts_suggest_common_image2);
            holder.commonTitle = (TextView) v.findViewById(R.id.cts_suggest_common_title1);
            holder.secondaryTitle = (TextView) v.findViewById(R.id.cts_suggest_common_title2);
            holder.primaryClickArea = v.findViewById(R.id.cts_suggest_common_item1);
            holder.secondaryClickArea = v.findViewById(R.id.cts_suggest_common_item2);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // The primary half is always shown and the secondary half starts hidden. It is shown again
        // only if setItems found a second image-label item, so a recycled row never keeps a stale
        // second half.
        CommonSuggestInformationModel commonInfo = model.commonInfoModel;
        holder.primaryClickArea.setVisibility(View.VISIBLE);
        holder.secondaryClickArea.setVisibility(View.GONE);
        holder.commonTitle.setText(commonInfo.title);
        ImageLoader.getInstance().displayImage(commonInfo.image, holder.primaryImage, imageLoadingListener);
        // These rows put listeners on the two halves instead of the row, and skip handleItemClick.
        // A tap runs the same fast-click and clickEnabled guards, logs the subType-specific event
        // and opens the item directly, with no coupon step.
        holder.primaryClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckFastClick.isFastDoubleClickGlobal()) {
                    return;
                }
                if (clickEnabled == false) return;
                logSpecialClick(model);

                openItem(model);
            }
        });
        // secondaryItem is adapter-wide, not per row, so every row of this type would show the
        // same second half. setItems keeps only one such row in items.
        if (secondaryItem != null) {
            CommonSuggestInformationModel secondaryInfo = secondaryItem.commonInfoModel;
            if (secondaryInfo != null) {
                holder.secondaryClickArea.setVisibility(View.VISIBLE);
                holder.secondaryTitle.setText(secondaryInfo.title);
                ImageLoader.getInstance().displayImage(secondaryInfo.image, holder.secondaryImage,
                    imageLoadingListener);
                holder.secondaryClickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CheckFastClick.isFastDoubleClickGlobal()) {
                            return;
                        }
                        if (clickEnabled == false) return;
                        logSpecialClick(secondaryItem);

                        openItem(secondaryItem);
                    }
                });
            }
        }
        return v;
    }

    private View bindHeaderView(View convertedView, final DestinationSuggestInfoItemModel model, int position) {
        View v = convertedView;
        ViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.cts_suggest_header_item, null, false);
            holder = new ViewHolder();
            holder.headerText = (TextView) v.findViewById(R.id.cts_suggest_header_text);
            holder.headerImage = (SVGImageView) v.findViewById(R.id.cts_suggest_header_svg);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Header models come only from setItems, which gives them categories 1 to 5. Each category
        // picks a title string and an SVG icon.
        switch (model.category) {
            case 1:
                holder.headerText.setText(context.getResources().getString(R.string.cts_recommend_entertainment_title));
                holder.headerImage.setSvgSrc(R.raw.cts_ic_destination_suggest_entertainment, v.getContext());
                break;
            case 2:
                holder.headerText.setText(context.getResources().getString(R.string.cts_recommend_traffic_title));
                holder.headerImage.setSvgSrc(R.raw.cts_ic_destination_suggest_travel, v.getContext());
                break;
            case 3:
                // With a keyword the header reads keyword, a space, then the hotel title. For
                // example, the keyword "Kyoto" gives "Kyoto " followed by the hotel title string.
                // An empty or null keyword shows the plain title.
                String headerTitle = "";
                if (TextUtils.isEmpty(keyword))
                    headerTitle = context.getResources().getString(R.string.cts_recommend_hotel_title);
                else
                    headerTitle = String.format("%s " + context.getResources().getString(R.string.cts_recommend_hotel_title), keyword);
                holder.headerText.setText(headerTitle);
                holder.headerImage.setSvgSrc(R.raw.cts_ic_destination_suggest_hotel, v.getContext());
                break;
            case 4:
                holder.headerText.setText(context.getResources().getString(R.string.cts_recommend_shopping_title));
                holder.headerImage.setSvgSrc(R.raw.cts_ic_destination_suggest_shopping, v.getContext());
                break;
            case 5:
                holder.headerText.setText(context.getResources().getString(R.string.cts_recommend_abroad_title));
                holder.headerImage.setSvgSrc(R.raw.cts_ic_destination_suggest_abroad, v.getContext());
                break;
        }
        return v;
    }

    /**
     * One holder type serves all eight layouts. Each bind method fills and reads only its own
     * group of fields and leaves the rest null.
     */
    private static class ViewHolder {
        TextView headerText;
        SVGImageView headerImage;

        View container;

        View promotionContainer;
        TextView promotionTitle;
        TextView promotionSubtitle;
        ImageView promotionImage;

        View couponContainer;
        TextView couponLabel;
        ImageView couponImage;
        TextView couponTitle;
        TextView couponSummary;

        View hotelContainer;
        TextView hotelTitle;
        TextView hotelDistance;
        TextView hotelLevel;
        TextView hotelComment;
        ImageView hotelImage;
        TextView hotelPromoLabel;

        View ticketContainer;
        TextView ticketTitle;
        TextView ticketRating;
        TextView ticketCategory;
        TextView ticketComment;
        ImageView ticketImage;
        TextView ticketCouponStatus;

        View ttdContainer;
        View ttdDivider;
        TextView ttdTitle;
        TextView ttdHighlight;
        ImageView ttdImage;

        TextView commonText;
        RoundAngleImageView primaryImage;
        RoundAngleImageView secondaryImage;
        TextView commonTitle;
        TextView secondaryTitle;
        View primaryClickArea;
        View secondaryClickArea;

        View taxRefundContainer;
        TextView taxRefundTitle;
        View taxRefundPromoContainer;
        TextView taxRefundLabel;
        TextView taxRefundSummary;
        ImageView taxRefundImage;
    }

    /**
     * pk -200 (last row of a group, set in setItems) and -100 (header) pick special backgrounds,
     * and any other pk gets the regular one. A null container is skipped, which matters for
     * layouts that do not look one up.
     */
    private void setItemBackground(DestinationSuggestInfoItemModel model, View container) {
        if (container != null) {
            if (model.pk == -200) {
                container.setBackgroundResource(R.drawable.bg_item_view_last);
            } else if (model.pk == -100) {
                container.setBackgroundResource(R.drawable.bg_item_view_header);
            } else {
                container.setBackgroundResource(R.drawable.bg_item_view);
            }
        }
    }

    /**
     * With a null item no listener is attached, so a recycled row would keep its previous
     * listener.
     */
    private void setItemClickListener(final View itemView, final DestinationSuggestInfoItemModel item) {
        if (item == null) {
            return;
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two gates: a global fast-double-click check, then clickEnabled, which is false
                // while a coupon request started by sendCouponGive is pending.
                if (CheckFastClick.isFastDoubleClickGlobal()) {
                    return;
                }
                if (clickEnabled == false)
                    return;

                handleItemClick(itemView, item);
            }
        });
    }

    /**
     * Chooses among three paths: a hotel product with a coupon promotion goes through the coupon
     * give, a ticket card with subType 81 gives a coupon only when its summary asks for it, and
     * everything else opens the item directly.
     */
    void handleItemClick(final View itemView, final DestinationSuggestInfoItemModel model) {
        if (model == null || itemView == null) {
            return;
        }
        // 领券
        if (SuggestionType.isHotelProduct(model)
            && PromotionType.isCoupon(model.hotelProductInfoModel.promotionModel)) {
            // On the first promotion show a confirmation dialog is displayed, and the coupon
            // request is sent only from its completion callback. On later shows the request is
            // sent straight away.
            if (ScheduleUtil.isPromotionFirstShow(itemView.getContext())) {
                Bundle bundle = new Bundle();
                final ScheduleCouponGiveDialog fgDialog = ScheduleCouponGiveDialog.newInstance(bundle);
                // The callback re-reads the coupon from the model when it fires, so it uses the
                // model's values at completion time, not at tap time.
                fgDialog.setOnCompleteListener(new ScheduleCouponGiveDialog.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        CouponInformationModel couponPromotion = model.hotelProductInfoModel.promotionModel.couponModel;
                        sendCouponGive(itemView.getContext(), couponPromotion.tokenId, couponPromotion.couponType, model);
                    }
                });
                // The row's context must be a FragmentActivity for the cast to succeed.
                // executePendingTransactions makes the dialog transaction run now rather than
                // later on the main loop. Any exception on this path ends the tap with no dialog
                // and no request.
                try {
                    FragmentActivity activity = (FragmentActivity) itemView.getContext();
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    ScheduleFragmentManager.showFragment(fragmentManager, fgDialog, "ScheduleCouponGiveDialog",
                        R.id.container_layout);
                    fragmentManager.executePendingTransactions();
                } catch (Exception e) {
                }
            } else {
                // Same request as the dialog callback, but with no confirmation step.
                CouponInformationModel couponPromotion = model.hotelProductInfoModel.promotionModel.couponModel;
                sendCouponGive(itemView.getContext(), couponPromotion.tokenId, couponPromotion.couponType, model);

            }

        } else if (model.type == SuggestionType.TYPE_TICKET && model.subType == 81) {
            {
                // The coupon summary is taken only when ticketInfoModel exists. A null summary, or
                // one with shouldGiveCoupon false, leads to a plain openItem.
                CouponSummaryInformationModel couponPromotionModel = model.ticketInfoModel != null ? model.ticketInfoModel.couponModel : null;
                if (couponPromotionModel != null && couponPromotionModel.shouldGiveCoupon) {
                    // 只有门票产品，给领券发送领券请求
                    sendCouponGive(itemView.getContext(), couponPromotionModel.couponArgumentsModel.tokenId,
                        couponPromotionModel.couponArgumentsModel.couponType, model);
                } else {
                    openItem(model);
                }
            }
        } else {
            // Covers every other row type, including TTD, tax-refund and promotion rows, whatever
            // coupon data they may carry.
            openItem(model);
        }

    }

    /**
     * Sends the coupon-give request and opens the item once the request finishes, whether it
     * succeeds or fails. A cancel re-enables clicks without opening anything.
     */
    private void sendCouponGive(final Context context, long tokenId, int couponType,
                                final DestinationSuggestInfoItemModel item) {
        // When the sender returns null nothing happens: no request goes out, the item is not
        // opened and clickEnabled is left as it was.
        SenderResultModel sendModel = CouponGiveSender.getInstance().sendGetCouponGive(tokenId, couponType);
        if (sendModel != null) {
            // Blocks every item click while the coupon request is in flight. openItem, which both
            // the success and the fail callback reach, sets it back to true, as does a cancel.
            clickEnabled = false;
            CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(sendModel);
            // The request can be cancelled by the user and shows a cover and a progress indicator
            // while it runs.
            builder.setbIsCancleable(true).setJumpFirst(false).setbShowCover(true).setbShowProcess(true);
            CtripBussinessExchangeModel exchangeModel = builder.create();
            // The callbacks capture this adapter, so the clickEnabled they reset is the same field
            // that the row and image-area listeners check.
            exchangeModel.addServerInterface(new BaseServerInterface() {
                @Override
                public void bussinessStar(SenderResultModel senderResultModel) {

                }

                @Override
                public void bussinessSuccess(String s, ResponseModel responseModel, boolean b) {
                    // Success and failure share the same outcome: the user still reaches the
                    // item's page, and clickEnabled is set back to true inside openItem.
                    openItem(item);
                }

                @Override
                public void bussinessFail(String s, ResponseModel responseModel, boolean b) {
                    openItem(item);
                }

                @Override
                public void bussinessCancel(String s, ResponseModel responseModel) {
                    // A cancel only restores tapping. The item is not opened and no click is
                    // logged.
                    clickEnabled = true;
                }
            });
            // The request is dispatched only when the context is a CtripBaseActivityV2, which
            // getTargetNow needs as its host.
            if (context instanceof CtripBaseActivityV2) {
                CtripServerManager.getTargetNow(exchangeModel, null, (CtripBaseActivityV2) context);
            }
        }
    }

    void openItem(final DestinationSuggestInfoItemModel model) {
        // A null model still resets clickEnabled, so a callback that ends here does not leave the
        // list locked.
        if (model == null) {
            clickEnabled = true;
            return;
        }
        // The order is log, count a UV for the product id, then jump by URL. The flag is reset
        // only after the jump call returns.
        logItemClick(model);

        ScheduleSuggestUtil.sendClickUV(model.productId);
        ScheduleWrapperApi.isJumpByUrl(model.jumpUrl);
        // Every non-null path ends here with clicks re-enabled. This is the reset the coupon
        // callbacks depend on.
        clickEnabled = true;
    }

    void logItemClick(DestinationSuggestInfoItemModel model) {
        int subType = model.subType;
        // The cached user id is sent as "userID" with every mapped event code. logSpecialClick, by
        // contrast, sends no map.
        String user_id = BusinessController.getAttribute(CacheKeyEnum.user_id);
        HashMap map = new HashMap();
        map.put("userID", user_id);
        // Several subType pairs share one event code: 11 and 13, 12 and 14, 15 and 16, 21 and 22,
        // 23 and 24. The image-label subTypes 52 and 53 are not listed here; they are logged by
        // logSpecialClick.
        switch (subType) {
            case 11:// 抵达接机
                CtripActionLogUtil.logCode("c_explore_more_suggest_transfer_click", map);
                break;
            case 12:// 前往送机
                CtripActionLogUtil.logCode("c_explore_more_suggest_pick_up_click", map);
                break;

            case 13:// 抵达接机
                CtripActionLogUtil.logCode("c_explore_more_suggest_transfer_click", map);
                break;
            case 14:// 前往送机
                CtripActionLogUtil.logCode("c_explore_more_suggest_pick_up_click", map);
                break;

            case 17:// 境外包车
                CtripActionLogUtil.logCode("c_explore_more_suggest_offerdriving_click", map);
                break;
            case 15:
            case 16:
                CtripActionLogUtil.logCode("c_explore_more_suggest_selfdriving_click", map);
                break;
            case 18:
                CtripActionLogUtil.logCode("c_explore_more_suggest_oversea_car_send_plane_click", map);
                break;
            case 19:
                CtripActionLogUtil.logCode("c_explore_more_suggest_oversea_car_pickup_plane_click", map);
                break;

            case 22:// 更多酒店
                CtripActionLogUtil.logCode("c_explore_more_suggest_morehotel_click", map);
                break;
            case 21:// 更多酒店
                CtripActionLogUtil.logCode("c_explore_more_suggest_morehotel_click", map);
                break;
            case 24:
                CtripActionLogUtil.logCode("c_explore_more_suggest_hotel_click", map);
                break;
            case 23:
                CtripActionLogUtil.logCode("c_explore_more_suggest_hotel_click", map);
                break;
            case 41:
                CtripActionLogUtil.logCode("c_explore_more_suggest_flight_click", map);
                break;
            case 42:
                CtripActionLogUtil.logCode("c_explore_more_suggest_flightback_click", map);
                break;

            case 82:// 点击更多门票
                CtripActionLogUtil.logCode("c_explore_more_suggest_moreticket_click", map);
                break;
            case 81:// 点击门票
                CtripActionLogUtil.logCode("c_explore_more_suggest_ticket_click", map);
                break;
            case 30:
                CtripActionLogUtil.logCode("c_explore_more_suggest_ttd_click", map);
                break;
            case 31:
                CtripActionLogUtil.logCode("c_explore_more_suggest_moreplayable_click", map);
                break;
            case 71:// 大点点击点击优益购
                CtripActionLogUtil.logCode("c_explore_more_suggest_youyigou_click", map);
                break;
            case 61:
                CtripActionLogUtil.logCode("c_explore_more_suggest_ph_package_click", map);
                break;
            case 1001:
                CtripActionLogUtil.logCode("c_explore_more_suggest_tax_click", map);
                break;
            // A subType not listed above logs nothing, but openItem still counts the click and
            // jumps.
            default:
                break;
        }
    }

    /**
     * The value is read only when a category-3 header is bound, so rows already drawn change only
     * after the list refreshes them.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Rebuilds items from the given list in category order 1, 2, 4, 3, 5, each non-empty group led
     * by a header model. It then marks group ends and keeps a single image-label row. It does not
     * call notifyDataSetChanged itself.
     */
    public void setItems(ArrayList<DestinationSuggestInfoItemModel> items) {
        if (this.items == null) {
            this.items = new ArrayList<DestinationSuggestInfoItemModel>();
        }
        // The adapter's own list is cleared, not replaced. The passed-in list is read only, but
        // its models are added by reference, so the pk updates below change the caller's objects
        // too.
        this.items.clear();

        category1Items.clear();
        category2Items.clear();
        category3Items.clear();
        category4Items.clear();
        category5Items.clear();
        int length = items.size();
        for (int i = 0; i < length; i++) {
            DestinationSuggestInfoItemModel model = items.get(i);
            // Models whose category is not 1 to 5 fall into no bucket and are dropped from the
            // display.
            switch (model.category) {
                case 1:
                    category1Items.add(model);
                    break;
                case 2:
                    category2Items.add(model);
                    break;
                case 3:
                    category3Items.add(model);
                    break;
                case 4:
                    category4Items.add(model);
                    break;
                case 5:
                    category5Items.add(model);
                    break;
            }
        }
        // A header is made only for a non-empty group. It is a fresh model with that category and
        // pk -100, which getItemViewType maps to type 1 and bindHeaderView uses to pick the title.
        if (category1Items.size() > 0) {
            DestinationSuggestInfoItemModel model = new DestinationSuggestInfoItemModel();
            model.category = 1;
            model.pk = -100;
            category1Items.add(0, model);
        }
        if (category3Items.size() > 0) {
            DestinationSuggestInfoItemModel model = new DestinationSuggestInfoItemModel();
            model.category = 3;
            model.pk = -100;
            category3Items.add(0, model);
        }
        if (category2Items.size() > 0) {
            DestinationSuggestInfoItemModel model = new DestinationSuggestInfoItemModel();
            model.category = 2;
            model.pk = -100;
            category2Items.add(0, model);
        }
        if (category4Items.size() > 0) {
            DestinationSuggestInfoItemModel model = new DestinationSuggestInfoItemModel();
            model.category = 4;
            model.pk = -100;
            category4Items.add(0, model);
        }
        if (category5Items.size() > 0) {
            DestinationSuggestInfoItemModel model = new DestinationSuggestInfoItemModel();
            model.category = 5;
            model.pk = -100;
            category5Items.add(0, model);
        }

        // The display order is 1, 2, 4, 3, 5, which differs from the order in which the headers
        // were created.
        this.items.addAll(category1Items);
        this.items.addAll(category2Items);
        this.items.addAll(category4Items);
        this.items.addAll(category3Items);
        this.items.addAll(category5Items);
        int itemCount = this.items.size();
        // Each header marks the row just before it as the end of the previous group, and the final
        // row is always marked. For example, with header1, A, header2, C, header3, B: A, C and B
        // get pk -200. The check needs i-1 greater than 0, so only indices 2 and up mark a
        // predecessor.
        for (int i = 0; i < itemCount; i++) {
            if (this.items.get(i).pk == -100) {
                if ((i - 1) > 0)
                    this.items.get(i - 1).pk = -200;
            }

            if (i == (itemCount - 1)) {
                this.items.get(i).pk = -200;
            }
        }

        // Runs after the pk marking, on the final list. The iterator is used so that rows can be
        // removed while scanning.
        Iterator<DestinationSuggestInfoItemModel> iterator = this.items.iterator();
        int count = 0;
        secondaryItem = null;
        while (iterator.hasNext()) {
            DestinationSuggestInfoItemModel model = iterator.next();
            // The first 52/53 item stays, the second is cloned into secondaryItem, and the second
            // and every later one are removed. With three such items, one row is left showing the
            // first and second, and the third is not shown at all.
            if (model.subType == 52 || model.subType == 53) {
                count++;
                if (count == 2) {
                    secondaryItem = model.clone();
                }
                if (count > 1) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * True for type 7 and for TTD items in category 1. Those same items take the promotion layout
     * in getItemViewType.
     */
    public boolean needsIconPadding(DestinationSuggestInfoItemModel model) {
        return model.type == 7 || (model.category == 1 && model.type == SuggestionType.TYPE_TTD);
    }

    /**
     * Logs one of two event codes, for subType 52 or 53, without the user map. Any other subType
     * logs nothing.
     */
    private void logSpecialClick(DestinationSuggestInfoItemModel model) {
        if (model.subType == 52) {
            CtripActionLogUtil.logCode("c_explore_more_suggest_gs_click");
        } else if (model.subType == 53) {
            CtripActionLogUtil.logCode("c_explore_more_suggest_food_click");
        }
    }
}
