/*
 * Shows the hotel tab of the add-card screen: a search entry that opens hotel search, and a list
 * of favourite hotels headed by a city row taken from the user's existing trip cards. Shortly
 * after the views are built, loadCardTask reads the cards, picks a city and, when online, requests
 * favourites; serverCallback then rebuilds itemList through refreshItemList or showFallbackList.
 * Tapping a favourite opens a city dialog, then a two-date calendar, and confirming dates sends an
 * add-card request whose success finishes the host and opens home to locate the new card. A stored
 * preference flag drives the red dot on the favourites header and on the tab.
 */
package ctrip.android.schedule.jan.fragment.addcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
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
import ctrip.android.schedule.business.generate.model.SuggestHotelModel;
import ctrip.android.schedule.business.generate.model.TravelCardInformationModel;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.android.schedule.business.sender.SuggestHotelSearchSender;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.business.sender.cachebean.SuggestHotelSearchCacheBean;
import ctrip.android.schedule.business.viewmodel.AnalysisTravelViewModel;
import ctrip.android.schedule.fragment.ScheduleCalendarViewBase;
import ctrip.android.schedule.jan.adapter.AddCardItemAdapter;
import ctrip.android.schedule.jan.activity.ScheduleHotelSearchActivity;
import ctrip.android.schedule.jan.activity.addcard.ScheduleAddCardActivity;
import ctrip.android.schedule.jan.fragment.ScheduleAddSearchCityDialog;
import ctrip.android.schedule.util.CheckFastClick;
import ctrip.android.schedule.util.ScheduleAppUtil;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleFragmentManager;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.util.ScheduleWrapperApi;
import ctrip.android.schedule.util.preference.SchedulePreference;
import ctrip.android.schedule.widget.AddCardScrollLayout;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 类描述：酒店添加卡片的Fragment
 *
 */
public class ScheduleAddCardItemForHotelFragment extends CtripServiceFragment implements View.OnClickListener {

    /**
     * Set by a cast in onAttach, so attaching to any other activity type throws; addHotelCard's
     * callbacks use it to show errors, start home and finish.
     */
    private ScheduleAddCardActivity hostActivity;
    private View rootView;
    /** 列表顶部的View，列表滚动时隐藏 */
    private View headerView;
    private ListView listView;
    private ImageView logoImage;
    private View searchEntry;
    private LayoutInflater layoutInflater;
    private AddCardScrollLayout scrollLayout;
    /**
     * The adapter's backing list: AddCardItem rows (type -5 city, type -7 favourites header) mixed
     * with SuggestHotelModel rows, with the city row at index 0 whenever the list is not empty.
     */
    private final List<Object> itemList = new ArrayList<>();
    /**
     * Bound to the main looper, so the delayed load and red-dot tasks run on the UI thread where
     * views may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private AddCardItemAdapter adapter;
    private SuggestHotelSearchCacheBean searchCache;
    /**
     * Both dialogs are kept as fields so that the add-card success callback can dismiss them
     * together.
     */
    ScheduleCalendarViewBase calendarView;
    ScheduleAddSearchCityDialog cityDialog;
    /** 代表行程里已添加的卡片的城市 */
    private AddCardItemAdapter.AddCardItem cardCityItem;

    /**
     * 由ScheduleAddCardActivity传入的监听，收藏的酒店需要显示红点时回调
     */
    private CardStateListener stateListener;

    private AddCardScrollLayout.OnDispatchTouchEventListener touchListener = new AddCardScrollLayout.OnDispatchTouchEventListener() {
        @Override
        public boolean isNeedTouchEvent(MotionEvent event) {
            boolean needTouch = false;

            // When the list is at its first position, the first child's top decides: top -12 (row
            // partly scrolled off) hides the header and returns true, top 0 shows it and returns
            // false. At any later position the header is hidden and true is returned.
            if (null != listView && listView.getFirstVisiblePosition() == 0) {
                View firstRow = listView.getChildAt(0);
                // With no child laid out yet (empty list), neither branch runs, the header keeps
                // its visibility and false is returned.
                if (null != firstRow) {
                    int y = firstRow.getTop();
                    if (null != firstRow && (y < 0)) {
                        headerView.setVisibility(View.GONE);
                        needTouch = true;
                    } else {
                        headerView.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                headerView.setVisibility(View.GONE);
                needTouch = true;
            }
            return needTouch;
        }

        @Override
        public void isOpen(boolean isOpen) {

        }
    };

    /** Hears whether the tab has news to mark (favourite hotels while the preference says so). */
    public interface CardStateListener {
        void onRedDotChanged(boolean show);
    }

    /**
     * Leaves stateListener null, so favourites with the red-dot flag set mark only the list
     * header, not the tab.
     */
    public ScheduleAddCardItemForHotelFragment() {
    }

    public ScheduleAddCardItemForHotelFragment(CardStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView, searchEntry and logoImage that the animation chain
        // uses are already assigned.
        startEntryAnimation();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = (ScheduleAddCardActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // initViews must run before bindListeners, since the latter uses searchEntry, scrollLayout
        // and listView assigned there.
        rootView = inflater.inflate(R.layout.schedule_add_card_hotel_layout, null);
        initViews();
        bindListeners();
        return rootView;
    }


    @Override
    public void onClick(View view) {
        // Rapid repeated taps are dropped so the search screen is not opened twice.
        if (CheckFastClick.isFastDoubleClickGlobal()) return;

        CtripActionLogUtil.logCode("c_click_into_search_poi");
        getActivity().startActivity(new Intent(getActivity(), ScheduleHotelSearchActivity.class));
    }

    private void initViews() {
        scrollLayout = (AddCardScrollLayout) rootView.findViewById(R.id.hotel_tab_scroll_layout);
        FragmentActivity fragmentActivity = getActivity();
        // The host's scroll-state listener is wired only when the fragment sits in
        // ScheduleAddCardActivity.
        if (fragmentActivity instanceof ScheduleAddCardActivity) {
            ScheduleAddCardActivity activity = (ScheduleAddCardActivity) fragmentActivity;
            scrollLayout.setOnStaeChanged(activity.scrollStateListener);
        }
        headerView = rootView.findViewById(R.id.hotel_tab_header);
        listView = (ListView) rootView.findViewById(R.id.hotel_tab_list);
        // The list stays hidden until loadCardTask finds a network connection.
        listView.setVisibility(View.GONE);
        adapter = new AddCardItemAdapter(layoutInflater, true);
        adapter.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry re-enters load state 0, the state loadCardTask uses while a request is
                // pending, then requests again only if a city with a positive id was found;
                // otherwise it drops to state 1, the same state showFallbackList sets after a
                // failure.
                adapter.setLoadState(0);
                adapter.notifyDataSetChanged();

                if (null != cardCityItem && cardCityItem.cityId > 0) {
                    requestFavoriteHotels();
                } else {
                    adapter.setLoadState(1);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        logoImage = (ImageView) rootView.findViewById(R.id.hotel_tab_logo);
        searchEntry = rootView.findViewById(R.id.hotel_tab_search);

        // Loading is posted 100 ms later instead of run inline, so it executes after onCreateView
        // has returned and listView, adapter and scrollLayout all exist.
        handler.postDelayed(loadCardTask, 100);
    }

    private void bindListeners() {
        searchEntry.setOnClickListener(this);
        scrollLayout.setOnDispatchTouchEventListener(touchListener);
        // Scrolling stays off until loadCardTask starts an online request; offline it is never
        // enabled.
        scrollLayout.setCanScroll(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView views, int scrollState) {
                // The header is hidden as soon as a drag or fling begins; only touchListener shows
                // it again, once the first row's top is back at 0 or more.
                if (scrollState != SCROLL_STATE_IDLE && null != headerView) {
                    headerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    /**
     * 酒店Fragment入场动画
     */
    private void startEntryAnimation() {
        final Animation entryAnim = AnimationUtils.loadAnimation(CtripBaseApplication.getInstance(), R.anim.schedule_common_anim_alpha_in);
        final Animation tabAnim = AnimationUtils.loadAnimation(CtripBaseApplication.getInstance(), R.anim.schedule_top_indicate_anim_alpha_show);
        // The group is hidden first; then searchEntry fades in, its end starts the logo animation,
        // and the logo's end makes it visible and calls changeTabAnim to fade the group in.
        rootView.findViewById(R.id.hotel_tab_group).setVisibility(View.INVISIBLE);

        entryAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                logoImage.startAnimation(tabAnim);
            }
        });
        tabAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                logoImage.setVisibility(View.VISIBLE);
                changeTabAnim();
            }
        });
        searchEntry.startAnimation(entryAnim);
    }

    public void changeTabAnim() {
        final Animation tabAnim = AnimationUtils.loadAnimation(CtripBaseApplication.getInstance(), R.anim.schedule_top_indicate_anim_alpha_show);
        rootView.findViewById(R.id.hotel_tab_group).startAnimation(tabAnim);
        tabAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set only at the end, so the group stays shown once its fade-in
                // finishes.
                rootView.findViewById(R.id.hotel_tab_group).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Looks up the favourites header with a probe item of the same type and name, so the match
     * rests on the adapter item's equals; the preference flag is cleared only when the adapter
     * list is not empty.
     */
    private Runnable clearRedDotTask = new Runnable() {
        @Override
        public void run() {
            if (null != adapter && !adapter.getItemList().isEmpty()) {
                List<Object> currentItems = adapter.getItemList();
                AddCardItemAdapter.AddCardItem item = new AddCardItemAdapter.AddCardItem();
                item.type = -7;
                item.name = "最近收藏的酒店";
                if (currentItems.contains(item)) {
                    ((AddCardItemAdapter.AddCardItem) currentItems.get(currentItems.indexOf(item))).showRedDot = false;
                    adapter.notifyDataSetChanged();
                }
                SchedulePreference.getInstance().setBoolean("HAS_TIRP_HOTEL_COLLECTION", false);
            }
        }
    };


    /**
     * 去掉新feature标记，消除红点
     */
    public void hideRedDot() {
        // Clearing is scheduled only when favourites were loaded and the flag is still set;
        // otherwise nothing changes.
        boolean hasRedDot = SchedulePreference.getInstance().getBoolean("HAS_TIRP_HOTEL_COLLECTION", false);
        if (null != searchCache && null != searchCache.favoriteHotelList && !searchCache.favoriteHotelList.isEmpty() && hasRedDot) {
            handler.postDelayed(clearRedDotTask, 100);
        }
    }

    String token = "";
    private Runnable loadCardTask = new Runnable() {
        @Override
        public void run() {
            /** 查询已添加的卡片，网络正常时再调收藏接口 */
            List<TravelCardInformationModel> cardList = MyTravelListCacheBean.getInstance().getCardList();
            // The in-memory card list takes precedence; the database copy is read only when it is
            // empty.
            if (cardList.isEmpty()) {
                cardList = ScheduleDBUtils.getCardInfoCacheList();
            }

            // 在已添加的卡片中找一个城市，默认展示这个城市的收藏的酒店
            for (TravelCardInformationModel card:
                    new ArrayList<>(cardList)) {
                cardCityItem = findCardItem(card);
                if (null != cardCityItem) break;
            }

            // Offline, the list stays hidden, scrolling stays disabled and no favourites request
            // is made.
            if (!ScheduleWrapperApi.isNetworkConnected()) {
                listView.setVisibility(View.GONE);
            } else {

                final AddCardItemAdapter.AddCardItem cityItem = new AddCardItemAdapter.AddCardItem();
                cityItem.type = -5;
                cityItem.name = cardCityItem != null ? cardCityItem.name : "";
                itemList.add(0, cityItem);
                adapter.setLoadState(0);
                adapter.setItemList(itemList);
                listView.setVisibility(View.VISIBLE);

                // Unlike the retry path, this request is sent even when no card city was found.
                requestFavoriteHotels();
                scrollLayout.setCanScroll(true);
            }
        }
    };

    /** 根据不容的业务类型获取不同的城市名和城市ID */
    private AddCardItemAdapter.AddCardItem findCardItem(TravelCardInformationModel model) {
        // Maps the card's bizType to the sub-model holding its city, for example bizType 5 reads
        // trainCardModel's arrival city; the name is trimmed. The matching sub-model and its name
        // must be present for that type. Other types and a null model give null so the caller
        // moves to the next card.
        AddCardItemAdapter.AddCardItem cityItem = null;
        if (null != model) {
            String cityName = "";
            long cityId = 0;
            switch (model.bizType) {
                case 1:
                case 2:
                    cityName = model.flightCardModel.arrivalCityName.trim();
                    cityId = model.flightCardModel.arrivalCityId;
                    break;
                case 3:
                case 4:
                    cityName = model.hotelCardModel.cityName.trim();
                    cityId = model.hotelCardModel.cityId;
                    break;
                case 5:
                    cityName = model.trainCardModel.arrivalCityName.trim();
                    cityId = model.trainCardModel.arrivalCityId;
                    break;
                case 9:
                    cityName = model.ticketCardModel.cityName.trim();
                    cityId = model.ticketCardModel.cityId;
                    break;
                case 22:
                    cityName = model.busCardModel.arrivalCityName.trim();
                    cityId = model.busCardModel.arrivalCityId;
                    break;
                default:
                    return null;
            }

            cityItem = new AddCardItemAdapter.AddCardItem();
            cityItem.type = -5;
            cityItem.name = cityName;
            cityItem.cityId = cityId;
        }
        return cityItem;
    }

    /**
     * 获取收藏的酒店
     */
    private void requestFavoriteHotels() {
        // A fresh cache bean per request replaces searchCache, so refreshItemList and hideRedDot
        // read the latest response; if the sender returns null, nothing is sent and the list stays
        // in load state 0.
        searchCache = new SuggestHotelSearchCacheBean();
        SenderResultModel result = SuggestHotelSearchSender.getInstance().sendGetFavoriteHotelList(searchCache);
        if (null != result) {
            token = result.getToken();
            CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(result);
            builder.setJumpFirst(false).setViewData(searchCache);
            CtripBussinessExchangeModel model = builder.create();
            model.addServerInterface(serverCallback);
            // The request is dispatched only when the host is a CtripBaseActivityV2.
            if (getActivity() instanceof CtripBaseActivityV2) {
                CtripServerManager.getTargetNow(model, null, getActivity());
            }
        }
    }

    private BaseServerInterface serverCallback = new BaseServerInterface() {
        @Override
        public void bussinessStar(SenderResultModel senderResultModel) {

        }

        @Override
        public void bussinessSuccess(String s, ResponseModel responseModel, boolean b) {
            // Success rebuilds from searchCache; failure keeps just the city row.
            if (null != searchCache) {
                refreshItemList();
            } else {
                showFallbackList(null);
            }
        }

        @Override
        public void bussinessFail(String s, ResponseModel responseModel, boolean b) {
            showFallbackList(responseModel);
        }

        @Override
        public void bussinessCancel(String s, ResponseModel responseModel) {

        }
    };

    /**
     * 如果响应里有收藏的酒店，就显示收藏酒店，否则隐藏列表
     */
    private void refreshItemList() {
        // Builds from a fresh local list. With three favourites itemList becomes city row, header,
        // then three hotels: five rows. With none, the list is made invisible but the adapter
        // still receives the empty list in state 2.
        List<Object> localList = new ArrayList<>();
        collectFavoriteItems(localList);
        itemList.clear();
        itemList.addAll(localList);
        if (!itemList.isEmpty()) {
            AddCardItemAdapter.AddCardItem cityItem = new AddCardItemAdapter.AddCardItem();
            cityItem.type = -5;
            cityItem.name = cardCityItem != null ? cardCityItem.name : "";
            itemList.add(0, cityItem);
        } else {
            listView.setVisibility(View.INVISIBLE);
        }
        adapter.setLoadState(2);
        adapter.setItemList(itemList);
    }

    private void collectFavoriteItems(List<Object> localList) {
        if (null != searchCache) {
            List<Object> suggestHotelItems = new ArrayList<>();
            addFavoriteHotelItems(suggestHotelItems);
            localList.addAll(suggestHotelItems);
        }
    }

    /**
     * Adds the header row only when there are favourites, then every favourite in response order;
     * the header gets a red dot when the preference flag is set, and the tab listener, if any, is
     * told to show its dot.
     */
    private void addFavoriteHotelItems(List<Object> localList) {
        if (null == searchCache) return;
        List<SuggestHotelModel> favoriteHotelList = searchCache.favoriteHotelList;
        if (null != favoriteHotelList && !favoriteHotelList.isEmpty()) {
            AddCardItemAdapter.AddCardItem cardItem = new AddCardItemAdapter.AddCardItem();
            cardItem.type = -7;
            cardItem.name = "最近收藏的酒店";
            boolean hasRedDot = SchedulePreference.getInstance().getBoolean("HAS_TIRP_HOTEL_COLLECTION", false);
            if (hasRedDot) {
                cardItem.showRedDot = true;
            }
            localList.add(cardItem);
            localList.addAll(favoriteHotelList);
            /* 这里处理新功能“顶部的Tab页有红点”显隐问题 */
            if (searchCache.favoriteHotelList.size() > 0 && hasRedDot && stateListener != null){
                stateListener.onRedDotChanged(true);
            }
        }
    }

    /**
     * Replaces all rows with just the city row and switches the adapter to state 1, whose retry
     * handler requests again.
     */
    private void showFallbackList(ResponseModel responseModel) {
        /** 如果收藏请求失败了，就展示城市信息 */
        itemList.clear();
        final AddCardItemAdapter.AddCardItem cityItem = new AddCardItemAdapter.AddCardItem();
        cityItem.type = -5;
        cityItem.name = cardCityItem != null ? cardCityItem.name : "";
        itemList.add(0, cityItem);
        adapter.setLoadState(1);
        adapter.setItemList(itemList);
    }

    /**
     * Only SuggestHotelModel rows react; the city and header rows are ignored. The chosen hotel
     * goes to the city dialog, whose OnClearListener leads on to the calendar.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (CheckFastClick.isFastDoubleClickGlobal()) return;

            Object item = adapterView.getItemAtPosition(position);
            if (item instanceof SuggestHotelModel) {
                CtripActionLogUtil.logCode("c_add_collection_hotel_card");
                final SuggestHotelModel hotelModel = (SuggestHotelModel) item;
                cityDialog = new ScheduleAddSearchCityDialog(hotelModel, new ScheduleAddSearchCityDialog.OnClearListener() {
                    @Override
                    public void onClear() {
                        showCalendar(hotelModel);
                    }
                });

                try {
                    // If showing the dialog throws, the exception is swallowed and the tap has no
                    // effect.
                    ScheduleFragmentManager.showFragment(getFragmentManager(), cityDialog, "ScheduleAddSearchCityDialog",
                            R.id.calendar_container);
                } catch (Exception e) {}

            }
        }
    };

    /**
     * 显示入住、离店日期选择
     *
     * @param hotelModel 选中的收藏酒店
     */
    private void showCalendar(final SuggestHotelModel hotelModel) {
        // The calendar asks for two dates and is given the hotel's city as arrival city.
        Bundle bundle = new Bundle();
        bundle.putBoolean("NEED_CALCU_TRIP", true);
        bundle.putString("ARRIVE_CITY", hotelModel.cityName);
        bundle.putBoolean("NEED_DOUBLE_DATE", true);
        calendarView = ScheduleCalendarViewBase.newInstance(bundle);
        // The calendar is not closed on OK; addHotelCard's success callback dismisses it, so after
        // a failed add the user stays on it.
        calendarView.setPressOkAutoCancel(false);
        calendarView.setOnCalendarSelectListener(new ScheduleCalendarViewBase.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelected(Calendar date, int duration) {
                CtripActionLogUtil.logCode("c_add_collection_hotel_calendar_date_choose_ok_click");
                // Check-out is check-in plus duration days: day 10 with duration 3 gives day 13.
                Calendar addDaysTime = DateUtil.calculateCalendar(date, Calendar.DATE, duration);
                addHotelCard(hotelModel, date, addDaysTime);
            }
        });
        calendarView.setCancelListener(new ScheduleCalendarViewBase.CancelListener() {
            @Override
            public void onCancel() {
                CtripActionLogUtil.logCode("c_add_collection_hotel_calendar_date_choose_cancel_click");
            }
        });
        calendarView.setPromptMSg(new ScheduleCalendarViewBase.PromptMsg() {
            @Override
            public String getPrompt(Calendar checkin, Calendar checkout) {
                return buildDateText(checkin, checkout);
            }

            @Override
            public String getToast(Calendar checkin, Calendar checkout) {
                return buildToastText(checkin, checkout);
            }
        });
        calendarView.setAfterSelectedListener(new ScheduleCalendarViewBase.AfterSelectedListener() {
            @Override
            public void oDoubleSelect() {
                CtripActionLogUtil.logCode("c_add_collection_hotel_calendar_date_choose_click");
            }

            @Override
            public void onSingleSelect() {

            }
        });
        try {
            ScheduleCalendarViewBase.showFragmentAnim(getFragmentManager(), calendarView, "ScheduleCalendarViewBase",
                    R.id.calendar_container);
        } catch (Exception e) {
            LogUtil.d("");
        }
    }

    /**
     * Picks one of three prompts: no check-in, check-in only (day shown as M月d日), or both days.
     * Each day is formatted in its own calendar's time zone.
     */
    private String buildDateText(Calendar checkin, Calendar checkout) {
        String dateText = "";
        if (checkin == null) {
            dateText = getResources().getString(R.string.schedule_add_hotel_choose_checkin_date_prompt);
        } else if (checkout == null) {
            String checkinStr = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(checkin.getTimeZone(),
                    checkin, "M月d日");
            dateText = getResources().getString(R.string.schedule_add_hotel_choose_checkout_date_prompt, checkinStr);
        } else {
            String checkinStr = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(checkin.getTimeZone(),
                    checkin, "M月d日");
            String checkoutStr = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(checkout.getTimeZone(),
                    checkout, "M月d日");
            dateText = getResources().getString(R.string.schedule_add_hotel_choose_trip_date_prompt, checkinStr, checkoutStr);
        }
        return dateText;
    }

    /**
     * Returns an empty string once both dates are chosen.
     */
    private String buildToastText(Calendar checkin, Calendar checkout) {
        String toastText = "";
        if (checkin == null) {
            toastText = getResources().getString(R.string.schedule_add_hotel_choose_checkin_date_toast);
        } else if (checkout == null) {
            toastText = getResources().getString(R.string.schedule_add_hotel_choose_checkout_date_toast);
        }
        return toastText;
    }

    /**
     * Sends the chosen favourite as a hotel card (bizType 3, the type findCardItem reads
     * hotelCardModel for). Check-in goes into departDate and check-out into arriveDate, both
     * formatted as yyyyMMddHHmmss in the device's default time zone; a null date is passed through
     * as null.
     */
    private void addHotelCard(SuggestHotelModel hotelModel, Calendar beginTime, Calendar endTime) {
        AnalysisTravelViewModel viewModel = new AnalysisTravelViewModel();

        viewModel.bizType = 3;
        viewModel.subBizType = 3;
        viewModel.itemIdentity = String.valueOf(hotelModel.hotelId);

        viewModel.itemName = StringUtil.emptyOrNull(hotelModel.hotelName) ? "" : hotelModel.hotelName;
        viewModel.arriveCityName = hotelModel.cityName;
        viewModel.arriveCityId = hotelModel.cityId;

        TimeZone timeZone = TimeZone.getDefault();
        Date departDate = beginTime == null ? null : beginTime.getTime();
        Date arriveDate = endTime == null ? null : endTime.getTime();

        viewModel.arriveDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(timeZone, arriveDate, "yyyyMMddHHmmss");
        viewModel.departDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(timeZone, departDate, "yyyyMMddHHmmss");

        String timeZoneID = ScheduleDateUtil.getTimeZoneID(timeZone);
        // The request cannot be cancelled and shows a cover with a progress text and error info
        // while it runs.
        SenderResultModel result = MyTravelListSender.getInstance().sendAddMyTravelCard(timeZoneID, viewModel);
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(result);
        builder.setbIsCancleable(false).setbIsShowErrorInfo(true).setJumpFirst(false)
                .setProcessText("添加中").setbShowCover(true).setbShowProcess(true);
        CtripBussinessExchangeModel model = builder.create();
        model.addServerInterface(new BaseServerInterface() {
            @Override
            public void bussinessStar(SenderResultModel senderResultModel) {

            }

            @Override
            public void bussinessSuccess(String s, ResponseModel responseModel, boolean b) {
                if (null != cityDialog) {
                    cityDialog.dismissSelf();
                }
                if (null != calendarView) {
                    calendarView.dismissSelf();
                }

                // CLEAR_TOP with the locateCard action and the last added smart trip id taken from
                // the cache bean lets home jump to the new card; the host is then finished.
                Intent intent = new Intent(getActivity(), ScheduleAppUtil.getCtripHomeActivityClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction("ctrip.android.schedule.action.locateCard");

                long smartID = MyTravelListCacheBean.getInstance().getLastAddSmartTripId();
                intent.putExtra("smartTripID", smartID);
                hostActivity.startActivity(intent);
                hostActivity.finish();
            }


            @Override
            public void bussinessFail(String s, ResponseModel responseModel, boolean b) {
                // On failure the city dialog and calendar stay open and an error tip is shown.
                ScheduleUtil.showAddCardErrorInfoTip(hostActivity, responseModel);
            }

            @Override
            public void bussinessCancel(String s, ResponseModel responseModel) {

            }
        });

        // Sent with hostActivity directly, without the activity-type check that the favourites
        // request applies.
        CtripServerManager.getTargetNow(model, null, hostActivity);
    }
}
