/*
 * Shared base for the trip-day map screens. It loads the day's trip items, chooses which city to
 * frame, and leaves all drawing to subclasses through abstract hooks such as
 * startloadTravelSchduleMap, fitMapBounds and refreshAroundPoiMarkers. onCreate either jumps to a
 * forced item index or locates the user: permission first, then a geocoded city name, then
 * initTravelSchduleMapData, which fills mZoomLatLngs and sets mCurrentTravelItemIndex before the
 * subclass loads the map. That index also drives the nearby-place searches, whose results land in
 * recommendPoiList, and the marker info window, whose dismissal cancels a pending search.
 * Navigation runs its own permission and locate pass before it shows a map-app chooser.
 */
package ctrip.android.schedule.jan.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.CtripServerInterfaceNormal;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.ImageSizeInfoModel;
import ctrip.android.schedule.business.generate.model.RecommendPoiModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.sender.TripRecommendPOISender;
import ctrip.android.schedule.business.sender.cachebean.RecommendPOICacheBean;
import ctrip.android.schedule.jan.fragment.SchedulePoiDetailFragment;
import ctrip.android.schedule.jan.map.MarkerInfoWindow;
import ctrip.android.schedule.jan.map.PoiCardPopup;
import ctrip.android.schedule.jan.map.PoiMarkCallback;
import ctrip.android.schedule.map.TravelMapHelper;
import ctrip.android.schedule.map.TravelMapItem;
import ctrip.android.schedule.util.CTSPermissionsDispatcher;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.util.TLog;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.core.util.MapNavigationUtil;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.basicModel.BasicCoordinateModel;
import ctrip.business.enumclass.BasicCoordinateTypeEnum;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TravelScheduleBaseMapActivity extends CtripBaseActivityV2 {
    /**
     * Marker z-order bounds. These and the icon sizes below are not read in this class and are
     * left for subclasses.
     */
    protected static final int MinMarkerZIndex = 1;
    protected static final int MaxMarkerZIndex = 999;
    protected static final int BigMarkerIconWidth = 144;
    protected static final int BigMarkerIconHeight = 162;
    protected static final int SmallMarkerIconWidth = 96;
    protected static final int SmallMarkerIconHeight = 110;
    protected static final int ArounPoiMarkerIconWidth = 36;
    protected static final int ArounPoiMarkerIconHeight = 36;

    /**
     * Each scaled size is exactly half of the full size above: 144x162 becomes 72x81, and 96x110
     * becomes 48x55.
     */
    protected static final int ScaledBigMarkerIconWidth = 72;
    protected static final int ScaledBigMarkerIconHeight = 81;
    protected static final int ScaledSmallMarkerIconWidth = 48;
    protected static final int ScaledSmallMarkerIconHeight = 55;
    /**
     * Intent extra holding an index into mTravelMapList. When it is present, onCreate skips
     * locating and frames that item's city.
     */
    public static final String EXTRA_FORCE_POS = "force_pos";

    /**
     * Fragment tag of the progress dialog. mDissmissDialog removes the dialog by this same tag, so
     * the two must stay equal.
     */
    protected static final String LOCATION_INFO_DIALOG = "location_info_dialog";
    /**
     * Session key for nearby-place requests. It is passed with the latest token to
     * cancelOtherSession, both after each send and when the info window closes.
     */
    protected static final String SEND_POI_SEARCH_SERVICE = "SEND_POI_SEARCH_SERVICE";

    /**
     * Reads the screen size, the margin offsets, the map type and the sort time. It then builds
     * the filtered schedule and its marker list. An empty schedule closes the activity at once.
     * When EXTRA_FORCE_POS is set, that index becomes the current item and its city is framed with
     * isJump true, so the index is kept. Otherwise locating decides which city is shown.
     */
    @Override
    /**
     * 初始化地图之前获取屏幕宽高信息
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dis = getResources().getDisplayMetrics();
        mScreenWidth = DeviceInfoUtil.getScreenSize(dis)[0];
        mScreenHeight = DeviceInfoUtil.getScreenSize(dis)[1];
        mMinimumX = getResources().getDimensionPixelOffset(2131231456);
        // The right limit mirrors the left margin. For example, a 1080 px wide screen with a 30 px
        // margin gives 1050.
        mMaxmumX = mScreenWidth - mMinimumX;
        mMinimumY = getResources().getDimensionPixelOffset(2131231430);
        mCtripLBSListener = new NavigationLocateListener();
        mMapType = getIntent().getIntExtra("TRAVELDAY_MAP_TYPE", 0);
        sortTime = getIntent().getStringExtra("TRAVELDAY_TIME");
        // -1 is the default and means no item is forced.
        int force_position = getIntent().getIntExtra(EXTRA_FORCE_POS, -1);
        // removeCard works on a copy, so the list held by the helper is not altered here.
        mTravelScheduleList = removeCard(TravelMapHelper.getCurrentTravelScheduleList());// 获取订单列表数据
        CTCoordinate2D coordinate = ScheduleUtil.getCacheCoordinate();
        // The cached last-known coordinate becomes the user's position point before any fresh
        // locating happens.
        mMyPosPoint = TravelMapHelper.GaoDeMapHelper.createLatLng(coordinate.latitude, coordinate.longitude);
        mTravelMapList = TravelMapHelper.travelModelLists2markLists(mTravelScheduleList);
        // finish() only schedules the close. The return is needed so that no locating and no map
        // loading starts for an empty schedule.
        if (mTravelScheduleList == null || mTravelScheduleList.isEmpty()) {
            finish();
            TLog.w("mTravelScheduleList is empty in TravelScheduleBaseMapActivity ");
            return;
        }
        if (force_position != -1) {
            mCurrentTravelItemIndex = force_position;
            // isJump true stops the city match from overwriting the forced index.
            initTravelSchduleMapData(mTravelMapList.get(mCurrentTravelItemIndex).getCityName(), true);
            startloadTravelSchduleMap();
        } else {
            startLocatePosition();
        }
    }

    /**
     * Returns a filtered copy that leaves out orders whose businessType is 20 and whose subBizType
     * is 2001. Both values must match, so an order of type 20 with any other subtype stays. A null
     * input gives an empty list, which onCreate then treats as nothing to show.
     */
    private ArrayList<TravelOrderInformationModel> removeCard(ArrayList<TravelOrderInformationModel> travelScheduleList) {
        if (travelScheduleList == null) {
            return new ArrayList<>();
        }
        ArrayList<TravelOrderInformationModel> travels = new ArrayList<>(travelScheduleList);
        // An explicit Iterator is used because removing items inside a for-each loop would throw
        // ConcurrentModificationException.
        Iterator<TravelOrderInformationModel> iterator = travels.iterator();
        while(iterator.hasNext()){
            TravelOrderInformationModel travelOrderInformationModel = iterator.next();
            if (travelOrderInformationModel.businessType == 20 && travelOrderInformationModel.subBizType == 2001){
                iterator.remove();
            }
        }
        return travels;
    }

    /**
     * 开始定位用户位置。单城市时直接加载该城市，否则申请定位权限后进行定位
     */
    private void startLocatePosition() {
        // A single city needs no location and loads directly without asking for permission.
        // Otherwise the map loads after mLocateListener reports back, or when location is denied.
        if (TravelMapHelper.isSingleCity(mTravelScheduleList)) {
            initTravelSchduleMapData(TravelMapHelper.getFristModelName(mTravelMapList), false);
        } else {
            TLog.d("开始定位。。。");
            // The item is null here because locating a city needs no trip item. Only the
            // navigation request passes one.
            checkPermissions(REQUEST_LOCATE_CITY, null);
        }
    }

    /**
     * The request code selects the flow after permission is granted: REQUEST_LOCATE_CITY centres
     * the map on the user's city, REQUEST_LOCATE_FOR_NAVIGATION prepares navigation to one item.
     */
    private final int REQUEST_LOCATE_CITY = 0x101;
    private final int REQUEST_LOCATE_FOR_NAVIGATION = 0x102;

    /**
     * 检查用户的 系统定位权限
     * @param requestCode
     * @param mapItem
     */
    private void checkPermissions(final int requestCode, final TravelMapItem mapItem) {
        // Both locating flows are gated by the fine-location permission. The listener switches on
        // requestCode, so each flow keeps its own follow-up.
        CTSPermissionsDispatcher.checkPermissionsAccessFineLocation(TravelScheduleBaseMapActivity.this,
                requestCode, new PermissionListener() {
                    public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
                        if (requestCode == REQUEST_LOCATE_CITY) {
                            // This dialog can be cancelled neither by back nor by the business
                            // layer. mLocateListener's callbacks remove it through
                            // mDissmissDialog.
                            showProcessDialog("", getString(R.string.schedule_map_locating_city),
                                    LOCATION_INFO_DIALOG, false, false, false);
                            CTLocationManager.getInstance(TravelScheduleBaseMapActivity.this).startLocating(mLocateListener);
                        } else if (requestCode == REQUEST_LOCATE_FOR_NAVIGATION) {
                            showProcessDialog("", getString(2131298639), LOCATION_INFO_DIALOG, false, true, false);
                            // Must run before startLocating, so the geocode callback reads this
                            // item and not one from an earlier request.
                            mCtripLBSListener.setTravelItem(mapItem);
                            CTLocationManager.getInstance(TravelScheduleBaseMapActivity.this).startLocating(mCtripLBSListener);
                        }
                    }

                    // Denial of the first request centres on the first item's city, as a failed
                    // locating does. Otherwise denial, rationale and error are ignored, so no
                    // dialog appears and no locating starts.
                    public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
                        if (requestCode == REQUEST_LOCATE_CITY) {
                            initTravelSchduleMapData(TravelMapHelper.getFristModelName(mTravelMapList), false);
                        }
                    }

                    public void onShowRequestPermissionRationale(int requestCode, boolean showRationale, String... permissions) {

                    }

                    public void onPermissionsError(int requestCode, int[] grantResults, String error, String... permissions) {

                    }
                });
    }


    /**
     * 定位用户到 Cityname 的位置:
     * 单城市直接定位这个城市
     * 多个城市，以 cityname ：为中心
     * @param isJump 为true时不修改当前选中的行程索引
     */
    private void initTravelSchduleMapData(String cityname, boolean isJump) {
        // The first pass only checks whether any item matches by prefix in either direction. For
        // example, a located "Shanghai City" matches an item city "Shanghai". If nothing matches,
        // the first item's city name replaces cityname.
        boolean isMatch = false;
        TravelMapItem travel = null;
        for(int i=0;i<mTravelMapList.size();i++){
            travel = mTravelMapList.get(i);
            if(travel != null && cityname != null && travel.getCityName() != null){
                if(cityname.startsWith(travel.getCityName())|| travel.getCityName().startsWith(cityname)){
                    isMatch = true;
                    break;
                }
            }
        }
        if(!isMatch){
            cityname = TravelMapHelper.getFristModelName(mTravelMapList);
        }
        // cityname 第一次出现的地方为目前选中的位置
        boolean isSetCurrentIndex = false;
        // The second pass adds the point of every matching item. Unless isJump is set, it also
        // makes the first match the current index. For example, items in cities A, B, B with
        // cityname B give index 1 and two points.
        for (int i = 0; i < mTravelMapList.size(); ++i) {
            travel = mTravelMapList.get(i);
            if (travel != null && cityname != null && travel.getCityName() != null ){
                if (cityname.startsWith(travel.getCityName()) || travel.getCityName().startsWith(cityname)) {
                    // Points are added to whatever mZoomLatLngs already holds. This method does
                    // not clear it.
                    mZoomLatLngs.add(travel.getLatLng());
                    if (!isSetCurrentIndex && !isJump) {
                        mCurrentTravelItemIndex = i;
                        isSetCurrentIndex = true;
                    }
                }
            }
        }
        // Duplicate coordinates are removed, so several items at one place count as a single
        // point. fitMapBounds then centres on that point instead of fitting bounds.
        trimSameLatLng(mZoomLatLngs);
        // Fallback for when nothing was added, for example when every city name is null. It uses
        // the current item's point, but only while the index is 0.
        if (mZoomLatLngs.isEmpty() && mCurrentTravelItemIndex == 0) {
            mZoomLatLngs.add( mTravelMapList.get(mCurrentTravelItemIndex).getLatLng());
        }
        startloadTravelSchduleMap();
    }


    /**
     * 开始进行地图相关的加载
     */
    protected abstract void startloadTravelSchduleMap();

    /**
     * Deduplicates in place, keeping the first occurrence of each coordinate and the original
     * order. For example, [P, Q, P] becomes [P, Q]. Null or empty input is left untouched.
     */
    private void trimSameLatLng(ArrayList<LatLng> latlngs) {
        if (latlngs != null && !latlngs.isEmpty()) {
            List<LatLng> trimed = new ArrayList<LatLng>();
            for (int i = 0; i < latlngs.size(); ++i) {
                LatLng latlng = latlngs.get(i);
                if(!findSameLatLng(trimed,latlng)){
                    trimed.add(latlng);
                }
            }
            // Clearing and refilling keeps the same list object, so mZoomLatLngs is updated where
            // it is referenced.
            latlngs.clear();
            latlngs.addAll(trimed);
        }
    }

    /**
     * Uses exact double equality on both latitude and longitude. Points that differ only in a late
     * decimal digit count as distinct.
     */
    private boolean findSameLatLng(List<LatLng> trimed, LatLng latlng) {
        boolean has = false;
        for(int i=0;i<trimed.size();i++){
            LatLng current = trimed.get(i);
            if(latlng.latitude == current.latitude && latlng.longitude == current.longitude){
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Read from the TRAVELDAY_MAP_TYPE intent extra, or 0 when that extra is absent. Only
     * subclasses use it.
     */
    protected int mMapType;
    protected int mScreenWidth, mScreenHeight;
    /**
     * Screen margins set in onCreate from dimension resources. mMaxmumX equals the screen width
     * minus mMinimumX.
     */
    protected int mMinimumX, mMinimumY, mMaxmumX;
    /**
     * Built in onCreate from the cached coordinate. It is not refreshed by the locate listeners in
     * this class.
     */
    protected LatLng mMyPosPoint;

    /**
     * Points the map should frame. initTravelSchduleMapData fills this list before it calls
     * startloadTravelSchduleMap.
     */
    protected ArrayList<LatLng> mZoomLatLngs = new ArrayList<LatLng>();

    /**
     * mCurrentTravelItemIndex refers to a position in this list.
     */
    protected ArrayList<TravelMapItem> mTravelMapList;// 全部行程地图点
    protected ArrayList<TravelOrderInformationModel> mTravelScheduleList;// 行程列表
    /**
     * Info window of the selected trip marker. It is replaced on every show and set to null by
     * dismissMarkPopWindow only if it was showing.
     */
    protected MarkerInfoWindow mTravelMarkPopWindow;
    protected PoiCardPopup mAroundPoiMarkPopWindow;
    /**
     * Read by sendPoiSearchService and by both show methods of the info window, so it must be a
     * valid index before they run.
     */
    protected int mCurrentTravelItemIndex;// 当前行程地图点索引
    protected int mCurrentClickedAroundMarkPoiIndex;// 当前点击的周边地图点索引

    // 行程推荐
    protected RecommendPOICacheBean mRecommendPOICacheBean = new RecommendPOICacheBean();
    protected ArrayList<RecommendPoiModel> recommendPoiList = new ArrayList<RecommendPoiModel>();
    // 发送地图行程推荐服务参数
    protected String sortTime;

    /**
     * True while the nearby-place detail card is open. MapPoiDetailFragment sets it back to false.
     */
    protected boolean isShowPOIDetial;

    protected abstract void clearAroundPoiMarkers();

    protected abstract boolean checkMapData();

    /**
     * Posted through a main-looper Handler, so the fragment is removed on the UI thread whichever
     * thread the callback runs on. The finishing check leaves the fragments of a closing activity
     * alone.
     */
    private Runnable mDissmissDialog = new Runnable() {

        @Override
        public void run() {
            if (!isFinishing()) {
                CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), LOCATION_INFO_DIALOG);
            }
        }
    };

    protected abstract void cleanMarkers();

    // 完成定位的监听
    private CTLocationListener mLocateListener = new CTLocationListener() {
        // Only the geocoded address is used. The raw coordinate callback does nothing.
        public void onCoordinateSuccess(CTCoordinate2D ctCoordinate2D) {
        }

        // Falls back from the city to the province name. For example, an empty city with province
        // X frames the items whose city starts with X, or that X starts with.
        public void onGeoAddressSuccess(CTGeoAddress ctGeoAddress) {

            new android.os.Handler(getMainLooper()).post(mDissmissDialog);
            String cityName = ctGeoAddress.city;
            if (TextUtils.isEmpty(cityName)) {
                cityName = ctGeoAddress.province;
            }
            if (TextUtils.isEmpty(cityName)) {
                // With no name the map centres on the first item's city.
                mCurrentTravelItemIndex = 0;// 拿不到城市名,定位到第一个
                initTravelSchduleMapData(TravelMapHelper.getFristModelName(mTravelMapList), false);
            } else {
                initTravelSchduleMapData(cityName, false);
            }
            TLog.e("TravelScheduleBaseMapActivity" + cityName);
        }

        @Override
        public void onLocationFail(CTLocation.CTLocationFailType ctLocationFailType) {
            new android.os.Handler(getMainLooper()).post(mDissmissDialog);
            if (CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled == ctLocationFailType) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        CommonUtil.showToast(getString(R.string.schedule_map_location_disabled));
                    }
                });
            } else {// 定位失败定位到第一张事件最近的行程
                String cityName = TravelMapHelper.getFristModelName(mTravelMapList);
                initTravelSchduleMapData(cityName, false);
                TLog.e("TravelScheduleBaseMapActivity locationFail");
            }
        }
    };

    /**
     * Created once in onCreate and reused for every navigation request. setTravelItem overwrites
     * its target each time.
     */
    private NavigationLocateListener mCtripLBSListener;

    /**
     * Locating for navigation. Success opens the map-app chooser for the stored item, and failure
     * shows a toast. Both paths remove the progress dialog first.
     */
    final class NavigationLocateListener extends CTLocationListener {
        TravelMapItem travelItem;

        public void setTravelItem(TravelMapItem item) {
            travelItem = item;
        }

        public void onCoordinateSuccess(CTCoordinate2D ctCoordinate2D) {
        }

        public void onGeoAddressSuccess(CTGeoAddress ctGeoAddress) {
            // travelItem is read when this callback runs, so it holds whatever setTravelItem
            // stored last.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    new android.os.Handler(getMainLooper()).post(mDissmissDialog);
                    // The fresh address is not passed on. showNavigationPopMenu takes its start
                    // point from the cached coordinate instead.
                    showNavigationPopMenu(travelItem);
                }
            });
        }

        @Override
        public void onLocationFail(final CTLocation.CTLocationFailType ctLocationFailType) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    new android.os.Handler(getMainLooper()).post(mDissmissDialog);
                    if (CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled == ctLocationFailType) {

                        CommonUtil.showToast(getString(R.string.schedule_map_location_disabled));
                    } else {
                        CommonUtil.showToast(getString(2131298282));
                    }
                }
            });
        }
    };

    /**
     * Title of the marker whose nearby search last succeeded. It is given to the detail card as
     * the current mark name.
     */
    private String currentMarkName;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent through finishCurrentActivity, so the exit is logged and uses
        // the custom exit animation. Every other key goes to the superclass.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://返回键
                finishCurrentActivity();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public void finishCurrentActivity() {
        CtripActionLogUtil.logCode("c_back_to_schedule_from_map_daymap");
        this.finish();
        // 0 means no enter animation. The second argument is the exit animation resource.
        overridePendingTransition(0, 2130968643);
    }

    /**
     * Cancels only after at least one search has been sent. It runs from the dismiss listener of
     * either show method of the info window.
     */
    private void cancelPoiSearchService() {
        if (!StringUtil.emptyOrNull(lastToken)) {
            cancelOtherSession(SEND_POI_SEARCH_SERVICE, lastToken);
        }
    }

    /**
     * Token of the most recent nearby-place request. Each send overwrites it.
     */
    private String lastToken;

    /**
     * Searches for places of category mType around the current trip item, and logs the category
     * first. The sender fills mRecommendPOICacheBean. On success, a non-empty result replaces
     * recommendPoiList, records the marker title, redraws the nearby markers with
     * refreshAroundPoiMarkers(true) and closes the info window. An empty result only shows a
     * toast, so the earlier markers stay. The start of the request and both outcomes update or
     * reset the info window's status views.
     */
    protected void sendPoiSearchService(final int mType, BasicCoordinateTypeEnum CoordinateType) {
        logCodeOnPopWindows(mType);
        final TravelMapItem mapItem = mTravelMapList.get(mCurrentTravelItemIndex);
        BasicCoordinateModel coordinateModel = new BasicCoordinateModel();
        // The request model carries coordinates as strings.
        coordinateModel.latitude = String.valueOf(mapItem.getLatLng().latitude);
        coordinateModel.longitude = String.valueOf(mapItem.getLatLng().longitude);
        coordinateModel.coordinateEType = CoordinateType;
        ImageSizeInfoModel sizeInfoModel = new ImageSizeInfoModel();
        // sizeInfoModel is filled in place by the fragment helper before it goes into the request.
        SchedulePoiDetailFragment.getRecommandPOIImageSize(this, sizeInfoModel);
        SenderResultModel senderResult = TripRecommendPOISender.getInstance().sendGetRecommendPOIListWithType(mType, coordinateModel, sortTime,
                sizeInfoModel, mRecommendPOICacheBean);
        lastToken = senderResult.getToken();
        // The new token is passed here, so the request just sent is the one kept under
        // SEND_POI_SEARCH_SERVICE.
        cancelOtherSession(SEND_POI_SEARCH_SERVICE, lastToken);
        CtripBussinessExchangeModel bcsm = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResult).create();
        bcsm.addServerInterface(new CtripServerInterfaceNormal() {

            public void bussinessSuccess(String requestTag, ResponseModel response, boolean isRefreshCache) {
                if (null != mTravelMarkPopWindow) {
                    mTravelMarkPopWindow.resetStatusViews();
                }
                // Only an empty, non-null list counts as "no results" and shows the toast.
                if (null != mRecommendPOICacheBean.recommendPoiList && mRecommendPOICacheBean.recommendPoiList.size() == 0) {
                    CommonUtil.showToast("没有找到附近的" + TravelMapHelper.getPromiptNameByType(mType));
                } else {
                    recommendPoiList.clear();
                    recommendPoiList.addAll(mRecommendPOICacheBean.recommendPoiList);
                    currentMarkName = TravelMapHelper.getMarkerInfoWinTitle(mapItem);
                    refreshAroundPoiMarkers(true);
                    // 周边结果刷新后隐藏当前mark的infowindow
                    if (null != mTravelMarkPopWindow && mTravelMarkPopWindow.isShowing()) {
                        mTravelMarkPopWindow.dismiss();
                    }
                }
            }

            public void bussinessFail(String requestTag, ResponseModel response, boolean isRefreshCache) {
                if (null != mTravelMarkPopWindow) {
                    mTravelMarkPopWindow.resetStatusViews();
                }
                // The server's error text is shown when there is one. Otherwise a generic retry
                // message appears.
                if (null != response && !StringUtil.emptyOrNull(response.getErrorInfo())) {
                    CommonUtil.showToast(response.getErrorInfo());
                } else {
                    CommonUtil.showToast("加载失败，请稍候再试");
                }

            }

            // Runs when the request starts. The info window shows its status for this category.
            public void bussinessStar(SenderResultModel senderResultModel) {
                if (null != mTravelMarkPopWindow) {
                    mTravelMarkPopWindow.showStatus(mType);
                }
            }

        });
        // Sends the request right away, with this activity as the host of the callbacks above.
        CtripServerManager.getTargetNow(bcsm, null, TravelScheduleBaseMapActivity.this);
    }

    /***记录周边分类点击的log***
     * @param mType
     */
    private void logCodeOnPopWindows(int mType) {
        // Only types 1 to 4 are logged. Any other value logs nothing, but the search is still
        // sent.
        if (mType == 1) {//景区
            CtripActionLogUtil.logCode("c_click_scnic_daymap");
        } else if (mType == 2) {//趣味娱乐
            CtripActionLogUtil.logCode("c_click_entertainment_daymap");
        } else if (mType == 3) {//美味餐饮
            CtripActionLogUtil.logCode("c_click_restaurant_daymap");
        } else if (mType == 4) {//购物
            CtripActionLogUtil.logCode("c_click_shopping_daymap");
        }
    }

    /***
     * 点击导航：记录log并申请定位
     * @param mapItem
     */
    protected void goRoute(final TravelMapItem mapItem) {
        CtripActionLogUtil.logCode("c_click_navigate_daymap");
        // Locating and the chooser both run after the permission check in checkPermissions.
        sendGPSService(mapItem);
    }

    /**
     * A null model logs the click but opens nothing. Otherwise it sets the open flag, uses a
     * default title when no search has recorded one, and shows the card as a dialog fragment
     * tagged travel_nearby_card_fragment.
     */
    protected void openNearbyFragment(final PoiMarkCallback callback, final RecommendPoiModel recommendPoiModel, final String tagName) {
        CtripActionLogUtil.logCode("c_click_detail_poi_daymap");
        if (recommendPoiModel != null) {
            isShowPOIDetial = true;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            SchedulePoiDetailFragment schedulePoiDetailFragment = new MapPoiDetailFragment(this, callback, recommendPoiModel, tagName);
            if (StringUtil.emptyOrNull(currentMarkName)) {
                currentMarkName = "当前选中行程";
            }
            schedulePoiDetailFragment.setCurrentMarkName(currentMarkName);
            schedulePoiDetailFragment.show(fragmentTransaction, "travel_nearby_card_fragment");
        }
    }

    /**
     * The detail card of a nearby place as the map shows it. It is public and static, with an empty
     * constructor, because the support library re-creates fragments from their class.
     */
    public static class MapPoiDetailFragment extends SchedulePoiDetailFragment {
        /**
         * Null when the system re-creates the fragment through the empty constructor, which is why
         * the overrides below check it.
         */
        private TravelScheduleBaseMapActivity host;

        public MapPoiDetailFragment() {
        }

        /**
         * Package-private. openNearbyFragment calls it with the live activity as host.
         */
        MapPoiDetailFragment(TravelScheduleBaseMapActivity host, PoiMarkCallback callback, RecommendPoiModel recommendPoiModel, String tagName) {
            super(callback, recommendPoiModel, tagName);
            this.host = host;
        }

        /**
         * Clears the host's open flag whenever the card is dismissed.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (host != null) {
                host.isShowPOIDetial = false;
            }
        }

        /**
         * Any call to setCancelable also clears the host's flag, whatever the argument is.
         */
        @Override
        public void setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            if (host != null) {
                host.isShowPOIDetial = false;
            }
        }
    }

    /**
     * Builds a progress dialog registered under tag, which is how mDissmissDialog finds and
     * removes it later. backable, bussinessCancleable and spaceable go to the builder unchanged.
     */
    protected void showProcessDialog(String title, String content, String tag, boolean backable, boolean bussinessCancleable, boolean spaceable) {
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder exchangeModelBuilder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS, tag);
        exchangeModelBuilder.setTag(tag);
        exchangeModelBuilder.setDialogContext(content);
        exchangeModelBuilder.setBackable(backable);
        exchangeModelBuilder.setSpaceable(spaceable);
        exchangeModelBuilder.setBussinessCancleable(bussinessCancleable);
        CtripDialogExchangeModel ctripDialogExchangeModel = exchangeModelBuilder.creat();
        CtripDialogManager.showDialogFragment(getSupportFragmentManager(), ctripDialogExchangeModel, null, this);
    }

    /**
     * Closes both pop-ups first, so at most one info window is tracked. It then shows a new window
     * for the current item, centred on parentView. Dismissing that window cancels any pending
     * nearby search.
     */
    protected void showMarkPopUpWindows(View parentView, View.OnClickListener onClickListener) {
        dismissAllPopUpWindows();
        mTravelMarkPopWindow = new MarkerInfoWindow(getApplicationContext(), mTravelMapList.get(mCurrentTravelItemIndex));
        mTravelMarkPopWindow.showCentered(parentView);
        if (null != onClickListener) {
            mTravelMarkPopWindow.setOnCardClickListener(onClickListener);
        }
        mTravelMarkPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                TLog.d("mTravelMarkPopWindow::onDismiss");
                cancelPoiSearchService();
            }
        });
    }

    /**
     * Same flow as showMarkPopUpWindows, but the window is placed with a vertical offset of
     * offsetY.
     */
    protected void showMarkPopUpWindowsInResizeCenter(int offsetY, View parentView, final View.OnClickListener onClickListener) {
        dismissAllPopUpWindows();
        mTravelMarkPopWindow = new MarkerInfoWindow(getApplicationContext(), mTravelMapList.get(mCurrentTravelItemIndex));
        mTravelMarkPopWindow.showWithOffset(parentView, offsetY);
        if (null != onClickListener) {
            mTravelMarkPopWindow.setOnCardClickListener(onClickListener);
        }
        mTravelMarkPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                TLog.d("mTravelMarkPopWindow::onDismiss");
                cancelPoiSearchService();
            }
        });
    }

    protected void dismissAllPopUpWindows() {
        dismissMarkPopWindow();
        dismissAroundPoiMarkPopWindow();
    }


    /**
     * Sets the field to null only when the window was showing. A window that is already hidden
     * keeps its reference.
     */
    protected void dismissMarkPopWindow() {
        if (null != mTravelMarkPopWindow && mTravelMarkPopWindow.isShowing()) {
            mTravelMarkPopWindow.dismiss();
            mTravelMarkPopWindow = null;
        }
    }

    protected void dismissAroundPoiMarkPopWindow() {
        if (null != mAroundPoiMarkPopWindow && mAroundPoiMarkPopWindow.isShowing()) {
            mAroundPoiMarkPopWindow.dismiss();
            mAroundPoiMarkPopWindow = null;
        }
    }

    protected abstract void fitMapBounds(LatLngBounds latLngBounds);


    /***
     * 根据传入的点集合设置地图中心和可视范围
     * @param points
     */
    protected void fitMapBounds(ArrayList<LatLng> points) {
        TLog.d("Entry fitMapBounds");
        // Does nothing for empty input or before the subclass reports that the map data is ready.
        if (points == null || points.isEmpty()) {
            return;
        }
        if (!checkMapData()) {
            return;
        }
        // The bounding box starts at the first point. For example, the points (30,120) and
        // (31,121) give south-west (30,120) and north-east (31,121).
        double maxLatitude = points.get(0).latitude;
        double maxLongitude = points.get(0).longitude;
        double minLatitude = maxLatitude;
        double minLongitude = maxLongitude;
        int number = points.size();
        // A single point has no area to fit, so the map is only centred on it.
        if (number > 1) {
            for (int i = 0; i < number; i++) {
                double Latitude = points.get(i).latitude;
                double Longitude = points.get(i).longitude;
                if (Latitude > maxLatitude) {
                    maxLatitude = Latitude;
                }
                if (Latitude < minLatitude) {
                    minLatitude = Latitude;
                }
                if (Longitude > maxLongitude) {
                    maxLongitude = Longitude;
                }
                if (Longitude < minLongitude) {
                    minLongitude = Longitude;
                }
            }
            LatLng sw = new LatLng(minLatitude, minLongitude);
            LatLng ne = new LatLng(maxLatitude, maxLongitude);
            LatLngBounds bounds = LatLngBounds.builder().include(sw).include(ne).build();
            fitMapBounds(bounds);
        } else {
            setMapCenter(points.get(0));
        }
    }

    /**
     * Varargs form used for the nearby-place points. Unlike the list form, a single point builds
     * bounds of zero size instead of centring the map. Nothing happens if the input is null or
     * empty, or if the map data is not ready.
     */
    public void fitMapBoundsWithAroundPoi(LatLng... points) {
        if (null != points && points.length != 0 && checkMapData()) {
            double maxLatitude = points[0].latitude;
            double maxLongitude = points[0].longitude;
            double minLatitude = maxLatitude;
            double minLongitude = maxLongitude;
            for (int i = 0; i < points.length; i++) {
                double latitude = points[i].latitude;
                double longitude = points[i].longitude;
                if (latitude > maxLatitude) {
                    maxLatitude = latitude;
                }
                if (latitude < minLatitude) {
                    minLatitude = latitude;
                }
                if (longitude > maxLongitude) {
                    maxLongitude = longitude;
                }
                if (longitude < minLongitude) {
                    minLongitude = longitude;
                }
            }
            LatLng sw = new LatLng(minLatitude, minLongitude);
            LatLng ne = new LatLng(maxLatitude, maxLongitude);
            LatLngBounds bounds = LatLngBounds.builder().include(sw).include(ne).build();
            fitMapBounds(bounds);
        }
    }

    /**
     * 调出导航对话框
     *
     * @param provider mtravel item
     */
    private void sendGPSService(TravelMapItem provider) {
        // Navigation always goes through the permission check. The item is handed to
        // mCtripLBSListener once permission is granted.
        checkPermissions(REQUEST_LOCATE_FOR_NAVIGATION, provider);
    }


    /**
     * Returns silently if the item or its travel model is null, or if the jump parameters' CAN
     * flag is false. The destination is the item's point. The start is the cached coordinate,
     * labelled "当前位置" and passed longitude first.
     */
    private void showNavigationPopMenu(TravelMapItem mMarkerProvider) {
        if (null == mMarkerProvider || null == mMarkerProvider.getTravelModel()) {
            return;
        }
        Bundle navigationJumpUrlParams = ScheduleUtil.getJumpMapParameter(mMarkerProvider.getTravelModel());
        boolean isGaoDeLocated = navigationJumpUrlParams.getBoolean("CAN");
        if (!isGaoDeLocated) {
            return;
        }
        int mDefaultNav = MapNavigationUtil.NormalNav;
        LatLng itemLatLng = mMarkerProvider.getLatLng();
        String locationLatStr = String.valueOf(itemLatLng.latitude);
        String locationLongStr = String.valueOf(itemLatLng.longitude);
        Bundle travelLocationMap = new Bundle();
        // The plain keys and the _google keys receive identical values. No coordinate conversion
        // is done here.
        travelLocationMap.putString("mGeoLatStr", locationLatStr);
        travelLocationMap.putString("mGeoLongStr", locationLongStr);
        travelLocationMap.putString("mGeoLatStr_google", locationLatStr);
        travelLocationMap.putString("mGeoLongStr_google", locationLongStr);
        String description = mMarkerProvider.getCityAddress();
        CTCoordinate2D coordinate2D = ScheduleUtil.getCacheCoordinate();
        // The description shown for the destination is the item's city address, and NormalNav is
        // the preset navigation mode.
        MapNavigationUtil.getInstance(this).popMapNavigationDialog(
                String.valueOf(coordinate2D.longitude),
                String.valueOf(coordinate2D.latitude),
                "当前位置",
                travelLocationMap, description, mDefaultNav);
    }

    protected abstract void setMapCenter(LatLng location);

    protected abstract void zoomMapBy(int step);

    protected abstract void refreshAroundPoiMarkers(boolean recommend);
}
