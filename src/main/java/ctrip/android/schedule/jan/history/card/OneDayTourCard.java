/*
 * Renders the history card for a one-day tour order. createView inflates or reuses the layout, and
 * initViews finds the child views once and stores them in a holder as the view's tag. fillData
 * reads that holder back to show the departure date, the title and the stop names, and
 * bindListeners wires the share, detail and long-press handlers. fillData stores the holder in a
 * field that bindListeners reads, so fillData must run first on the same view. A detail tap opens
 * SchedulePoiLineDetailActivity with the whole order, and a share tap builds its model through
 * that activity's ShareHelper.
 */
package ctrip.android.schedule.jan.history.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.PoiDayTourInfoModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.jan.activity.SchedulePoiLineDetailActivity;
import ctrip.android.schedule.jan.history.HistoryCardHost;
import ctrip.android.schedule.jan.history.HistoryCardRenderer;
import ctrip.android.schedule.model.ScheduleShareModel;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.view.svg.SVGImageView;
import ctrip.base.logical.util.CtripActionLogUtil;

import java.util.ArrayList;
import java.util.TimeZone;

public class OneDayTourCard  extends HistoryCardRenderer{


    /**
     * Assigned only in fillData from the view's tag. Until fillData runs it is null and
     * bindListeners would throw; afterwards it points at the holder of the last view filled.
     */
    OneDayTourHolder holder;

    public OneDayTourCard(Context context, TravelOrderInformationModel orderModel, HistoryCardHost host) {
        super(context, orderModel, host);
    }


    @Override
    protected View createView(View convertView, ViewGroup parent) {

        // A layout is inflated only when no recycled view is passed in. setNewView(true) goes with
        // a fresh inflate and setNewView(false) with reuse, so this branch must stay paired with
        // both calls.
        if (convertView == null) {
            setNewView(true);
            convertView = inflater.inflate(R.layout.history_card_oneday_tour, parent, false);
        } else {
            setNewView(false);
        }
        return convertView;
    }

    @Override
    protected void initViews(View view) {
        // This local holder shadows the field, which is left untouched here and set later in
        // fillData.
        OneDayTourHolder holder = new OneDayTourHolder();
        holder.departIcon = (SVGImageView) view.findViewById(R.id.history_oneday_tour_departdate_icon);
        holder.dateText = (TextView) view.findViewById(R.id.history_oneday_tour_date);
        holder.arrowIcon = (SVGImageView) view.findViewById(R.id.history_oneday_tour_arrow_right);
        holder.titleText = (TextView) view.findViewById(R.id.history_oneday_tour_title_text);
        holder.poiText = (TextView) view.findViewById(R.id.history_oneday_tour_poi_text);
        holder.detailView = view.findViewById(R.id.history_oneday_tour_arrow_text);
        holder.shareIcon = (SVGImageView) view.findViewById(R.id.history_oneday_tour_share);
        holder.mapContainer = (FrameLayout) view.findViewById(R.id.history_card_staticmap);
        // fillData casts this tag back to OneDayTourHolder, so a view reaching fillData must have
        // gone through initViews first, or the cast fails or yields null.
        view.setTag(holder);

    }

    @Override
    protected void fillData(View container) {
        holder = (OneDayTourHolder) container.getTag();
        holder.departIcon.setSvgSrc(R.raw.ic_history_train, context);
        // The departure date is rendered in the zone built from orderModel.departTimeZone.
        TimeZone departTimeZone = ScheduleDateUtil.makeTimeZone(orderModel.departTimeZone);
        String dateCN = ScheduleDateUtil.getDateFromData(departTimeZone, orderModel.departDate);
        holder.dateText.setText(dateCN);
        holder.titleText.setText(orderModel.dayTourInfoModel.title);
        // Stop names are joined with "-" in list order, so stops A, B and C give "A-B-C". A null
        // or empty list leaves the buffer empty, and an empty string goes to setGoneIfTextNone.
        StringBuffer poiStr = new StringBuffer();
        ArrayList<PoiDayTourInfoModel> poiList = orderModel.dayTourInfoModel.poiList;
        if (poiList != null && !poiList.isEmpty()) {
            for (int i = 0; i<poiList.size(); i++) {
                if (i == 0) {
                    poiStr.append(poiList.get(0).name);
                } else {
                    poiStr.append("-").append(poiList.get(i).name);
                }

            }
        }
        ScheduleUtil.setGoneIfTextNone(holder.poiText, poiStr.toString());
    }

    @Override
    protected void bindListeners(View view) {
        // This renderer listens to both clicks, and onCardClick tells them apart by view id. The
        // root view gets it as long-click listener too.
        holder.shareIcon.setOnClickListener(this);
        holder.detailView.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    protected void onCardClick(View view) {
        int id = view.getId();
        // Dispatch depends on the layout ids: arrow_text opens the detail page and the share icon
        // shares.
        if (id == R.id.history_oneday_tour_arrow_text) {//click detail
            CtripActionLogUtil.logCode("c_history_onedaytour_onedaytourdetail_click");
            // The cast requires context to be a CtripBaseActivityV2. It runs before openDetail's
            // try block, so any other context throws ClassCastException here.
            openDetail((CtripBaseActivityV2) context);

        } else if (id == R.id.history_oneday_tour_share) {//click share
            CtripActionLogUtil.logCode("c_history_onedaytour_share_click");
            share();

        }
    }

    private void openDetail(Activity baseActivity) {
        // This code is logged in addition to the one in onCardClick, so one detail tap records two
        // codes.
        CtripActionLogUtil.logCode("c_click_ttdcard_detail");
        // Any exception while building or starting the intent is printed, and a failed open does
        // nothing visible.
        try {
            Intent intent = new Intent(baseActivity, SchedulePoiLineDetailActivity.class);
            Bundle bundle = new Bundle();
            // The whole order goes serialized under schedule_model, and the false flag is boxed to
            // a Boolean to fit putSerializable.
            bundle.putSerializable("schedule_model", orderModel);
            bundle.putSerializable("KEY_ENABLE_ADDBAR_SCHEDULE", false);
            intent.putExtras(bundle);
            baseActivity.startActivity(intent);
            // Zero for both enter and exit resources turns off the transition animation.
            baseActivity.overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void share() {
        ScheduleShareModel shareModel = buildShareModel(orderModel);
        // A null model from ShareHelper means nothing is shared. Otherwise the same model is
        // passed as both arguments.
        if (shareModel != null)
            shareCard(shareModel, shareModel);
    }

    private ScheduleShareModel buildShareModel(TravelOrderInformationModel orderModel) {
        return SchedulePoiLineDetailActivity.ShareHelper.buildShareModel(orderModel);
    }





    /**
     * Caches the child views found by initViews, so fillData and bindListeners reach them without
     * searching the tree again.
     */
    class OneDayTourHolder {
        SVGImageView departIcon;
        TextView dateText;
        SVGImageView arrowIcon;
        TextView titleText;
        TextView poiText;
        View detailView;
        SVGImageView shareIcon;
        FrameLayout mapContainer;
    }
}
