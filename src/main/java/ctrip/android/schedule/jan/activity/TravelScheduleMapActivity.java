/*
 * Shows a day's schedule items as markers on a 2D AMap map, with a swipeable card pager under it,
 * and keeps the selected marker, the pager page and a popup in step through the shared index
 * mCurrentTravelItemIndex. Marker taps, page changes, card open/close and added POIs all lead into
 * refreshMapView. That method redraws markers through TravelMarkerManager, recentres the camera
 * and, if asked, turns the pager or opens the item's popup. Bottom buttons request nearby POIs
 * into recommendPoiList, which refreshAroundPoiMarkers can frame and draw. initViews creates the
 * map and marker manager, so refreshes before it are skipped by their null checks.
 */
package ctrip.android.schedule.jan.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;

import ctrip.android.schedule.R;
import ctrip.android.schedule.adapter.MapCardPagerFragmentAdapter;
import ctrip.android.schedule.business.generate.model.RecommendPoiModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.fragment.ScheduleMapCardFragment;
import ctrip.android.schedule.jan.map.PoiCardPopup;
import ctrip.android.schedule.jan.map.PoiMarkCallback;
import ctrip.android.schedule.jan.map.TravelMarkerManager;
import ctrip.android.schedule.map.TravelMapHelper;
import ctrip.android.schedule.map.TravelMapItem;
import ctrip.android.schedule.util.CheckFastClick;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.util.TLog;
import ctrip.android.schedule.widget.MapCardLayout;
import ctrip.android.schedule.widget.WrapContentHeightViewPager;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.enumclass.BasicCoordinateTypeEnum;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;

/**
 * 行程地图
 */
public class TravelScheduleMapActivity extends TravelScheduleBaseMapActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener, AMap.OnMapClickListener,
        ScheduleMapCardFragment.TryInterpectMapCardOpen, PoiMarkCallback,
        MapCardLayout.MapCardChangeListener {

    /**
     * Card pager under the map; its current page follows mCurrentTravelItemIndex, read in
     * onPageSelected and set from refreshMapView.
     */
    private WrapContentHeightViewPager mTravelMapViewPager;

    /**
     * Draws both the schedule-item markers and the nearby POI markers; it is created in initViews
     * only when a map was obtained.
     */
    private TravelMarkerManager mTravelListMarkers;

    /**
     * Sliding card layout; its open and close events arrive in onOpened and onClosed, and
     * tryInterceptOpen asks it whether to open.
     */
    private MapCardLayout rootView;

    private TextView mDateBtn;

    /**
     * Map taken from mMapFragment in initViews; camera helpers that check it do nothing while it
     * is null.
     */
    private AMap mAMap;

    private MapCardPagerFragmentAdapter mMapCardPagerFragmentAdapter;

    private SupportMapFragment mMapFragment;

    /**
     * 背景地图点marker点击事件
     */
    private TravelMarkerManager.ItemMarkerClickListener onMapMarkClickListener = new TravelMarkerManager.ItemMarkerClickListener() {
        @Override
        public void onItemMarkerClick(Marker marker) {
            // Taps inside the global fast-click window are dropped before any logging or change of
            // selection.
            if (CheckFastClick.isFastDoubleClickGlobal()) {
                return;
            }
            CtripActionLogUtil.logCode("c_click_schedule_annotation_daymap");
            // Schedule markers carry their TravelMapItem as the marker object; a marker without
            // one is ignored.
            TravelMapItem item = (TravelMapItem) marker.getObject();
            if (item != null) {
                int index = mTravelMapList.indexOf(item);
                // Tapping another item's marker selects it, closes the mark popup and calls
                // refreshMapView to recentre, turn the pager and open that item's popup. Tapping
                // the already selected marker only reopens its popup.
                if (mCurrentTravelItemIndex != index) {
                    mCurrentTravelItemIndex = index;
                    dismissMarkPopWindow();
                    refreshMapView(true, false, true, true);
                } else {
                    showPoiPopUpWindow(item);
                }
            }
        }
    };

    /**
     * 周边的marker点击事件
     */
    private TravelMarkerManager.PoiMarkerClickListener onAroundPoiMarkerClickListener = new TravelMarkerManager.PoiMarkerClickListener() {
        @Override
        public void onPoiMarkerClick(Marker marker) {
            if (CheckFastClick.isFastDoubleClickGlobal()) {
                return;
            }
            CtripActionLogUtil.logCode("c_click_surounding_poi_daymap");
            // May scroll the map first so the popup fits on screen, then shows the POI card.
            showAroundPoiMarkPopUpWindow(marker);
        }
    };

    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only this view id closes the screen; clicks on any other view do nothing here.
            if (v.getId() == 2131624276) {
                TravelScheduleMapActivity.this.finish();
            }
        }
    };

    protected View.OnClickListener mDelayCancelAddationClickListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // initViews reads sortTime and mTravelScheduleList, so they must hold their data by the
        // time the base onCreate returns.
        initViews();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen again as the application's current activity on every resume.
        CtripBaseApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public void setDelayCancelAddationClickListener(View.OnClickListener mDelayCancelAddationClickListener) {
        this.mDelayCancelAddationClickListener = mDelayCancelAddationClickListener;
    }

    public void quit() {
    }


    protected AMap.OnMapLoadedListener mOnMapLoadedListener = new AMap.OnMapLoadedListener() {
        @Override
        public void onMapLoaded() {
            onAMapLoaded();
        }
    };

    public void onAMapLoaded() {
        // Frames the camera around the points collected in mZoomLatLngs once the map reports it
        // has loaded.
        this.fitMapBounds(mZoomLatLngs);
    }

    /**
     * 刷新地图上的marker、中心点、卡片和弹出窗口
     */
    private void refreshMapView(boolean needRefreshCenterLoc, boolean needFitMapBounds
            , boolean isRefreshMapCardViewPager, boolean needRefreshPopupWin) {
        // With no items there is nothing to select, so the markers are cleared and all four flags
        // are ignored.
        if (mTravelMapList == null || mTravelMapList.isEmpty()) {
            this.cleanMarkers();
            return;
        }

        // Framing runs before recentring, so when both flags are set the centre animation is
        // started last.
        if (needFitMapBounds) {
            fitMapBounds(mZoomLatLngs);
        }
        if (needRefreshCenterLoc) {
            refreshCenterLoc();
        }

        // Markers are redrawn on every refresh, with the current index passed along so the manager
        // knows the selection.
        mTravelListMarkers.setItems(mTravelMapList, mCurrentTravelItemIndex);

        // Pager pages come from mTravelScheduleList, so the index is checked against that list
        // before the pager is turned.
        if (isRefreshMapCardViewPager && mTravelMapViewPager != null
                && mCurrentTravelItemIndex < mTravelScheduleList.size()) {
            mTravelMapViewPager.setCurrentItem(mCurrentTravelItemIndex, true);
        }
        if (needRefreshPopupWin) {
            // The popup is opened last, after the markers and pager have moved to the new
            // selection.
            showPoiPopUpWindow(mTravelMapList.get(mCurrentTravelItemIndex));
        }
    }


    @Override
    protected void cleanMarkers() {
        if (mTravelListMarkers != null) {
            mTravelListMarkers.clearMarkers();
        }
    }


    /**
     * 清空周边的poi marker和数据
     */
    @Override
    protected void clearAroundPoiMarkers() {
        // Empties recommendPoiList as well as removing the markers, so a later
        // refreshAroundPoiMarkers draws no nearby points.
        mTravelListMarkers.clearPoiMarkers();
        recommendPoiList.clear();
    }


    @Override
    protected void refreshAroundPoiMarkers(boolean needFitMapBound) {
        // When framing, mZoomLatLngs is rebuilt from scratch from every POI with a legal location
        // plus the selected item's position. For example, three POIs with one illegal location
        // give two points plus the item, so three in all.
        if (needFitMapBound) {
            if (mZoomLatLngs != null) {
                mZoomLatLngs.clear();
            } else {
                mZoomLatLngs = new ArrayList<>();
            }
            if (!recommendPoiList.isEmpty()) {
                for (RecommendPoiModel poiModel : recommendPoiList) {
                    if (ScheduleUtil.isLegalLocation(poiModel.locationInfoModel.latitude, poiModel.locationInfoModel.longitude)) {
                        LatLng poiLatLng = TravelMapHelper.GaoDeMapHelper
                                .createLatLng(poiModel.locationInfoModel.latitude, poiModel.locationInfoModel.longitude);
                        mZoomLatLngs.add(poiLatLng);
                    }
                }
            }
            TravelMapItem currentItem = mTravelMapList.get(mCurrentTravelItemIndex);
            if (currentItem != null) {
                mZoomLatLngs.add(currentItem.getLatLng());
            }
            LatLng[] ll = new LatLng[mZoomLatLngs.size()];
            if (ll != null) {
                mZoomLatLngs.toArray(ll);
                this.fitMapBoundsWithAroundPoi(ll);
            }
        }


        // Nearby markers are drawn whether or not the camera was reframed.
        addAroundPoiMarkersToMap();
    }

    private void addAroundPoiMarkersToMap() {
        mTravelListMarkers.setPoiModels(recommendPoiList);
    }

    /**
     * 使地图中心点居于选中推荐数据
     */
    private void refreshCenterLoc() {
        // The size check keeps the index from reading past the end of the item list.
        if (mTravelMapList != null && mCurrentTravelItemIndex < mTravelMapList.size()) {
            this.setMapCenter(mTravelMapList.get(mCurrentTravelItemIndex).getLatLng());
        }
    }

    /**
     * 将地图中心点移到指定坐标
     */
    @Override
    protected void setMapCenter(LatLng orgcoord) {
        if (mAMap != null && orgcoord != null) {
            // Keeps the current zoom and moves only the centre, animated over 500 ms with no
            // completion callback.
            mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(orgcoord, mAMap.getCameraPosition().zoom), 500,
                    null);
        }
    }

    /**
     * 移动可视区范围
     */
    @Override
    protected void fitMapBounds(LatLngBounds fitBounds) {
        if (!checkMapData()) {
            return;
        }

        // The bounds are fitted with 5 pixels of padding and animated over 500 ms.
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(fitBounds, 5);
        if (update != null) {
            mAMap.animateCamera(update, 500, null);
        }
    }

    /**
     * 根据给定范围，自动缩放
     */
    public void autoZoomByRadium(float radiumKM) {
        if (mAMap == null) {
            return;
        }

        LatLng currentCenterPos = mAMap.getCameraPosition().target;

        if (currentCenterPos == null) {
            return;
        }

        // Builds a box around the camera centre that extends 0.0064 degrees of latitude and
        // 0.00784 degrees of longitude per km on each side. For 2 km that is latitude ±0.0128 and
        // longitude ±0.01568. moveCamera then jumps to it at once with 5 px padding.
        double leftbottomdLat = currentCenterPos.latitude - 0.0064 * radiumKM;
        double leftbottomdLon = currentCenterPos.longitude - 0.00784 * radiumKM;
        LatLng leftBottom = new LatLng(leftbottomdLat, leftbottomdLon);

        double rightTopdLat = currentCenterPos.latitude + 0.0064 * radiumKM;
        double rightTopdLon = currentCenterPos.longitude + 0.00784 * radiumKM;
        LatLng rightTop = new LatLng(rightTopdLat, rightTopdLon);
        LatLngBounds.Builder builder = LatLngBounds.builder();
        LatLngBounds bounds = builder.include(leftBottom).include(rightTop).build();
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 5));
    }


    public void autoZoomByRadium(LatLng centerPos, float radiumKM) {
        // Same box as the overload above but around the given centre. A null centre or a radius of
        // zero or less leaves the camera unchanged.
        if (mAMap == null || centerPos == null || radiumKM <= 0) {
            return;
        }

        double leftbottomdLat = centerPos.latitude - 0.0064 * radiumKM;
        double leftbottomdLon = centerPos.longitude - 0.00784 * radiumKM;
        LatLng leftBottom = new LatLng(leftbottomdLat, leftbottomdLon);

        double rightTopdLat = centerPos.latitude + 0.0064 * radiumKM;
        double rightTopdLon = centerPos.longitude + 0.00784 * radiumKM;
        LatLng rightTop = new LatLng(rightTopdLat, rightTopdLon);
        LatLngBounds.Builder builder = LatLngBounds.builder();
        LatLngBounds bounds = builder.include(leftBottom).include(rightTop).build();
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 5));
    }

    /**
     * 获取地图缩放等级
     */
    public float getMapZoomLevel() {
        // Returns 0 while there is no map.
        float zoomLevel = 0;
        if (mAMap != null) {
            zoomLevel = mAMap.getCameraPosition().zoom;
        }
        return zoomLevel;
    }

    /**
     * 设置地图缩放等级
     */
    public void setMapZoom(float zoomLevel) {
        if (mAMap != null) {
            // Jumps straight to the level with no animation; zoomIn and zoomOut below do the same
            // one level at a time.
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        }
    }

    /**
     * 放大
     */
    public void zoomIn() {
        if (mAMap != null) {
            mAMap.moveCamera(CameraUpdateFactory.zoomIn());
        }
    }

    /**
     * 缩小
     */
    public void zoomOut() {
        if (mAMap != null) {
            mAMap.moveCamera(CameraUpdateFactory.zoomOut());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    /**
     * ViewPager选中时地图刷新
     */
    @Override
    public void onPageSelected(int position) {
        // Only a change of page moves the selection. refreshMapView then recentres and redraws the
        // markers but does not turn the pager, which is already on that page, and opens no popup.
        if (mCurrentTravelItemIndex != position) {
            mCurrentTravelItemIndex = position;
            this.refreshMapView(true, false, false, false);
        }
        // With exactly two cards the pager is asked to lay out again on every page selection.
        if (mTravelScheduleList.size() == 2) {
            mTravelMapViewPager.requestLayout();
        }
        // Popups are closed on every selection, even when the index did not change.
        this.dismissAllPopUpWindows();
    }


    @Override
    public void onClick(View v) {
        LogUtil.e("JORDAN", "ONCLICK");
        int viewId = v.getId();
        // The navigation button carries its TravelMapItem as its tag and passes it to goRoute.
        if (viewId == R.id.iv_btn_navigation) {
            TravelMapItem mapItem = (TravelMapItem) v.getTag();
            goRoute(mapItem);
        } else if (viewId == R.id.ly_btn_hotel) { // 底部按钮点击
            // Each bottom category button sends its own category code to the POI search, always
            // with GD coordinates.
            this.sendPoiSearchService(2
                    , BasicCoordinateTypeEnum.GD);
        } else if (viewId == R.id.ly_btn_entertainment) {
            this.sendPoiSearchService(3
                    , BasicCoordinateTypeEnum.GD);
        } else if (viewId == R.id.ly_btn_sight) {
            this.sendPoiSearchService(1
                    , BasicCoordinateTypeEnum.GD);
        } else if (viewId == R.id.ly_btn_inflight) {
            this.sendPoiSearchService(4
                    , BasicCoordinateTypeEnum.GD);
        } else if (viewId == R.id.view_poimarker) { // 周边搜索
            // A POI card carries its RecommendPoiModel as its tag; the nearby screen opens for it
            // together with sortTime.
            this.openNearbyFragment(this, (RecommendPoiModel) v.getTag(), sortTime);
        } else if (viewId == R.id.left_image_btn) { // 关闭按钮
            this.finishCurrentActivity();
        }
    }


    private void initData() {
    }


    private void initViews() {
        setContentView(R.layout.activity_travel_map_layout);
        rootView = (MapCardLayout) findViewById(R.id.card_out_layout);
        rootView.setOnMapCardChangeListener(this);
        mDateBtn = (TextView) findViewById(R.id.bottom_date_tv);
        rootView.findViewById(R.id.left_image_btn).setOnClickListener(this);
        // The date label is set up only when sortTime is non-empty. Otherwise it is hidden.
        if (!TextUtils.isEmpty(sortTime)) {
            mDateBtn.setText(ScheduleDateUtil.getDateAndWeekByTimeStr(sortTime));
        } else {
            mDateBtn.setVisibility(View.GONE);
        }

        mTravelMapViewPager = (WrapContentHeightViewPager) findViewById(R.id.bottom_vp);

        // Pages are built over mTravelScheduleList, so page indexes match that list; the offline
        // flag comes from the intent and defaults to false.
        mMapCardPagerFragmentAdapter = new MapCardPagerFragmentAdapter(getSupportFragmentManager()
                , mTravelScheduleList, TravelScheduleMapActivity.this
                , getIntent().getBooleanExtra("is_offline_data", false));
        mTravelMapViewPager.setAdapter(mMapCardPagerFragmentAdapter);
        mTravelMapViewPager.setOnPageChangeListener(this);


        // The map fragment is looked up only once, and the map is taken from it only if none is
        // held yet.
        if (null == mMapFragment) {
            mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.schedulelist_googlemap);

            if (mAMap == null) {
                mAMap = mMapFragment.getMap();
            }
        }

        // Without both the fragment and a map, no marker manager is created, so refreshMapView is
        // not called here and later refreshes skip their map work.
        if (mMapFragment != null && mAMap != null) {
            mAMap.getUiSettings().setCompassEnabled(false);

            mAMap.getUiSettings().setMyLocationButtonEnabled(false);
            // On SDK 10 and below the map shows on-screen zoom buttons and turns off pinch zoom;
            // newer devices use gestures without buttons.
            if (DeviceInfoUtil.getSDKVersionInt() <= 10) {
                mAMap.getUiSettings().setZoomControlsEnabled(true);
                mAMap.getUiSettings().setZoomGesturesEnabled(false);
            } else {

                mAMap.getUiSettings().setZoomControlsEnabled(false);
                mAMap.getUiSettings().setZoomGesturesEnabled(true);
            }

            mAMap.setOnMapClickListener(this);
            mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    TLog.d("onCameraChange");
                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    if(mAMap != null) {
                        float nowZoomLevel = mAMap.getCameraPosition().zoom;


                    }
                }
            });


            // The manager is built on this map, and both click listeners are attached before the
            // first draw.
            mTravelListMarkers = new TravelMarkerManager(TravelScheduleMapActivity.this, null, mAMap);
            mTravelListMarkers.setItemClickListener(onMapMarkClickListener);
            mTravelListMarkers.setPoiClickListener(onAroundPoiMarkerClickListener);

            // 设置地图加载监听事件
            mAMap.setOnMapLoadedListener(mOnMapLoadedListener);
            // First draw: markers and the pager only, with no recentring or framing; the
            // map-loaded listener frames the camera later.
            this.refreshMapView(false, false, true, false);
        }
    }


    /**
     * 根据travelMapItem对地图进行移动，并显示 弹出窗口
     */
    private void showPoiPopUpWindow(TravelMapItem mapItem) {
        // Popups are closed first, then the map pans to the item at its current zoom over 300 ms.
        // The mark popup opens only in onFinish, so a cancelled pan shows none.
        this.dismissAllPopUpWindows();

        mAMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mapItem.getLatLng(), mAMap.getCameraPosition().zoom
        ), 300, new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
                showMarkPopUpWindows(rootView, TravelScheduleMapActivity.this);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void showAroundPoiMarkPopUpWindow(Marker poiMarker) {
        final LatLng markerLatLng = poiMarker.getPosition();
        // The marker's screen position decides the scroll. If x is at or left of mMinimumX the map
        // scrolls by -mMinimumX, if x is at or beyond mMaxmumX it scrolls by mMinimumX, and
        // otherwise it does not scroll. If y is above mMinimumY the map scrolls by -mMinimumY.
        // With mMinimumX 100, x = 50 scrolls by -100.
        final Projection projection = mAMap.getProjection();
        Point pos = projection.toScreenLocation(markerLatLng);

        final RecommendPoiModel model = (RecommendPoiModel) poiMarker.getObject();
        int pos_new_x = pos.x;
        int pos_new_y = pos.y;
        TLog.d("pos_x:" + pos_new_x + " pos_y:" + pos_new_y);
        if (pos_new_x <= mMinimumX) {
            pos_new_x = -mMinimumX;
        } else if (pos_new_x >= mMaxmumX) {
            pos_new_x = mMinimumX;
        } else {
            pos_new_x = 0;
        }

        if (pos_new_y < mMinimumY) {
            pos_new_y = -mMinimumY;
        } else {
            pos_new_y = 0;
        }

        this.dismissAllPopUpWindows();

        // The 2D map calls back no finish for a scroll by nothing, so then the popup shows at once.
        AMap.CancelableCallback showPopup =
                new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        mAroundPoiMarkPopWindow = new PoiCardPopup(TravelScheduleMapActivity.this, model);
                        mAroundPoiMarkPopWindow.setOnCardClickListener(TravelScheduleMapActivity.this);

                        // The marker's screen point is read again here, after any scroll, so the
                        // popup is placed at the marker's final position.
                        Point pos = projection.toScreenLocation(markerLatLng);
                        mAroundPoiMarkPopWindow.showAtPosition(rootView, pos.x, pos.y);
                    }

                    @Override
                    public void onCancel() {
                    }
                };
        if (pos_new_x == 0 && pos_new_y == 0) {
            showPopup.onFinish();
        } else {
            mAMap.animateCamera(CameraUpdateFactory.scrollBy(pos_new_x, pos_new_y), 300, showPopup);
        }
    }


    @Override
    public void addAroundPoiMarkSuccess(TravelOrderInformationModel order, RecommendPoiModel model) {
        if (model != null) {
            // The added POI leaves the nearby list, so its marker is not drawn again below.
            recommendPoiList.remove(model);
        }
        // The selected order is saved before insertion, and indexOf finds it again afterwards, so
        // the selection stays on the same card. If it was at 2 and the new card goes in at 0, the
        // index becomes 3.
        TravelOrderInformationModel current_order = mTravelScheduleList.get(mCurrentTravelItemIndex);
        TravelMapHelper.insertTravelCardToList(order, mTravelScheduleList, mTravelMapList);
        mCurrentTravelItemIndex = mTravelScheduleList.indexOf(current_order);
        // The adapter is told of the new page before refreshMapView turns the pager to the
        // restored index.
        mMapCardPagerFragmentAdapter.notifyDataSetChanged();
        this.refreshMapView(true, false, true, false);
        // Redraws the remaining nearby markers without reframing the camera.
        refreshAroundPoiMarkers(false);

        if (mAroundPoiMarkPopWindow != null && mAroundPoiMarkPopWindow.isShowing()) {
            mAroundPoiMarkPopWindow.dismiss();
        }
    }


    @Override
    public void onMapClick(LatLng pos) {
        // Any tap on empty map closes all popups.
        dismissAllPopUpWindows();
    }

    @Override
    public void onClosed() {
        if (mAMap != null) {
            CtripActionLogUtil.logCode("c_switch_to_small_card_daymap");
            // Closing the card zooms the map out two levels and recentres on the selected item.
            zoomMapBy(-2);
            refreshCenterLoc();
        }
    }

    @Override
    public void onOpened() {
        if (mAMap != null) {
            CtripActionLogUtil.logCode("c_switch_to_big_card_daymap");
            // Opening the card zooms in two levels, recentres, and clears the nearby markers and
            // their popups.
            zoomMapBy(2);
            refreshCenterLoc();
            clearAroundPoiMarkersPopWins();
        }
    }

    @Override
    public void onSlide(float value) {

    }

    protected void clearAroundPoiMarkersPopWins() {
        clearAroundPoiMarkers();
        this.dismissAllPopUpWindows();
    }

    @Override
    public boolean tryInterceptOpen() {
        // Whether a card may open is decided entirely by the sliding layout.
        return rootView.tryOpenCard();
    }


    @Override
    public void addAroundPoiMarkCanel(TravelOrderInformationModel order, RecommendPoiModel model) {
        // Cancelling only closes the POI popup; the lists and markers are left as they are.
        dismissAroundPoiMarkPopWindow();
    }

    @Override
    protected boolean checkMapData() {
        return mAMap != null;
    }

    @Override
    protected void zoomMapBy(int step) {
        // The zoom is cut to a whole number before the step is added, so 15.7 plus 2 animates to
        // 17.
        int zoom = (int) mAMap.getCameraPosition().zoom;
        mAMap.animateCamera(CameraUpdateFactory
                .zoomTo(zoom + step));
    }

    @Override
    protected void startloadTravelSchduleMap() {
        // A focus found after the views exist (the located city) redraws the markers, turns the
        // pager and fits the map; before that, initViews draws with it.
        if (mTravelListMarkers != null) {
            // Unlike the first draw in initViews, this refresh also fits the map bounds.
            this.refreshMapView(false, true, true, false);
        }
    }
}
