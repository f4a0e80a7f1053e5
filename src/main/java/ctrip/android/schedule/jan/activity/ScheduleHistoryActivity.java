/*
 * Lists past travel orders in a screen that a drag-back gesture, the back button or the back key
 * closes. onCreate shows a top placeholder row and reads the stored history on a worker thread.
 * refreshHandler then shows that history and requests the first page when the list is empty or the
 * last successful request is over two minutes old. Further pages load when scrolling stops on the
 * last row: from the database while the list came from there, otherwise from the server through
 * loadMoreHistory, where isRequesting allows one request at a time. Server replies rebuild the
 * whole list from HistoryDataCenter, adding marker rows for the empty, failed, more, loading-more
 * and no-more states.
 */
package ctrip.android.schedule.jan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.sender.cachebean.HistoryDataCenter;
import ctrip.android.schedule.fragment.ScheduleCalendarViewBase;
import ctrip.android.schedule.jan.adapter.HistoryOrderAdapter;
import ctrip.android.schedule.jan.business.sender.TravelHistorySender;
import ctrip.android.schedule.jan.calendar.TravelCardDeleter;
import ctrip.android.schedule.jan.history.HistoryCardHost;
import ctrip.android.schedule.util.AnimHelper;
import ctrip.android.schedule.util.TLog;
import ctrip.android.schedule.widget.flexview.DragBackLayout;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.List;

public class ScheduleHistoryActivity extends CtripBaseActivityV2 {

    private ListView listView;
    private HistoryOrderAdapter adapter;
    /**
     * Runs on the looper of the thread that built the activity, with the stored list that the
     * background thread read, which it puts in historyItems. It adds a no-more footer when the
     * current source, database or server, has nothing left. It starts a first-page request when
     * data is stale or absent.
     */
    private Handler refreshHandler = new Handler(Looper.myLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            historyItems.clear();
            historyItems.addAll((List<TravelOrderInformationModel>) msg.obj);
            // The no-more footer is added only after stored items. For example, it follows a
            // database list with no further database pages, or a server list whose data center
            // reports no more pages.
            if (!historyItems.isEmpty() && (
                    historyDataCenter.isListFromDB() && !historyDataCenter.isDBListHasMore()
                            ||
                            !historyDataCenter.isListFromDB() && !historyDataCenter.hasMore())) {
                historyItems.add(createNoMoreItem());
            }
            // Resetting the paging model makes the request fetch the first page. It goes through
            // loadMoreHistory, so isRequesting is set for it.
            if (shouldRefresh() || historyItems.isEmpty()) {
                historyItems.add(0, createTopPlaceholderItem());
                historyDataCenter.setPagingModel(null);
                loadMoreHistory();
            }
            adapter.setItemList(historyItems);
        }
    };
    private DragBackLayout dragBackLayout;
    /**
     * The one list handed to the adapter. Every rebuild clears and refills it, then passes it to
     * setItemList again.
     */
    private final List<TravelOrderInformationModel> historyItems = new ArrayList<>();
    private HistoryDataCenter historyDataCenter;
    /**
     * Set in loadMoreHistory. It is cleared by the success, fail and cancel callbacks of
     * requestCallback, but not by bussinessStar.
     */
    private volatile boolean isRequesting = false;
    /**
     * Token of the latest history request, kept when requestHistoryFromServer sends it.
     */
    private String token;
    /**
     * Handles paging requests from requestHistoryFromServer. Success also stamps lastRequestTime,
     * which shouldRefresh compares against.
     */
    private BaseServerInterface requestCallback = new BaseServerInterface() {
        @Override
        public void bussinessStar(SenderResultModel localResultModel) {

        }

        @Override
        public void bussinessSuccess(String bussinessName, ResponseModel localResultModel, boolean isLog) {
            isRequesting = false;
            applyServerResult();
            // Stamped only on success, so after a failure the next opening of the screen still
            // counts the data as stale.
            lastRequestTime = System.currentTimeMillis();
        }

        @Override
        public void bussinessFail(String bussinessName, ResponseModel localResultModel, boolean isLog) {
            isRequesting = false;
            applyServerFailure();
        }

        @Override
        public void bussinessCancel(String bussinessName, ResponseModel localResultModel) {
            isRequesting = false;
        }
    };

    /**
     * Static, so it outlives this activity: reopening within two minutes of a successful request
     * skips the first-page request unless the stored list is empty. It starts at 0, so the first
     * opening in a process always refreshes.
     */
    private static long lastRequestTime = 0L;
    private AnimHelper animHelper;
    DragBackLayout.OnDragBackListener dragBackListener = new DragBackLayout.OnDragBackListener() {
        @Override
        public void onPreBackAnim() {
        }

        @Override
        public void onBack() {
            finish();
            overridePendingTransition(0, 0);
        }
    };
    /**
     * Pull-to-refresh resets the paging model so the next request fetches the first page, shows
     * the stored list again, and sends a request unless one is running. The null paging model is
     * also what makes applyServerFailure put the failed row at the top.
     */
    private HistoryCardHost adapterCallback = new HistoryCardHost() {
        @Override
        public void onRefresh() {
            historyDataCenter.setPagingModel(null);
            refreshList();
            loadMoreHistory();
        }

        @Override
        public void deleteCard(TravelOrderInformationModel model) {
            TravelCardDeleter.deleteTravelCard(ScheduleHistoryActivity.this, model, actionCallback);
        }

        @Override
        public FragmentActivity getActivity() {
            return ScheduleHistoryActivity.this;
        }
    };

    /**
     * Serves card deletion. Success rebuilds the list from the data center; failure only shows a
     * toast and leaves the list as it was.
     */
    BaseServerInterface actionCallback = new BaseServerInterface() {
        @Override
        public void bussinessStar(SenderResultModel localResultModel) {
        }

        @Override
        public void bussinessSuccess(String bussinessName, ResponseModel localResultModel, boolean isLog) {
            applyServerResult();
        }

        @Override
        public void bussinessFail(String bussinessName, ResponseModel localResultModel, boolean isLog) {
            CommonUtil.showToast(getString(R.string.schedule_cards_sync_failed));
        }

        @Override
        public void bussinessCancel(String bussinessName, ResponseModel localResultModel) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PageCode = "schedule_history";
        historyDataCenter = HistoryDataCenter.getSoftReferInstance();
        animHelper = new AnimHelper();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_history);
        listView = (ListView) findViewById(R.id.lv_history);
        listView.setOnScrollListener(scrollListener);
        adapter = new HistoryOrderAdapter(ScheduleHistoryActivity.this, adapterCallback);
        dragBackLayout = (DragBackLayout) findViewById(R.id.schedule_drag_back_layout);
        dragBackLayout.setViews(R.id.lv_history, new View[]{findViewById(R.id.ll_top_navi)});
        dragBackLayout.setOnDragBackListener(dragBackListener);
        animHelper.startAnimInDown(findViewById(R.id.ll_top_navi));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation();
            }
        });
        listView.setAdapter(adapter);
        // The placeholder row shows right away, before the stored history arrives through
        // refreshHandler.
        historyItems.clear();
        historyItems.add(createTopPlaceholderItem()); // 添加头部空白
        adapter.setItemList(historyItems);
        // The stored history is read off the UI thread; the handler then shows it on the looper it
        // was created with, so the adapter's list changes on that thread only.
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshHandler.obtainMessage(0, historyDataCenter.getHistoryList()).sendToTarget();
            }
        }).start();
    }

    private boolean shouldRefresh() {
        // Stale means more than 2 * 60 * 1000 = 120000 ms since the last successful request. While
        // lastRequestTime is still 0, any current time counts as stale.
        boolean b = System.currentTimeMillis() - lastRequestTime > 2 * 60 * 1000L;
        TLog.d("lastRequestTime-->" + lastRequestTime + "   b-->" + b);
        return b;
    }

    /**
     * Rebuilds with only the top placeholder and the stored items, and no footer, so after a
     * refresh the list has no more or no-more row until a reply arrives.
     */
    private void refreshList() {
        historyItems.clear();
        historyItems.add(createTopPlaceholderItem()); // 添加头部空白
        historyItems.addAll(historyDataCenter.getHistoryList());
        adapter.setItemList(historyItems);
    }

    /**
     * Marker rows are fresh models with only businessType and subBizType set. They travel in the
     * same list as real orders, and that pair alone sets them apart.
     */
    private TravelOrderInformationModel createTopPlaceholderItem() {
        TravelOrderInformationModel model = new TravelOrderInformationModel();
        model.businessType = 1110;
        model.subBizType = 1110;
        return model;
    }

    private TravelOrderInformationModel createFailedItem() {
        TravelOrderInformationModel model = new TravelOrderInformationModel();
        model.businessType = 1110;
        model.subBizType = 1111;
        return model;
    }

    private TravelOrderInformationModel createEmptyItem() {
        TravelOrderInformationModel model = new TravelOrderInformationModel();
        model.businessType = 1110;
        model.subBizType = 1112;
        return model;
    }

    private TravelOrderInformationModel createMoreItem() {
        TravelOrderInformationModel model = new TravelOrderInformationModel();
        model.businessType = 8880;
        model.subBizType = 8880;
        return model;
    }

    private TravelOrderInformationModel createLoadingMoreItem() {
        TravelOrderInformationModel model = new TravelOrderInformationModel();
        model.businessType = 8880;
        model.subBizType = 8881;
        return model;
    }

    private TravelOrderInformationModel createNoMoreItem() {
        TravelOrderInformationModel model = new TravelOrderInformationModel();
        model.businessType = 8880;
        model.subBizType = 8882;
        return model;
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int index = listView.getLastVisiblePosition();
            // Paging starts only once scrolling stops on the last row. Database pages load at
            // once; server pages go through loadMoreHistory.
            if (index >= view.getCount() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (historyDataCenter.isListFromDB() && historyDataCenter.isDBListHasMore()) {
                    List<TravelOrderInformationModel> dbList = historyDataCenter.getListFromDBByOffset();
                    if (dbList != null && dbList.size() > 0) {
                        historyItems.addAll(dbList);
                    }
                    // The footer is added once the database source is used up, so the page that
                    // empties it adds its rows and the footer in the same pass.
                    if (!historyDataCenter.isDBListHasMore()) {
                        historyItems.add(createNoMoreItem());
                    }
                    adapter.setItemList(historyItems);
                } else if (!historyDataCenter.isListFromDB() && historyDataCenter.hasMore()) {
                    loadMoreHistory();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Returns at once while a request is in flight, so repeated scroll stops or refreshes send
     * only one request.
     */
    private void loadMoreHistory() {
        if (!isRequesting) {
            isRequesting = true;
            requestHistoryFromServer();
        }
    }

    private void requestHistoryFromServer() {
        SenderResultModel model = TravelHistorySender.getInstance().searchTravelHistory();
        // The token from the sender result is kept before the request is sent.
        this.token = model.getToken();
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(model);
        builder.setJumpFirst(false);
        CtripBussinessExchangeModel exchangeModel = builder.create();
        exchangeModel.addServerInterface(requestCallback);
        CtripServerManager.getTargetNow(exchangeModel, null, this);
    }

    /**
     * Rebuilds without the top placeholder. An empty data center gives only the empty row;
     * otherwise all stored items follow, plus a more row when hasMore is true, else a no-more row.
     * For example, 5 items with more pages give 6 rows, the last being the more row.
     */
    private void applyServerResult() {
        historyItems.clear();
        if (historyDataCenter.isEmpty()) {
            historyItems.add(createEmptyItem());
        } else {
            historyItems.addAll(historyDataCenter.getHistoryList());
            if (historyDataCenter.hasMore()) {
                historyItems.add(createMoreItem());
            } else {
                historyItems.add(createNoMoreItem());
            }
        }
        adapter.setItemList(historyItems);
    }

    /**
     * With no data, only the failed row shows. With data, a null paging model (a first-page
     * request) puts the failed row at the top, while a later page puts a loading-more row at the
     * end. A no-more row may then follow, so both end rows can appear together.
     */
    private void applyServerFailure() {
        historyItems.clear();
        if (historyDataCenter.isEmpty()) {
            historyItems.add(createFailedItem());
        } else {
            historyItems.addAll(historyDataCenter.getHistoryList());
            if (historyDataCenter.getPagingModel() == null) {
                historyItems.add(0, createFailedItem()); // 当下拉刷新时，在顶部添加失败页面
            } else {
                historyItems.add(createLoadingMoreItem());
            }
            if ((historyDataCenter.isListFromDB() && !historyDataCenter.isDBListHasMore()) || (!historyDataCenter.isListFromDB() && !historyDataCenter.hasMore())) {
                historyItems.add(createNoMoreItem());
            }
        }
        adapter.setItemList(historyItems);
    }

    /**
     * finish waits for the exit animation to end. overridePendingTransition(0, 0) then drops the
     * window transition, as the drag-back path also does.
     */
    private void exitWithAnimation() {
        animHelper.startAnimaOut(findViewById(R.id.ll_top_navi), dragBackLayout, new AnimHelper.OnAnimEndListener() {
            @Override
            public void onEnd() {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open calendar fragment tagged "ScheduleCalendarViewBase" is dismissed first, and
        // the screen stays.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSupportFragmentManager() != null) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("ScheduleCalendarViewBase");
                if (fragment != null && fragment instanceof ScheduleCalendarViewBase) {
                    ScheduleCalendarViewBase view = (ScheduleCalendarViewBase) fragment;
                    view.dismissSelfAnim();
                    return true;
                }
            }
            // Any other back press leaves with the same animation as the back button. The key is
            // consumed in both cases, and only keys other than a back ACTION_DOWN reach the base
            // class.
            exitWithAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
