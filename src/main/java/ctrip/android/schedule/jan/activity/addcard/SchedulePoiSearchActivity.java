/*
 * Runs a search screen that starts by listing the departure and arrival cities from the user's
 * trips, then shows mixed day-tour and attraction suggestions as the user types. Each text change
 * cancels any pending or in-flight request and schedules a delayed one, which stores a token so it
 * can be cancelled later. The server callback rebuilds a shared display list of city rows, section
 * headers and raw result models for the adapter. Tapping a row either fills the search box with a
 * city, opens a day-tour detail screen, or shows an attraction detail dialog that the back key can
 * dismiss.
 */
package ctrip.android.schedule.jan.activity.addcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripInputMethodManager;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.database.ScheduleDBUtils;
import ctrip.android.schedule.business.generate.model.DayTourInformationModel;
import ctrip.android.schedule.business.generate.model.DiscoveryPoiInformationModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.sender.TripPOISearchSender;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.business.sender.cachebean.SuggestPOISearchCacheBean;
import ctrip.android.schedule.fragment.ScheduleAddPoiDetaiDialog;
import ctrip.android.schedule.fragment.ScheduleCalendarViewBase;
import ctrip.android.schedule.jan.adapter.CardAdapter;
import ctrip.android.schedule.jan.activity.SchedulePoiLineDetailActivity;
import ctrip.android.schedule.util.ScheduleFragmentManager;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程搜索:一日游 + 景点 混排展示
 */
public class SchedulePoiSearchActivity extends CtripBaseActivityV2 {

    // ===== 视图 =====
    private EditText searchEditText;
    private View clearButton;
    private View loadingView;
    private ListView resultList;
    private View backButton;
    /**
     * Holds this activity so anonymous listeners and callbacks can pass it as a Context or host.
     */
    private CtripBaseActivityV2 activity;

    // ===== 列表数据 =====
    private final List<Object> displayList = new ArrayList<>();
    /**
     * Built once in onCreate and reused whenever the search box is emptied, so the default city
     * list doesn't need to be rebuilt.
     */
    private final List<CardAdapter.CardRow> cityHistoryList = new ArrayList<>();
    private CardAdapter adapter;
    private LayoutInflater inflater;

    // ===== 搜索状态 =====
    private String keyword;
    /**
     * Set to -1 on every non-empty edit and passed to the sender as the channel id.
     */
    private int searchType;
    /**
     * Last trimmed query that was acted on; starts null, so the first empty text still runs the
     * reset branch.
     */
    private String lastKeyword;
    /**
     * Token of the in-flight request, used to cancel it through ThreadStateManager when the query
     * changes or is cleared.
     */
    private String searchToken;
    /**
     * Length of the previous query, compared with the new one to pick the debounce delay.
     */
    private int lastKeywordLength;
    // 搜索结果缓存
    private SuggestPOISearchCacheBean suggestCache;
    // 景点详情弹窗
    private ScheduleAddPoiDetaiDialog detailDialog;
    // 延迟搜索
    private Handler handler = new Handler();

    /**
     * Creates the adapter and its click listener before setContentView, then loads cities, binds
     * views, and fills the list. The list setup must come after loadCityEntries and bindViews,
     * because it copies cityHistoryList into resultList. The listener re-sends the suggest request
     * for the current keyword and search type, after showing the loading view and emptying the
     * list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        adapter = new CardAdapter(inflater);
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);
                displayList.clear();
                adapter.setItemList(displayList);
                requestSuggest(keyword, searchType);
            }
        });
        setContentView(R.layout.schedule_poi_search_layout);
        loadCityEntries();
        bindViews();
        setupList();
        bindListeners();
        if (searchEditText != null) {
            CtripInputMethodManager.showSoftInput(searchEditText);
        }
    }

    /**
     * 加载行程中的出发/到达城市
     */
    private void loadCityEntries() {
        // Reads trips from the in-memory cache and falls back to the offline database list when
        // the cache is empty. It adds each trimmed, non-empty city name once, in order, across
        // departure and arrival fields. For example, trips A to B and B to C give the rows A, B,
        // C. Each row's key holds the city id.
        cityHistoryList.clear();
        List<TravelOrderInformationModel> travelList = MyTravelListCacheBean.getInstance().getTravelCardList();
        if (travelList.isEmpty()) {
            travelList = ScheduleDBUtils.getUserOfflineCacheList();
        }
        List<String> added = new ArrayList<>();
        for (TravelOrderInformationModel model : travelList) {
            // departCity
            String departCityName = model.departCityName.trim();
            long departCityId = model.departCityId;
            if (!added.contains(departCityName) && !TextUtils.isEmpty(departCityName)) {
                added.add(departCityName);
                CardAdapter.CardRow row = new CardAdapter.CardRow();
                // -1: 城市行
                row.type = -1;
                row.text = departCityName;
                row.key = departCityId;
                cityHistoryList.add(row);
            }
            // arriveCity
            String arriveCityName = model.arriveCityName.trim();
            long arriveCityId = model.arriveCityId;
            if (!added.contains(arriveCityName) && !TextUtils.isEmpty(arriveCityName)) {
                added.add(arriveCityName);
                CardAdapter.CardRow row = new CardAdapter.CardRow();
                row.type = -1;
                row.text = arriveCityName;
                row.key = arriveCityId;
                cityHistoryList.add(row);
            }
        }
        added.clear();
    }

    /**
     * Must run before setupList and bindListeners, which use these views.
     */
    private void bindViews() {
        searchEditText = (EditText) findViewById(R.id.schedule_poi_search_edit);
        clearButton = findViewById(R.id.schedule_poi_search_clear);
        loadingView = findViewById(R.id.schedule_poi_search_loading);
        resultList = (ListView) findViewById(R.id.schedule_poi_search_list);
        backButton = findViewById(R.id.schedule_poi_search_back);
    }

    /**
     * Hides the keyboard when the user drags or flings the list, but not on programmatic scrolls.
     */
    private void setupList() {
        // 默认展示城市列表
        displayList.clear();
        displayList.addAll(cityHistoryList);
        adapter.setItemList(displayList);
        resultList.setAdapter(adapter);
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    CtripInputMethodManager.hideSoftInput(searchEditText);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hides the keyboard so it does not stay open when another screen, such as the day-tour
     * detail, comes on top.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (searchEditText != null) {
            CtripInputMethodManager.hideSoftInput(searchEditText);
        }
    }

    /**
     * 设置监听
     */
    private void bindListeners() {
        // The clear and back buttons share one listener, which branches on the view id.
        searchEditText.addTextChangedListener(textWatcher);
        clearButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        resultList.setOnItemClickListener(itemClickListener);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Works on the trimmed text, so whitespace-only input counts as empty and leading or
        // trailing spaces never start a new search.
        @Override
        public void afterTextChanged(Editable s) {
            String editText = searchEditText.getText().toString().trim();
            // For an empty box, cancels the scheduled and in-flight searches and restores the city
            // list, but only if the previous query was not already empty.
            if ("".equals(editText)) {
                loadingView.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                // 搜索框内字符串与上一次不一致时才重置
                if (!editText.equals(lastKeyword)) {
                    // 清空状态
                    lastKeyword = "";
                    lastKeywordLength = 0;
                    // 取消待执行搜索
                    handler.removeCallbacks(searchRunnable);
                    // 取消正在进行的请求
                    ThreadStateManager.setThreadState(searchToken, ThreadStateEnum.cancel);
                    searchToken = "";
                    // 恢复默认显示
                    displayList.clear();
                    displayList.addAll(cityHistoryList);
                    adapter.setItemList(cityHistoryList);
                }
            } else {
                keyword = editText;
                searchType = -1;

                // Repeated identical text, such as a trailing space, changes nothing and keeps the
                // current request.
                if (!editText.equals(lastKeyword)) {
                    loadingView.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                    // 文字有变化时才执行操作
                    lastKeyword = editText;
                    // 取消当前正在执行的请求
                    ThreadStateManager.setThreadState(searchToken, ThreadStateEnum.cancel);
                    searchToken = "";
                    handler.removeCallbacks(searchRunnable);
                    // 根据关键词长度变化设置不同的延迟后进行搜索
                    if (lastKeyword.length() > lastKeywordLength) {
                        // Debounce: typing more characters waits 300 ms and deleting or replacing
                        // waits 500 ms. For example, "ab" after "a" fires in 300 ms, and "a" after
                        // "ab" fires in 500 ms. Either way the stored length is updated.
                        handler.postDelayed(searchRunnable, 300);
                        lastKeywordLength = lastKeyword.length();
                    } else if (lastKeyword.length() <= lastKeywordLength) {
                        handler.postDelayed(searchRunnable, 500);
                        lastKeywordLength = lastKeyword.length();
                    }
                }
            }
        }
    };

    /**
     * Clearing sets the text to "", which goes through afterTextChanged and restores the default
     * city list.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.schedule_poi_search_back) {
                SchedulePoiSearchActivity.this.finish();
            } else if (v.getId() == R.id.schedule_poi_search_clear) {
                searchEditText.setText("");
            }
        }
    };

    /**
     * Reads the keyword and search type when it runs, not when it is posted, so only the latest
     * query is sent.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            requestSuggest(keyword, searchType);
        }
    };

    /**
     * 发请求:一日游 + 景点
     */
    private void requestSuggest(String keyWorld, int channelId) {
        // Uses a new cache bean for each request, so the sender fills it and the callback reads
        // results from suggestCache rather than from the response model.
        suggestCache = new SuggestPOISearchCacheBean();
        // 发送信息
        SenderResultModel resultModel = TripPOISearchSender.getInstance().sendGetPOISuggestList(suggestCache, keyWorld, channelId);
        if (resultModel != null) {
            // Kept so the next edit can cancel this request.
            searchToken = resultModel.getToken();
            CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel);
            builder.setJumpFirst(false).setViewData(suggestCache);
            CtripBussinessExchangeModel exchangeModel = builder.create();
            exchangeModel.addServerInterface(serverCallback);
            // Sends the request without jumping to another page first, and registers
            // serverCallback to get success or failure.
            CtripServerManager.getTargetNow(exchangeModel, null, activity);
        }
    }

    // 搜索Sender回调
    private BaseServerInterface serverCallback = new BaseServerInterface() {

        @Override
        public void bussinessStar(SenderResultModel message) {

        }

        // Results are already in suggestCache, so the response model passed here is not read.
        @Override
        public void bussinessSuccess(String action, ResponseModel model, boolean isPolling) {
            if (SchedulePoiSearchActivity.this.suggestCache != null) {
                showResults();
            } else {
                showError(null);
            }
        }

        // Failures and missing results both end in the same single-row error state.
        @Override
        public void bussinessFail(String action, ResponseModel model, boolean isPolling) {
            showError(model);
        }

        @Override
        public void bussinessCancel(String action, ResponseModel model) {

        }

    };

    /**
     * 展示结果
     */
    private void showResults() {
        // Day tours come before attractions, and each group starts with a header row followed by
        // the raw model objects. The list therefore mixes CardRow and model types, and the
        // item-click handler tells them apart with instanceof.
        List<Object> resultItems = new ArrayList<>();
        // 一日游
        addDayTourSection(resultItems);
        // 景点
        addDiscoverySection(resultItems);
        if (resultItems.isEmpty()) {
            CardAdapter.CardRow empty = new CardAdapter.CardRow();
            // -5: 空结果行
            empty.type = -5;
            empty.text = "";
            resultItems.add(0, empty);
            // Mode 3 marks a successful search with no results, while showError uses mode 1 for
            // the same -5 row.
            adapter.setMode(3);
        }
        displayList.clear();
        displayList.addAll(resultItems);
        adapter.setItemList(displayList);
        loadingView.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);
    }

    /**
     * 一日游
     */
    private void addDayTourSection(List<Object> resultItems) {
        // Skipped entirely when the list is null or empty, so no header is shown without items.
        if (suggestCache != null) {
            List<DayTourInformationModel> list = suggestCache.dayTourModelList;
            if (list != null && !list.isEmpty()) {
                CardAdapter.CardRow header = new CardAdapter.CardRow();
                // -2: 分组标题行
                header.type = -2;
                // The header text is shown as is, and rows with type -2 match no branch in the
                // item-click handler.
                header.text = "一日游";
                resultItems.add(header);
                // 添加一日游数据
                resultItems.addAll(list);
            }
        }
    }

    /**
     * 景点数据
     */
    private void addDiscoverySection(List<Object> resultItems) {
        if (suggestCache != null) {
            List<DiscoveryPoiInformationModel> list = suggestCache.discoveryPoiModelList;
            if (list != null && !list.isEmpty()) {
                CardAdapter.CardRow header = new CardAdapter.CardRow();
                header.type = -2;
                header.text = "景点";
                resultItems.add(header);
                // 添加景点数据
                resultItems.addAll(list);
            }
        }
    }

    /**
     * 出错
     */
    private void showError(ResponseModel model) {
        // Replaces the whole list with one empty row, hides the loading view, and shows the clear
        // button again so the user can edit the query.
        loadingView.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);
        displayList.clear();
        CardAdapter.CardRow emptyRow = new CardAdapter.CardRow();
        emptyRow.type = -5;
        emptyRow.text = "";
        displayList.add(0, emptyRow);
        // Sets the mode before the list, so the adapter draws the row in mode 1.
        adapter.setMode(1);
        adapter.setItemList(displayList);
    }

    // 每行点击
    private ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Branches on the runtime type of the row, because displayList mixes CardRow objects
            // with day-tour and attraction models.
            Object selected = adapter.getItem(position);
            if (selected instanceof CardAdapter.CardRow) {
                // 城市
                CardAdapter.CardRow cityRow = (CardAdapter.CardRow) selected;
                if (cityRow.type == -1) {
                    // Setting the text triggers afterTextChanged, which schedules a search for the
                    // city name. Moving the cursor to the end lets the user keep typing after it.
                    searchEditText.setText(cityRow.text);
                    searchEditText.setSelection(cityRow.text.length());
                    // Empties the adapter right away, so the city rows are gone while the
                    // debounced search is pending.
                    adapter.clear();
                }
            } else if (selected instanceof DayTourInformationModel) {
                // 一日游
                CtripActionLogUtil.logCode("c_click_poisearch_ttd_detail");
                DayTourInformationModel dayTourModel = (DayTourInformationModel) selected;
                // Opens the line detail screen with the day tour's id under "line_id", and turns
                // off the transition animation.
                Intent intent = new Intent(activity, SchedulePoiLineDetailActivity.class);
                intent.putExtra("line_id", dayTourModel.id);
                activity.startActivity(intent);
                SchedulePoiSearchActivity.this.overridePendingTransition(0, 0);
            } else if (selected instanceof DiscoveryPoiInformationModel) {
                // 景点
                CtripInputMethodManager.hideSoftInput(searchEditText);
                // Sets isCanBooking to false and clears the url on the object returned by clone(),
                // then passes it to the dialog through the bundle under "poi_info_model".
                DiscoveryPoiInformationModel poiModel = ((DiscoveryPoiInformationModel) selected).clone();
                poiModel.isCanBooking = false;
                poiModel.url = null;
                Bundle info = new Bundle();
                info.putSerializable("poi_info_model", poiModel);
                detailDialog = ScheduleAddPoiDetaiDialog.newInstance(info);
                // 按钮监听
                detailDialog.setOnButtonClick(new ScheduleAddPoiDetaiDialog.OnAddButtonClick() {

                    @Override
                    public void onDetailClick() {

                    }

                    @Override
                    public void onDetailImageClick() {

                    }

                    @Override
                    public void onBookingClick() {

                    }

                    @Override
                    public void onAddClick() {
                        CtripActionLogUtil.logCode("c_click_poisearch_add_poicard");
                        // Passes the activity and container id so the dialog can carry out the add
                        // inside this screen's layout.
                        detailDialog.handleAdd(activity, R.id.schedule_poi_search_container);
                    }

                });
                // 展示景点详情
                if (getSupportFragmentManager() == null) {
                    return;
                }
                CtripActionLogUtil.logCode("c_click_poisearch_ttd_detail");
                try {
                    FragmentManager fm = getSupportFragmentManager();
                    ScheduleFragmentManager.showFragment(fm, detailDialog, "ScheduleAddPoiDetailDialog", R.id.schedule_poi_search_container);
                    // Runs the pending transaction at once so the dialog is attached right away.
                    // Any exception from showing it is swallowed, and the tap then does nothing.
                    fm.executePendingTransactions();
                } catch (Exception e) {
                    // 展示失败时忽略
                }
            }
        }
    };

    /**
     * On the back key, dismisses a calendar fragment first and then the attraction dialog, each
     * with its own animation, and consumes the event. Only when neither is found does the default
     * handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (getFragmentManager() != null) {
                Fragment cur = getSupportFragmentManager().findFragmentByTag("ScheduleCalendarViewBase");
                if (cur != null && cur instanceof ScheduleCalendarViewBase) {
                    ((ScheduleCalendarViewBase) cur).dismissSelfAnim();
                    return true;
                }
            }
            if (getFragmentManager() != null) {
                // Uses the same tag that the item-click handler passes to showFragment, so it
                // finds the dialog shown there.
                Fragment cur = getSupportFragmentManager().findFragmentByTag("ScheduleAddPoiDetailDialog");
                if (cur != null && cur instanceof ScheduleAddPoiDetaiDialog) {
                    ((ScheduleAddPoiDetaiDialog) cur).dismissSelfAnim();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
