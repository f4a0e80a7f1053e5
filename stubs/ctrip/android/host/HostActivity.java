package ctrip.android.host;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.jan.activity.ScheduleCheckInVoucherActivity;
import ctrip.android.schedule.jan.activity.ScheduleHistoryActivity;
import ctrip.android.schedule.jan.activity.ScheduleHotelSearchActivity;
import ctrip.android.schedule.jan.activity.ScheduleNewFilterGuide;
import ctrip.android.schedule.jan.activity.SchedulePoiLineDetailActivity;
import ctrip.android.schedule.jan.activity.ScheduleWayActivity;
import ctrip.android.schedule.jan.activity.addcard.ScheduleAddCardActivity;
import ctrip.android.schedule.util.ScheduleAppUtil;
import ctrip.android.schedule.jan.activity.ScheduleWeatherRecommendActivity;
import ctrip.android.schedule.jan.notification.WeatherNotificationController;
import ctrip.android.schedule.jan.activity.TravelScheduleMapOverseaActivity;
import ctrip.android.schedule.map.TravelMapHelper;
import ctrip.android.schedule.receiver.ScheduleNotificationController;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

/**
 * The example host's screen, also its home screen (HostBusObject names it). Like the app's
 * schedule home, it first loads the signed-in user's trip list through the module's sender; then
 * it calls the module's route named by the "route" extra, with the Bundle in the "params" extra,
 * as the host app does. Until the module's bus object is in the build, it makes the same call
 * that the route makes. With a "screen" extra it starts that module screen instead, with the
 * intent that the screen's module caller makes (the add-card panel's searches). Started with
 * ACTION_LOCATE_CARD and a "smartTripID", it shows that card of the reloaded list instead.
 * that the route makes. Started with ACTION_LOCATE_CARD and a "smartTripID", it shows that card
 * of the reloaded list instead; started with the trip filter's action, it stands for the filter.
 * of the reloaded list instead; started with no route (the schedule list), it lists the trips.
 * For the weather push, the params are the push intent's extras, handed to the route's controller.
 * that the route makes (or starts the screen named by the "screen" extra). Started with
 * ACTION_LOCATE_CARD and a "smartTripID", it shows that card of the reloaded list instead.
 * that the route makes; for the weather push, the params are the push intent's extras, handed to
 * the route's controller. With a "screen" extra it starts that module screen instead, with the
 * intent that the screen's module caller makes (the add-card panel's searches); with a "guide"
 * extra ("type" or "type:content") it shows that guide tip, as the schedule home of the newer
 * version does; with a "push" extra (a module notification controller's class) its push layer
 * hands the params to that controller as a push. Started with ACTION_LOCATE_CARD and a
 * "smartTripID", it shows that card of the reloaded list instead; started with the trip filter's
 * action, it stands for the filter; started with no route (the schedule list), it lists the trips.
 */
public class HostActivity extends CtripBaseActivityV2 {
    public static final String EXTRA_ROUTE = "route";
    public static final String EXTRA_PARAMS = "params";
    /** The class name of a module screen that another module screen starts by class. */
    /** A module screen that no route opens, started by its class name with the params as extras. */
    public static final String EXTRA_SCREEN = "screen";
    /** A guide tip of the newer version: "type" or "type:content". */
    public static final String EXTRA_GUIDE = "guide";
    /** The class name of a module notification controller that a push is handed to. */
    public static final String EXTRA_PUSH = "push";
    public static final String ACTION_LOCATE_CARD = "ctrip.android.schedule.action.locateCard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CtripBussinessExchangeModel model = new CtripBussinessExchangeModel.BussinessSendModelBuilder(
                MyTravelListSender.getInstance().sendGetMyTravelList()).create();
        model.addServerInterface(new BaseServerInterface() {
            @Override
            public void bussinessStar(SenderResultModel senderResultModel) {
            }

            @Override
            public void bussinessSuccess(String token, ResponseModel responseModel, boolean isLog) {
                if (ACTION_LOCATE_CARD.equals(getIntent().getAction())) {
                    locateCard(getIntent().getLongExtra("smartTripID", 0));
                } else if (ScheduleAppUtil.ACTION_FILTER.equals(getIntent().getAction())) {
                    TextView filter = new TextView(HostActivity.this);
                    filter.setText("trip filter: " + MyTravelListCacheBean.getInstance().getTravelCardList().size() + " cards");
                    setContentView(filter);
                } else {
                    callRoute();
                }
            }

            @Override
            public void bussinessFail(String token, ResponseModel responseModel, boolean isLog) {
                callRoute();
            }

            @Override
            public void bussinessCancel(String token, ResponseModel responseModel) {
            }
        });
        CtripServerManager.getTargetNow(model, null, this);
    }

    private void locateCard(long smartTripId) {
        String text = "no card " + smartTripId;
        for (TravelOrderInformationModel card : MyTravelListCacheBean.getInstance().getTravelCardList()) {
            if (card.smartTripID == smartTripId) {
                text = "card " + smartTripId + ": " + (card.itemName.length() > 0 ? card.itemName : card.memo) + " " + card.departDate;
            }
        }
        TextView located = new TextView(this);
        located.setText(text);
        setContentView(located);
    }

    private void showTripList() {
        StringBuilder text = new StringBuilder("trips:");
        for (TravelOrderInformationModel card : MyTravelListCacheBean.getInstance().getTravelCardList()) {
            text.append("\n").append(card.itemName.length() > 0 ? card.itemName : card.memo).append(" ").append(card.departDate);
        }
        TextView list = new TextView(this);
        list.setText(text);
        setContentView(list);
    }

    private void callRoute() {
        String route = getIntent().getStringExtra(EXTRA_ROUTE);
        Bundle params = getIntent().getBundleExtra(EXTRA_PARAMS);
        String screen = getIntent().getStringExtra(EXTRA_SCREEN);
        String guide = getIntent().getStringExtra(EXTRA_GUIDE);
        String push = getIntent().getStringExtra(EXTRA_PUSH);
        if (screen != null) {
            Intent intent = new Intent().setClassName(this, screen);
            if (params != null) {
                // A day's map started by class gets that day's cards, as from the route.
                setDayForMap(params);
                intent.putExtras(params);
            }
            startActivity(intent);
        } else if (guide != null) {
            String[] typeContent = guide.split(":", 2);
            ScheduleNewFilterGuide.startGuide(this, Integer.parseInt(typeContent[0]), typeContent.length > 1 ? typeContent[1] : "");
        } else if (push != null) {
            try {
                ((ScheduleNotificationController) Class.forName(push).getConstructor(Context.class).newInstance(this))
                        .showNotification(new Intent().putExtras(params));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no notification controller " + push, e);
            }
        } else if ("ctsJan/jmp_way".equals(route)) {
            ScheduleWayActivity.start(this, params);
        } else if ("ctsJan/jmp_checkin_voucher".equals(route)) {
            ScheduleCheckInVoucherActivity.launch(this, params);
        } else if ("ctsJan/jmp_poi_line_detail".equals(route)) {
            startActivity(new Intent(this, SchedulePoiLineDetailActivity.class).putExtras(params));
            overridePendingTransition(0, 0);
        } else if ("ctsJan/jmp_history".equals(route)) {
            startActivity(new Intent(this, ScheduleHistoryActivity.class));
            overridePendingTransition(0, 0);
        } else if ("ctsJan/add_card".equals(route)) {
            startActivity(new Intent(this, ScheduleAddCardActivity.class));
            overridePendingTransition(0, 0);
        } else if ("ctsJan/jmp_weatherRecommend".equals(route)) {
            ScheduleWeatherRecommendActivity.start2(this, params);
        } else if ("ctsJan/get_weather_notify_controller".equals(route)) {
            new WeatherNotificationController(this).showNotification(new Intent().putExtras(params));
        } else if ("ctsJan/jmp_map_oversea".equals(route)) {
            setDayForMap(params);
            Intent intent = new Intent(this, TravelScheduleMapOverseaActivity.class);
            intent.putExtra("TRAVELDAY_TIME", params.getString("TRAVELDAY_TIME"));
            intent.putExtra("is_offline_data", params.getBoolean("is_offline_data"));
            intent.putExtra("force_pos", params.getInt("force_pos"));
            startActivity(intent);
            overridePendingTransition(2130968644, 0);
        } else if (route == null) {
            showTripList();
        } else {
            throw new IllegalArgumentException("no such route in the example host: " + route);
        }
    }

    /** As the list screen does before it opens a day's map: that day's cards of the trip list. */
    private void setDayForMap(Bundle params) {
        TravelMapHelper.setCurrentTravelScheduleList(TravelMapHelper.getTravelListOfDay(
                MyTravelListCacheBean.getInstance().getTravelCardList(), params.getString("TRAVELDAY_TIME")));
    }
}
