/*
 * Search screen for picking a district to add to a trip. While the field is empty, the list shows
 * cities from CityHistoryManager. Typed text triggers a debounced suggestion request whose results
 * replace the list. afterTextChanged uses lastKeyword and lastKeywordLength to skip repeated text
 * and to choose the delay, marks any sent request as cancelled via requestToken, and posts
 * searchRunnable, which calls search with the current keyword. search sends the request through
 * TripDistrictSearchSender into a fresh SuggestDistrictSearchCacheBean. serverCallback then shows
 * the districts, a no-result row or an error row. Tapping a result records it as a recent city and
 * then jumps to its URL.
 */
package ctrip.android.schedule.jan.activity.addcard;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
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
import ctrip.android.schedule.business.generate.model.SuggestDistrictInformationModel;
import ctrip.android.schedule.business.sender.TripDistrictSearchSender;
import ctrip.android.schedule.business.sender.cachebean.SuggestDistrictSearchCacheBean;
import ctrip.android.schedule.fragment.ScheduleAddPoiDetaiDialog;
import ctrip.android.schedule.fragment.ScheduleCalendarViewBase;
import ctrip.android.schedule.jan.adapter.DistrictListAdapter;
import ctrip.android.schedule.util.ScheduleWrapperApi;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.List;

public class ScheduleTourSearchActivity extends CtripBaseActivityV2 {
    private int selectedIndex;
    private String keyword;
    private String lastKeyword;
    /**
     * Length of the last keyword a search was scheduled for; comparing it with the new length
     * picks the debounce delay.
     */
    private int lastKeywordLength;
    /**
     * Token of the most recently sent request, passed to ThreadStateManager to cancel it; set to
     * "" once cancelled.
     */
    private String requestToken;
    private CtripBaseActivityV2 activity;

    private LayoutInflater inflater;

    private EditText searchEditText;
    private View clearButton;
    private View progressView;
    private ListView resultList;
    private View cancelButton;

    private DistrictListAdapter adapter;
    private SuggestDistrictSearchCacheBean searchCache;

    /**
     * historyItems holds the cities loaded from CityHistoryManager. listItems holds what the
     * adapter currently shows: history, suggestions, or a single placeholder row.
     */
    private final List<DistrictListAdapter.ItemRow> historyItems = new ArrayList<>();
    private final List<Object> listItems = new ArrayList<>();

    private Handler handler = new Handler();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the text fires afterTextChanged, which restores the history list; a click
            // on the edit field only logs an event.
            if (v.getId() == R.id.schedule_addtrip_search_cancel) {
                CtripActionLogUtil.logCode("c_addtrip_search_cancel_click");
                finish();
            } else if (v.getId() == R.id.schedule_addtrip_search_clear) {
                searchEditText.setText("");
            } else if (v.getId() == R.id.schedule_addtrip_search_edit) {
                CtripActionLogUtil.logCode("c_addtrip_search_click");
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are either ItemRow objects, whose subtitle holds the jump URL, or
            // SuggestDistrictInformationModel suggestions.
            Object item = adapter.getItem(position);
            if (item instanceof DistrictListAdapter.ItemRow) {
                CtripActionLogUtil.logCode("c_addtrip_search_history_click");
                ScheduleWrapperApi.isJumpByUrl(((DistrictListAdapter.ItemRow) item).subtitle);
            } else if (item instanceof SuggestDistrictInformationModel) {
                CtripActionLogUtil.logCode("c_addtrip_search_results_click");
                SuggestDistrictInformationModel cityItem = (SuggestDistrictInformationModel) item;
                // The district is saved before the jump, so it appears first in the history shown
                // the next time the field is empty.
                CityHistoryManager.getInstance().addRecentCity(new DistrictListAdapter.ItemRow(cityItem.districtId, cityItem.districtName, cityItem.jumpUrl));
                ScheduleWrapperApi.isJumpByUrl(cityItem.jumpUrl);
            }
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is trimmed, so input made only of spaces takes the empty branch and shows
            // history.
            String text = searchEditText.getText().toString().trim();
            if ("".equals(text)) {
                progressView.setVisibility(View.GONE);
                clearButton.setVisibility(View.GONE);
                // Resetting lastKeywordLength to 0 makes the next typed character count as growth
                // and use the 300 ms delay. Both the pending runnable and any request already sent
                // are cancelled.
                if (!text.equals(lastKeyword)) {
                    lastKeyword = "";
                    lastKeywordLength = 0;
                    handler.removeCallbacks(searchRunnable);
                    ThreadStateManager.setThreadState(requestToken, ThreadStateEnum.cancel);
                    requestToken = "";

                    historyItems.clear();
                    historyItems.addAll(CityHistoryManager.getInstance().loadCities());

                    listItems.clear();
                    listItems.addAll(historyItems);

                    adapter.setItemList(historyItems);
                }
            } else {
                // keyword is updated on every change, and searchRunnable reads this field when it
                // runs, so a debounced search always uses the latest text.
                keyword = text;
                selectedIndex = -1;
                if (!text.equals(lastKeyword)) {
                    progressView.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                    lastKeyword = text;

                    ThreadStateManager.setThreadState(requestToken, ThreadStateEnum.cancel);
                    requestToken = "";

                    handler.removeCallbacks(searchRunnable);
                    // Debounce: 300 ms after the text grows, 500 ms after it shrinks or is replaced
                    // by one as long. Typing "ab" then "abc" within 300 ms sends one request, for
                    // "abc".
                    if (lastKeyword.length() > lastKeywordLength) { // 增加一个字符
                        handler.postDelayed(searchRunnable, 300);
                        lastKeywordLength = lastKeyword.length();
                    } else if (lastKeyword.length() <= lastKeywordLength) { // 删除一个字符
                        handler.postDelayed(searchRunnable, 500);
                        lastKeywordLength = lastKeyword.length();
                    }
                }
            }
        }
    };
    /**
     * Posted on the main-thread Handler, so search runs on the UI thread after the debounce delay.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            search(keyword);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity is assigned before super.onCreate; search later passes it to
        // CtripServerManager.getTargetNow.
        activity = this;
        super.onCreate(savedInstanceState);
        PageCode = "schedule_addtrip_search";
        inflater = LayoutInflater.from(this);
        adapter = new DistrictListAdapter(inflater);
        // Re-runs the search for the current keyword, with the list emptied and the progress view
        // showing until serverCallback answers.
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressView.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);

                listItems.clear();
                adapter.setItemList(listItems);

                search(keyword);
            }
        });
        // Order matters: views must exist before bindViews, setupResultList copies historyItems
        // filled by loadHistory, and listeners are attached last so afterTextChanged cannot fire
        // before the views are bound.
        setContentView(R.layout.schedule_addtrip_search);
        loadHistory();
        bindViews();
        setupResultList();
        bindListeners();
        if (searchEditText != null) {
            CtripInputMethodManager.showSoftInput(searchEditText);
        }
    }

    private void loadHistory() {
        historyItems.clear();
        historyItems.addAll(CityHistoryManager.getInstance().loadCities());
    }

    private void bindViews() {
        searchEditText = (EditText) findViewById(R.id.schedule_addtrip_search_edit);
        clearButton = findViewById(R.id.schedule_addtrip_search_clear);
        progressView = findViewById(R.id.schedule_addtrip_search_progress);
        resultList = (ListView) findViewById(R.id.schedule_addtrip_search_result_list);
        cancelButton = findViewById(R.id.schedule_addtrip_search_cancel);
    }

    private void setupResultList() {
        listItems.clear();
        listItems.addAll(historyItems);
        adapter.setItemList(listItems);

        resultList.setAdapter(adapter);
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The keyboard is hidden only when the user drags or flings the list, not when
                // scrolling stops.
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

    @Override
    protected void onPause() {
        super.onPause();
        if (searchEditText != null) {
            CtripInputMethodManager.hideSoftInput(searchEditText);
        }
    }

    private void bindListeners() {
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        resultList.setOnItemClickListener(itemClickListener);
    }

    //--------------------------------------------------------------------------------------------------
    //------------DISTRICT SEARCH-----------------------------------------------------------------------
    //--------------------------------------------------------------------------------------------------

    private void search(String keyword) {
        // A fresh cache bean is created for each search; serverCallback reads the searchCache
        // field, so it always renders the bean of the most recent search.
        searchCache = new SuggestDistrictSearchCacheBean();

        SenderResultModel senderResultModel = TripDistrictSearchSender
                .getInstance()
                .sendGetDistrictSuggestList(searchCache, keyword);

        // If the sender returns null, no request is made and the list and progress view stay as
        // they are.
        if (senderResultModel != null) {
            requestToken = senderResultModel.getToken();
            CtripBussinessExchangeModel.BussinessSendModelBuilder buss = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResultModel);
            // The cache bean is attached as view data so the response fills it before
            // bussinessSuccess runs.
            buss.setJumpFirst(false).setViewData(searchCache);
            CtripBussinessExchangeModel exchangeModel = buss.create();
            exchangeModel.addServerInterface(serverCallback);
            CtripServerManager.getTargetNow(exchangeModel, null, activity);
        }
    }

    private BaseServerInterface serverCallback = new BaseServerInterface() {
        @Override
        public void bussinessStar(SenderResultModel resultModel) {
        }

        @Override
        public void bussinessSuccess(String s, ResponseModel responseModel, boolean b) {
            // On success the districts are read from searchCache; if the field is null, the error
            // row is shown instead.
            if (searchCache != null) {
                showSuggestions();
            } else {
                showError(null);
            }
        }

        @Override
        public void bussinessFail(String s, ResponseModel responseModel, boolean b) {
            showError(responseModel);
        }

        @Override
        public void bussinessCancel(String s, ResponseModel responseModel) {
        }

    };

    private void showSuggestions() {
        List data = new ArrayList();
        data.addAll(searchCache.districtList);
        // An empty result becomes a single ItemRow with type -1, shown with adapter mode 3; the
        // error path uses mode 1.
        if (data.isEmpty()) {
            DistrictListAdapter.ItemRow noResultBean = new DistrictListAdapter.ItemRow();
            noResultBean.type = -1;
            data.add(0, noResultBean);
            adapter.setMode(3);
        }
        listItems.clear();
        listItems.addAll(data);
        adapter.setItemList(listItems);

        progressView.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the list to one type -1 row and shows the clear button so the user can edit or clear
     * the keyword.
     */
    private void showError(ResponseModel responseModel) {
        progressView.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);

        listItems.clear();
        DistrictListAdapter.ItemRow errorBean = new DistrictListAdapter.ItemRow();
        errorBean.type = -1;
        listItems.add(0, errorBean);
        adapter.setMode(1);
        adapter.setItemList(listItems);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back first dismisses an open calendar view or POI detail dialog, found by tag, and
            // consumes the key. Only when neither is present does the default back handling run.
            case KeyEvent.KEYCODE_BACK:
                if (getFragmentManager() != null) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("ScheduleCalendarViewBase");
                    if (fragment != null && fragment instanceof ScheduleCalendarViewBase) {
                        ((ScheduleCalendarViewBase) fragment).dismissSelfAnim();
                        return true;
                    }
                }
                if (getFragmentManager() != null) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("ScheduleAddPoiDetailDialog");
                    if (fragment != null && fragment instanceof ScheduleAddPoiDetaiDialog) {
                        ((ScheduleAddPoiDetaiDialog) fragment).dismissSelfAnim();
                        return true;
                    }
                }
        }
        return super.onKeyDown(keyCode, event);
    }
}
