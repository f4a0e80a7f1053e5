/*
 * Shows a trip day's items as markers on a map page hosted in a WebView, with a swipeable pager of
 * cards below it. Java drives the page by loading "javascript:" URLs, and the page reads data and
 * reports events through MapJsBridge, which is registered as "mapDAO". The shared state is the
 * selection index mCurrentTravelItemIndex: pager swipes, marker taps and card insertions update it
 * and then call refreshMapView. The first draw runs only once both startloadTravelSchduleMap and
 * the bridge's onMapLoaded have run, in either order. Centering is asynchronous: refreshCenterLoc
 * calls the page's screenDistance2Lat, onScreenDistance2Lat shifts the center by half the card
 * height, and onMapCenterChanged finishes any popup that was waiting.
 */
package ctrip.android.schedule.jan.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

import ctrip.android.schedule.R;
import ctrip.android.schedule.adapter.MapCardPagerFragmentAdapter;
import ctrip.android.schedule.business.generate.model.RecommendPoiModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.fragment.ScheduleMapCardFragment;
import ctrip.android.schedule.jan.map.PoiCardPopup;
import ctrip.android.schedule.jan.map.PoiMarkCallback;
import ctrip.android.schedule.map.TravelMapHelper;
import ctrip.android.schedule.map.TravelMapItem;
import ctrip.android.schedule.util.CheckFastClick;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.util.TLog;
import ctrip.android.schedule.widget.MapCardLayout;
import ctrip.android.schedule.widget.WrapContentHeightViewPager;
import ctrip.base.logical.component.widget.CtripWebView;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.enumclass.BasicCoordinateTypeEnum;

import java.util.ArrayList;

public class TravelScheduleMapOverseaActivity extends TravelScheduleBaseMapActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener,
        ScheduleMapCardFragment.TryInterpectMapCardOpen, PoiMarkCallback, MapCardLayout.MapCardChangeListener {
    /**
     * Each of these two flags marks a popup that has to wait for the next onMapCenterChanged
     * callback. The callback clears only the first one it finds set: the travel-item popup is
     * checked before the around-POI popup.
     */
    boolean isNeedWaitonMapCenterChanged_AroundPoiMark;
    boolean isNeedWaitonMapCenterChanged_PoiMark;
    /**
     * Half the height of the current card, in pixels. onScreenDistance2Lat recomputes it on every
     * recentre, and it is passed to showMarkPopUpWindowsInResizeCenter so the popup is placed
     * relative to the shifted center.
     */
    int screenDiffY;
    /**
     * Map center as last reported by the page. Its latitude has latitudeDiff added back, so it can
     * be compared directly with an item's own coordinates in showPoiPopUpWindow.
     */
    double mapCenterlongitude;
    /**
     * Set by startloadTravelSchduleMap. Together with mIsMapLoaded it lets whichever of the two
     * signals arrives second trigger the first marker draw.
     */
    boolean mDataInitial;
    boolean mIsMapLoaded;
    double mapCenterlatitude;
    /**
     * Latitude offset equal to half the card height at the current zoom. It is subtracted when
     * centering on an item and added back when the page reports the center.
     */
    double latitudeDiff;
    private CtripWebView mWebView;
    /**
     * Guards the bridge registration and HTML load so both happen only once per activity instance.
     */
    private boolean mIsJSAdded = false;
    private TravelMapHelper.GoogleMapHelper mGGMapHelper;
    private MapCardLayout rootView;
    WrapContentHeightViewPager mTravelMapViewPager;
    private TextView mDateBtn;
    private MapCardPagerFragmentAdapter mMapCardPagerFragmentAdapter;


    /**
     * Runs on the main thread. Any message fits the map to mZoomLatLngs; refreshMapView posts one
     * with a 500 ms delay.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            fitMapBounds(mZoomLatLngs);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PageCode = "schedule_daymap_page";
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending delayed fit-bounds message so it cannot reach the WebView after it has
        // been destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    private void initData() {
        TLog.d("Entry initData");
        if (mGGMapHelper == null) {
            mGGMapHelper = TravelMapHelper.GoogleMapHelper.getInstance();
        }


        TLog.d("Leave initData");
    }

    private void initViews() {
        TLog.d("Entry initViews");
        setContentView(R.layout.schedule_activity_map_oversea);
        rootView = (MapCardLayout) findViewById(R.id.cl_root);
        rootView.setOnMapCardChangeListener(this);
        mDateBtn = (TextView) findViewById(R.id.tv_date);
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        // With no sortTime the date label is hidden rather than left showing an empty string.
        if (!TextUtils.isEmpty(sortTime)) {
            mDateBtn.setText(ScheduleDateUtil.getDateAndWeekByTimeStr(sortTime));
        } else {
            mDateBtn.setVisibility(View.GONE);
        }
        mTravelMapViewPager = (WrapContentHeightViewPager) findViewById(R.id.vp_travel_map);
        // The adapter shares mTravelScheduleList with this activity, so any change to that list
        // must be followed by notifyDataSetChanged, as addAroundPoiMarkSuccess does. The offline
        // flag comes from the intent and defaults to false.
        mMapCardPagerFragmentAdapter = new MapCardPagerFragmentAdapter(getSupportFragmentManager(), mTravelScheduleList, this, getIntent().getBooleanExtra("is_offline_data", false));
        mTravelMapViewPager.setAdapter(mMapCardPagerFragmentAdapter);
        mTravelMapViewPager.setOnPageChangeListener(this);
        mWebView = (CtripWebView) findViewById(R.id.wv_map_holder);
        if (null != mWebView && !mIsJSAdded) {
            // The page reaches every MapJsBridge method under the name "mapDAO". Because of the
            // guard above, the interface is added and the HTML loaded only once.
            mWebView.addJavascriptInterface(new MapJsBridge(), "mapDAO");
            mWebView.loadDataWithBaseURL("", mGGMapHelper.getMapHTML(), "text/html", "utf-8", "");
            mIsJSAdded = true;
        }
        // Installing a WebViewClient keeps any page navigation inside this WebView instead of
        // handing it to an external browser. Both callbacks are intentionally empty.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        TLog.d("Leave initViews");
    }

    @Override
    public void onResume() {
        super.onResume();
        CtripActionLogUtil.logCode("schedule_day_map");
    }

    @Override
    protected void fitMapBounds(LatLngBounds bounds) {
        if (checkMapData()) {
            LatLng southwest = bounds.southwest;
            LatLng northeast = bounds.northeast;
            mWebView.loadUrl("javascript:zoomToSpan(" + southwest.latitude + "," + southwest.longitude + "," + northeast.latitude + "," + northeast.longitude + ")");
        }
    }

    /**
     * Always redraws the travel markers by clearing and re-adding them, so the icon sizes and
     * z-order pick up the current selection. The four flags then choose the extra steps: fitting
     * bounds after a delay, recentering, moving the pager, and showing the popup (otherwise all
     * popups are dismissed).
     */
    private void refreshMapView(boolean needRefreCenterLoc, boolean needFitBounds, boolean needChangePagePosition, boolean needShowPopUpWindow) {
        TLog.d("Entry refreshMapView");
        cleanMarkers();
        addMarkerToMap();
        if (needFitBounds) {
            // The fit is delayed by 500 ms and routed through mHandler, so it runs after the JS
            // addMarker call queued just before it.
            mHandler.sendEmptyMessageDelayed(0, 500);
        }
        if (needRefreCenterLoc) {
            refreshCenterLoc();
        }
        // Moving the pager is skipped when the index is not below the list size, so a stale index
        // cannot select a page that does not exist.
        if (needChangePagePosition && mTravelMapViewPager != null && mCurrentTravelItemIndex < mTravelScheduleList.size()) {
            mTravelMapViewPager.setCurrentItem(mCurrentTravelItemIndex, true);
        }
        if (needShowPopUpWindow) {
            // Showing the popup reads mTravelMapList at the current index. Callers set that index
            // before asking for the popup.
            showPoiPopUpWindow(mTravelMapList.get(mCurrentTravelItemIndex));
        } else {
            dismissAllPopUpWindows();
        }
        TLog.d("Leave refreshMapView");
    }

    @Override
    protected void refreshAroundPoiMarkers(boolean needFitMapBound) {
        // When fitting is requested, the zoom list is rebuilt from the recommended POIs that pass
        // ScheduleUtil.isLegalLocation, plus the selected travel item. With no recommended POIs
        // the list holds only the selected item.
        if (needFitMapBound) {
            if (null != mZoomLatLngs) {
                mZoomLatLngs.clear();
            } else {
                mZoomLatLngs = new ArrayList<LatLng>();
            }
            if (!recommendPoiList.isEmpty()) {
                for (RecommendPoiModel item : recommendPoiList) {
                    if (ScheduleUtil.isLegalLocation(item.locationInfoModel.latitude, item.locationInfoModel.longitude)) {
                        LatLng ll = TravelMapHelper.GaoDeMapHelper.createLatLng(item.locationInfoModel.latitude, item.locationInfoModel.longitude);
                        mZoomLatLngs.add(ll);
                    }
                }
            }
            TravelMapItem curItem = mTravelMapList.get(mCurrentTravelItemIndex);
            if (null != curItem) {
                mZoomLatLngs.add(curItem.getLatLng());
            }
            // The list is copied into an array, and fitMapBoundsWithAroundPoi receives that array.
            LatLng[] latLngsArray = new LatLng[mZoomLatLngs.size()];
            if (null != latLngsArray) {
                mZoomLatLngs.toArray(latLngsArray);
                fitMapBoundsWithAroundPoi(latLngsArray);
            }
        }
        // Around-POI markers are always cleared and re-added, whether or not bounds were fitted,
        // so markers for POIs removed from recommendPoiList disappear.
        clearAroundPoiMarkers();
        addAroundPoiMarkersToMap();
    }

    private void addMarkerToMap() {
        if (null != mWebView) {
            mWebView.loadUrl("javascript:addMarker()");
        }
    }

    protected void cleanMarkers() {
        if (null != mWebView) {
            mWebView.loadUrl("javascript:clearMarker()");
        }
    }

    private void addAroundPoiMarkersToMap() {
        if (null != mWebView) {
            mWebView.loadUrl("javascript:addAroundPoiMarker()");
        }
    }

    protected void clearAroundPoiMarkers() {
        if (null != mWebView) {
            mWebView.loadUrl("javascript:clearAroundPoiMarkers()");
        }
    }

    protected void setMapCenter(LatLng centerPoint) {
        TLog.d("Enter setMapCenter");
        if (null != mWebView) {
            mWebView.loadUrl("javascript:setMapCenter(" + centerPoint.latitude + "," + centerPoint.longitude + ")");
            TLog.d("Leave setMapCenter");
        }
    }

    /**
     * Starts the asynchronous recentre only while the selection index is inside mTravelMapList.
     * The page's answer comes back through onScreenDistance2Lat, which performs the actual
     * setMapCenter.
     */
    private void refreshCenterLoc() {
        if (mTravelMapList != null
                && mCurrentTravelItemIndex < mTravelMapList.size()) {
            mWebView.loadUrl("javascript:screenDistance2Lat()");
        }
    }

    /**
     * Zooming changes how many metres half the card covers, so refreshCenterLoc runs again to
     * recompute latitudeDiff and recentre on the selected item. onOpened passes 2 and onClosed
     * passes -2.
     */
    protected void zoomMapBy(int incrementZoom) {
        if (null != mWebView) {
            mWebView.loadUrl("javascript:zoomMapBy(" + incrementZoom + ")");
            refreshCenterLoc();
        }
    }

    /**
     * The vertical amount is divided by 3 with integer division before it is sent. For example,
     * panMapBy(0, -90) sends panMapBy(0,-30), while the horizontal amount is passed unchanged.
     */
    private void panMapBy(int incrementX, int incrementY) {
        if (null != mWebView) {
            mWebView.loadUrl("javascript:panMapBy(" + incrementX + "," + (incrementY / 3) + ")");
        }
    }

    /**
     * Sends the POI's index and coordinates to the page's toScreenLocation. The bridge method
     * onMapingScreenLocation takes that same index back, together with the visible bounds and the
     * point, and decides whether to pan or show the card.
     */
    private void mapingScreenLocation(int index) {
        if (null != mWebView) {
            RecommendPoiModel recommendPoiModel = recommendPoiList.get(index);
            mWebView.loadUrl("javascript:toScreenLocation(" + index + "," + Double.valueOf(recommendPoiModel.locationInfoModel.latitude) + "," + Double.valueOf(recommendPoiModel.locationInfoModel.longitude) + ")");
        }
    }

    /**
     * Picks an asset URL by businessType: the big variant for the selected index and the small one
     * otherwise. Types 3 and 4 share the hotel icons, and type 9 defers to subBizType. Any
     * unmatched type returns null.
     */
    private String getMarkIcon(TravelOrderInformationModel model, int index) {
        String markIcon = null;
        if (model.businessType == 1
                || model.businessType == 2) {
            markIcon = (mCurrentTravelItemIndex == index) ? "file:///android_asset/ico_map_big_coordinate_plane.png" : "file:///android_asset/ico_map_small_coordinate_plane.png";
        } else if (model.businessType == 3) {
            markIcon = (mCurrentTravelItemIndex == index) ? "file:///android_asset/ico_map_big_coordinate_hotel.png" : "file:///android_asset/ico_map_small_coordinate_hotel.png";
        } else if (model.businessType == 4) {
            markIcon = (mCurrentTravelItemIndex == index) ? "file:///android_asset/ico_map_big_coordinate_hotel.png" : "file:///android_asset/ico_map_small_coordinate_hotel.png";
        } else if (model.businessType == 5) {
            markIcon = (mCurrentTravelItemIndex == index) ? "file:///android_asset/ico_map_big_coordinate_train.png" : "file:///android_asset/ico_map_small_coordinate_train.png";
        } else if (model.businessType == 22) {
            markIcon = (mCurrentTravelItemIndex == index) ? "file:///android_asset/ico_map_big_coordinate_bus.png" : "file:///android_asset/ico_map_small_coordinate_bus.png";
        } else if (model.businessType == 7) {
            markIcon = (mCurrentTravelItemIndex == index) ? "file:///android_asset/ico_map_big_coordinate_car.png" : "file:///android_asset/ico_map_small_coordinate_car.png";
        } else if (model.businessType == 9) {
            markIcon = getPoiIconResource(model.subBizType, index);
        }
        return markIcon;
    }

    /**
     * Each icon pair is chosen by either of two subtype codes, for example 9 or 902 for the POI
     * icons. An unmatched subtype returns an empty string, not null.
     */
    private String getPoiIconResource(int subType, int index) {
        String markIcon = "";
        if (subType == 9
                || subType == 902) {
            markIcon = (mCurrentTravelItemIndex == index) ? "file:///android_asset/ico_map_big_coordinate_poi.png" : "file:///android_asset/ico_map_small_coordinate_poi.png";
        } else if (subType == 10
                || subType == 903) {
            markIcon = (mCurrentTravelItemIndex == index) ? "file:///android_asset/ico_map_big_coordinate_recreation.png" : "file:///android_asset/ico_map_small_coordinate_recreation.png";
        } else if (subType == 12
                || subType == 905) {
            markIcon = (mCurrentTravelItemIndex == index) ? "file:///android_asset/ico_map_big_coordinate_dining.png" : "file:///android_asset/ico_map_small_coordinate_dining.png";
        } else if (subType == 11
                || subType == 904) {
            markIcon = (mCurrentTravelItemIndex == index) ? "file:///android_asset/ico_map_big_coordinate_shopping.png" : "file:///android_asset/ico_map_small_coordinate_shopping.png";
        }
        return markIcon;
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * A swipe to a new card updates the selection, redraws the markers and recentres. The pager is
     * not moved again because it is already on that page, and no popup is shown. Popups are
     * dismissed even when the index did not change.
     */
    public void onPageSelected(int index) {
        TLog.d("Entry onPageSelected");
        TLog.d("onPageSelected::mCurrentTravelItemIndex:" + mCurrentTravelItemIndex + " current:" + index);
        if (mCurrentTravelItemIndex != index) {
            mCurrentTravelItemIndex = index;
            refreshMapView(true, false, false, false);
        }
        // With exactly two cards the pager is asked to lay out again after each selection.
        if (mTravelScheduleList.size() == 2) {
            mTravelMapViewPager.requestLayout();
        }
        dismissAllPopUpWindows();
        TLog.d("Leave onPageSelected");
    }

    @Override
    public void onClick(View view) {
        // A global fast-double-click check drops rapid repeat taps before any branch runs. The
        // navigation button and the POI marker view carry their model in the view tag, which is
        // cast here.
        if (CheckFastClick.isFastDoubleClickGlobal()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_btn_navigation: {
                TravelMapItem travelMapItem = (TravelMapItem) view.getTag();
                goRoute(travelMapItem);
                break;
            }
            case R.id.ly_btn_hotel: {
                // Each category button sends its own category code to sendPoiSearchService and
                // always uses the GG coordinate type.
                sendPoiSearchService(2, BasicCoordinateTypeEnum.GG);
                break;
            }
            case R.id.ly_btn_entertainment:
                sendPoiSearchService(3, BasicCoordinateTypeEnum.GG);
                break;
            case R.id.ly_btn_sight: {
                sendPoiSearchService(1, BasicCoordinateTypeEnum.GG);
                break;
            }
            case R.id.ly_btn_inflight: {
                sendPoiSearchService(4, BasicCoordinateTypeEnum.GG);
                break;
            }
            case R.id.view_poimarker: {
                // While a POI detail is showing (isShowPOIDetial), marker taps do not open the
                // nearby fragment.
                if (!isShowPOIDetial) {
                    openNearbyFragment(this, (RecommendPoiModel) view.getTag(), sortTime);
                }
                break;
            }
            case R.id.btn_back: {
                finishCurrentActivity();
                break;
            }
        }
    }

    /**
     * If the map is already centered on the item, with mapCenterlatitude already offset-corrected,
     * the popup shows at once. Otherwise a flag is set and a recentre is started, and
     * onMapCenterChanged shows the popup when the new center arrives.
     */
    private void showPoiPopUpWindow(TravelMapItem travelItem) {
        LatLng centerPoint = travelItem.getLatLng();
        if (TravelMapHelper.isTheSameCenter(centerPoint.latitude, centerPoint.longitude, mapCenterlatitude, mapCenterlongitude)) {
            showMarkPopUpWindowsInResizeCenter(screenDiffY, rootView, this);
        } else {
            isNeedWaitonMapCenterChanged_PoiMark = true;
            refreshCenterLoc();
        }
    }

    private void setMyLocationMarker() {
        // Nothing is sent until mMyPosPoint is known, so the location marker is simply absent
        // without a position.
        if (null != mWebView && null != mMyPosPoint) {
            mWebView.loadUrl("javascript:setMyLocation(" + mMyPosPoint.latitude + "," + mMyPosPoint.longitude + ")");
        }
    }

    /**
     * Any open popup is dismissed before a new PoiCardPopup is created and shown at the computed
     * screen point. The activity receives card clicks from that popup.
     */
    private void showAroundPoiMarkPopUpWindow(RecommendPoiModel recommendPoi, int x, int y) {
        if (null != mWebView) {
            dismissAllPopUpWindows();
            mAroundPoiMarkPopWindow = new PoiCardPopup(this, recommendPoi);
            mAroundPoiMarkPopWindow.setOnCardClickListener(this);
            mAroundPoiMarkPopWindow.showAtPosition(rootView, x, y);
        }
    }

    @Override
    public void addAroundPoiMarkSuccess(TravelOrderInformationModel model, RecommendPoiModel item) {
        // The added POI is taken out of recommendPoiList so it is no longer drawn as an around
        // marker once it becomes a travel card.
        if (item != null) {
            recommendPoiList.remove(item);
        }
        // The selected card is remembered by reference because inserting a card can shift its
        // position. For example, with the selection at 2 and a new card inserted at 1, indexOf
        // returns 3, so the same card stays selected.
        TravelOrderInformationModel lastCard = mTravelScheduleList.get(mCurrentTravelItemIndex);
        TravelMapHelper.insertTravelCardToList(model, mTravelScheduleList, mTravelMapList);
        mCurrentTravelItemIndex = mTravelScheduleList.indexOf(lastCard);
        mMapCardPagerFragmentAdapter.notifyDataSetChanged();
        // Moves the pager to the preserved selection without recentering or fitting bounds. The
        // around markers are then redrawn without refitting, and any open around-POI popup is
        // closed.
        refreshMapView(false, false, true, false);
        refreshAroundPoiMarkers(false);
        if (mAroundPoiMarkPopWindow != null && mAroundPoiMarkPopWindow.isShowing())
            mAroundPoiMarkPopWindow.dismiss();
    }

    /**
     * Shrinking the card zooms the map out by two levels. zoomMapBy also recentres, because the
     * half-card offset changes with the zoom.
     */
    @Override
    public void onClosed() {
        TLog.d("Entry onClosed");
        CtripActionLogUtil.logCode("c_switch_to_small_card_daymap");
        zoomMapBy(-2);
        TLog.d("Leave onClosed");

    }

    /**
     * Enlarging the card zooms in by two levels and recentres, then removes the around-POI markers
     * and all popups.
     */
    @Override
    public void onOpened() {
        CtripActionLogUtil.logCode("c_switch_to_big_card_daymap");
        TLog.d("Entry onOpened");
        zoomMapBy(2);
        clearAroundPoiMarkersPopWins();
        TLog.d("Leave onOpened");
    }

    @Override
    public void onSlide(float v) {

    }

    protected void clearAroundPoiMarkersPopWins() {
        clearAroundPoiMarkers();
        dismissAllPopUpWindows();
    }

    /**
     * Lets a card fragment defer to the layout: the return value of rootView.tryOpenCard is passed
     * straight back to the caller.
     */
    @Override
    public boolean tryInterceptOpen() {
        return rootView.tryOpenCard();
    }

    @Override
    public void addAroundPoiMarkCanel(TravelOrderInformationModel model,
                                      RecommendPoiModel item) {
        dismissAroundPoiMarkPopWindow();
    }

    /**
     * Map calls are allowed whenever the WebView exists. Page readiness is tracked separately by
     * mIsMapLoaded.
     */
    protected boolean checkMapData() {
        return null != mWebView;
    }

    /**
     * Records that the data is ready. If the page has already loaded, this call performs the first
     * draw: markers, a delayed fit to bounds, the pager moved to the selection, and the location
     * marker. Otherwise onMapLoaded does it later.
     */
    protected void startloadTravelSchduleMap() {
        TLog.d("Entry startloadTravelSchduleMap");
        mDataInitial = true;
        if (mIsMapLoaded) {
            refreshMapView(false, true, true, false);
            setMyLocationMarker();
        }
        TLog.d("Leave onMapLoaded");
    }

    /**
     * Methods called from the page's script. WebView runs JavascriptInterface methods on a
     * background thread, so every method that touches views or drives the map hops to the UI
     * thread first. The getters read fields directly.
     */
    final class MapJsBridge {

        @JavascriptInterface
        public void onMapLoaded() {
            // Sets mIsMapLoaded and, if data is already initialised, performs the same first draw
            // as startloadTravelSchduleMap.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIsMapLoaded = true;
                    if (mDataInitial) {
                        refreshMapView(false, true, true, false);
                        setMyLocationMarker();
                    }
                    TLog.d("onMapLoaded startloadTravelSchduleMap");
                }
            });
        }

        /******************************Provider********************************************/
        @JavascriptInterface
        public int getDataSize() {
            // A null list is reported as zero items, so the page draws no travel markers.
            return null == mTravelMapList ? 0 : mTravelMapList.size();
        }

        @JavascriptInterface
        public int getAroundPoiMarkerSize() {
            return null == recommendPoiList ? 0 : recommendPoiList.size();
        }

        /**
         * Any exception while reading the item, such as an index out of range, leaves the returned
         * latitude at 0. getItemLon behaves the same way for longitude.
         */
        @JavascriptInterface
        public double getItemLat(int index) {
            double ret = 0;
            try {
                ret = mTravelMapList.get(index).getLatLng().latitude;
            } catch (Exception e) {
            }
            TLog.d("getItemLat::ret " + ret);
            return ret;
        }

        @JavascriptInterface
        public double getItemLon(int index) {
            double ret = 0;
            try {
                ret = mTravelMapList.get(index).getLatLng().longitude;
            } catch (Exception e) {
            }
            TLog.d("getItemLon::ret " + ret);
            return ret;
        }

        /**
         * The coordinate is converted with Double.valueOf. If that conversion fails, the method
         * returns 0. getAroundPoiMarkerLon follows the same pattern.
         */
        @JavascriptInterface
        public double getAroundPoiMarkerLat(int index) {
            double ret = 0;
            if (null != recommendPoiList) {
                RecommendPoiModel recommendPoiModel = recommendPoiList.get(index);
                try {
                    ret = Double.valueOf(recommendPoiModel.locationInfoModel.latitude);
                } catch (Exception e) {
                }
            }
            return ret;
        }

        @JavascriptInterface
        public double getAroundPoiMarkerLon(int index) {
            double ret = 0;
            if (null != recommendPoiList) {
                RecommendPoiModel recommendPoiModel = recommendPoiList.get(index);
                try {
                    ret = Double.valueOf(recommendPoiModel.locationInfoModel.longitude);
                } catch (Exception e) {
                }
            }
            return ret;
        }

        /**
         * The icon is chosen from mTravelScheduleList while the coordinates come from
         * mTravelMapList, so the two lists must stay index-aligned. That is why cards are added
         * through TravelMapHelper.insertTravelCardToList.
         */
        @JavascriptInterface
        public String getMarkerIcon(int index) {
            TLog.d("Entry getMarkerIcon");
            String ret = getMarkIcon(mTravelScheduleList.get(index), index);
            TLog.d("Leave getMarkerIcon");
            TLog.d("getMarkerIcon::ret " + ret);
            return ret;
        }

        @JavascriptInterface
        public int getMarkerIconHeight(int index) {
            // Size, scaled size and z-index all follow the same rule: the selected index gets the
            // big or maximum value, and every other index gets the small or minimum one. The
            // selected marker is therefore drawn larger and on top.
            return (mCurrentTravelItemIndex == index) ? BigMarkerIconHeight : SmallMarkerIconHeight;
        }

        @JavascriptInterface
        public int getScaledMarkerIconHeight(int index) {
            return (mCurrentTravelItemIndex == index) ? ScaledBigMarkerIconHeight : ScaledSmallMarkerIconHeight;
        }

        @JavascriptInterface
        public int getMarkerIconWidth(int index) {
            return (mCurrentTravelItemIndex == index) ? BigMarkerIconWidth : SmallMarkerIconWidth;
        }

        @JavascriptInterface
        public int getScaledMarkerIconWidth(int index) {
            return (mCurrentTravelItemIndex == index) ? ScaledBigMarkerIconWidth : ScaledSmallMarkerIconWidth;
        }

        @JavascriptInterface
        public int getMarkerzIndex(int index) {
            return (mCurrentTravelItemIndex == index) ? MaxMarkerZIndex : MinMarkerZIndex;
        }

        @JavascriptInterface
        public String getAroundPoiMarkerIcon() {
            // Every around-POI marker uses this single asset, whatever its category.
            return "file:///android_asset/ico_map_small_coordinate.png";
        }

        @JavascriptInterface
        public String getMyLocationIcon() {
            return "file:///android_asset/ico_map_small_location.png";
        }

        /******************************Listener********************************************/
        @JavascriptInterface
        public void onShowAroundPoiMarkPopUpWindow(int x, int y) {
            // The reported x and y are not used: the popup that already exists is shown centered
            // on the root view instead.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mAroundPoiMarkPopWindow) {
                        mAroundPoiMarkPopWindow.showCentered(rootView);
                    }
                }
            });
        }

        @JavascriptInterface
        public void searchOnScreenMapBy(double neLat, double neLng, double swLat) {
        }

        @JavascriptInterface
        public void onMarkerClicked(final int index) {
            // Taps are ignored while the WebView is gone or when the global fast-click check
            // rejects them. Only accepted taps are logged.
            if (null != mWebView && !CheckFastClick.isFastDoubleClickGlobal()) {
                CtripActionLogUtil.logCode("c_click_schedule_annotation_daymap");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tap on a different marker selects it, recentres, moves the pager and
                        // shows the popup. A tap on the already selected marker only shows the
                        // popup, which may still require a recentre first.
                        if (mCurrentTravelItemIndex != index) {
                            mCurrentTravelItemIndex = index;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshMapView(true, false, true, true);
                                }
                            });
                        } else {
                            showPoiPopUpWindow(mTravelMapList.get(index));
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void onMapClicked() {
            // Any map click, double click, move or drag dismisses all popups on the UI thread,
            // because their screen positions no longer match the map.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissAllPopUpWindows();
                }
            });

        }

        @JavascriptInterface
        public void onMapDClicked() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TLog.d("onMapDClicked");
                    dismissAllPopUpWindows();
                }
            });

        }

        @JavascriptInterface
        public void onMapMoved() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TLog.d("onMapMoved");
                    dismissAllPopUpWindows();
                }
            });
        }


        @JavascriptInterface
        public void onMapDrag() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TLog.d("onMapDrag");
                    dismissAllPopUpWindows();
                }
            });
        }

        /**
         * An index outside recommendPoiList is ignored. Otherwise the index is stored so
         * onMapCenterChanged can re-run the screen-location step after a pan, and the POI's screen
         * position is then requested from the page.
         */
        @JavascriptInterface
        public void onAroundPoiMarkerClicked(final int index) {


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != recommendPoiList && index < recommendPoiList.size()) {
                        CtripActionLogUtil.logCode("c_click_surounding_poi_daymap");
                        mCurrentClickedAroundMarkPoiIndex = index;
                        RecommendPoiModel recommendPoiModel = recommendPoiList.get(index);
                        mapingScreenLocation(index);
                    }
                }
            });
        }


        /**
         * The page reports the visual center. latitudeDiff is added back so the stored center
         * matches the item the map was centered on. After that, at most one pending popup is
         * completed: the travel-item popup first, otherwise the around-POI position is requested
         * again.
         */
        @JavascriptInterface
        public void onMapCenterChanged(final double latitude, final double longitude) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TLog.d("Entry onMapCenterChanged");
                    mapCenterlatitude = latitude + latitudeDiff;
                    mapCenterlongitude = longitude;
                    TLog.d("onMapCenterChanged::latitude:" + latitude + " longitude:" + longitude);
                    if (isNeedWaitonMapCenterChanged_PoiMark) {
                        isNeedWaitonMapCenterChanged_PoiMark = false;
                        showMarkPopUpWindowsInResizeCenter(screenDiffY, rootView, TravelScheduleMapOverseaActivity.this);
                    } else if (isNeedWaitonMapCenterChanged_AroundPoiMark) {
                        isNeedWaitonMapCenterChanged_AroundPoiMark = false;
                        mapingScreenLocation(mCurrentClickedAroundMarkPoiIndex);
                    }
                    TLog.d("Leave onMapCenterChanged");
                }
            });
        }

        /**
         * The zoom level is only logged; zoom handling is driven from Java through zoomMapBy.
         */
        @JavascriptInterface
        public void onMapZoomChanged(final int newZoomLevel) {
            TLog.d("onMapZoomChanged::newZoomLevel:" + newZoomLevel);
        }

        /**
         * Converts the POI's geographic position to approximate screen pixels using distance
         * ratios inside the visible bounds. The distance to the north edge over the total
         * north-south span gives y, and the distance to the west (sw) edge over the east-west span
         * gives x.
         */
        @JavascriptInterface
        public void onMapingScreenLocation(final int index, final double neLat, final double neLng, final double swLat,
                                           final double swLng, final double lat, final double lng) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TLog.d("onMapingScreenLocation::nelat:" + neLat + " nelng:" + neLng + " swlat:" + swLat + " swlng:" + swLng);
                    TLog.d("onMapingScreenLocation::lat:" + lat + " lng:" + lng);
                    RecommendPoiModel recommendPoiModel = recommendPoiList.get(index);
                    LatLng centerPointLL = TravelMapHelper.GaoDeMapHelper.createLatLng(lat, lng);
                    LatLng topLL = TravelMapHelper.GaoDeMapHelper.createLatLng(neLat, lng);
                    LatLng bottomLL = TravelMapHelper.GaoDeMapHelper.createLatLng(swLat, lng);
                    LatLng leftLL = TravelMapHelper.GaoDeMapHelper.createLatLng(lat, neLng);
                    LatLng rightLL = TravelMapHelper.GaoDeMapHelper.createLatLng(lat, swLng);
                    float topLine = AMapUtils.calculateLineDistance(topLL, centerPointLL);
                    float bottomLine = AMapUtils.calculateLineDistance(bottomLL, centerPointLL);
                    float leftLine = AMapUtils.calculateLineDistance(leftLL, centerPointLL);
                    float rightLine = AMapUtils.calculateLineDistance(rightLL, centerPointLL);
                    TLog.d("onMapingScreenLocation::topline:" + topLine + " bottomline:" + bottomLine + " leftline:" + leftLine + " rightline:" + rightLine);
                    TLog.d("onMapingScreenLocation::screenWidth:" + mScreenWidth + " screenHeight:" + mScreenHeight);
                    // The pixel offsets 36 and 24 are subtracted from y and x before they are used
                    // as the popup anchor. For example, with a 1920 px screen height, 300 m to the
                    // north edge and 900 m to the south edge, y = 1920·300/1200 − 36 = 444.
                    double screenLocationY = mScreenHeight * topLine / (topLine + bottomLine) - 36;
                    double screenLocationX = mScreenWidth * rightLine / (rightLine + leftLine) - 24;
                    int panMapY = 0, panMapX = 0;
                    // A point too close to the left or right edge pans the map by mMinimumX, with
                    // opposite signs for the two edges. A point too close to the top pans by
                    // −mMinimumY. The vertical pan reaches the page divided by 3 (panMapBy).
                    if (screenLocationX <= mMinimumX) {
                        panMapX = -mMinimumX;
                    } else if (screenLocationX >= mMaxmumX) {
                        panMapX = mMinimumX;
                    }
                    if (screenLocationY < mMinimumY) {
                        panMapY = -mMinimumY;
                    }
                    TLog.d("onMapingScreenLocation::x:" + screenLocationX + " y:" + screenLocationY);
                    TLog.d("onMapingScreenLocation::scrollX:" + panMapX + " scrollY:" + panMapY);
                    // If no pan is needed, the card is shown at the computed point. Otherwise the
                    // map is panned and a flag is set, so the next onMapCenterChanged repeats this
                    // mapping with the point in view.
                    if (panMapY == 0 && panMapX == 0) {
                        showAroundPoiMarkPopUpWindow(recommendPoiModel, (int) screenLocationX, (int) screenLocationY);
                    } else {
                        isNeedWaitonMapCenterChanged_AroundPoiMark = true;
                        panMapBy(panMapX, panMapY);
                    }
                }
            });

        }


        @JavascriptInterface
        public void onScreenDistance2Lat(final double neLat, final double swLat) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Converts half the card height into a latitude offset. The visible
                    // north-south span in metres is scaled by screenDiffY / mScreenHeight. For
                    // example, with a 3000 m span, a 600 px card (screenDiffY 300) and a 1800 px
                    // screen, the result is 500 m, which calcLatitudeAtLongituide turns into
                    // latitudeDiff.
                    screenDiffY = rootView.getCurrentCardHeight() / 2;
                    LatLng topLL = TravelMapHelper.GaoDeMapHelper.createLatLng(neLat, 0);
                    LatLng bottomLL = TravelMapHelper.GaoDeMapHelper.createLatLng(swLat, 0);
                    float topLine = AMapUtils.calculateLineDistance(topLL, bottomLL);
                    TLog.d("onScreenDistance2Lat::nelat:" + neLat + " swlat:" + swLat);
                    float distanceIny = topLine * screenDiffY / mScreenHeight;
                    latitudeDiff = TravelMapHelper.GaoDeMapHelper.calcLatitudeAtLongituide(0, distanceIny);
                    TLog.d("onScreenDistance2Lat::distanceInY:" + distanceIny + " latitude:" + latitudeDiff);
                    if (null != mTravelMapList && mCurrentTravelItemIndex < mTravelMapList.size()) {
                        TravelMapItem item = mTravelMapList.get(mCurrentTravelItemIndex);
                        LatLng centerPoint = item.getLatLng();
                        // The map is centered latitudeDiff south of the item, which shifts the
                        // item toward the top of the screen by that same offset.
                        // onMapCenterChanged adds latitudeDiff back before comparing centers.
                        LatLng realCenterPoint = TravelMapHelper.GaoDeMapHelper.createLatLng(centerPoint.latitude - latitudeDiff, centerPoint.longitude);
                        setMapCenter(realCenterPoint);
                    }

                }
            });
        }
    }
}
