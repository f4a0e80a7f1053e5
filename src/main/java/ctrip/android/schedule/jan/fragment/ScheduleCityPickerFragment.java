/*
 * Runs a city picker with two tabs (tab type 8193 or 8194) on top of
 * ScheduleHotelCityListFragmentV2. It loads the city lists and two history lists through
 * TravelScheduleCityUtil, builds the rows (mListData) and side index (mIndexData) for the current
 * tab, and hands them to mCityView. On each resume it asks for fine-location permission and, once
 * that is granted, starts locating; a geo-address result re-runs getCurrentLocation on the UI
 * thread, which rebuilds the page with a current-city row. A tapped row goes through
 * processListItemClick to finishActivity, which keeps the matching history list at no more than
 * three recent cities, writes it back through TravelScheduleCityUtil and notifies
 * OnCitySelectedListener.
 */
package ctrip.android.schedule.jan.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.schedule.R;
import ctrip.android.schedule.util.CTSPermissionsDispatcher;
import ctrip.android.schedule.util.TravelScheduleCityUtil;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.commonview.citylist.util.CityListEntity;
import ctrip.base.logical.component.commonview.citylist.util.CityUtil;
import ctrip.base.logical.component.controler.CtripAppController;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;
import ctrip.position.CtripCityModelUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 城市选择页面（国内/国际）
 * </p>
 */
public class ScheduleCityPickerFragment extends ScheduleHotelCityListFragmentV2 implements ScheduleCitySearchFragment.CitySearchListener {
    /**
     * Recent picks for non-Global cities, paired with business type 4128; getHistoryByType hands
     * this same list object out as mHistoryData, so edits made by addToHistory show up in the
     * displayed history too.
     */
    protected ArrayList<CityModelForCityList> historyInland = new ArrayList<>();
    /**
     * Recent picks for Global cities, paired with business type 4151; readDataFromDB replaces both
     * fields with freshly loaded lists.
     */
    protected ArrayList<CityModelForCityList> historyOverseas = new ArrayList<>();

    public static ScheduleCityPickerFragment newInstance(Bundle args) {
        ScheduleCityPickerFragment fragment = new ScheduleCityPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnCitySelectedListener {
        void onCitySelected(int businessType, CityModelForCityList model);
    }

    private OnCitySelectedListener citySelectedListener;

    public void setOnCitySelectedListener(OnCitySelectedListener listener) {
        this.citySelectedListener = listener;
    }

    @Override
    protected void finishActivity(int requestCode, CityModelForCityList model) {
        // History is only updated for a real pick: requestCode -1, a null model or a cityID of 0
        // skip it, but the listener below is still called, possibly with a null model.
        if (requestCode != -1 && model != null && model.cityModel != null && model.cityModel.cityID != 0) {
            if (mHistoryData == null)
                mHistoryData = new ArrayList<>();

            // The history list and the business type are both chosen from countryEnum: Global goes
            // to historyOverseas with 4151, and every other value goes to historyInland with 4128.
            ArrayList<CityModelForCityList> historyList = model.cityModel.countryEnum == CityModel.CountryEnum.Global ? historyOverseas : historyInland;
            addToHistory(historyList, model);
            int businessType = model.cityModel.countryEnum == CityModel.CountryEnum.Global ? 4151 : 4128;
            TravelScheduleCityUtil.getInstance().deleteAndInsertCityHistory(historyList, businessType);
        }

        if (citySelectedListener != null) {
            // mCurrentType is passed on rather than requestCode, so the listener gets the
            // fragment's type whichever branch chose the city.
            citySelectedListener.onCitySelected(mCurrentType, model);
        }
    }

    @Override
    public void onSaveHistory(CityModelForCityList model) {
        // Does the same history update as finishActivity, but without its requestCode and cityID
        // checks and without calling the selection listener.
        ArrayList<CityModelForCityList> historyList = model.cityModel.countryEnum == CityModel.CountryEnum.Global ? historyOverseas : historyInland;
        addToHistory(historyList, model);
        int businessType = model.cityModel.countryEnum == CityModel.CountryEnum.Global ? 4151 : 4128;
        TravelScheduleCityUtil.getInstance().deleteAndInsertCityHistory(historyList, businessType);
    }

    /**
     * 处理历史记录
     */
    private void addToHistory(List<CityModelForCityList> history, CityModelForCityList cityToAdd) {
        if (cityToAdd == null || cityToAdd.cityModel == null) {
            return;
        }
        // A leading entry whose cityID is -1 is dropped first, so the list holds only real cities
        // before the new one is placed.
        if (!history.isEmpty() && history.get(0) != null && history.get(0).cityModel.cityID == -1) {
            history.remove(0);
        }
        // 包含时移除移到第一个位置
        int index = -1;
        boolean needMove = false;
        // The search runs from the end and matches on CityModel.equals; the first match found is
        // moved to the front instead of being added again, e.g. [A,B,C] plus B gives [B,A,C].
        for (int i = history.size() - 1; i >= 0; i--) {
            if (history.get(i).cityModel != null && cityToAdd.cityModel.equals(history.get(i).cityModel)) {
                index = i;
                needMove = true;
                break;
            }
        }

        if (needMove) {
            history.remove(index);
            history.add(0, cityToAdd);
        } else {
            // 已有3个时，将原来最后一个删除
            if (history.size() < 3) {
                history.add(0, cityToAdd);
            } else {
                // When the list already holds three, the new city goes in front and the last one
                // is dropped, e.g. [A,B,C] plus D gives [D,A,B].
                history.add(0, cityToAdd);
                history.remove(history.size() - 1);
            }
        }

        // A list loaded with more than three entries is cut down to its first three, so the cap
        // holds after every call.
        if (history.size() > 3) {
            CityModelForCityList model1 = history.get(0);
            CityModelForCityList model2 = history.get(1);
            CityModelForCityList model3 = history.get(2);
            history.clear();
            history.add(model1);
            history.add(model2);
            history.add(model3);
        }
    }

    public void processListItemClick(CityModelForCityList model) {
        CityModel result = model.cityModel;
        if (result != null && result.cityID == 0) {

        }

        // Rows with cityID -1 are not cities and are ignored; rows whose name contains
        // CityUtil.TAG_ITEMPROCESS_LOCATION return without a selection.
        if (result != null && result.cityID != -1) {
            // 定位item
            if (result.cityName.contains(CityUtil.TAG_ITEMPROCESS_LOCATION)) {
                return;
            } else {
                if (model.isFromPositionLocation) {
                }
            }
            // A clone replaces model.cityModel, so the model passed on and stored in history holds
            // its own CityModel instead of the list row's instance.
            model.cityModel = result.clone();
            if (mEntity.getmTabType() == 8193) {
                if (model.cityModel.countryEnum != CityModel.CountryEnum.Domestic) {
                    // On tab 8193 every pick is finished as 4128; a non-domestic city is marked
                    // with Integer.MIN_VALUE, which initTabType reads later to reopen tab 8193 for
                    // a Global city.
                    model.selectTab = Integer.MIN_VALUE;
                }
                finishActivity(4128, model);
            } else {
                if (model.cityModel.countryEnum == CityModel.CountryEnum.Domestic) {
                    finishActivity(4128, model);
                } else {
                    if (model.cityModel.countryEnum == CityModel.CountryEnum.SpecialRegion) {
                        // Integer.MAX_VALUE marks a SpecialRegion pick made from the other tab, so
                        // initTabType reopens tab 8194 for it.
                        model.selectTab = Integer.MAX_VALUE;
                    }
                    finishActivity(4151, model);
                }
            }
        }
    }

    public void processSearchItemClick(CityModel model) {

    }

    public void processSearchViewClick() {
        if (getActivity() != null) {
            // The search page gets the current type and this fragment as its CitySearchListener,
            // and is told to search globally only when the tab type is 8194.
            ScheduleCitySearchFragment fragment = new ScheduleCitySearchFragment(mCurrentType, this);
            fragment.isGlobal = mEntity.getmTabType() == 8194;
            CtripFragmentExchangeController.addWithoutAnimFragment(getActivity().getSupportFragmentManager(), fragment, fragment.getTagName());
        }
    }

    /**
     * Maps a touched side-index slot to a list row: index 0 is always row 0, and index 1 keeps the
     * default row 2 whenever history exists.
     */
    public int getPosByTouchIndex(int index) {
        int pos = 2;
        if (index == 0) {
            pos = 0;
        } else {
            int businessType = mEntity.getmTabType() == 8193 ? 4128 : 4151;
            if (mShowGpsView) {
                if (mHistoryData.size() > 0) {
                    if (index == 1) {
                    } else {
                        // The GPS view adds two rows (current entity and location row) and history
                        // adds two more, so index 2 with getPosition returning 0 (hot-city offset
                        // 0) gives row 0+2+2 = 4.
                        pos = TravelScheduleCityUtil.getInstance().getPosition(businessType, index - 2) + 2 + (mHistoryData.size() > 0 ? 2 : 0) + getHotCityOffset(TravelScheduleCityUtil.getInstance().getPosition(businessType, index - 2));
                    }
                } else {
                    // With the GPS view but no history, one index slot is skipped and two rows are
                    // added, so index 1 with getPosition returning 0 gives row 2.
                    pos = TravelScheduleCityUtil.getInstance().getPosition(businessType, index - 1) + 2 + getHotCityOffset(TravelScheduleCityUtil.getInstance().getPosition(businessType, index - 1));
                }
            } else {
                if (mHistoryData.size() > 0) {
                    if (index == 1) {
                    } else {
                        pos = TravelScheduleCityUtil.getInstance().getPosition(businessType, index - 1) + (mHistoryData.size() > 0 ? 2 : 0) + getHotCityOffset(TravelScheduleCityUtil.getInstance().getPosition(businessType, index - 1));
                    }
                } else {
                    // With neither GPS view nor history, the index maps straight through
                    // getPosition plus the hot-city offset.
                    pos = TravelScheduleCityUtil.getInstance().getPosition(businessType, index) + getHotCityOffset(TravelScheduleCityUtil.getInstance().getPosition(businessType, index));
                }
            }
        }
        return pos;
    }

    private int getHotCityOffset(int position) {
        // Only positions above 0 are shifted back by getHotCityOffsetIndex(); position 0 keeps its
        // row.
        if (position > 0) {
            return -getHotCityOffsetIndex();
        } else {
            return 0;
        }
    }

    public String getShowTextByPos(int position) {
        // Prefers cityName_Combine and falls back to cityName when it is empty; location rows get
        // the "当前城市：" prefix.
        String showText = mListData.get(position).cityModel.cityName_Combine;
        if (TextUtils.isEmpty(showText)) {
            showText = mListData.get(position).cityModel.cityName;
        }
        if (mListData.get(position).isFromPositionLocation) {
            return "当前城市：" + showText;
        } else {
            return showText;
        }
    }

    @Override
    public void getCurrentLocation() {
        // The city stored under "hotelLocation" becomes currentLocation and the page is built with
        // the location row; without one, updatePageData(true) builds the page with no GPS view.
        if (CtripCityModelUtil.getLocationCityModel("hotelLocation") != null) {
            currentLocation = CtripCityModelUtil.getLocationCityModel("hotelLocation");
            currentLocation.cityName_Combine = currentLocation.cityName;
            updatePageData(false);
        } else {
            updatePageData(true);
        }
        // Rows, index and highlighted positions are pushed into mCityView after the data is
        // rebuilt, and then its index and list layouts are redrawn.
        mCityView.setmListData(mListData);
        mCityView.setmIndexData(mIndexData);
        List<Integer> loc = computeIndex();
        mCityView.setmCurrentIndexs(loc);
        mCityView.initIndexLayout();
        mCityView.updateListLayout();
    }


    @Override
    protected void initBusinessData() {
        // Only type 4128 registers for location updates here; other types get no location row from
        // this method.
        if (mCurrentType == 4128) {
            regLocationListener();
        }
        if (mEntity == null)
            mEntity = new CityListEntity();
        mEntity.setmTitle(CtripBaseApplication.getInstance().getString(2131296615));
        mEntity.setmBusinessType(mCurrentType);
        mEntity.setmTopLayoutType(4099)
                .setmLeftText(CtripBaseApplication.getInstance().getString(2131296604))
                .setmRightText(CtripBaseApplication.getInstance().getString(2131296606))
                .setmSearchHint(CtripBaseApplication.getInstance().getString(R.string.schedule_city_search_hint));
        // Runs last because it writes the tab type into mEntity, which must exist by this point.
        initTabType();
    }

    private CTLocationListener locationListener = new CTLocationListener() {
        public void onGeoAddressSuccess(CTGeoAddress locationInfo) {
            if (getActivity() != null) {
                // getCurrentLocation updates mCityView, so the geo-address result is run on the UI
                // thread; with no activity attached, the result is dropped.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCurrentLocation();
                    }
                });
            }
        }
    };

    /**
     * Uses the instance hash as the request code so that the callbacks below act only on this
     * fragment's own permission request.
     */
    private final int permissionRequestCode = this.hashCode();

    @Override
    public void onResume() {
        super.onResume();
        // Permission is checked on every resume, so locating can be started again each time the
        // page comes back into view.
        checkLocationPermission();
    }

    private void checkLocationPermission() {
        CTSPermissionsDispatcher.checkPermissionsAccessFineLocation(this, permissionRequestCode, new PermissionListener() {
            public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
                if (requestCode == permissionRequestCode) {
                    CTLocationManager.getInstance(getActivity()).startLocating(locationListener);
                }
            }

            public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
                if (requestCode == permissionRequestCode) {

                }
            }

            public void onShowRequestPermissionRationale(int requestCode, boolean always, String... permissions) {

            }

            public void onPermissionsError(int requestCode, int[] grantResults, String errorMessage, String... permissions) {

            }
        });
    }

    @Override
    protected void readDataFromDB() {
        TravelScheduleCityUtil.getInstance().getCityList(4128);
        TravelScheduleCityUtil.getInstance().getCityList(4151);

        // Both history lists are replaced here; mHistoryData keeps pointing at the old list until
        // updatePageData runs again.
        historyInland = TravelScheduleCityUtil.getInstance().getHistoryCityList(4128);
        historyOverseas = TravelScheduleCityUtil.getInstance().getHistoryCityList(4151);
    }

    @Override
    protected void updatePageData(boolean hasLocationFailed) {
        // Tab 8194 shows type 4151 data and any other tab shows 4128.
        int businessType = mEntity.getmTabType() == 8194 ? 4151 : 4128;
        CityModelForCityList currentEntity = TravelScheduleCityUtil.getCurrentEntity(true);
        if (!hasLocationFailed) {
            if (currentLocation == null) {
                // With no location yet, a finished boot location means no GPS view: the rows are
                // history (after a "历史选择" label) and then the cities, and the index starts with
                // "历史" when history exists.
                if (CtripAppController.isBOOT_LOCATION_FINISH()) {
                    mShowGpsView = false;
                    mHistoryData = getHistoryByType(businessType);
                    mIndexData.clear();
                    if (mHistoryData.size() > 0) {
                        mIndexData.add("历史");
                    }
                    mIndexData.addAll(TravelScheduleCityUtil.getInstance().getIndexList(businessType));
                    mListData.clear();
                    // The label row is added only when the first history entry's name does not
                    // already contain "历史", so the history list is not given a second label.
                    if (mHistoryData.size() > 0 && !mHistoryData.get(0).cityModel.cityName.contains("历史")) {
                        ScheduleCityPickerFragment.this.mListData.add(TravelScheduleCityUtil.getLabelModel("历史选择"));
                    }
                    mListData.addAll(mHistoryData);
                    mListData.addAll(TravelScheduleCityUtil.getInstance().getCityList(businessType));
                } else {
                    mShowGpsView = true;
                    mHistoryData = getHistoryByType(businessType);
                    mListData.clear();
                    if (mHistoryData.size() > 0 && !mHistoryData.get(0).cityModel.cityName.contains("历史")) {
                        ScheduleCityPickerFragment.this.mListData.add(TravelScheduleCityUtil.getLabelModel("历史选择"));
                    }
                    mListData.addAll(mHistoryData);
                    mListData.addAll(TravelScheduleCityUtil.getInstance().getCityList(businessType));
                    mIndexData.clear();
                    mIndexData.add("当前");
                    if (mHistoryData.size() > 0) {
                        mIndexData.add("历史");
                    }
                    mIndexData.addAll(TravelScheduleCityUtil.getInstance().getIndexList(businessType));
                    // Inserting at 0 twice leaves currentEntity first and the locating row second,
                    // ahead of the label, history and cities, matching the "当前" index slot.
                    mListData.add(0, TravelScheduleCityUtil.getLocatingEntity());
                    mListData.add(0, currentEntity);
                }
            } else {
                mShowGpsView = true;
                mHistoryData = getHistoryByType(businessType);
                mListData.clear();
                if (mHistoryData.size() > 0 && !mHistoryData.get(0).cityModel.cityName.contains("历史")) {
                    ScheduleCityPickerFragment.this.mListData.add(TravelScheduleCityUtil.getLabelModel("历史选择"));
                }
                mListData.addAll(mHistoryData);
                mListData.addAll(TravelScheduleCityUtil.getInstance().getCityList(businessType));
                mIndexData.clear();
                mIndexData.add("当前");
                if (mHistoryData.size() > 0) {
                    mIndexData.add("历史");
                }
                mIndexData.addAll(TravelScheduleCityUtil.getInstance().getIndexList(businessType));
                // With a known location, the second row is built from currentLocation instead of
                // the locating placeholder.
                mListData.add(0, TravelScheduleCityUtil.getLocationModel(currentLocation));
                mListData.add(0, currentEntity);
            }
        } else {
            // When locating failed, the rows are history followed by cities with no label row, and
            // the index has no "当前" slot.
            mShowGpsView = false;
            mHistoryData = getHistoryByType(businessType);
            mListData.clear();
            mListData.addAll(mHistoryData);
            mListData.addAll(TravelScheduleCityUtil.getInstance().getCityList(businessType));
            mIndexData.clear();
            if (mHistoryData.size() > 0) {
                mIndexData.add("历史");
            }
            mIndexData.addAll(TravelScheduleCityUtil.getInstance().getIndexList(businessType));
        }
    }

    /**
     * 通过类型获取历史数据
     */
    private ArrayList<CityModelForCityList> getHistoryByType(int type) {
        // Returns the field itself rather than a copy, so callers share the list with later
        // addToHistory calls.
        return type == 4151 ? historyOverseas : historyInland;
    }

    @Override
    protected List<Integer> computeIndex() {
        List<Integer> result = new ArrayList<>();
        if (mCurrentCityModel == null)
            return result;
        // Every row matching cityID, districtID and cityName is collected, so one city can be
        // highlighted both in history and in the main list; an empty result is returned when no
        // current city is set.
        for (int i = 0; i < mListData.size(); i++) {
            CityModel model = mListData.get(i).cityModel;
            if (model != null && (mCurrentCityModel.cityModel.cityID == model.cityID &&
                    mCurrentCityModel.cityModel.districtID == model.districtID && mCurrentCityModel.cityModel.cityName.equals(model.cityName))) {
                result.add(i);
            }
        }
        return result;
    }

    // 根据当前城市选择初始的国内/国际标签
    private void initTabType() {
        if (mCurrentCityModel != null) {
            if (mCurrentCityModel.cityModel.countryEnum == CityModel.CountryEnum.Global) {
                // A Global city opens tab 8194 unless it was picked from tab 8193 (marked
                // Integer.MIN_VALUE); any other non-domestic value opens tab 8193 unless it is
                // marked Integer.MAX_VALUE, and with no current city tab 8193 is used.
                mEntity.setmTabType(mCurrentCityModel.selectTab != Integer.MIN_VALUE ? 8194 : 8193);
            } else if (mCurrentCityModel.cityModel.countryEnum == CityModel.CountryEnum.Domestic) {
                mEntity.setmTabType(8193);
            } else {
                mEntity.setmTabType(mCurrentCityModel.selectTab != Integer.MAX_VALUE ? 8193 : 8194);
            }
        } else {
            mEntity.setmTabType(8193);
        }
    }
}
