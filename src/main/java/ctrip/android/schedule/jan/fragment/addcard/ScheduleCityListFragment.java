/*
 * Builds grouped city lists for one or more city types and shows each type in its own
 * ScheduleCityView. onCreate creates one CityListQuery per type from getCityTypes, then either
 * asks for location permission and starts locating, when isLocationEnabled is true, or starts
 * LoadCityTask directly; every path ends in a LoadCityTask. Its background step fills each query
 * through updatePageData, and its main-thread step pushes each query into its view. Subclasses
 * register views through setCityView, so a refresh that finds no view sets postRefreshData and
 * onStart repeats it. Picked cities feed a history group that updateHistoryCityList keeps and
 * clearCityData saves on destroy.
 */
package ctrip.android.schedule.jan.fragment.addcard;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import ctrip.android.activity.manager.CtripInputMethodManager;
import ctrip.android.fragment.CtripServiceFragment;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.schedule.R;
import ctrip.android.schedule.jan.calendar.CityListQuery;
import ctrip.android.schedule.model.CitySelectActionListener;
import ctrip.android.schedule.util.CTSPermissionsDispatcher;
import ctrip.android.schedule.util.TravelScheduleCityUtil;
import ctrip.android.schedule.widget.ScheduleCityView;
import ctrip.android.schedule.widget.SearchView;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.logical.component.controler.CtripAppController;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;
import ctrip.foundation.FoundationContextHolder;
import ctrip.position.CtripCityModelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 城市列表Fragment基类
 *
 */
abstract public class ScheduleCityListFragment extends CtripServiceFragment {
    /**
     * Set to this instance's hashCode so permission callbacks can be matched to the request this
     * fragment made; granted or denied results with another code are ignored.
     */
    private final int requestCode;

    protected ArrayList<String> mIndexData;  // 城市Header
    /**
     * Filled in onCreate with one empty query per type; updatePageData, clearCityData and
     * refreshCityView look entries up without null checks, so every type from getCityTypes needs
     * an entry here.
     */
    private final Map<String, CityListQuery> cityDataMap;   // queryType与CityListQuery之间的Map
    /**
     * Holds only views that subclasses registered through setCityView; a type missing here is what
     * makes refreshCityView return false.
     */
    private final Map<String, ScheduleCityView> cityViewMap;
    protected final Map<String, String> indexLabelTitleMap; // 城市Header标签与展示的映射



    protected int mCurrentType; // 当前模式
    protected CityModelForCityList mCurrentCityModel;   // 当前城市
    /**
     * Located city set by startLocation; while it is non-null and location has not failed,
     * updatePageData puts it in a current-city group at the top of each list.
     */
    protected CityModel currentLocation;

    protected CitySelectActionListener mActionListener;

    protected boolean mIsDepartCity;// 是否为出发城市


    protected SearchView search_view;
    // CityView未就绪时，延后到onStart再刷新
    protected boolean postRefreshData;

    /**
     * All maps start empty. cityDataMap gets its entries in onCreate, and cityViewMap gets its
     * entries only when a subclass calls setCityView.
     */
    ScheduleCityListFragment() {
        mIndexData = new ArrayList<>();
        cityDataMap = new HashMap<>();
        cityViewMap = new HashMap<>();
        indexLabelTitleMap = new HashMap<>();
        postRefreshData = false;
        requestCode = hashCode();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argu = getArguments();
        if (argu != null) {
            // When the arguments carry a business exchange model, the selection values are read
            // from the superclass's mExtraData instead of from the arguments themselves.
            if (argu.getParcelable("CtripBussinessExchangeModel") != null)
                argu = this.mExtraData;
            // Stays -1 when no type was passed.
            this.mCurrentType = argu.getInt("SELECT_CITY_TYPE", -1);
            this.mCurrentCityModel = (CityModelForCityList) argu.getSerializable("SELECT_CITY_SINGLE");
            mIsDepartCity = argu.getBoolean("SELECT_CITY_TYPE_LEFT", false);
        }
        String[] queryTypes = getCityTypes();  //国内 国外
        if (queryTypes != null) {
            for (String key : queryTypes){
                cityDataMap.put(key, new CityListQuery());
            }
        }
        initBusinessData();
        // With location, loading waits for the permission result and then for the location result.
        // Without it, the list loads now and views are refreshed at once; before views are
        // registered, that refresh only sets postRefreshData.
        if (isLocationEnabled()) {
            requestLocationPermission();
        } else {
            new LoadCityTask(false).execute();     // 加载城市数据
            refreshAllCityViews();
        }
    }

    private void requestLocationPermission() {
        CTSPermissionsDispatcher.checkPermissionsAccessFineLocation(this,
                requestCode, new PermissionListener() {
                    @Override
                    public void onPermissionsGranted(int requestCodeL, int[] grantResults, String... permissions) {
                        // Ignores results for requests this fragment did not make.
                        if (requestCodeL == requestCode) {
                            // 开始定位
                            startLocation();
                        }
                    }

                    @Override
                    public void onPermissionsDenied(int requestCodeL, int[] grantResults, String... permissions) {
                        if (requestCodeL == requestCode) {
                            // Passes true: no location will come, so no "locating" entry is added.
                            new LoadCityTask(true).execute();     // 加载城市数据
                        }
                    }

                    // This callback starts no load; the result that follows it does.
                    @Override
                    public void onShowRequestPermissionRationale(int requestCode, boolean mustCheck, String... permissions) {

                    }

                    @Override
                    public void onPermissionsError(int requestCode, int[] grantResults, String errorMes,
                                                   String... permissions) {
                        // An error loads the list as though location had failed, and unlike the
                        // other callbacks it does not check the request code.
                        new LoadCityTask(true).execute();     // 加载城市数据
                    }
                });

    }


    @Override
    public void onStart() {
        super.onStart();
        // Repeats a refresh that found a type with no view yet; by onStart a subclass that
        // registers views while creating its layout has done so.
        if (postRefreshData) {
            refreshAllCityViews();
            postRefreshData = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard only when a search view was attached through addTopSearchView.
        if (search_view != null)
            CtripInputMethodManager.hideSoftInput(getFocusedEditText());
        // Saves the history groups before teardown so that the next loadHistoryCities can read
        // them.
        clearCityData();
        super.onDestroy();
    }

    public void setActionListener(CitySelectActionListener listener) {
        this.mActionListener = listener;
    }

    /**
     * 将各类型的历史城市列表交给CityListQuery保存
     */
    void clearCityData() {
        final String[] queryTypes = getCityTypes();
        if (queryTypes != null) {
            for (String type : queryTypes) {
                CityListQuery aQuery = cityDataMap.get(type);
                // The history label string is used as the group key inside each CityListQuery.
                String historyCityLabel = getString(R.string.jan_schedule_history);
                ArrayList<CityModelForCityList> historyCities = aQuery.getCities(historyCityLabel);
                CityListQuery.saveHistoryCities(historyCities, type);
            }
        }

    }

    /**
     * 刷新城市列表
     */
    public void refreshLayout() {
        new LoadCityTask(false).execute(); // 加载城市数据
    }

    /**
     * 初始化各个业务所需数据
     */
    protected void initBusinessData() {
    }


    /**
     * 刷新包含的所有CityView页面
     */
    void refreshAllCityViews() {
        String[] queryTypes = getCityTypes();
        if (queryTypes != null) {
            for (String qType : queryTypes) {
                // Any type without a view sets the flag, even when other types did refresh, and
                // onStart then refreshes every type again.
                if (!refreshCityView(qType)) {
                    postRefreshData = true;
                }
            }
        }


    }

    /**
     * 刷新指定的CityView
     *
     * @return 是否已刷新（CityView不存在时返回false）
     */
    boolean refreshCityView(String cityType) {
        ScheduleCityView cityView = cityViewMap.get(cityType);

        if (cityView == null)
            return false;

        CityListQuery aQuery = cityDataMap.get(cityType);
        // Passes the query's keys and map together with the header title map, so the view can show
        // display titles for labels such as history and popular.
        cityView.refreshData(aQuery.copyKeys(), aQuery.copyMap(), indexLabelTitleMap);
        return true;
    }

    /**
     * 切换国内国外
     */
    protected void switchCityView(String cityType) {
        // Only registered types are visited. The view whose key equals cityType becomes VISIBLE
        // and all others become GONE, so an unknown type hides every view.
        Set<String> cityTypes = cityViewMap.keySet();
        if (cityTypes == null || cityTypes.isEmpty()) {
            return;
        }
        ScheduleCityView current = cityViewMap.get(cityType);

        for (String type : cityTypes) {
            ScheduleCityView cityView = cityViewMap.get(type);
            if (cityView == null)
                continue;

            if (cityType.equals(type)) {
                cityView.setVisibility(View.VISIBLE);
            } else {
                cityView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 注册位置监听器
     */
    protected void regLocationListener() {
    }

    /**
     * 开始定位，定位结束后加载城市数据
     */
    protected void startLocation() {
        CTLocationManager locationmanager = CTLocationManager
                .getInstance(getActivity());
        locationmanager.startLocating(new CTLocationListener() {

            @Override
            public void onLocationFail(CTLocation.CTLocationFailType arg0) {
                new LoadCityTask(true).execute(); // 加载城市数据
            }

            @Override
            public void onGeoAddressSuccess(CTGeoAddress arg0) {
                // When a city is found under the "flightLlocation" key, its combined name is set
                // to its plain name and its airport code is emptied before the list loads with a
                // current-city group. Otherwise the list loads as though location had failed.
                if (CtripCityModelUtil.getLocationCityModel("flightLlocation") != null) {
                    currentLocation = CtripCityModelUtil.getLocationCityModel("flightLlocation");
                    currentLocation.cityName_Combine = currentLocation.cityName;
                    currentLocation.airportCode = "";
                    new LoadCityTask(false).execute(); // 加载城市数据
                } else {
                    new LoadCityTask(true).execute(); // 加载城市数据
                }
            }

            @Override
            public void onCoordinateSuccess(CTCoordinate2D arg0) {
            }
        });
    }


    /****************** 加载城市列表 **************************/

    private class LoadCityTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Passed on to updatePageData; when true, no current-city or locating entry is added.
         */
        boolean locationFailed;

        LoadCityTask(boolean locationFailed) {
            this.locationFailed = locationFailed;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Runs off the main thread and fills the shared queries and mIndexData.
            return loadPagesInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after the background step, so views are refreshed only after
            // all types are loaded.
            handleLoadResult(result);

        }

        protected Boolean loadPagesInBackground(Void... params) {
            loadPageData(locationFailed);
            return true;
        }

        protected void handleLoadResult(Boolean isSuccess) {
            // 刷新城市显示
            refreshAllCityViews();
        }
    }

    /**
     * Loads each type in turn. Because updatePageData rewrites mIndexData, after the loop it holds
     * the keys of the last type only.
     */
    protected void loadPageData(boolean locationFailed) {
        String[] queryTypes = getCityTypes();
        if (queryTypes != null) {
            for (String qType : queryTypes) {
                updatePageData(locationFailed, qType);
            }
        }
    }

    /**
     * 更新城市列表数据
     */
    protected void updatePageData(boolean isLocationFailed, String cityType) {

        Context context = FoundationContextHolder.context;
        String currentCityLabel = context.getString(R.string.schedule_city_current);
        String historyCityLabel = context.getString(R.string.jan_schedule_history);
        // A null result leaves this type's query and mIndexData untouched.
        Map<String, ArrayList<CityModelForCityList>> queryMap = queryCityList(cityType);
        if (queryMap != null) {
            // The "-1" group is taken out before the letter groups load, then inserted at index 0
            // as the popular group. Each later insert at 0 goes above it, so the order becomes
            // current city, history, popular, then the letter groups.
            ArrayList<CityModelForCityList> outlierList = queryMap.remove("-1");   //key为-1的城市单独作为一组放在最前
            CityListQuery aQuery = cityDataMap.get(cityType);
            // The query is emptied first, so a reload replaces the old groups instead of adding to
            // them.
            aQuery.clear();
            aQuery.load(CityListQuery.indexLetters, queryMap);
            aQuery.insertCity(0, context.getString(R.string.jan_schedule_popular), outlierList);

            ArrayList<CityModelForCityList> historyCityModelList = CityListQuery.loadHistoryCities(cityType); //历史城市

            if (historyCityModelList != null && !historyCityModelList.isEmpty()) {     //若历史城市数据存在
                aQuery.insertCity(0, historyCityLabel, historyCityModelList);
            }
            //当前所在城市
            ArrayList<CityModelForCityList> mEntityList = new ArrayList<>();

            // If location is on and has not failed: with no located city while boot location is
            // still running, a single locating entry is shown. With no located city after boot
            // location has finished, no current-city group is added. With a located city, it is
            // shown.
            if (isLocationEnabled() && !isLocationFailed) {
                if (currentLocation == null) {
                    if (!CtripAppController.isBOOT_LOCATION_FINISH()) {
                        mEntityList.clear();
                        mEntityList.add(TravelScheduleCityUtil.getLocatingEntity());
                        aQuery.insertCity(0, currentCityLabel, mEntityList);
                    }
                } else {
                    mEntityList.clear();
                    mEntityList.add(TravelScheduleCityUtil.getLocationModel(currentLocation));
                    aQuery.insertCity(0, currentCityLabel, mEntityList);
                }
            }
            mIndexData.clear();
            mIndexData.addAll(aQuery.copyKeys());
        }
    }




    /**
     * 设置顶部搜索工具条
     */
    public void addTopSearchView(SearchView searchView) {
        this.search_view = searchView;
    }

    /**
     * Moves the picked city to the front of the current type's history group and keeps at most
     * three entries, then refreshes only that type's view.
     */
    public void updateHistoryCityList(CityModelForCityList model) {
        CityModel selectedCity = model.cityModel; //选中的城市
        String cityType = this.getCurrentCityType(); // 国内 or 国外

        CityListQuery aQuery = cityDataMap.get(cityType);
        String historyCityLabel = getString(R.string.jan_schedule_history);
        ArrayList<CityModelForCityList> historyCityArrayList = aQuery.getCities(historyCityLabel);

        String currentCityLabel = getString(R.string.schedule_city_current);

        if (historyCityArrayList != null && !historyCityArrayList.isEmpty()) {
            for (int i = 0; i < historyCityArrayList.size(); i++) { //如果历史城市列表中已存在该地点 则删除
                CityModelForCityList entity = historyCityArrayList.get(i);
                // Cities match by cityName, and only the first match is removed.
                if (entity.cityModel.cityName.equals(selectedCity.cityName)) {
                    historyCityArrayList.remove(entity);
                    break;
                }
            }
            historyCityArrayList.add(0, model);
            // Trims from the end down to three entries. For example, [A,B,C] with D picked becomes
            // [D,A,B,C] and then [D,A,B], while [A,B,C] with B picked becomes [B,A,C].
            for (int i = historyCityArrayList.size(); i > 3; i--) {
                historyCityArrayList.remove(i - 1);
            }
            aQuery.putCities(historyCityLabel, historyCityArrayList);
        } else {
            ArrayList<CityModelForCityList> modelList = new ArrayList<>();
            modelList.add(model);

            boolean isHasCurrentCity = aQuery.containsKey(currentCityLabel);
            // Creating the history group puts it at index 1 when a current-city group exists, or
            // at index 0 when it does not.
            aQuery.insertCity(isHasCurrentCity ? 1 : 0, historyCityLabel, modelList); // 有当前城市分组时，历史城市排在其后
        }

        CityListQuery query = cityDataMap.get(cityType);
        // Looks the view up without a null check, so the current type's view must already be
        // registered.
        cityViewMap.get(cityType).refreshData(query.copyKeys(), query.copyMap(), indexLabelTitleMap);
    }

    protected void setCityHelper(String queryType, CityListQuery cityHelper) {
        cityDataMap.put(queryType, cityHelper);
    }

    protected void setCityView(String queryType, ScheduleCityView cityView) {
        cityViewMap.put(queryType, cityView);
    }

    /**
     * 获取所有queryTypes
     */
    abstract String[] getCityTypes();


    /**
     * 获取当前选中的queryType
     */
    abstract String getCurrentCityType();


    /**
     * 是否使用定位功能
     * 子类实现
     */
    abstract boolean isLocationEnabled();

    /**
     * 显示的日期
     */
    public abstract String getSelectedDate();

    /**
     * 按城市类型查询城市列表，key为索引标签
     */
    public abstract Map<String, ArrayList<CityModelForCityList>> queryCityList(String cityType);

    /**
     * 获取焦点输入框 用于统一收起键盘
     */
    protected abstract EditText getFocusedEditText();

}
