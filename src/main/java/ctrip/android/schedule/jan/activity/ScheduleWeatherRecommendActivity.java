/*
 * Shows a full-screen weather and destination-suggestion screen, which takes its data from one of
 * two places. It either renders weather and suggestions already held in the trip-list cache, or,
 * when opened from a push, asks for location permission, locates the user, parses the push's
 * weather JSON and sends a weather-detail search whose result is rendered on success. onCreate
 * binds views, wires the flexible header to the list, installs the adapter and entry animation,
 * and only then reads the intent extras that pick the path. A one-time global layout listener pads
 * the list with a footer so the header can collapse, and finish() sends push launches to the
 * schedule card list instead of simply closing.
 */
package ctrip.android.schedule.jan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.CityWeatherInformationModel;
import ctrip.android.schedule.business.generate.model.DestinationSuggestInfoItemModel;
import ctrip.android.schedule.business.generate.model.DestinationSuggestInformationModel;
import ctrip.android.schedule.business.generate.model.DestinationSuggestLocationInformationModel;
import ctrip.android.schedule.business.generate.model.WeatherForecastInformationModel;
import ctrip.android.schedule.business.sender.WeatherDetailSearchSender;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.business.sender.cachebean.WeatherDetailSearchCacheBean;
import ctrip.android.schedule.fragment.ScheduleCouponGiveDialog;
import ctrip.android.schedule.jan.adapter.DestinationSuggestAdapter;
import ctrip.android.schedule.util.AnimHelper;
import ctrip.android.schedule.util.CTSPermissionsDispatcher;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.util.ScheduleWrapperApi;
import ctrip.android.schedule.util.TLog;
import ctrip.android.schedule.widget.InterceptRelativeLayout;
import ctrip.android.schedule.widget.WeatherView;
import ctrip.android.schedule.widget.flexview.DragBackLayout;
import ctrip.android.schedule.widget.flexview.FlexBaseLayout;
import ctrip.android.schedule.widget.flexview.FlexIconLayout;
import ctrip.android.schedule.widget.flexview.FlexListView;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleWeatherRecommendActivity extends CtripBaseActivityV2 {
    /**
     * Boolean extra key; true makes readIntentExtras render the trip-list cache instead of running
     * the push flow.
     */
    public static String EXTRA_DATA_TAG = "DATA_TAG";
    private FlexIconLayout headerLayout;
    private FlexListView flexListView;
    private ImageView closeButton;
    private DragBackLayout dragBackLayout;
    private InterceptRelativeLayout contentLayout;
    View loadingView, maskView;
    TextView titleView, weatherNameView, temperatureView;
    WeatherView forecastViewFirst, forecastViewSecond, forecastViewThird, forecastViewFourth;
    /**
     * Rows that come before the suggestion rows. The layout listener adds this to the expected row
     * count before comparing it with the visible child count; for example 1 plus 7 expected rows
     * against 8 visible children means every row is on screen.
     */
    private int listOffset = 1;
    /**
     * Cleared only after a global layout pass that found a child, so the footer padding is added
     * at most once even though the listener keeps firing.
     */
    boolean firstLayout = true;
    private DestinationSuggestAdapter cardAdapter;
    private AnimHelper animHelper;
    /**
     * Created anew by each searchWeatherDetail call and read by the success callback, and by the
     * layout listener when fromPush is set.
     */
    WeatherDetailSearchCacheBean weatherDetailCache;
    /**
     * Raw JSON string from the WEATHER extra; parseWeatherJsonAndSearch reads weatherTime and
     * cityId from it before the search.
     */
    String weatherParam;
    /**
     * Set only on the push path; it makes finish() open the schedule card list before closing.
     */
    private boolean fromPush = false;
    /**
     * Set by showBlankList; ScrollTopThread checks it and does nothing once the blank state is
     * shown.
     */
    private boolean blankShown = false;

    /**
     * Closes the screen when the drag-back gesture completes; nothing happens before the back
     * animation.
     */
    DragBackLayout.OnDragBackListener dragBackCallback = new DragBackLayout.OnDragBackListener() {
        @Override
        public void onPreBackAnim() {
        }

        @Override
        public void onBack() {
            finish();
        }
    };
    /**
     * Only the close button's id triggers the animated close, so the listener ignores any other
     * view it is attached to.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_close_weather) {
                closeWithAnim();
            }
        }
    };
    /**
     * Receives the weather-detail request outcome. Success renders the cache bean's weather and
     * suggestions and replays the slide-up animation. Failure closes the screen, which opens the
     * schedule list on push launches. Cancel only restores visibility. Every branch first calls
     * setLoadingVisible(true), which undoes the hiding done in handleFromPush.
     */
    private BaseServerInterface serverCallback = new BaseServerInterface() {
        @Override
        public void bussinessStar(SenderResultModel senderModel) {
        }

        @Override
        public void bussinessSuccess(String tag, ResponseModel responseModel, boolean isCachedData) {
            setLoadingVisible(true);
            if (weatherDetailCache != null) {
                showWeatherAndSuggest(weatherDetailCache.cityWeatherList,
                        weatherDetailCache.suggestInfoModel);
            }
            if (animHelper != null)
                animHelper.startAnimInUp(dragBackLayout);
        }

        @Override
        public void bussinessFail(String tag, ResponseModel responseModel, boolean isCachedData) {
            setLoadingVisible(true);
            finish();
        }

        @Override
        public void bussinessCancel(String tag, ResponseModel responseModel) {
            setLoadingVisible(true);
        }
    };

    /**
     * Mirrors the EXTRA_DATA_TAG extra. It is cleared when no suggestions are available, so
     * onResume starts the scroll thread only when cached suggestions were actually shown.
     */
    boolean useCachedData = false;
    /**
     * Per-instance code taken from this activity's hash. Both permission callbacks compare it with
     * the code they receive, so only results for this request start locating or searching.
     */
    private final int permissionRequestCode = this.hashCode();

    /**
     * Order matters here. Views must be bound before initListLayout and setupViews use them. The
     * adapter and animHelper created in setupViews must exist before readIntentExtras renders data
     * through them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.destination_weather_recommend_main);
        bindViews();
        initListLayout();
        setupViews();
        readIntentExtras();
    }

    /**
     * Runs on every resume, so a new ScrollTopThread starts each time the screen returns to the
     * foreground while useCachedData is true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startScrollThread();
    }

    private void startScrollThread() {
        if (useCachedData)
            new ScrollTopThread().start();
    }

    /**
     * Looks up every view used later; the four WeatherView slots receive forecast entries 0 to 3
     * in showWeatherAndSuggest.
     */
    private void bindViews() {
        headerLayout = (FlexIconLayout) findViewById(R.id.flexlayout_header);
        flexListView = (FlexListView) findViewById(R.id.flexlistview);
        contentLayout = (InterceptRelativeLayout) findViewById(R.id.content_layout);
        loadingView = findViewById(R.id.loading_layout);
        titleView = (TextView) findViewById(R.id.tv_weather_title);
        weatherNameView = (TextView) findViewById(R.id.tv_weather_name);
        temperatureView = (TextView) findViewById(R.id.tv_cur_temperature);
        closeButton = (ImageView) findViewById(R.id.btn_close_weather);
        maskView = findViewById(R.id.mask_layer);
        forecastViewFirst = (WeatherView) findViewById(R.id.weather_layout_first);
        forecastViewSecond = (WeatherView) findViewById(R.id.weather_layout_second);
        forecastViewThird = (WeatherView) findViewById(R.id.weather_layout_third);
        forecastViewFourth = (WeatherView) findViewById(R.id.weather_layout_fourth);
    }

    /**
     * Location callbacks call this to close the screen; posting through runOnUiThread makes finish
     * run on the UI thread whichever thread the callback arrives on.
     */
    void finishOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Chooses the data path. With EXTRA_DATA_TAG true, the cached trip-list weather and
     * suggestions render at once. Otherwise the push flag and the WEATHER JSON are read and the
     * push flow starts. A missing intent or missing extras leave only the setup done in onCreate.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) return;
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        useCachedData = extras.getBoolean(EXTRA_DATA_TAG, false);
        if (useCachedData) {
            showWeatherAndSuggest(MyTravelListCacheBean.getInstance().cityWeatherList,
                    MyTravelListCacheBean.getInstance().suggestInfoModel);
        } else {
            fromPush = extras.getBoolean("FromPushIntent");
            weatherParam = extras.getString("WEATHER");
            handleFromPush();
        }
    }

    /**
     * Switches the loading view and the content layout together; false uses INVISIBLE, so both
     * keep their layout space while hidden.
     */
    private void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        contentLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Acts only for push launches. It hides loading and content while location and the search run,
     * logs the jump code, then requests permission. Without the push flag nothing is loaded and
     * the list keeps the empty suggestion adapter.
     */
    private void handleFromPush() {
        if (fromPush) {
            setLoadingVisible(false);
            CtripActionLogUtil.logCode("c_jump_from_weather_push");

            requestLocation();

        }
    }

    /**
     * Asks for fine location. When granted, locating starts with a LocationWeatherListener
     * carrying the push JSON. When denied, the search is sent at once with city id -1. The
     * rationale and error callbacks are empty, so in those cases no search is sent.
     */
    private void requestLocation() {
        CTSPermissionsDispatcher.checkPermissionsAccessFineLocation(this, permissionRequestCode, new PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
                if (requestCode == permissionRequestCode) {
                    CTLocationManager.getInstance(ScheduleWeatherRecommendActivity.this).startLocating(2000, new LocationWeatherListener(weatherParam), true);
                }
            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean isDenied, String... permissions) {

            }

            @Override
            public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
                if (requestCode == permissionRequestCode) {
                    parseWeatherJsonAndSearch(String.valueOf(-1), weatherParam);
                }
            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String errCode, String... permissions) {

            }
        });

    }

    /**
     * Renders the first city's live weather and forecasts, then the first suggestion group.
     * listEmptyCount adds one for missing weather and one for missing suggestions, so it reaches 2
     * only when both are absent. The city name comes from the weather entry, but a non-empty name
     * on the suggestion model replaces it. That name feeds the title, the adapter keyword and the
     * blank tip.
     */
    private void showWeatherAndSuggest(ArrayList<CityWeatherInformationModel> weatherList,
                                       DestinationSuggestInformationModel suggestInformationModel) {
        String cityName = null;
        int listEmptyCount = 0;
        if (weatherList != null && weatherList.size() > 0) {
            CityWeatherInformationModel city = weatherList.get(0);
            // A null first city returns at once, so the suggestions and the title are not touched
            // either.
            if (city == null) return;
            if (!TextUtils.isEmpty(city.cityName)) {
                cityName = city.cityName;
            }
            // The temperature is shown only when a weather name exists; an empty name shows a dash
            // and hides the tv_tmp view.
            if (city.weatherLiveModel != null) {
                weatherNameView.setText(city.weatherLiveModel.weatherName);
                if (!TextUtils.isEmpty(city.weatherLiveModel.weatherName)) {
                    temperatureView.setText(String.valueOf(city.weatherLiveModel.temperature));
                    findViewById(R.id.tv_tmp).setVisibility(View.VISIBLE);
                } else {
                    temperatureView.setText("-");
                    findViewById(R.id.tv_tmp).setVisibility(View.INVISIBLE);
                }
            }
            // Forecast entries fill the slots in list order, and the default branch ignores index
            // 4 and beyond. A null entry returns from the whole method, skipping the later slots,
            // the suggestions and the title.
            if (city.weatherForecastList != null && city.weatherForecastList.size() > 0) {
                for (int i = 0; i < city.weatherForecastList.size(); i++) {
                    WeatherForecastInformationModel forecast = city.weatherForecastList.get(i);
                    if (forecast == null) {
                        return;
                    }
                    switch (i) {
                        case 0:
                            forecastViewFirst.setVisibility(View.VISIBLE);
                            forecastViewFirst.setTemper(forecast.forecastDateName, formatTemperature(forecast.dayTemperature, forecast.dayWeatherName),
                                    formatTemperature(forecast.nightTemperature, forecast.nightWeatherName));
                            ScheduleUtil.loadImage(forecast.dayWeatherIcon, forecastViewFirst.getImageView(), R.drawable.weather_lib_logo_cower);
                            break;
                        case 1:
                            forecastViewSecond.setVisibility(View.VISIBLE);
                            forecastViewSecond.setTemper(forecast.forecastDateName, formatTemperature(forecast.dayTemperature, forecast.dayWeatherName),
                                    formatTemperature(forecast.nightTemperature, forecast.nightWeatherName));
                            ScheduleUtil.loadImage(forecast.dayWeatherIcon, forecastViewSecond.getImageView(), R.drawable.weather_lib_logo_cower);
                            break;
                        case 2:
                            forecastViewThird.setVisibility(View.VISIBLE);
                            forecastViewThird.setTemper(forecast.forecastDateName, formatTemperature(forecast.dayTemperature, forecast.dayWeatherName),
                                    formatTemperature(forecast.nightTemperature, forecast.nightWeatherName));
                            ScheduleUtil.loadImage(forecast.dayWeatherIcon, forecastViewThird.getImageView(), R.drawable.weather_lib_logo_cower);
                            break;
                        case 3:
                            forecastViewFourth.setVisibility(View.VISIBLE);
                            forecastViewFourth.setTemper(forecast.forecastDateName, formatTemperature(forecast.dayTemperature, forecast.dayWeatherName),
                                    formatTemperature(forecast.nightTemperature, forecast.nightWeatherName));
                            ScheduleUtil.loadImage(forecast.dayWeatherIcon, forecastViewFourth.getImageView(), R.drawable.weather_lib_logo_cower);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // A city with no forecasts gets the blank state even though its live weather was
                // shown; this path does not add to listEmptyCount.
                showBlankList();
            }

        } else {
            // A null or empty weather list counts once toward the both-empty check below.
            listEmptyCount++;
            showBlankList();
        }
        if (suggestInformationModel != null) {
            if (!TextUtils.isEmpty(suggestInformationModel.cityName))
                cityName = suggestInformationModel.cityName;
        }
        // Only the first suggestion location group is used; cardAdapter, installed on the list in
        // setupViews, is refreshed in place.
        if (suggestInformationModel != null && suggestInformationModel.suggestLocationInfoList != null
                && suggestInformationModel.suggestLocationInfoList.size() > 0) {
            DestinationSuggestLocationInformationModel m = suggestInformationModel.suggestLocationInfoList.get(0);
            // A null first group leaves the list unchanged and does not count as empty.
            if (m != null) {
                cardAdapter.setKeyword(cityName);
                cardAdapter.setItems(m.suggestInfoList);
                cardAdapter.notifyDataSetChanged();
                // Replays the slide-up animation on the drag layout; on the push path the success
                // callback runs it again after this method returns.
                animHelper.startAnimInUp(dragBackLayout);
            }
        } else {
            // Without suggestions, the list is replaced by a one-row adapter showing the blank tip
            // for the city. Clearing useCachedData stops onResume from starting a scroll thread.
            flexListView.setAdapter(new CityWeatherAdapter(cityName));
            useCachedData = false;
            listEmptyCount++;
        }

        // Neither weather nor suggestions are available
        if (listEmptyCount == 2) {
            showBlankList();
            flexListView.setAdapter(new CityWeatherAdapter(cityName));
        }


        // The title is set only when some city name was found; otherwise the layout's own text
        // stays.
        if (!TextUtils.isEmpty(cityName)) {
            titleView.setText(String.format("%s精选", cityName));
        }
    }

    /**
     * Reads weatherTime and cityId from the push JSON and sends the search together with the
     * located city id. On malformed JSON the values not yet read stay null and the search is still
     * sent; a failure at weatherTime leaves both null.
     */
    private void parseWeatherJsonAndSearch(String cityId, String weatherJson) {
        String weatherTime = null;
        String pushCityId = null;
        try {
            JSONObject json = new JSONObject(weatherJson);
            weatherTime = json.getString("weatherTime");
            pushCityId = json.getString("cityId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        searchWeatherDetail(cityId, weatherTime, pushCityId);
    }

    /**
     * Makes the suggestion adapter the list's first adapter and creates animHelper. The content
     * layout starts its slide-down entry animation here, before any data arrives.
     */
    void setupViews() {
        closeButton.setOnClickListener(closeClickListener);
        cardAdapter = new DestinationSuggestAdapter(this);
        flexListView.setAdapter(cardAdapter);
        contentLayout.setOnTouchListener(touchListener);
        animHelper = new AnimHelper();
        animHelper.startAnimInDown(contentLayout);
    }

    /**
     * Back presses are always consumed. An open coupon dialog fragment is dismissed with its own
     * animation first; otherwise the screen closes through the exit animation instead of the
     * default finish. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSupportFragmentManager() != null) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("ScheduleCouponGiveDialog");
                if (fragment != null && fragment instanceof ScheduleCouponGiveDialog) {
                    ((ScheduleCouponGiveDialog) fragment).dismissSelfAnim();
                    return true;
                }
            }
            closeWithAnim();
            return true;
        }
        return super.onKeyDown(keyCode, event);


    }

    /**
     * Connects the list to the flexible header and to the drag-back container, whose callback
     * finishes the screen. It then registers the footer-padding layout listener.
     */
    private void initListLayout() {
        flexListView.setFlexLayout(headerLayout);
        dragBackLayout = (DragBackLayout) findViewById(R.id.drag_layout);
        dragBackLayout.setViews(R.id.flexlistview, contentLayout, findViewById(R.id.loading_layout));
        dragBackLayout.setOnDragBackListener(dragBackCallback);

        // On the first layout, pad the list with a footer so the header can still collapse
        flexListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onGlobalLayout() {
                if (headerLayout == null || flexListView == null) return;
                // The list's own measured height stands for the visible area that content is
                // compared against.
                int windowHeight = flexListView.getMeasuredHeight();
                int visibleViewCount = flexListView.getChildCount();
                int lastChildIndex = visibleViewCount - 1;
                View lastItemView = flexListView.getChildAt(lastChildIndex);
                // Until the list lays out a child, the listener returns early and tries again on
                // the next layout pass, leaving firstLayout true.
                if (lastItemView == null) {
                    return;
                }
                int listHeight = lastItemView.getBottom();
                if (firstLayout) {
                    TLog.dlog("tag_test", "windowHeight-->" + windowHeight);
                    TLog.dlog("tag_test", "listHeight-->" + listHeight);
                    TLog.dlog("tag_test", "visityViewCount-->" + visibleViewCount);
                    View view = new View(ScheduleWeatherRecommendActivity.this);
                    // For a short list, the footer fills the remaining height plus the header's
                    // collapse distance. For example, a 1000 px list area, 700 px of content and a
                    // distance of 200 give a 500 px footer.
                    if (listHeight < windowHeight) {
                        int heightFooter = windowHeight - listHeight + headerLayout.getDistance();
                        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, heightFooter));
                        flexListView.addFooterView(view);
                    } else {
                        // Otherwise the expected row count is rebuilt from the suggestion data, to
                        // tell whether every row has been laid out.
                        DestinationSuggestLocationInformationModel suggestLocationModel;
                        // The suggestions shown: the push request's, or the cached trip list's.
                        DestinationSuggestInformationModel suggestInformationModel = fromPush && weatherDetailCache != null
                                ? weatherDetailCache.suggestInfoModel : MyTravelListCacheBean.getInstance().suggestInfoModel;
                        int destinationCityTicketModelLen = 0;
                        // Expected row count: the items plus one row per category present
                        int dataLen = 0;
                        if (suggestInformationModel != null && suggestInformationModel.suggestLocationInfoList != null && suggestInformationModel.suggestLocationInfoList.size() > 0
                                && (suggestLocationModel = suggestInformationModel.suggestLocationInfoList.get(0)) != null && suggestLocationModel.suggestInfoList != null) {
                            ArrayList<DestinationSuggestInfoItemModel> data = suggestLocationModel.suggestInfoList;
                            int destinationNormalCardListModelLen = data.size();
                            int len = data.size();
                            boolean hasUnPlay = false;
                            boolean hasHnj = false;
                            boolean hasSpot = false;
                            boolean hasActivity = false;
                            boolean hasCoupon = false;
                            // Categories 1 to 5 each set one flag. Other values add nothing, and a
                            // repeated category still counts once.
                            for (int i = 0; i < len; i++) {
                                int category = data.get(i).category;
                                switch (category) {
                                    case 1:
                                        hasUnPlay = true;
                                        break;
                                    case 2:
                                        hasHnj = true;
                                        break;
                                    case 3:
                                        hasSpot = true;
                                        break;
                                    case 4:
                                        hasActivity = true;
                                        break;
                                    case 5:
                                        hasCoupon = true;
                                        break;
                                }
                            }

                            // Example: items with categories 1, 1, 3 and 5 give three categories
                            // present, so dataLen is 3 + 4 = 7.
                            destinationCityTicketModelLen = hasUnPlay ? destinationCityTicketModelLen + 1 : destinationCityTicketModelLen;
                            destinationCityTicketModelLen = hasSpot ? destinationCityTicketModelLen + 1 : destinationCityTicketModelLen;
                            destinationCityTicketModelLen = hasHnj ? destinationCityTicketModelLen + 1 : destinationCityTicketModelLen;
                            destinationCityTicketModelLen = hasActivity ? destinationCityTicketModelLen + 1 : destinationCityTicketModelLen;
                            destinationCityTicketModelLen = hasCoupon ? destinationCityTicketModelLen + 1 : destinationCityTicketModelLen;

                            dataLen = destinationCityTicketModelLen + destinationNormalCardListModelLen;
                        }
                        // All rows are laid out. If the content exceeds the list area by less than
                        // the header distance, a footer tops it up to list height plus distance;
                        // for example height 1000, distance 200 and content 1100 give a 100 px
                        // footer. Content at or beyond height plus distance gets no footer.
                        if (listOffset + dataLen == visibleViewCount) {
                            if (listHeight < (windowHeight + headerLayout.getDistance()) && listHeight > windowHeight) {
                                int dif = (windowHeight + headerLayout.getDistance() - listHeight);
                                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dif));
                                flexListView.addFooterView(view);
                            }
                        } else if ((listOffset + dataLen) > visibleViewCount) {
                            View cutView = new View(ScheduleWeatherRecommendActivity.this);
                            cutView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dimen_160dp)));
                            flexListView.addFooterView(cutView);
                        }
                    }
                    firstLayout = false;
                }

            }
        });
    }

    /**
     * Creates a fresh cache bean on each call so the response lands in weatherDetailCache. It
     * builds a request that cannot be cancelled, shows a progress cover and error info, and
     * dispatches it with serverCallback attached. A null sender result sends nothing, so no
     * callback fires.
     */
    private void searchWeatherDetail(String cityId, String currentTime, String currentCityId) {
        weatherDetailCache = new WeatherDetailSearchCacheBean();
        SenderResultModel result = WeatherDetailSearchSender.getInstance().sendWeatherDetailSearch(weatherDetailCache, cityId, currentTime, currentCityId);
        if (result != null) {
            CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(result);
            builder.setbIsCancleable(false).setbIsShowErrorInfo(true)
                    .setJumpFirst(false).setProcessText("查询中，请稍候...").setbShowCover(true)
                    .setbShowProcess(true).setViewData(weatherDetailCache);
            CtripBussinessExchangeModel model = builder.create();
            model.addServerInterface(serverCallback);
            CtripServerManager.getTargetNow(model, null, this);
        }
    }

    /**
     * Removes the content layout with GONE and asks the list to size its blank view. The
     * blankShown flag keeps ScrollTopThread from running.
     */
    private void showBlankList() {
        contentLayout.setVisibility(View.GONE);
        flexListView.setBlankViewHeight();
        blankShown = true;
    }

    /**
     * Copies the bundle into the intent and turns off the transition. The context is cast to
     * CtripBaseActivityV2 for overridePendingTransition, so any other context type throws
     * ClassCastException after the activity is started.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ScheduleWeatherRecommendActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
        ((CtripBaseActivityV2) context).overridePendingTransition(0, 0);
    }

    /**
     * One-row adapter for the no-suggestions state. It inflates a new blank-tip view on every
     * getView call without reusing convertView, and leaves the tip empty when no city name is
     * known.
     */
    public class CityWeatherAdapter extends BaseAdapter {
        String cityName;

        public CityWeatherAdapter(String cityName) {
            this.cityName = cityName;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = ScheduleWeatherRecommendActivity.this;
            View view = LayoutInflater.from(context).inflate(R.layout.schedule_blank_weather_layout, null, false);
            TextView textView = (TextView) view.findViewById(R.id.weather_blank_tip);
            textView.setText(TextUtils.isEmpty(cityName) ? "" : String.format(context.getString(R.string.no_ticket_info_tips), cityName));
            return view;
        }
    }

    /**
     * Adds a degree sign only when a weather name comes with the number; for example 25 with a
     * name gives "25°". An empty name gives "-" whatever the number, as the live weather does.
     */
    private String formatTemperature(int tem, String weatherName) {
        if (!TextUtils.isEmpty(weatherName)) {
            return String.format("%s°", tem);
        } else {
            return "-";
        }
    }

    /**
     * Hides the loading view and runs the exit animation on the content and drag layouts. finish
     * is called only when the animation reports its end, so the push redirect in finish still
     * applies.
     */
    public void closeWithAnim() {
        findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
        animHelper.startAnimaOut(contentLayout, dragBackLayout, new AnimHelper.OnAnimEndListener() {
            @Override
            public void onEnd() {
                finish();
            }
        });
    }

    /**
     * When a touch on the content layout lifts, the list scrolls down and the mask becomes fully
     * opaque 600 ms later. Returning false leaves the event unconsumed by this listener.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_UP:
                    flexListView.scrollToDown();
                    flexListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            maskView.setAlpha(1f);
                        }
                    }, 600);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Polls every 50 ms on a background thread and posts each scroll to the UI thread. It stops
     * when the header leaves largemed or the screen is destroyed.
     */
    class ScrollTopThread extends Thread {
        /**
         * Each pass sleeps, then posts scrollToTop(0) to the list's message queue. An interrupt is
         * only logged, and the loop continues.
         */
        @Override
        public void run() {
            if (flexListView == null || blankShown)
                return;
            while (!isDestroyed() && headerLayout.getHeadState() == FlexBaseLayout.HeadState.largemed) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                flexListView.post(new Runnable() {
                    @Override
                    public void run() {
                        flexListView.scrollToTop(0);
                    }
                });
            }
        }
    }

    /**
     * For push launches the schedule card list opens before the activity closes; either way the
     * transition is turned off. The drag-back, close button, back key, request failure and
     * logged-out paths all end here.
     */
    @Override
    public void finish() {
        if (!fromPush) {
            super.finish();
        } else {
            jumpToScheduleList();
        }
        overridePendingTransition(0, 0);
    }

    /**
     * Calls super.finish directly so the overridden finish is not entered again.
     */
    private void jumpToScheduleList() {
        ScheduleUtil.jumpScheduleCardList(this);
        super.finish();
    }

    /**
     * Turns a location result into a weather-detail search. Both outcomes first check login and
     * close the screen when the user is logged out. Otherwise the located city id, or -1 when none
     * is available, goes to parseWeatherJsonAndSearch with the push JSON captured at construction.
     */
    class LocationWeatherListener extends CTLocationListener {
        String weatherParam;

        public LocationWeatherListener(String weatherParam) {
            this.weatherParam = weatherParam;
        }

        @Override
        public void onLocationCtripCity(CTCtripCity ctCtripCity) {
            super.onLocationCtripCity(ctCtripCity);
            boolean isLogin = ScheduleWrapperApi.isLogin();
            if (!isLogin) {
                finishOnUiThread();
                return;
            }
            // With no city entities, the search is sent with -1, as when location fails.
            if (ctCtripCity != null && ctCtripCity.CityEntities != null && ctCtripCity.CityEntities.size() > 0) {
                try {
                    // Only the first city entity's id is used; on NumberFormatException the search
                    // falls back to -1.
                    String cityId = ctCtripCity.CityEntities.get(0).CityID;
                    parseWeatherJsonAndSearch(cityId, weatherParam);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    parseWeatherJsonAndSearch(String.valueOf(-1), weatherParam);
                }
            } else {
                parseWeatherJsonAndSearch(String.valueOf(-1), weatherParam);
            }
        }

        @Override
        public void onLocationFail(CTLocation.CTLocationFailType error) {
            // A location failure falls back to city id -1, the same as a denied permission.
            super.onLocationFail(error);
            boolean isLogin = ScheduleWrapperApi.isLogin();
            if (!isLogin) {
                finishOnUiThread();
                return;
            }
            parseWeatherJsonAndSearch(String.valueOf(-1), weatherParam);
        }
    }
}
