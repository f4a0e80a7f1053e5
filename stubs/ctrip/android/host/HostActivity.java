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
import ctrip.android.schedule.jan.activity.ScheduleNewFilterGuide;
import ctrip.android.schedule.map.TravelMapHelper;
import ctrip.android.schedule.receiver.ScheduleNotificationController;
import ctrip.android.schedule.util.ScheduleAppUtil;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.business.bus.Bus;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

/**
 * The example host's screen, also its home screen (HostBusObject names it). Like the app's
 * schedule home, it first loads the signed-in user's trip list through the module's sender; then
 * it calls the module's route named by the "route" extra through the bus, with the Bundle in the
 * "params" extra, as the host app does (before a day's map, it hands the map that day's cards, as
 * the schedule list does; the weather push controller that a route answers gets the params as the
 * push intent's extras, as the host's push layer does; another answer is shown). With a "screen"
 * extra it starts that module screen instead (one that another module screen starts by class);
 * with a "guide" extra ("type" or "type:content") it shows that guide tip, as the schedule home of
 * the newer version does; with a "push" extra (a module notification controller's class) its
 * push layer hands the params to that controller as a push. Started with ACTION_LOCATE_CARD and a
 * "smartTripID", it shows that card of the reloaded list instead; started with the trip filter's
 * action, it stands for the filter; started with no route (the schedule list), it lists the trips.
 */
public class HostActivity extends CtripBaseActivityV2 {
    public static final String EXTRA_ROUTE = "route";
    public static final String EXTRA_PARAMS = "params";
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
        } else if (route != null) {
            if ("ctsJan/jmp_map_oversea".equals(route)) {
                setDayForMap(params);
            }
            Object answer = Bus.callData(this, route, params);
            if (answer instanceof ScheduleNotificationController) {
                ((ScheduleNotificationController) answer).showNotification(new Intent().putExtras(params));
            } else {
                TextView shown = new TextView(this);
                shown.setText(route + ": " + answer);
                setContentView(shown);
            }
        } else {
            showTripList();
        }
    }

    /** As the list screen does before it opens a day's map: that day's cards of the trip list. */
    private void setDayForMap(Bundle params) {
        TravelMapHelper.setCurrentTravelScheduleList(TravelMapHelper.getTravelListOfDay(
                MyTravelListCacheBean.getInstance().getTravelCardList(), params.getString("TRAVELDAY_TIME")));
    }
}
