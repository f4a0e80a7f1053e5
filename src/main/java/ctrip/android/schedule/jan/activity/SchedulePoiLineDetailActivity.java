/*
 * Displays a one-day tour route as a list made of one summary row followed by the route's POI
 * rows. The rows come from a TravelOrderInformationModel passed in the intent, or else from a
 * detail request keyed by the route id. onCreate reads the intent, inflates the layout and calls
 * initViews, which wires the buttons and then loadData. The shared items list is both what the
 * loaders fill and what MyAdapter reads by position. The add button opens a calendar overlay,
 * addTravelCard sends the request, and on success the buttons swap and a completion card shows;
 * the cancel button sends a delete request, and share builds a CardShareModel from whichever
 * source is in use.
 */
package ctrip.android.schedule.jan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.DayTourDetailInformationModel;
import ctrip.android.schedule.business.generate.model.PoiDayTourInfoModel;
import ctrip.android.schedule.business.generate.model.PoiDayTourModel;
import ctrip.android.schedule.business.generate.model.SubTitleInformationModel;
import ctrip.android.schedule.business.generate.model.TravelDayTourInfoModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.sender.DayTourDetailSender;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.android.schedule.business.sender.cachebean.DayTourDetailCacheBean;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.business.viewmodel.AnalysisTravelViewModel;
import ctrip.android.schedule.card.CardShareModel;
import ctrip.android.schedule.card.ScheduleCardUtil;
import ctrip.android.schedule.fragment.ScheduleCalendarViewBase;
import ctrip.android.schedule.fragment.ScheduleCardAddCompleteFragment;
import ctrip.android.schedule.model.ScheduleProcessModel;
import ctrip.android.schedule.model.ScheduleShareModel;
import ctrip.android.schedule.util.AnimHelper;
import ctrip.android.schedule.util.CheckFastClick;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.widget.flexview.DragBackLayout;
import ctrip.android.view.svg.SVGImageView;
import ctrip.android.view.urihandle.IntentHandlerUtil;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.component.controler.CtripAppController;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.bus.Bus;
import ctrip.business.share.CTShare;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 一日游线路详情页，可添加至日历、取消日历及分享
 */
public class SchedulePoiLineDetailActivity extends CtripBaseActivityV2 {

    /**
     * Always this activity; it is passed wherever the server manager, fragment manager or share
     * service needs the activity.
     */
    private CtripBaseActivityV2 hostActivity;//绑定activity
    private LayoutInflater inflater;
    private DragBackLayout dragBackLayout;//当前activity支持侧滑

    private View contentView;//白色内容区
    private View closeButton;//关闭按钮
    private View shareButton;//分享按钮
    private View addCardButton;//加入日历
    private View cancelCardButton;//取消加入日历
    private TextView titleView;//app内标题

    private ListView listView;//显示的列表
    /**
     * The single row source: showTravelOrder, showPoiList, showProcessState and the retry row
     * mutate it, and each then calls adapter.setItemList. MyAdapter.getItemViewType and getRowView
     * read this outer list directly by position, so every change must be followed by setItemList.
     */
    private final List<Object> items = new ArrayList<>();
    private MyAdapter adapter;

    /**
     * -1 when the intent has no line_id extra; this value is passed unchanged to loadPoiList,
     * including on retry.
     */
    private long lineId;//线路id
    /**
     * Defaults to true; together with fromTravelOrder it decides in initViews whether the cancel
     * button or the add button starts visible.
     */
    private boolean addBarEnabled;
    /**
     * Set to true only by readIntent, and only when the schedule_model extra is a
     * TravelOrderInformationModel; it chooses the data source in loadData, getDayTourId and
     * shareDayTour.
     */
    private boolean fromTravelOrder = false;
    /**
     * Comes from the intent, or after a successful add on a network-loaded page, from
     * MyTravelListCacheBean; deleteCard does nothing while it is null.
     */
    private TravelOrderInformationModel travelOrder;
    /**
     * A clone of the first tour from the detail response; it is used for the id and share data
     * when the page is not from a travel order, and a non-null value enables the add button.
     */
    private DayTourDetailInformationModel dayTourDetail;

    /**
     * Created with the activity, so its posted tasks run on that thread: the 100 ms delayed load,
     * the 2000 ms completion-card hide and the jump-tip hide.
     */
    private Handler handler = new Handler();
    private AnimHelper animHelper;
    /**
     * Replaced by a new bean on each loadPoiList call; the sender fills it and showPoiList reads
     * dayTourList from it.
     */
    private DayTourDetailCacheBean dayTourDetailCache;
    /**
     * Assigned on each showCalendar call; onKeyDown uses it to close the overlay before the page,
     * and the add success path dismisses it.
     */
    private ScheduleCalendarViewBase calendarView;//日历pop弹层,可为null


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hostActivity = this;
        inflater = LayoutInflater.from(this);
        readIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_poi_line_detail_layout);
        // initViews must follow setContentView because every findViewById call in it needs the
        // inflated layout.
        initViews();
    }

    /**
     * Binds the views and listeners, sets the initial add/cancel state, hides the content, starts
     * the head-bar animation, and finally calls loadData. That order matters because
     * showTravelOrder uses both adapter and animHelper.
     */
    private void initViews() {
        closeButton = findViewById(R.id.id_close);
        closeButton.setOnClickListener(clickListener);

        titleView = (TextView) findViewById(R.id.id_name_title);
        shareButton = findViewById(R.id.id_share);
        contentView = findViewById(R.id.id_content_holder);
        shareButton.setOnClickListener(clickListener);

        addCardButton = findViewById(R.id.id_add_card);
        addCardButton.setOnClickListener(clickListener);
        cancelCardButton = findViewById(R.id.id_cancel_card);
        cancelCardButton.setOnClickListener(clickListener);

        adapter = new MyAdapter();
        listView = (ListView) findViewById(R.id.id_detail_list);
        listView.setAdapter(adapter);

        //侧滑退出，同时滑动的显示内容区域
        dragBackLayout = (DragBackLayout) findViewById(R.id.id_drag);
        // The detail list and the head bar are handed to the drag layout; a completed drag calls
        // dragBackListener.onBack.
        dragBackLayout.setViews(R.id.id_detail_list, new View[]{
                findViewById(R.id.id_head_bar)
        });
        dragBackLayout.setOnDragBackListener(dragBackListener);

         /*添加日历变为取消日历 */
        if (fromTravelOrder && addBarEnabled) {
            addCardButton.setVisibility(View.GONE);
            cancelCardButton.setVisibility(View.VISIBLE);
        } else {
            addCardButton.setVisibility(View.VISIBLE);
            cancelCardButton.setVisibility(View.GONE);
        }

        // The content stays invisible until the slide-in animation in showTravelOrder or
        // showPoiList ends, or until showProcessState shows the retry row.
        contentView.setVisibility(View.INVISIBLE);
        animHelper = new AnimHelper();
        animHelper.startAnimInDown(findViewById(R.id.id_head_bar));

        loadData();
    }

    /**
     * Reads the route id, the add-bar flag and an optional travel order from the launching intent.
     */
    private void readIntent() {
        Intent intent = getIntent();
        /* 跳转参数 */
        lineId = intent.getLongExtra("line_id", -1);//线路id
        addBarEnabled = intent.getBooleanExtra("KEY_ENABLE_ADDBAR_SCHEDULE", true);//默认enable添加日历

        fromTravelOrder = false;
        Serializable model = intent.getSerializableExtra("schedule_model");
        // Any other Serializable type, or none, leaves fromTravelOrder false, so the page falls
        // back to the network request.
        if (model instanceof TravelOrderInformationModel) {
            //传入了旅程数据，直接展现已有内容，不必请求服务器
            fromTravelOrder = true;
            travelOrder = (TravelOrderInformationModel) model;
        }
    }

    /**
     * 加载数据：有旅程数据时直接展示，否则延迟请求接口。
     */
    private void loadData() {
        if (fromTravelOrder) {
            //本地数据
            showTravelOrder();
        } else {
            //请求接口，否则数据为空
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPoiList(lineId);
                }
            }, 100);
        }
    }

    /**
     * Builds the rows from the travel order: the header row is a clone of dayTourInfoModel, and
     * its poiList entries follow as they are. If dayTourInfoModel is null, an empty list is still
     * set and animated in. If travelOrder is null, nothing happens and the content stays
     * invisible.
     */
    private void showTravelOrder() {
        if (travelOrder != null) {
            items.clear();
            TravelDayTourInfoModel dayTour = travelOrder.dayTourInfoModel;
            if (dayTour != null) {
                titleView.setText(dayTour.title);
                //传入的data是copy一份，不要改变当前model的内容。
                items.add(dayTour.clone());
                if (dayTour.poiList != null) {
                    items.addAll(dayTour.poiList);
                }
            }

            adapter.setItemList(items);


            if (animHelper != null) {
                animHelper.startAnimInUp(findViewById(R.id.id_contain_bg), new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Content becomes visible only when the slide-in of the container
                        // finishes.
                        contentView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    /**
     * 发送取消日历卡片的网络请求
     */
    private void deleteCard() {
        if (travelOrder != null) {
            ScheduleCardUtil.deleteScheduleCard(this, travelOrder, new BaseServerInterface() {
                @Override
                public void bussinessStar(SenderResultModel senderResultModel) {

                }

                @Override
                public void bussinessSuccess(String bussinessType, ResponseModel senderResultModel, boolean isFromCache) {
                    addCardButton.setVisibility(View.VISIBLE);
                    cancelCardButton.setVisibility(View.GONE);
                    CommonUtil.showToast(getString(R.string.data_travel_cancele_success));
                }

                @Override
                public void bussinessFail(String bussinessType, ResponseModel senderResultModel, boolean isFromCache) {

                }

                @Override
                public void bussinessCancel(String senderType, ResponseModel receiveModel) {

                }
            });
        }
    }

    /**
     * 展现加入日历浮层
     */
    private void showCalendar() {
        calendarView = ScheduleCalendarViewBase.newInstance(null);
        calendarView.setPressOkAutoCancel(false);
        calendarView.setOnCalendarSelectListener(new ScheduleCalendarViewBase.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelected(Calendar calendar, int bizType) {
                addTravelCard(calendar);
            }
        });

        calendarView.setPromptMSg(new ScheduleCalendarViewBase.PromptMsg() {
            @Override
            public String getPrompt(Calendar calendar, Calendar calendar1) {

                // Only the first Calendar argument is used for the prompt; the second is ignored
                // in both callbacks.
                return getPromptText(calendar);
            }

            @Override
            public String getToast(Calendar calendar, Calendar calendar1) {
                return getToastText();
            }
        });

        // Any exception from showing the overlay is swallowed, so the tap then has no visible
        // effect.
        try {
            //加入到id:R.id.id_calendar_holder
            ScheduleCalendarViewBase.showFragmentAnim(hostActivity.getSupportFragmentManager(), calendarView, "ScheduleCalendarViewBase", R.id.id_calendar_holder);
        } catch (Exception e) {
        }
    }

    /**
     * With a null calendar this returns the default no-date text. Otherwise the month and day,
     * formatted as M月d日 in the calendar's own time zone, are inserted into the add-to-schedule
     * resource string.
     */
    private String getPromptText(Calendar calendar) {
        String prompt = getToastText();
        if (calendar != null) {
            prompt = getString(R.string.schedule_card_add_to_schedule, ScheduleDateUtil.getCalendarStrBySimpleDateFormat(calendar.getTimeZone(), calendar, "M月d日"));
        }
        return prompt;
    }

    /**
     * 获取默认提示语
     */
    private String getToastText() {
        return getString(R.string.schedule_common_add_schedule_without_date);
    }

    /**
     * 调用发送接口，添加到我的旅程
     */
    private void addTravelCard(final Calendar calendar) {
        TimeZone tz = TimeZone.getDefault();
        Date dateTip = null;
        if (calendar != null) {
            dateTip = calendar.getTime();
        }
        AnalysisTravelViewModel param = new AnalysisTravelViewModel();
        //业务类型
        param.bizType = 9;
        //子业务类型
        param.subBizType = 901;
        //出发时间(yyyyMMddHHmmss)
        param.departDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(tz, dateTip, "yyyyMMddHHmmss");
        //子业务id，为一日游线路id
        param.itemIdentity = getDayTourId() + "";
        String tmpZoneId = ScheduleDateUtil.getLocalTimeZoneID();
        // The local time-zone id is sent beside the parameter model, separate from the zone used
        // to format departDate.
        SenderResultModel resultModel = MyTravelListSender.getInstance().sendAddMyTravelCard(tmpZoneId, param);
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel);
        builder.setbIsCancleable(false).
                setbIsShowErrorInfo(true).
                setJumpFirst(false).
                setProcessText("添加中").
                setbShowCover(true).
                setbShowProcess(true).
                setbGoBack(true);

        CtripBussinessExchangeModel exchangeModel = builder.create();
        exchangeModel.addServerInterface(new BaseServerInterface() {
            @Override
            public void bussinessStar(SenderResultModel senderResultModel) {

            }

            @Override
            public void bussinessSuccess(String bussinessType, ResponseModel senderResultModel, boolean isFromCache) {
                // Nothing happens on success unless the overlay exists. The overlay is dismissed
                // first, and only when that animation ends is travelOrder updated and the
                // completion card shown.
                if (calendarView != null) {
                    calendarView.dismissSelfAnim(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            //判断是否为空，防止中间问题导致的为空
                            if (travelOrder == null) {
                                // On a network-loaded page travelOrder is still null here. Taking
                                // the last added order from the cache gives deleteCard something
                                // to delete if cancel is tapped later.
                                travelOrder = MyTravelListCacheBean.getInstance().getLastAddSmartTripTravelOrderInformation();
                            } else {
                                // An existing travel order keeps its data and only takes the new
                                // smartTripID from the cache.
                                travelOrder.smartTripID = MyTravelListCacheBean.getInstance().getLastAddSmartTripId();
                            }
                            showAddCompleteCard(calendar);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }

            }

            @Override
            public void bussinessFail(String bussinessType, ResponseModel senderResultModel, boolean isFromCache) {
                // On failure only an error tip is shown; the overlay stays open and the buttons
                // are unchanged.
                ScheduleUtil.showAddCardErrorInfoTip(hostActivity, senderResultModel);
            }

            @Override
            public void bussinessCancel(String senderType, ResponseModel receiveModel) {
            }
        });

        CtripServerManager.getTargetNow(exchangeModel, null, hostActivity);
    }

    /**
     * Swaps to the cancel button and shows the completion fragment in the calendar holder with the
     * chosen month and day. calendar is dereferenced for its time zone, so it must be non-null
     * here.
     */
    private void showAddCompleteCard(Calendar calendar) {
        /*显示添加反馈浮层---开始
         */
        addCardButton.setVisibility(View.GONE);
        cancelCardButton.setVisibility(View.VISIBLE);
        // Hides the completion card; it is posted 2000 ms after showing and removed again if
        // gotoLook is tapped first.
        final Runnable lastHideTask = new Runnable() {
            @Override
            public void run() {
                if (getSupportFragmentManager() != null) {
                    ScheduleCardAddCompleteFragment.hideAnim(getSupportFragmentManager(), ScheduleCardAddCompleteFragment.TAG);
                }
            }
        };
        String addTimeTip = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(calendar.getTimeZone(), calendar, "M月d日");
        final ScheduleCardAddCompleteFragment addCompleteFragment = new ScheduleCardAddCompleteFragment(addTimeTip);
        addCompleteFragment.setGotoLook(new ScheduleCardAddCompleteFragment.GotoLookCallback() {
            @Override
            public void gotoLook() {
                // The pending auto-hide is removed before the fragment is removed, so it does not
                // run against a fragment that is already gone.
                handler.removeCallbacks(lastHideTask);
                if (getSupportFragmentManager() != null) {
                    CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), ScheduleCardAddCompleteFragment.TAG);
                }

                // The home activity class is resolved at runtime through Bus. The locateCard
                // action and the last added smartTripID are passed so the home screen can find the
                // new card.
                Intent intent = new Intent(hostActivity, (Class<?>) Bus.callData(null, "publicproduct/GET_HOME_CLASSNAME", new Object[0]));
                intent.setAction("ctrip.android.schedule.action.locateCard");
                intent.putExtra("smartTripID", MyTravelListCacheBean.getInstance().getLastAddSmartTripId());
                startActivity(intent);
            }
        });
        if (getSupportFragmentManager() != null) {
            ScheduleCardAddCompleteFragment.showAnim(getSupportFragmentManager(), addCompleteFragment, R.id.id_calendar_holder, ScheduleCardAddCompleteFragment.TAG);
        }
        handler.postDelayed(lastHideTask, 2000);

              /* 显示添加反馈浮层---结束 */
    }

    /**
     * Returns the tour id from the same source the page was loaded from: the travel order's
     * dayTourInfoModel, or dayTourDetail. It returns -1 when that source is missing.
     */
    private long getDayTourId() {
        if (fromTravelOrder) {
            if (travelOrder != null && travelOrder.dayTourInfoModel != null) {
                return travelOrder.dayTourInfoModel.id;
            }
        } else {
            if (dayTourDetail != null) {
                return dayTourDetail.id;
            }
        }

        return -1;
    }

    /**
     * Creates a fresh cache bean, asks the sender for a request and sends it with serverListener
     * attached. If the sender returns null, no request is made and the content stays invisible.
     */
    private void loadPoiList(long lineId) {
        dayTourDetailCache = new DayTourDetailCacheBean();
        SenderResultModel senderResultModel = DayTourDetailSender.getInstance().sendGetPoiList(dayTourDetailCache, lineId);
        if (senderResultModel != null) {
            CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResultModel);
            builder.setJumpFirst(false).
                    setViewData(dayTourDetailCache);


            // This request can be cancelled, unlike the add request, and it shows a loading cover
            // and error info.
            builder.setbIsCancleable(true).
                    setbIsShowErrorInfo(true).
                    setJumpFirst(false).
                    setProcessText("加载中").
                    setbShowCover(true).
                    setbShowProcess(true);

            CtripBussinessExchangeModel cxModel = builder.create();
            cxModel.addServerInterface(serverListener);
            CtripServerManager.getTargetNow(cxModel, null, hostActivity);
        }
    }

    /**
     * Rebuilds the rows from the response. The header is a clone of the first tour, dayTourDetail
     * gets a separate clone, and then the POI lists of every tour are appended in order. For
     * example, tours A with 2 POIs and B with 3 give 6 rows: A's header, A's 2 POIs, then B's 3
     * POIs. Only the first tour gets a header row.
     */
    private void showPoiList() {
        items.clear();
        if (dayTourDetailCache.dayTourList != null) {
            if (!dayTourDetailCache.dayTourList.isEmpty()) {
                DayTourDetailInformationModel firstTour = (DayTourDetailInformationModel) dayTourDetailCache.dayTourList.get(0);
                DayTourDetailInformationModel data = firstTour.clone();
                dayTourDetail = firstTour.clone();
                titleView.setText(data.title);
                items.add(data);
            }
            // The double cast only changes the static type of the list; each element is still cast
            // to DayTourDetailInformationModel as the loop reads it.
            for (DayTourDetailInformationModel originModel : (ArrayList<DayTourDetailInformationModel>) (ArrayList) dayTourDetailCache.dayTourList) {
                DayTourDetailInformationModel tourCopy = originModel.clone();
                if (tourCopy.poiList != null) {
                    items.addAll(tourCopy.poiList);
                }
            }
        }

        adapter.setItemList(items);

        if (animHelper != null) {
            animHelper.startAnimInUp(findViewById(R.id.id_contain_bg), new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contentView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Replaces every row with one ScheduleProcessModel, which MyAdapter draws as the retry row
     * through bindProcessRow.
     */
    private void showProcessState(ResponseModel senderResultModel) {
        items.clear();
        items.add(new ScheduleProcessModel());

        adapter.setProcessType(1);//数据加载失败可重试
        adapter.setItemList(items);
        // No slide-in runs on a failure, so the content is shown here for the retry row.
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by the header buttons and by the booking and jump views inside rows. Taps that
     * CheckFastClick flags as fast double clicks are dropped before any branch runs.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (CheckFastClick.isFastDoubleClickGlobal()) {
                return;
            }

            if (v.getId() == R.id.id_close) {
                exitWithAnim();
            } else if (v.getId() == R.id.id_add_card) {
                // Adding needs tour data from one of the two sources; before either is present the
                // tap is ignored.
                if (dayTourDetail != null || travelOrder != null) {
                    CtripActionLogUtil.logCode("c_click_poisearch_add_ttdcard");
                    showCalendar();
                }
            } else if (v.getId() == R.id.id_cancel_card) {
                CtripActionLogUtil.logCode("c_click_ttdcard_cancel");
                deleteCard();
            } else if (v.getId() == R.id.id_share) {
                shareDayTour();
            } else if (v.getId() == R.id.id_booking) {
                // The tag is the bookingUrl that bindBookingButton stored on the view.
                Object tag = v.getTag();
                if (tag instanceof String) {
                    String url = (String) tag;
                    IntentHandlerUtil.isJumpByUrl(url);
                }
            } else if (v.getId() == R.id.id_jump_detail) {
                Object tag = v.getTag();
                // When the tag is a View, the tap is forwarded to it through performClick.
                if (tag instanceof View) {
                    View holder = (View) tag;
                    holder.performClick();
                }
            }
        }
    };

    /**
     * Handles only the detail request from loadPoiList: success renders the list, and failure
     * shows the retry row.
     */
    private BaseServerInterface serverListener = new BaseServerInterface() {

        @Override
        public void bussinessStar(SenderResultModel senderResultModel) {

        }

        @Override
        public void bussinessSuccess(String bussinessType, ResponseModel senderResultModel, boolean isFromCache) {
            if (dayTourDetailCache != null) {
                showPoiList();
            } else {
                showProcessState(null);//无数据，显示失败重试
            }
        }

        @Override
        public void bussinessFail(String bussinessType, ResponseModel senderResultModel, boolean isFromCache) {
            showProcessState(senderResultModel);//处理异常
        }

        @Override
        public void bussinessCancel(String senderType, ResponseModel receiveModel) {

        }
    };

    /**
     * 支持keyback退出activity：日历浮层显示时先关闭日历，否则关闭本页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (calendarView != null && calendarView.isVisible()) {
                calendarView.dismissSelfAnim();
            } else {
                exitWithAnim();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * A completed drag calls finish directly, without exitWithAnim's animation.
     */
    DragBackLayout.OnDragBackListener dragBackListener = new DragBackLayout.OnDragBackListener() {
        @Override
        public void onPreBackAnim() {
        }

        @Override
        public void onBack() {
            finish();
        }
    };

    /**
     * 列表adapter
     */
    private class MyAdapter extends ctrip.android.schedule.adapter.MyAdapter {

        public MyAdapter() {
            super();
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);

            int itemViewType = -1;
            if (item instanceof DayTourDetailInformationModel || item instanceof TravelDayTourInfoModel) {
                itemViewType = 0;
            } else if (item instanceof PoiDayTourModel || item instanceof PoiDayTourInfoModel) {
                itemViewType = 1;
            } else if (item instanceof ScheduleProcessModel) {
                itemViewType = 2;
            }

            return itemViewType;
        }

        /**
         * Dispatches on the item's runtime class to the matching bind method. An item of any other
         * class returns the passed view unchanged.
         */
        @Override
        protected View getRowView(int position, View view, ViewGroup parent) {
            Object item = items.get(position);
            if (item instanceof DayTourDetailInformationModel) {
                view = bindDayTourRow(view, (DayTourDetailInformationModel) item);
            } else if (item instanceof TravelDayTourInfoModel) {
                view = bindTravelDayRow(view, (TravelDayTourInfoModel) item);
            } else if (item instanceof PoiDayTourModel) {
                view = bindPoiRow(view, (PoiDayTourModel) item);
            } else if (item instanceof PoiDayTourInfoModel) {
                view = bindPoiInfoRow(view, (PoiDayTourInfoModel) item);
            } else if (item instanceof ScheduleProcessModel) {
                view = bindProcessRow(view, (ScheduleProcessModel) item);
            }

            return view;
        }

        /**
         * Tapping the retry row sends the request again and empties the list, so the row
         * disappears while loading. A later failure brings it back through showProcessState.
         */
        private View bindProcessRow(View view, final ScheduleProcessModel model) {
            if (view == null) {
                view = inflater.inflate(R.layout.schedule_block_process_failed_layout, null);
            }

            //点击重试：重新请求并清空列表
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPoiList(lineId);

                    items.clear();
                    setItemList(items);
                }
            });
            return view;
        }

        private View bindDayTourRow(View view, DayTourDetailInformationModel data) {
            if (view == null) {
                view = inflater.inflate(R.layout.schedule_poi_line_summary_layout, null);
            }

            setSummaryText(view, data.summary);

            return view;
        }

        private View bindTravelDayRow(View view, TravelDayTourInfoModel data) {
            if (view == null) {
                view = inflater.inflate(R.layout.schedule_poi_line_summary_layout, null);
            }

            setSummaryText(view, data.summary);

            return view;
        }

        /**
         * The summary is inserted into the introduction template string, not shown raw.
         */
        private void setSummaryText(View view, String summary) {
            Context context = view.getContext();
            TextView label = (TextView) view.findViewById(R.id.id_summary_txt);
            label.setText(context.getResources().getString(R.string.daytour_template_of_introduction, summary));
        }

        /**
         * Binds a POI row without booking: the booking view is always hidden because type 0 is
         * passed, and the cover uses coverImage. Only the first two subtitles are shown. For
         * example, a list with one entry shows subtitle1 and leaves subtitle2 hidden.
         */
        private View bindPoiRow(View view, PoiDayTourModel data) {
            if (view == null) {
                view = inflater.inflate(R.layout.schedule_poi_line_poi_content_layout, null);
            }

            bindJumpButton(view, data.url);

            TextView title = (TextView) view.findViewById(R.id.id_name_title);
            TextView subtitle1 = (TextView) view.findViewById(R.id.id_subtitle_1);
            TextView subtitle2 = (TextView) view.findViewById(R.id.id_subtitle_2);
            ImageView coverImage = (ImageView) view.findViewById(R.id.id_cover_image);
            TextView detailInfo = (TextView) view.findViewById(R.id.id_detail_info);

            View booking = view.findViewById(R.id.id_booking);
            bindBookingButton(booking, 0, "");

            bindTrafficInfo(view, data.trafficType, data.distance);

            // These views are reset to GONE first because a recycled row may still show the
            // previous item's title or subtitles.
            title.setVisibility(View.GONE);
            subtitle1.setVisibility(View.GONE);
            subtitle2.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(data.name)) {
                title.setVisibility(View.VISIBLE);
                title.setText(data.name);
            }

            List<SubTitleInformationModel> subList = data.subtitleList;
            if (subList != null) {
                if (subList.size() > 0) {
                    subtitle1.setVisibility(View.VISIBLE);
                    subtitle1.setText(subList.get(0).subtitle);
                }

                if (subList.size() > 1) {
                    subtitle2.setVisibility(View.VISIBLE);
                    subtitle2.setText(subList.get(1).subtitle);
                }
            }

            detailInfo.setText(data.description);

            loadCoverImage(coverImage, data.coverImage);

            return view;
        }

        /**
         * 带有“预订”按钮
         */
        private View bindPoiInfoRow(View view, PoiDayTourInfoModel data) {
            if (view == null) {
                view = inflater.inflate(R.layout.schedule_poi_line_poi_content_layout, null);
            }

            bindJumpButton(view, data.url);

            TextView title = (TextView) view.findViewById(R.id.id_name_title);
            TextView subtitle1 = (TextView) view.findViewById(R.id.id_subtitle_1);
            TextView subtitle2 = (TextView) view.findViewById(R.id.id_subtitle_2);
            ImageView coverImage = (ImageView) view.findViewById(R.id.id_cover_image);
            TextView detailInfo = (TextView) view.findViewById(R.id.id_detail_info);

            View booking = view.findViewById(R.id.id_booking);
            bindBookingButton(booking, data.isCanBooking, data.bookingUrl);

            bindTrafficInfo(view, data.trafficType, data.distance);

            title.setVisibility(View.GONE);
            subtitle1.setVisibility(View.GONE);
            subtitle2.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(data.name)) {
                title.setVisibility(View.VISIBLE);
                title.setText(data.name);
            }

            List<SubTitleInformationModel> subList = data.subtitleList;
            if (subList != null) {
                if (subList.size() > 0) {
                    subtitle1.setVisibility(View.VISIBLE);
                    subtitle1.setText(subList.get(0).subtitle);
                }

                if (subList.size() > 1) {
                    subtitle2.setVisibility(View.VISIBLE);
                    subtitle2.setText(subList.get(1).subtitle);
                }
            }

            detailInfo.setText(data.description);

            loadCoverImage(coverImage, data.bigCoverImage);

            return view;
        }

        /**
         * Sizes the cover to the window width minus 16 dp, with a height of half that width. For
         * example, a 1080 px window at density 3 loses 48 px, which gives 1032 by 516; the
         * placeholder bitmap has the same size.
         */
        private void loadCoverImage(ImageView coverImage, String coverImageUrl) {
            int screenW = CtripAppController.getWindowWidth();
            screenW = screenW - DeviceInfoUtil.getPixelFromDip(16);
            int screenH = screenW / 2;
            ViewGroup.LayoutParams params = coverImage.getLayoutParams();
            params.width = screenW;
            params.height = screenH;
            coverImage.setLayoutParams(params);

            ScheduleUtil.loadImage(coverImageUrl, coverImage, ScheduleUtil.creatDefaultBitmap(coverImage.getContext(), screenW, screenH));
        }
    }

    /**
     * Shared by every row, so a tap runs whatever hide is pending at once and schedules a new one;
     * only one hide task is ever queued.
     */
    private Runnable hideRunnable;
    /**
     * How long, in milliseconds, a row's tip view stays visible after its jump button is tapped.
     */
    private int hideDelayMillis = 1000;

    /**
     * Each tap shows this row's tip view, schedules its hide after hideDelayMillis, and then jumps
     * to the URL if it is non-empty. Running the pending hide first closes another row's tip at
     * once.
     */
    private void bindJumpButton(View view, final String url) {
        View jumpBtn = view.findViewById(R.id.id_jump_detail);
        final View closeBtn = view.findViewById(R.id.id_close_booking_tip);
        closeBtn.setTag(url);
        jumpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideRunnable != null) {
                    handler.removeCallbacks(hideRunnable);
                    hideRunnable.run();
                }
                closeBtn.setVisibility(View.VISIBLE);
                hideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        closeBtn.setVisibility(View.GONE);
                    }
                };
                handler.postDelayed(hideRunnable, hideDelayMillis);

                if (!TextUtils.isEmpty(url)) {
                    IntentHandlerUtil.isJumpByUrl(url);
                }
            }
        });
    }

    /**
     * 根据type决定“预订”按钮是否显示，type为1时显示。
     */
    private void bindBookingButton(View booking, int type, String url) {
        if (type == 1) {
            booking.setVisibility(View.VISIBLE);
            booking.setTag(url);
            booking.setOnClickListener(clickListener);
        } else {
            // The listener is cleared as well, so a recycled row that can't be booked no longer
            // responds through the tag left from an earlier item.
            booking.setVisibility(View.GONE);
            booking.setOnClickListener(null);
        }
    }

    /**
     * The distance label shows only when the distance text is non-empty; the icon's visibility is
     * decided separately by type.
     */
    private void bindTrafficInfo(View view, int type, String distance) {
        View bg = view.findViewById(R.id.id_distance_bg);
        SVGImageView icon = (SVGImageView) view.findViewById(R.id.id_distanced_icon);
        TextView label = (TextView) view.findViewById(R.id.id_prompt_2);

        if (!TextUtils.isEmpty(distance)) {
            label.setVisibility(View.VISIBLE);
            label.setText(distance);
        } else {
            label.setVisibility(View.GONE);
        }

        // The icon is made visible first, so a recycled row that hid it shows it again when this
        // type has an icon.
        icon.setVisibility(View.VISIBLE);

        //type=1为步行，type=2为骑行，type=3为汽车，其它为无图标，不显示
        if (type == 1) {
            icon.setSvgSrc(R.raw.schedule_svg_drawer_walk, view.getContext());
        } else if (type == 2) {
            icon.setSvgSrc(R.raw.schedule_svg_drawer_bike, view.getContext());
        } else if (type == 3) {
            icon.setSvgSrc(R.raw.schedule_svg_drawer_car, view.getContext());
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * 分享：
     * 来自旅程时分享旅程中的线路，否则分享请求到的一日游线路
     */
    private void shareDayTour() {
        ScheduleShareModel data = null;
        if (fromTravelOrder) {
            if (travelOrder != null && travelOrder.dayTourInfoModel != null) {
                data = ShareHelper.buildShareModel(travelOrder);
            }
        } else {
            if (dayTourDetail != null) {
                data = buildShareModel(dayTourDetail);
            }
        }
        if (data != null) {
            CtripActionLogUtil.logCode("c_click_ttd_detail_share");
            // The same model serves as both the data source and the result listener of the share.
            doShare(data, data);
        }
    }

    /**
     * A new CTShare is created for each share with the schedule_share_card key.
     */
    private void doShare(CTShare.CTShareDataSourceListener dataSourceListener, CTShare.CTShareResultListener shareResultListener) {
        CTShare shareService = new CTShare(hostActivity, "schedule_share_card");
        shareService.doCustomShare(dataSourceListener, shareResultListener);
    }

    /**
     * Builds share data from the network-loaded tour: the text is title, colon and share URL, with
     * a thumbnail bitmap fitted for sharing.
     */
    private ScheduleShareModel buildShareModel(DayTourDetailInformationModel data) {
        CardShareModel shareModel = new CardShareModel();

        shareModel.shareContent = ShareHelper.getDayTourShareText(data);
        shareModel.title = ShareHelper.getDayTourTitle(data);
        shareModel.content = ShareHelper.getDayTourSummary(data);
        shareModel.url = ShareHelper.getDayTourShareUrl(data);
        shareModel.bitmap = ShareHelper.getDayTourShareBitmap(data);


        return shareModel;
    }


    @Override
    public void finish() {
        super.finish();
        // The transition is set to none on every exit path, because the page's own out animation
        // or the drag has already moved the views.
        overridePendingTransition(0, 0);
    }

    /**
     * 当前activity支持退出动画
     */
    public void exitWithAnim() {
        animHelper.startAnimaOut(findViewById(R.id.id_head_bar), findViewById(R.id.id_contain_bg), new AnimHelper.OnAnimEndListener() {
            @Override
            public void onEnd() {
                finish();
            }
        });
    }

    /**
     * Static builders for share data from either source. The travel-order methods dereference
     * dayTourInfoModel without checks, so callers must check it first, as shareDayTour does. In
     * both cases the share text is title plus ":" plus share URL; for example, title T and URL u
     * give T:u.
     */
    public static class ShareHelper {

        /**
         * 旅程中线路的分享数据
         */
        public static ScheduleShareModel buildShareModel(TravelOrderInformationModel travelOrder) {
            CardShareModel shareModel = new CardShareModel();

            shareModel.shareContent = getShareText(travelOrder);
            shareModel.title = getTravelTitle(travelOrder);
            shareModel.content = getTravelSummary(travelOrder);
            shareModel.url = getTravelShareUrl(travelOrder);
            shareModel.bitmap = getTravelShareBitmap(travelOrder);

            return shareModel;
        }

        public static String getShareText(TravelOrderInformationModel travelOrder) {
            return travelOrder.dayTourInfoModel.title + ":" + travelOrder.dayTourInfoModel.dayTourShareH5Url;
        }

        public static String getTravelTitle(TravelOrderInformationModel travelOrder) {
            return travelOrder.dayTourInfoModel.title;
        }

        public static String getTravelSummary(TravelOrderInformationModel travelOrder) {
            return travelOrder.dayTourInfoModel.summary;
        }

        public static String getTravelShareUrl(TravelOrderInformationModel travelOrder) {
            return travelOrder.dayTourInfoModel.dayTourShareH5Url;
        }

        public static Bitmap getTravelShareBitmap(TravelOrderInformationModel travelOrder) {
            // The thumbnail is taken from the bitmap cache by its URL and then fitted for sharing.
            return ScheduleUtil.fitBitmapToShare(ScheduleUtil.getBitmapFromCache(travelOrder.dayTourInfoModel.thumbnailImage));
        }

        /**
         * 一日游线路的分享文案
         */
        public static String getDayTourShareText(DayTourDetailInformationModel tourDetail) {
            return tourDetail.title + ":" + tourDetail.dayTourShareH5Url;
        }


        public static String getDayTourTitle(DayTourDetailInformationModel tourDetail) {
            return tourDetail.title;
        }

        public static String getDayTourSummary(DayTourDetailInformationModel tourDetail) {
            return tourDetail.summary;
        }

        public static String getDayTourShareUrl(DayTourDetailInformationModel tourDetail) {
            return tourDetail.dayTourShareH5Url;
        }

        public static Bitmap getDayTourShareBitmap(DayTourDetailInformationModel tourDetail) {
            return ScheduleUtil.fitBitmapToShare(ScheduleUtil.getBitmapFromCache(tourDetail.thumbnailImage));
        }
    }
}
