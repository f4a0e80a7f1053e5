/*
 * Runs a two-step screen where the user first picks a city, from a picker or from search results
 * typed into the city field, and then picks a hotel, a check-in date and a number of nights to add
 * a trip card. Focus changes on the two input fields decide the mode: gaining focus calls
 * expandCitySearch or expandHotelSearch, which resize the top bar and show or hide the city search
 * overlay and the hotel result container. Text watchers pass each edit to the matching search
 * fragment and keep selectedCity and arriveCityName current. A hotel selection opens either a
 * notice dialog or the calendar. The calendar's result builds an AnalysisTravelViewModel, and a
 * successful request opens the home activity to locate the new card.
 */
package ctrip.android.schedule.jan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripInputMethodManager;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.fragment.IMMResult;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.SugHotelModel;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.business.viewmodel.AnalysisTravelViewModel;
import ctrip.android.schedule.fragment.ScheduleCalendarViewBase;
import ctrip.android.schedule.jan.fragment.ScheduleAddSearchCityDialog;
import ctrip.android.schedule.jan.fragment.ScheduleCityPickerFragment;
import ctrip.android.schedule.jan.fragment.ScheduleCitySearchFragment;
import ctrip.android.schedule.jan.fragment.ScheduleHotelSearchFragment;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleFragmentManager;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.bus.Bus;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Description:HotelSearchActivity
 */
public class ScheduleHotelSearchActivity extends CtripBaseActivityV2 implements View.OnClickListener {

    /**
     * Set to this in onCreate before anything else runs; later used as the Context for the home
     * Intent, as the fragment manager source for the calendar, and as the host for the server
     * call.
     */
    private CtripBaseActivityV2 hostActivity;

    private View topContainer;
    private View cityPickerContainer;
    private View cityClearView;
    private View hotelSearchContainer;
    private EditText cityInput, hotelInput;
    private TextView cancelText;
    //select components
    private ImageView cityClearIcon,hotelClearIcon;
    private View headerDivider;
    private View hotelInputArea, hotelTopContainer;

    //citypicker
    private ScheduleCitySearchFragment citySearchFragment;
    private ScheduleHotelSearchFragment hotelSearchFragment;
    private ScheduleAddSearchCityDialog addSearchCityDialog;

    private ScheduleCalendarViewBase calendarView;
    /**
     * Trimmed city field text, rewritten on every city edit, including programmatic setText calls,
     * because the watcher assigns it before checking ignoreTextChange; passed to the hotel
     * fragment and to the calendar as ARRIVE_CITY.
     */
    private String arriveCityName;
    /**
     * Set only by hotelSearchListener; showCalendar is reached only after that listener or the
     * dialog it opens, so sendAddTravelCard can read it without a null check.
     */
    private SugHotelModel selectedHotel;
    /**
     * Starts as "" and afterwards holds the name of the last hotel selected; typing in the hotel
     * field does not change it.
     */
    private String hotelName;
    /**
     * One-shot flag: onCitySelected sets it just before writing the city name into the field, so
     * the city watcher skips clearing selectedCity once and then resets it to false.
     */
    private boolean ignoreTextChange;

    /**
     * Passed to the city picker's bundle as the initial single selection; replaced by the chosen
     * item in onCitySelected.
     */
    private CityModelForCityList selectedCityList = new CityModelForCityList();
    /**
     * Null until a city is chosen from a list or matched by name; any user edit of the city field
     * sets it back to null.
     */
    private CityModel selectedCity = null;
    private ScheduleCityPickerFragment cityPickerFragment = null;

    public ScheduleHotelSearchActivity() {
        hotelName = "";
        ignoreTextChange = false;
    }

    /**
     * Order matters: hostActivity is assigned before super.onCreate, views are looked up before
     * listeners attach, and initFragments runs last because the fragments receive topContainer and
     * hotelTopContainer.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        hostActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_schedule_hotel_search_activity);
        topContainer = findViewById(R.id.search_top_container);
        hotelTopContainer = findViewById(R.id.hotel_top_container);
        cityPickerContainer = findViewById(R.id.city_picker_container);
        cityClearView = findViewById(R.id.city_clear_view);
        hotelSearchContainer = findViewById(R.id.hotel_search_container);

        cityInput = (EditText) findViewById(R.id.city);
        cityClearIcon = (ImageView) findViewById(R.id.select_search_clear_text);
        headerDivider = findViewById(R.id.header_divider);
        hotelClearIcon = (ImageView) findViewById(R.id.hotel_search_clear_text);
        hotelInput = (EditText) findViewById(R.id.hotel_name);
        hotelInputArea = findViewById(R.id.hotel_input_area);
        cancelText = (TextView) findViewById(R.id.cancel_select_text);
        cityInput.setOnClickListener(this);
        hotelInput.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        // Focus is requested before the focus listener is attached, so this first focus does not
        // run expandCitySearch; the layout XML decides the initial look.
        cityInput.requestFocus();

        cityInput.setOnFocusChangeListener(focusChangeListener);
        hotelInput.setOnFocusChangeListener(focusChangeListener);
        cityInput.addTextChangedListener(cityTextWatcher);
        hotelInput.addTextChangedListener(hotelTextWatcher);

        // Creates the city picker, then the city search fragment that depends on it, then the
        // hidden hotel search fragment.
        initFragments();

        if (cityInput != null) {
            CtripInputMethodManager.showSoftInput(cityInput);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard whenever the screen pauses, for example when the home activity
        // starts after a card is added.
        if (cityInput != null) {
            CtripInputMethodManager.hideSoftInput(cityInput);
        }
    }

    /**
     * 设置各Fragment 并Add
     */
    private void initFragments() {
        //设置City 选择头部
        showCityPicker();

        //设置城市Fragment
        showCitySearchFragment();      

        //设置住宿Fragment
        showHotelSearchFragment();
    }

    /**
     * init城市搜索Fragment
     */
    private void showCitySearchFragment() {
        // The search fragment is only built when the picker exists; initFragments creates the
        // picker first, so at startup this branch always runs.
        if (cityPickerFragment != null) {
            // 4128 is the fallback result type, the same value showCityPicker puts under
            // SELECT_CITY_TYPE; it is replaced by the picker's own incremental update type.
            int cityResultType = 4128;
            if (cityPickerFragment != null) {
                cityResultType = cityPickerFragment.getCityIncrementalUpdateType();
            }
            citySearchFragment = new ScheduleCitySearchFragment(cityResultType, cityPickerFragment);
            citySearchFragment.setSearchTopView(topContainer);
            // A tap on a search result first hides the overlay that holds this fragment, then
            // follows the same path as a picker selection.
            citySearchFragment.setOnCitySelectedListener(new ScheduleCityPickerFragment.OnCitySelectedListener() {
                @Override public void onCitySelected(int tabType, CityModelForCityList item) {
                    cityClearView.setVisibility(View.GONE);
                    ScheduleHotelSearchActivity.this.onCitySelected(item);
                }
            });
            // Closes the keyboard when the picker list is dragged or flung; idle scroll states and
            // the per-frame onScroll callback do nothing.
            cityPickerFragment.registerScrollListener(new AbsListView.OnScrollListener() {
                @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        if (cityPickerFragment != null) {
                            CtripInputMethodManager.hideSoftInput(cityPickerFragment);
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            // isGlobal is true only when the picker's current tab type is 8194; expandCitySearch
            // recomputes it because the user can switch tabs.
            citySearchFragment.isGlobal = cityPickerFragment.getCityListEntity().getmTabType() == 8194;
            // Placed in city_clear_view, so showing or hiding that view shows or hides the search
            // results over the picker.
            CtripFragmentExchangeController.replaceFragment(getSupportFragmentManager(), citySearchFragment,
                citySearchFragment.getTagName(), R.id.city_clear_view);
        }
    }

    /**
     * init住宿Fragment
     */
    private void showHotelSearchFragment() {
        // Turns a null name into "" before it is copied into the model.
        if (StringUtil.emptyOrNull(hotelName)) {
            hotelName = "";
        }
        String mDate = getResources().getString(R.string.schedule_unknown_date);
        SugHotelModel hotelModel = new SugHotelModel();
        hotelModel.hotelName = hotelName;
        // -1 is the id that onHotelSelected and sendAddTravelCard treat as a hotel without an id:
        // such a hotel goes straight to the calendar and is sent with business type 21.
        hotelModel.hotelId = -1;

        // selectedCity is still null here; updateHotelFragment supplies the city later.
        hotelSearchFragment = new ScheduleHotelSearchFragment(hotelModel, mDate, selectedCity, hotelModel.hotelName);
        hotelSearchFragment.setSearchTopView(hotelTopContainer);
        hotelSearchFragment.setSearchClickListener(hotelSearchListener);
        if (getSupportFragmentManager() != null) {
            // Hotel results stay hidden until the hotel field gains focus.
            hotelSearchContainer.setVisibility(View.GONE);
            CtripFragmentExchangeController.replaceFragment(getSupportFragmentManager(), hotelSearchFragment,
                hotelSearchFragment.getTagName(), R.id.hotel_search_container);
        }
    }

    /**
     * 选择已存在的城市，不重新选择
     */
    public void selectMatchingCity() {
        // When a city was typed but not tapped, this adopts the first search result whose cityName
        // equals the trimmed input exactly and case-sensitively; for example " Paris " matches
        // "Paris" but not "paris".
        if (citySearchFragment != null) {
            // Leaves an existing choice alone only when its cityID is positive; a chosen city with
            // id 0 or below is still replaced by a match.
            if (selectedCity != null && selectedCity.cityID > 0) return;
            ArrayList<CityModelForCityList> citySearchList = citySearchFragment.getSearchCityList();
            // No search results yet, so there is nothing to match.
            if (citySearchList == null) return;
            String inputCity = cityInput.getText().toString().trim();
            for (CityModelForCityList cityInList : citySearchList) {
                if (inputCity.equals(cityInList.cityModel.cityName)) {
                    selectedCity = cityInList.cityModel;
                    if (cityPickerFragment != null) {
                        // Stores the match in the picker's history and marks it current, just as a
                        // tap on that city would.
                        cityPickerFragment.onSaveHistory(cityInList);
                        cityPickerFragment.setCurrentModel(cityInList);
                        cityPickerFragment.refreshLayout();
                    }
                    break;
                }
            }
        }
    }

    @Override public void onClick(View v) {
        // Clicks only move focus; the focus listener does the layout switching.
        if (v.getId() == R.id.city) {
            cityInput.requestFocus();
        } else if (v.getId() == R.id.hotel_name) {
            hotelInput.requestFocus();
        } else if (v.getId() == R.id.cancel_select_text) {
            // Cancel closes the screen without adding anything.
            finish();
        }
    }

    //城市输入框获得焦点
    public void expandCitySearch() {
        // City mode: only the city clear icon can show, and only while the field has text.
        hotelClearIcon.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(cityInput.getText().toString())) {
            cityClearIcon.setVisibility(View.VISIBLE);
        }else {
            cityClearIcon.setVisibility(View.GONE);
        }
        //调整输入框内边距及顶部宽度
        int leftPadding = ScheduleUtil.dip2px(cityInput.getContext(), 10);
        // The focused field gets a 26dp right padding and the other field 4dp; expandHotelSearch
        // swaps the two.
        int rightPadding = ScheduleUtil.dip2px(cityInput.getContext(), 26);
        int closerPadding = ScheduleUtil.dip2px(cityInput.getContext(), 4);
        cityInput.setPadding(leftPadding, 0, rightPadding, 0);
        hotelInput.setPadding(leftPadding, 0, closerPadding, 0);
        // The width is set to 0 so the weight alone sizes the bar inside its LinearLayout parent:
        // weight 4 here, weight 1 in hotel mode.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
        layoutParams.width = 0;
        layoutParams.weight = 4;
        topContainer.setLayoutParams(layoutParams);

        // Brings back the normal hint, replacing the red prompt that hotel mode shows for an empty
        // city.
        resetCityHint();

        // citySearchFragment is null only when the picker was missing at startup, so this retries
        // the creation.
        if (citySearchFragment == null) {
            showCitySearchFragment();
        } else {
            String inputCity = cityInput.getText().toString().trim();
            // The overlay shows only when no city is selected and the field has text; for example
            // "Sh" typed with no selection shows it.
            if (selectedCity != null) {
                cityClearView.setVisibility(View.GONE);
            } else if ("".equals(inputCity)) {
                cityClearView.setVisibility(View.GONE);
            } else {
                cityClearView.setVisibility(View.VISIBLE);
            }
            // The hotel results never show in city mode.
            hotelSearchContainer.setVisibility(View.GONE);
            citySearchFragment.isGlobal = cityPickerFragment.getCityListEntity().getmTabType() == 8194;
        }
        cityInput.requestFocus();
    }

    public void expandHotelSearch() {
        // Hotel mode: the mirror of expandCitySearch, with the hotel clear icon shown only while
        // that field has text.
        cityClearIcon.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(hotelInput.getText().toString())) {
            hotelClearIcon.setVisibility(View.VISIBLE);
        }else {
            hotelClearIcon.setVisibility(View.GONE);
        }
        //调整输入框内边距及顶部宽度
        int leftPadding = ScheduleUtil.dip2px(cityInput.getContext(), 10);
        int rightPadding = ScheduleUtil.dip2px(cityInput.getContext(), 26);
        int closerPadding = ScheduleUtil.dip2px(cityInput.getContext(), 4);
        hotelInput.setPadding(leftPadding, 0, rightPadding, 0);
        cityInput.setPadding(leftPadding, 0, closerPadding, 0);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
        layoutParams.width = 0;
        // Weight 1 shrinks the top bar against its siblings compared with weight 4 in city mode.
        layoutParams.weight = 1;
        topContainer.setLayoutParams(layoutParams);

        // With an empty city field the hint becomes a red request to pick a city first.
        updateCityHint();

        String inputHotel = hotelInput.getText().toString().trim();
        // The city overlay hides and the hotel results show, whatever the hotel field holds.
        cityClearView.setVisibility(View.GONE);
        hotelSearchContainer.setVisibility(View.VISIBLE);

        hotelInput.requestFocus();
        // The name match runs before updateHotelFragment so that a typed city that matches a
        // result reaches the hotel fragment as selectedCity.
        selectMatchingCity();
        // 更新hotelFragment
        updateHotelFragment();
    }

    private void resetCityHint() {
        // Default city hint in the normal hint colour from resources.
        cityInput.setHint(R.string.schedule_city);
        cityInput.setHintTextColor(getResources().getColorStateList(R.color.hotel_hint_text_color));
    }

    private void updateCityHint() {
        String inputCity = cityInput.getText().toString().trim();
        // Only an empty trimmed city field gets the red prompt; any text falls back to the normal
        // hint.
        if ("".equals(inputCity)) {
            cityInput.setHint(R.string.schedule_please_select_city_hotel);
            cityInput.setHintTextColor(Color.RED);
        } else {
            resetCityHint();
        }
    }

    /**
     * 配置CityPickerFragment
     */
    private void showCityPicker() {
        Bundle cityBundle = new Bundle();
        // Same 4128 type as the search fragment's fallback; the picker is set as the left-side
        // single-city picker.
        cityBundle.putInt("SELECT_CITY_TYPE", 4128);
        cityBundle.putSerializable("SELECT_CITY_SINGLE", selectedCityList);
        cityBundle.putBoolean("SELECT_CITY_TYPE_LEFT", true);
        // new  selectcitypicker fragment
        cityPickerFragment = ScheduleCityPickerFragment.newInstance(cityBundle);
        // A picker selection goes straight to onCitySelected; unlike the search path it does not
        // touch the overlay.
        cityPickerFragment.setOnCitySelectedListener(new ScheduleCityPickerFragment.OnCitySelectedListener() {
            @Override public void onCitySelected(int tabType, CityModelForCityList item) {
                ScheduleHotelSearchActivity.this.onCitySelected(item);
            }
        });
        CtripFragmentExchangeController.replaceFragment(getSupportFragmentManager(), cityPickerFragment,
            cityPickerFragment.getTagName(), R.id.city_picker_container);
    }

    private void updateHotelFragment() {
        // Pushes the current selectedCity, the last selected hotelName and the current
        // arriveCityName into the hotel fragment; called from hotel mode and on each non-empty
        // hotel edit.
        if (hotelSearchFragment != null) {
            hotelSearchFragment.setCityModel(selectedCity);
            SugHotelModel hotelModel = new SugHotelModel();
            hotelModel.hotelName = hotelName;
            hotelSearchFragment.setSugHotelModel(hotelModel);
            hotelSearchFragment.setCityName(arriveCityName);
        }
    }

    //选择住宿
    private ScheduleHotelSearchFragment.HotelSelectListener hotelSearchListener =
        new ScheduleHotelSearchFragment.HotelSelectListener() {

            // Items that are not SugHotelModel are ignored.
            @Override public <E> void onHotelSelected(E item) {
                if (item instanceof SugHotelModel) {
                    CtripActionLogUtil.logCode("c_hotel_date");
                    selectedHotel = (SugHotelModel) item;
                    hotelName = selectedHotel.hotelName;
                    CtripInputMethodManager.hideSoftInput(hotelInput);

                    // A hotel with id -1 goes straight to the calendar; any other id first shows
                    // the notice dialog, whose onClear callback opens the calendar.
                    if (-1 == selectedHotel.hotelId) {
                        showCalendar();
                    } else {
                        showAddCityDialog();
                    }
                }
            }
        };

    // 友好提示
    private void showAddCityDialog() {
        if (selectedHotel != null) {
            // The dialog keeps the selected hotel and opens the calendar when its clear callback
            // fires.
            addSearchCityDialog = new ScheduleAddSearchCityDialog(selectedHotel, new ScheduleAddSearchCityDialog.OnClearListener() {
                @Override public void onClear() {
                    showCalendar();
                }
            });
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                ScheduleFragmentManager.showFragment(fragmentManager, addSearchCityDialog, "ScheduleAddSearchCityDialog",
                    R.id.hotel_search_pop_container);
                // Runs the show transaction at once, so the dialog is attached before the method
                // returns; any exception is dropped, which leaves neither dialog nor calendar
                // open.
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {

            }
        }
    }

    // 选择显示日历
    private void showCalendar() {
        Bundle bundle = new Bundle();
        // Asks the calendar for a check-in and check-out pair and passes the current city text as
        // ARRIVE_CITY.
        bundle.putBoolean("NEED_CALCU_TRIP", true);
        bundle.putString("ARRIVE_CITY", arriveCityName);
        bundle.putBoolean("NEED_DOUBLE_DATE", true);

        calendarView = ScheduleCalendarViewBase.newInstance(bundle);
        // The calendar stays open after OK; the success callback in sendAddTravelCard closes it,
        // and after a failure it stays open.
        calendarView.setPressOkAutoCancel(false);
        calendarView.setOnCalendarSelectListener(new ScheduleCalendarViewBase.OnCalendarSelectListener() {
            public void onCalendarSelected(Calendar inDate, int nightNum) {
                CtripActionLogUtil.logCode("c_add_hotel_card");
                // Check-out is computed by DateUtil.calculateCalendar, shifting the check-in
                // calendar by nightNum on the DAY_OF_MONTH field.
                Calendar outDate = DateUtil.calculateCalendar(inDate, Calendar.DAY_OF_MONTH, nightNum);

                sendAddTravelCard(inDate, outDate);
            }
        });

        // The calendar asks for prompt text as its two selected bounds change, and for toast text
        // on confirm; either bound may be null.
        calendarView.setPromptMSg(new ScheduleCalendarViewBase.PromptMsg() {
            @Override public String getPrompt(Calendar margin1, Calendar margin2) {
                return buildPromptMessage(margin1, margin2);
            }

            @Override public String getToast(Calendar margin1, Calendar margin2) {
                return buildToastMessage(margin1, margin2);
            }
        });

        try {
            // Shown through hostActivity's fragment manager in the same pop container as the
            // dialog; a failure is only logged.
            ScheduleCalendarViewBase.showFragmentAnim(hostActivity.getSupportFragmentManager(), calendarView,
                "ScheduleCalendarViewBase", R.id.hotel_search_pop_container);
        } catch (Exception e) {
            LogUtil.d("");
        }
    }

    // 选中日期或离店日期变化时更新提示信息
    private String buildPromptMessage(Calendar inDate, Calendar outDate) {
        // Three cases: no check-in gives the start-date prompt, check-in only gives the
        // return-date prompt with the check-in date, and both give the result line with the two
        // dates, each formatted "M月d日" in its own calendar's time zone.
        String promptMessage = "";
        if (inDate == null) {// 出发日期为空
            promptMessage = getResources().getString(R.string.schedule_card_calar_null_start_date);
        } else if (outDate == null) {// 返回日期为空
            String arriveDate =
                ScheduleDateUtil.getCalendarStrBySimpleDateFormat(inDate.getTimeZone(), inDate, "M月d日");
            promptMessage = getResources().getString(R.string.schedule_card_calar_null_return_date, arriveDate);
        } else {// 出发日期和返回日期都不为空
            String arriveDate =
                ScheduleDateUtil.getCalendarStrBySimpleDateFormat(inDate.getTimeZone(), inDate, "M月d日");
            String leaveDate =
                ScheduleDateUtil.getCalendarStrBySimpleDateFormat(outDate.getTimeZone(), outDate, "M月d日");
            promptMessage =
                getResources().getString(R.string.schedule_card_calar_datepicker_result1, arriveDate, leaveDate);
        }
        return promptMessage;
    }

    // 出发日期和返回日期选择完毕时提示文字
    private String buildToastMessage(Calendar inDate, Calendar outDate) {
        // Returns "" when both dates are set; otherwise it names the first missing one, check-in
        // before check-out.
        String toastMessage = "";
        if (inDate == null) {// 点击确定时出发日期为空
            toastMessage = getResources().getString(R.string.schedule_card_calar_checkin_null);
        } else if (outDate == null) {// 点击确定时返回日期为空
            toastMessage = getResources().getString(R.string.schedule_card_calar_checkout_null);
        }
        return toastMessage;
    }

    /**
     * 发送增加行程卡片请求
     */
    private void sendAddTravelCard(Calendar inDate, Calendar outDate) {
        // Builds the request from selectedHotel, selectedCity and the city field text at the
        // moment the dates are confirmed.
        AnalysisTravelViewModel model = new AnalysisTravelViewModel();
        // A hotel with id -1 is sent as business type 21 with sub type 2101 and has no item
        // identity; its name is set only when a city was selected.
        if (selectedHotel.hotelId == -1) {
            model.bizType = 21;
            model.subBizType = 2101;
            if (selectedCity != null) {
                model.itemName = selectedHotel.hotelName;
            }
        } else {
            // A hotel with an id is sent as type 3 with sub type 3, its id as a string, and its
            // name, or "" when the name is empty or null.
            model.bizType = 3;
            model.subBizType = 3;
            model.itemIdentity = String.valueOf(selectedHotel.hotelId);
            model.itemName =
                StringUtil.emptyOrNull(selectedHotel.hotelName) ? "" : selectedHotel.hotelName;
        }
        // The raw city field text is sent, not trimmed, unlike arriveCityName.
        model.arriveCityName = cityInput.getText().toString();
        // The city id is set only for a selected city with a non-zero id; otherwise the field
        // keeps its default.
        if (selectedCity != null && selectedCity.cityID != 0) {
            model.arriveCityId = selectedCity.cityID;
        }

        // The device default time zone is used both to format the dates and for the zone id sent
        // with the request.
        TimeZone timeZone = TimeZone.getDefault();

        Date inDateModel = null;
        Date outDateModel = null;
        if (inDate != null) {
            inDateModel = inDate.getTime();
        }
        if (outDate != null) {
            outDateModel = outDate.getTime();
        }
        // arriveDate is formatted from the check-out date and departDate from the check-in date,
        // both as yyyyMMddHHmmss, that is 14 digits; a null calendar is passed on as a null Date.
        model.arriveDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(timeZone, outDateModel, "yyyyMMddHHmmss");
        model.departDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(timeZone, inDateModel, "yyyyMMddHHmmss");

        String timezoneID = ScheduleDateUtil.getTimeZoneID(timeZone);

        // The sender singleton builds the request, which is then wrapped for the server manager
        // below.
        SenderResultModel result = MyTravelListSender.getInstance().sendAddMyTravelCard(timezoneID, model);
        // 发送异步请求
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder =
            new CtripBussinessExchangeModel.BussinessSendModelBuilder(result);
        // The request cannot be cancelled, shows the cover with the "添加中" progress text and shows
        // server errors.
        builder.setbIsCancleable(false).setbIsShowErrorInfo(true).setJumpFirst(false).setProcessText("添加中")
            .setbShowCover(true).setbShowProcess(true);
        CtripBussinessExchangeModel addTravelCardServerModel = builder.create();
        addTravelCardServerModel.addServerInterface(new BaseServerInterface() {

            // On success both popups close, the home activity class is looked up through Bus and
            // started with CLEAR_TOP and the locate-card action, carrying the last added smart
            // trip id from the cache bean, and then this screen finishes.
            @Override public void bussinessSuccess(String identityID, ResponseModel responseModel, boolean fromDB) {
                if (addSearchCityDialog != null) {
                    addSearchCityDialog.dismissSelf();
                }
                if (calendarView != null) {
                    calendarView.dismissSelf();
                }
                Intent locateIntent = new Intent(hostActivity,
                    (Class<?>) Bus.callData(null, "publicproduct/GET_HOME_CLASSNAME", new Object[0]));
                locateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                locateIntent.setAction("ctrip.android.schedule.action.locateCard");
                locateIntent.putExtra("smartTripID",
                    MyTravelListCacheBean.getInstance().getLastAddSmartTripId());
                startActivity(locateIntent);
                finish();
            }

            @Override public void bussinessStar(SenderResultModel senderResultModel) {
            }

            @Override
            public void bussinessFail(String identityID, ResponseModel responseModel, boolean hasReloadCache) {
                // On failure the shared error tip is shown and the calendar and dialog stay open.
                ScheduleUtil.showAddCardErrorInfoTip(ScheduleHotelSearchActivity.this, responseModel);
            }

            @Override public void bussinessCancel(String identityID, ResponseModel responseModel) {
            }
        });
        // Sends the request at once with this activity as host; the callbacks above handle the
        // result.
        CtripServerManager.getTargetNow(addTravelCardServerModel, null, hostActivity);
    }

    /**
     * city select listener
     * */
    public void onCitySelected(final CityModelForCityList item) {
        //显示输入法，延时检查结果
        if (cityInput != null) {
            // Asks for the keyboard, then checks after 500 ms: a result of -1 skips the check, and
            // any other result that is neither shown nor unchanged-shown forces a toggle.
            final InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            final IMMResult immResult = new IMMResult();
            imm.showSoftInput(cityInput, 0, immResult);
            cityInput.postDelayed(new Runnable() {
                @Override public void run() {
                    int result = immResult.getResult();
                    if (result != -1
                        && result != InputMethodManager.RESULT_SHOWN
                        && result != InputMethodManager.RESULT_UNCHANGED_SHOWN) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }
            }, 500);
        }

        // Only a non-null item with a non-zero cityID counts as a selection; the flag is set
        // before setText so the city watcher keeps the new selectedCity.
        if (item != null && item.cityModel.cityID != 0) {
            ignoreTextChange = true;
            selectedCityList = item;
            selectedCity = item.cityModel;
            cityInput.setText(item.cityModel.cityName);

            // After a selection the screen moves to hotel mode, which also refreshes the hotel
            // fragment with the new city.
            expandHotelSearch();

            // The picker is marked and redrawn 100 ms later instead of at once.
            cityInput.postDelayed(new Runnable() {
                @Override public void run() {
                    if (cityPickerFragment != null) {
                        cityPickerFragment.setCurrentModel(item);
                        cityPickerFragment.refreshLayout();
                    }
                }
            }, 100);
        } else {
            // A null item or one with city id 0 still moves to hotel mode but leaves the selection
            // unchanged.
            expandHotelSearch();
        }

    }

    /**
     * 城市和住宿输入方式区别
     * */
    protected TextWatcher cityTextWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence chars, int i, int i1, int i2) {

        }

        @Override public void onTextChanged(CharSequence chars, int i, int i1, int i2) {
        }

        @Override public void afterTextChanged(Editable editable) {
            String editStatus = editable.toString().trim();
            // arriveCityName is set before the flag check, so programmatic text also updates it.
            arriveCityName = editStatus;
            if (ignoreTextChange) {
                ignoreTextChange = false;
                return;
            }
            // Any user edit drops the chosen city; selectMatchingCity or a new tap can set it
            // again.
            selectedCity = null;
            // Empty text hides the search overlay and any text shows it; the hotel results are
            // hidden in both cases.
            if (TextUtils.isEmpty(editStatus)) {
                cityClearView.setVisibility(View.GONE);
                hotelSearchContainer.setVisibility(View.GONE);
            } else if (selectedCity != null) {
                cityClearView.setVisibility(View.GONE);
                hotelSearchContainer.setVisibility(View.GONE);
            } else {
                cityClearView.setVisibility(View.VISIBLE);
                hotelSearchContainer.setVisibility(View.GONE);
            }
            if (citySearchFragment != null) {
                // Each trimmed edit, an empty one included, goes to the city search fragment.
                citySearchFragment.processTextChanged(editStatus);
            }
        }
    };

    protected TextWatcher hotelTextWatcher = new TextWatcher() {
        @Override public void onTextChanged(CharSequence chars, int i, int i1, int i2) {

        }

        @Override public void beforeTextChanged(CharSequence chars, int i, int i1, int i2) {

        }

        // Both branches show the hotel results and hide the city overlay; only a non-empty edit
        // first refreshes the fragment's city and names before the text is passed on.
        @Override public void afterTextChanged(Editable editable) {
            String editStatus = editable.toString().trim();
            if (TextUtils.isEmpty(editStatus)) {
                hotelSearchContainer.setVisibility(View.VISIBLE);
                cityClearView.setVisibility(View.GONE);
            } else {
                hotelSearchContainer.setVisibility(View.VISIBLE);
                cityClearView.setVisibility(View.GONE);
                updateHotelFragment();
            }
            if (hotelSearchFragment != null) {
                hotelSearchFragment.processTextChanged(editStatus);
            }
        }
    };
    /**
     * input选择listener
     * */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        // Only gaining focus switches mode; losing focus does nothing.
        @Override public void onFocusChange(View view, boolean hasFocus) {
            if (view.getId() == R.id.city) {
                if (hasFocus) {
                    expandCitySearch();
                }
            } else if (view.getId() == R.id.hotel_name) {
                if (hasFocus) {
                    expandHotelSearch();
                }
            }
        }
    };

    /**
     * 返回键时优先关闭日历或弹窗
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed while the calendar or dialog is visible. The calendar takes
        // priority over the dialog.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && calendarView != null && calendarView.isVisible()) {
            calendarView.dismissSelfAnim();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && addSearchCityDialog != null && addSearchCityDialog.isVisible()) {
            addSearchCityDialog.dismissSelfAnim();
        } else {
            // Any other key, or back with no visible calendar or dialog, falls through to the base
            // activity.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
