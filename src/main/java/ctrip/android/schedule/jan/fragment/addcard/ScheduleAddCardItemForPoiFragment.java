/*
 * Shows the POI part of the add-card screen: a search entry that opens a search activity, and a
 * suggestion list for the city of the user's travel order. After the views are built, a delayed
 * task picks the first order that maps to a city, shows a city header and sends a suggestion
 * request with an empty keyword. The server callback either rebuilds the list from the response
 * cache into titled sections or falls back to an empty state holding only the city header. Taps on
 * list items are routed by the item's model class to detail screens, a dialog or a URL jump, while
 * a chain of entry animations fades in the search view, the tab image and then a small view group.
 */
package ctrip.android.schedule.jan.fragment.addcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.fragment.CtripServiceFragment;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.database.ScheduleDBUtils;
import ctrip.android.schedule.business.generate.model.DayTourInformationModel;
import ctrip.android.schedule.business.generate.model.DestinationTopicSummaryModel;
import ctrip.android.schedule.business.generate.model.DiscoveryPoiInformationModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.generate.model.WeekendTravelSummaryModel;
import ctrip.android.schedule.business.generate.model.WeeklyRecommendationItemModel;
import ctrip.android.schedule.business.sender.TripPOISearchSender;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.business.sender.cachebean.SuggestPOISearchCacheBean;
import ctrip.android.schedule.fragment.ScheduleAddPoiDetaiDialog;
import ctrip.android.schedule.fragment.ScheduleTopicFragment;
import ctrip.android.schedule.fragment.ScheduleWeekendListFragment;
import ctrip.android.schedule.jan.adapter.CardAdapter;
import ctrip.android.schedule.jan.activity.SchedulePoiLineDetailActivity;
import ctrip.android.schedule.jan.activity.addcard.ScheduleAddCardActivity;
import ctrip.android.schedule.jan.activity.addcard.SchedulePoiSearchActivity;
import ctrip.android.schedule.util.CheckFastClick;
import ctrip.android.schedule.util.ScheduleFragmentManager;
import ctrip.android.schedule.util.ScheduleWrapperApi;
import ctrip.android.schedule.widget.AddCardScrollLayout;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state is itemList, currentCity and suggestCache: loadTask fills currentCity,
 * sendSuggestRequest replaces suggestCache, and the callback and section builders read both to
 * rebuild itemList for the adapter.
 */
public class ScheduleAddCardItemForPoiFragment extends CtripServiceFragment implements View.OnClickListener {

    private View rootView;
    private LayoutInflater inflater;

    //main content
    private AddCardScrollLayout scrollLayout;
    private View searchView;
    private View shadowView;
    private ListView listView;
    private CardAdapter adapter;
    private ImageView tabImage;
    /**
     * City row resolved from the first order that maps to a city; its key is the city id for every
     * suggestion request and for the weekend list launch, and it stays null when no order maps.
     */
    private CardAdapter.CardRow currentCity;

    /**
     * Final list that is cleared and refilled in place, so every setItemList call hands the
     * adapter the same instance with new contents.
     */
    private final List<Object> itemList = new ArrayList<>();
    /**
     * Bound to the main looper so loadTask runs on the UI thread, where it may touch the list,
     * adapter and scroll layout.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns true when the list is scrolled away from its top, so the scroll layout can hand the
     * touch on. Example: first visible position 0 with a child top of -12 hides the shadow and
     * returns true; a top of 0 shows the shadow and returns false. If position 0 has no child yet,
     * it returns false and leaves the shadow unchanged.
     */
    private AddCardScrollLayout.OnDispatchTouchEventListener touchListener = new AddCardScrollLayout.OnDispatchTouchEventListener() {
        @Override
        public boolean isNeedTouchEvent(MotionEvent ev) {
            boolean touchEvent = false;
            if (listView != null && listView.getFirstVisiblePosition() == 0) {
                View view = listView.getChildAt(0);
                if (view != null) {
                    int scrollY = view.getTop();
                    if (scrollY < 0) {
                        //滚到中间隐藏阴影
                        shadowView.setVisibility(View.GONE);
                        touchEvent = true;
                    } else {
                        //判断阴影显示隐藏 滚到顶部显示出阴影
                        shadowView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                //滚到中间隐藏阴影
                shadowView.setVisibility(View.GONE);
                touchEvent = true;
            }
            return touchEvent;
        }

        public void isOpen(boolean isOpen) {

        }

    };

    // 请求相关
    String token = "";
    /**
     * A new bean is made for each request and handed to the sender and as view data; after a
     * success the section builders read its lists.
     */
    private SuggestPOISearchCacheBean suggestCache;
    /**
     * Runs 100 ms after initViews, so bindListeners has already disabled scrolling and the adapter
     * is attached when this enables scrolling and fills the list.
     */
    private Runnable loadTask = new Runnable() {
        public void run() {
            List<TravelOrderInformationModel> cacheList = MyTravelListCacheBean.getInstance().getTravelCardList();
            // Prefers the in-memory order list and falls back to the offline database list only
            // when the in-memory one is empty.
            List<TravelOrderInformationModel> orderList = cacheList.isEmpty() ? ScheduleDBUtils.getUserOfflineCacheList() : cacheList;
            // Iterates over a copy so the loop does not walk the shared cached list itself, and
            // stops at the first order that yields a city row.
            for (TravelOrderInformationModel order : new ArrayList<TravelOrderInformationModel>(orderList)) {
                currentCity = findCityItem(order);
                if (currentCity != null)
                    break;
            }
            // The list is shown and a request sent only for a positive city key with a network
            // connection; otherwise the list stays hidden and scrolling stays disabled.
            if (currentCity != null && currentCity.key > 0 && ScheduleWrapperApi.isNetworkConnected()) {
                CardAdapter.CardRow cityRow = new CardAdapter.CardRow();
                // The same type value marks the city header row everywhere in this class.
                cityRow.type = -5;
                cityRow.text = currentCity != null ? currentCity.text : "";
                itemList.add(0, cityRow);

                // Mode 0 is set before the request goes out, and the callback later switches to
                // mode 2 on results or mode 1 on failure.
                adapter.setMode(0);
                adapter.setItemList(itemList);
                listView.setVisibility(View.VISIBLE);
                // The key is narrowed to int for the sender; an empty keyword asks for the city's
                // default suggestions.
                sendSuggestRequest("", (int) currentCity.key);
                scrollLayout.setCanScroll(true);
            } else {
                listView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Only success and failure change the list; start and cancel are left as no-ops.
     */
    private BaseServerInterface serverCallback = new BaseServerInterface() {

        @Override
        public void bussinessStar(SenderResultModel resultModel) {
        }

        @Override
        public void bussinessSuccess(String token, ResponseModel responseModel, boolean isLog) {
            //加载成功
            if (suggestCache != null) {
                // suggestCache is assigned before every request, so a success normally takes this
                // branch and rebuilds the sections.
                refreshList();
            } else {
                showEmptyState(null);
            }
        }

        @Override
        public void bussinessFail(String token, ResponseModel responseModel, boolean isLog) {
            showEmptyState(responseModel);
        }

        @Override
        public void bussinessCancel(String token, ResponseModel responseModel) {
        }

    };
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so rootView, searchView and tabImage used by the animations
        // already exist.
        super.onActivityCreated(savedInstanceState);
        startEntryAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.schedule_add_card_poi_layout, null);
        // initViews must come first because bindListeners uses searchView, scrollLayout and
        // listView assigned there.
        initViews();
        bindListeners();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The global fast-click guard drops repeated taps so the search activity is not opened
        // twice; only searchView has this listener.
        if (!CheckFastClick.isFastDoubleClickGlobal()) {
            CtripActionLogUtil.logCode("c_click_into_search_poi");
            Intent intent = new Intent(getActivity(), SchedulePoiSearchActivity.class);
            FragmentActivity activity = getActivity();
            activity.startActivity(intent);
        }
    }

    // Initializes the main views and attaches the scroll listener and adapter.
    private void initViews() {
        scrollLayout = (AddCardScrollLayout) rootView.findViewById(R.id.schedule_add_card_layout);
        //set scroll listener
        FragmentActivity activity = getActivity();
        // The scroll state listener is wired only when the host is ScheduleAddCardActivity; other
        // hosts get no state callbacks.
        if (activity instanceof ScheduleAddCardActivity) {
            ScheduleAddCardActivity cardActivity = (ScheduleAddCardActivity) activity;
            scrollLayout.setOnStaeChanged(cardActivity.scrollStateListener);
        }

        shadowView = rootView.findViewById(R.id.shadow_view);
        listView = (ListView) rootView.findViewById(R.id.poi_listview);
        // Hidden until loadTask decides whether there is a city to show suggestions for.
        listView.setVisibility(View.GONE);
        adapter = new CardAdapter(inflater, true);
        // Retry handler for the adapter: it shows mode 0 and re-sends the request for the known
        // city, or switches straight to mode 1 when no city with a positive key was found.
        adapter.setClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                adapter.setMode(0);
                adapter.notifyDataSetChanged();
                if (currentCity != null && currentCity.key > 0) {
                    sendSuggestRequest("", (int) currentCity.key);
                } else {
                    // failed to get city data
                    adapter.setMode(1);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        tabImage = (ImageView) rootView.findViewById(R.id.search_tab_poi);
        searchView = rootView.findViewById(R.id.search_view);

        // Posted rather than run inline so it executes after onCreateView has also run
        // bindListeners.
        handler.postDelayed(loadTask, 100);
    }

    private void bindListeners() {
        searchView.setOnClickListener(this);
        scrollLayout.setOnDispatchTouchEventListener(touchListener);
        // Scrolling stays off until loadTask finds a city, so an empty screen cannot be dragged.
        scrollLayout.setCanScroll(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any non-idle scroll state hides the shadow; the touch listener shows it again
                // once the list is back at its top.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && shadowView != null) {
                    shadowView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void startEntryAnimation() {
        // Both animations are loaded up front so each one's end listener can start the next.
        final Animation firstAnimation = AnimationUtils.loadAnimation(CtripBaseApplication.getInstance(), R.anim.schedule_common_anim_alpha_in);
        final Animation secondAnimation = AnimationUtils.loadAnimation(CtripBaseApplication.getInstance(), R.anim.schedule_top_indicate_anim_alpha_show);

        // Hidden here and made visible only when changeTabAnim's animation ends, so it cannot show
        // before its fade-in.
        rootView.findViewById(R.id.v_group_small).setVisibility(View.INVISIBLE);

        firstAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tabImage.startAnimation(secondAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        secondAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tabImage.setVisibility(View.VISIBLE);
                changeTabAnim();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Starts the chain: search view fades in, then tabImage, then changeTabAnim on the small
        // group.
        searchView.startAnimation(firstAnimation);
    }

    public void changeTabAnim() {
        // A fresh animation instance is loaded for the small group rather than reusing the tab's
        // one.
        Animation animation = AnimationUtils.loadAnimation(CtripBaseApplication.getInstance(), R.anim.schedule_top_indicate_anim_alpha_show);
        rootView.findViewById(R.id.v_group_small).startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set only at the end so the group stays invisible for the whole
                // fade-in.
                rootView.findViewById(R.id.v_group_small).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    // Translates a travel order into a CardRow that represents the destination city.
    private CardAdapter.CardRow findCityItem(TravelOrderInformationModel item) {
        // Business types 1 to 5 and 22 take the arrival city, type 9 takes the departure city, and
        // any other type returns null so loadTask tries the next order. Example: orders of type 7
        // and then type 2 arriving in city id 2 give null for the first and a row with key 2 and
        // the trimmed arrival name for the second.
        CardAdapter.CardRow row = null;
        if (item == null) {
            return null;
        }
        switch (item.businessType) {
            case 1:
            case 2:
                row = new CardAdapter.CardRow();
                row.type = -5;
                row.text = item.arriveCityName.trim();
                row.key = item.arriveCityId;
                return row;
            case 3:
            case 4:
                row = new CardAdapter.CardRow();
                row.type = -5;
                row.text = item.arriveCityName.trim();
                row.key = item.arriveCityId;
                return row;
            case 5:
                row = new CardAdapter.CardRow();
                row.type = -5;
                row.text = item.arriveCityName.trim();
                row.key = item.arriveCityId;
                return row;
            case 9:
                // this order type uses the departure city
                row = new CardAdapter.CardRow();
                row.type = -5;
                row.text = item.departCityName.trim();
                row.key = item.departCityId;
                return row;
            case 22:
                row = new CardAdapter.CardRow();
                row.type = -5;
                row.text = item.arriveCityName.trim();
                row.key = item.arriveCityId;
                return row;
            default:
                break;
        }
        return row;
    }

    // functions for poi sug

    private void sendSuggestRequest(final String keyWord, final int cityId) {
        // Replacing the bean means the callback and section builders only ever read the latest
        // request's results.
        suggestCache = new SuggestPOISearchCacheBean();
        SenderResultModel senderResultModel = TripPOISearchSender.getInstance().sendGetPOISuggestList(suggestCache, keyWord, cityId);
        // When the sender returns null nothing is dispatched, no callback comes, and the adapter
        // stays in mode 0.
        if (senderResultModel != null) {
            token = senderResultModel.getToken();
            CtripBussinessExchangeModel exchangeModel = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResultModel).setJumpFirst(false).setViewData(suggestCache).create();
            exchangeModel.addServerInterface(serverCallback);
            // The request is dispatched only when the host is a CtripBaseActivityV2; otherwise the
            // callback never fires.
            if (getActivity() instanceof CtripBaseActivityV2)
                CtripServerManager.getTargetNow(exchangeModel, null, getActivity());
        }
    }

    private void refreshList() {
        // Builds into a fresh list and then swaps contents, so itemList is never seen half-built.
        // Example: 2 weekend items, 3 day tours and no discovery POIs give city row, weekly
        // header, 2 weekend items, tab row, day-tour title and 3 day tours, which is 9 rows.
        ArrayList<Object> list = new ArrayList<>();
        addWeekendSection(list);
        addPoiSections(list);
        itemList.clear();
        itemList.addAll(list);
        // The city row is added only when at least one section has content; with all lists empty
        // the adapter gets an empty list in mode 2.
        if (!itemList.isEmpty()) {
            CardAdapter.CardRow cityRow = new CardAdapter.CardRow();
            cityRow.type = -5;
            cityRow.text = currentCity != null ? currentCity.text : "";
            itemList.add(0, cityRow);
        }
        adapter.setMode(2);
        adapter.setItemList(itemList);
    }

    /**
     * Day tours come before discovery POIs, and a tab row holding the city name is put in front
     * only when either is non-empty.
     */
    private void addPoiSections(List<Object> list) {
        if (suggestCache != null) {
            List<Object> tmpList = new ArrayList<>();
            addDayTourSection(tmpList);
            addDiscoverySection(tmpList);
            if (!tmpList.isEmpty()) {
                CardAdapter.CardRow tabRow = new CardAdapter.CardRow();
                tabRow.type = -8;
                tabRow.text = (currentCity != null && currentCity.text != null) ? currentCity.text : "";
                tmpList.add(0, tabRow);
            }
            list.addAll(tmpList);
        }
    }

    /**
     * A title row with type -2 is added only for a non-empty day-tour list, directly followed by
     * its models.
     */
    private void addDayTourSection(List<Object> list) {
        if (suggestCache != null) {
            List<DayTourInformationModel> dayTourModelList = suggestCache.dayTourModelList;
            if (dayTourModelList != null && !dayTourModelList.isEmpty()) {
                CardAdapter.CardRow titleRow = new CardAdapter.CardRow();
                titleRow.type = -2;
                titleRow.text = "一日游";
                list.add(titleRow);
                list.addAll(dayTourModelList);
            }
        }
    }

    /**
     * Same pattern as the day-tour section: a type -2 title row, then the discovery models, only
     * when the list is non-empty.
     */
    private void addDiscoverySection(List<Object> list) {
        if (suggestCache != null) {
            List<DiscoveryPoiInformationModel> discoveryList = suggestCache.discoveryPoiModelList;
            if (discoveryList != null && !discoveryList.isEmpty()) {
                CardAdapter.CardRow titleRow = new CardAdapter.CardRow();
                titleRow.type = -2;
                titleRow.text = "景点";
                list.add(titleRow);
                list.addAll(discoveryList);
            }
        }
    }

    /**
     * Weekend trips, weekly recommendations and destination topics share one section, in that
     * order, under a single type -7 header added only when at least one of them is non-empty.
     */
    private void addWeekendSection(List<Object> list) {
        if (suggestCache != null) {
            List<Object> tmpList = new ArrayList<>();
            List<WeekendTravelSummaryModel> weekendList = suggestCache.weekendTravelList;
            if (weekendList != null && !weekendList.isEmpty()) {
                tmpList.addAll(weekendList);
            }

            List<WeeklyRecommendationItemModel> weeklyList = suggestCache.weeklyRecommendList;
            if (weeklyList != null && !weeklyList.isEmpty()) {
                tmpList.addAll(weeklyList);
            }

            List<DestinationTopicSummaryModel> topicList = suggestCache.destinationTopicList;
            if (topicList != null && !topicList.isEmpty()) {
                tmpList.addAll(topicList);
            }

            if (!tmpList.isEmpty()) {
                CardAdapter.CardRow row = new CardAdapter.CardRow();
                row.type = -7;
                row.text = "本周精选";
                tmpList.add(0, row);
            }
            list.addAll(tmpList);
        }
    }

    /**
     * Leaves exactly one row, the city header with an empty text when no city is known, and
     * switches the adapter to mode 1; used both on failure and on a success without a cache.
     */
    private void showEmptyState(ResponseModel model) {

        // 空数据填充item
        itemList.clear();
        CardAdapter.CardRow cityRow = new CardAdapter.CardRow();
        cityRow.type = -5;
        cityRow.text = currentCity != null ? currentCity.text : "";
        itemList.add(0, cityRow);

        adapter.setMode(1);
        adapter.setItemList(itemList);
    }

    /**
     * Each model class is checked in turn; header rows are CardRow instances and match none of the
     * checks, so tapping them does nothing.
     */
    private ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
            if (!CheckFastClick.isFastDoubleClickGlobal()) {
                // The position indexes the adapter's current rows, including headers and the city
                // row.
                final Object item = adapter.getItem(position);

                //dayTour
                if (item instanceof DayTourInformationModel) {
                    final DayTourInformationModel dayTourInformationModel  = (DayTourInformationModel) item;
                    FragmentActivity activity = getActivity();
                    // A detached fragment has no activity, and then the detail screen is not
                    // opened.
                    if (activity != null) {
                        CtripActionLogUtil.logCode("c_click_discover_ttd_detail");
                        Intent intent = new Intent(activity, SchedulePoiLineDetailActivity.class);
                        intent.putExtra("line_id", dayTourInformationModel.id);
                        activity.startActivity(intent);
                        // Passing 0 for both animations opens the line detail screen without a
                        // transition.
                        activity.overridePendingTransition(0, 0);
                    }
                }

                //discovery
                if (item instanceof DiscoveryPoiInformationModel) {
                    final DiscoveryPoiInformationModel information = (DiscoveryPoiInformationModel) item;
                    Bundle bundle = new Bundle();
                    // The dialog receives the tapped POI model in its arguments under this key.
                    bundle.putSerializable("poi_info_model", information);
                    final ScheduleAddPoiDetaiDialog dialog = ScheduleAddPoiDetaiDialog.newInstance(bundle);
                    dialog.setOnButtonClick(new ScheduleAddPoiDetaiDialog.OnAddButtonClick() {
                        @Override
                        public void onAddClick() {
                            // The add flow is delegated to the dialog with the log codes for
                            // calendar confirm and cancel; the host must be a CtripBaseActivityV2
                            // for the cast.
                            CtripActionLogUtil.logCode("c_click_discover_poi_detail_panel_add_schedule");
                            // The same container id is passed to every screen and dialog opened
                            // from this list.
                            dialog.handleAdd((CtripBaseActivityV2) getActivity(), R.id.calendar_container, "c_click_discover_poi_detail_panel_add_schedule_calender_ok", "c_click_discover_poi_detail_panel_add_schedule_calender_cancel");
                        }

                        @Override
                        public void onDetailClick() {
                            CtripActionLogUtil.logCode("c_click_discover_poi_detail_panel_detail");
                        }

                        @Override
                        public void onBookingClick() {
                            CtripActionLogUtil.logCode("c_click_discover_poi_detail_panel_order");
                        }

                        @Override
                        public void onDetailImageClick() {
                            CtripActionLogUtil.logCode("c_click_discover_poi_detail_panel_pic_click");
                        }

                    });
                    dialog.setCloseLogAction("c_click_discover_poi_detail_panel_close");
                    // Any exception from showing the dialog is caught and ignored, and then the
                    // tap has no visible effect.
                    if (getFragmentManager() != null) {
                        try {
                            FragmentManager fragmentManager = getFragmentManager();
                            ScheduleFragmentManager.showFragment(fragmentManager, dialog, "ScheduleAddPoiDetailDialog", R.id.calendar_container);
                            // Runs the pending transaction at once so the dialog is attached
                            // before the click handler returns.
                            fragmentManager.executePendingTransactions();
                        } catch (Exception e) {

                        }
                    }
                }

                // WeekendTravelSummaryModel
                if (item instanceof WeekendTravelSummaryModel) {
                    WeekendTravelSummaryModel model = (WeekendTravelSummaryModel) item;
                    // The weekend list needs a city id, so the tap is ignored while no city has
                    // been resolved; only the first action code is logged.
                    if (currentCity != null) {
                        if (model.actionCodeList != null && model.actionCodeList.size() > 0) {
                            CtripActionLogUtil.logCode(model.actionCodeList.get(0).actionCode);
                        }
                        ScheduleWeekendListFragment.launch(model, (int) currentCity.key, getActivity(), R.id.calendar_container);
                    }
                }

                // WeeklyRecommendationItemModel
                if (item instanceof WeeklyRecommendationItemModel) {
                    WeeklyRecommendationItemModel model = (WeeklyRecommendationItemModel) item;
                    if (model.actionCodeList != null && model.actionCodeList.size() > 0) {
                        CtripActionLogUtil.logCode(model.actionCodeList.get(0).actionCode);
                    }
                    // Weekly recommendations need no city and jump straight to the item's URL
                    // after logging.
                    ScheduleWrapperApi.isJumpByUrl(model.jumpUrl);
                }

                // DestinationTopicSummaryModel
                if (item instanceof DestinationTopicSummaryModel) {
                    DestinationTopicSummaryModel model = (DestinationTopicSummaryModel) item;
                    // A topic is opened only once a city has been resolved, although the city
                    // itself is not passed to the launch.
                    if (currentCity != null) {
                        if (model.actionCodeList != null && model.actionCodeList.size() > 0) {
                            CtripActionLogUtil.logCode(model.actionCodeList.get(0).actionCode);
                        }
                        ScheduleTopicFragment.launch(model, getActivity(), R.id.calendar_container);
                    }
                }

            }
        }
    };

}
