/*
 * Shows one of several guide tips over the schedule screen, chosen by the static guideType.
 * startGuide sets guideType just after launching this activity. startGuide only launches when no
 * guide is recorded (guideType is -1), and it passes an optional message in the intent. initViews
 * then reads guideType to pick which panel pair, tip view and text to show, and for several types
 * it turns on a per-user flag through CtsSwitchMgr. Tapping the close panel logs a code for the
 * type and finishes, and onDestroy resets guideType to -1 so startGuide can open a guide again.
 */
package ctrip.android.schedule.jan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ctrip.android.bus.Bus;
import ctrip.android.schedule.R;
import ctrip.android.schedule.base.ScheduleBaseActivity;
import ctrip.android.schedule.common.CtsAppMgr;
import ctrip.android.schedule.common.CtsSwitchMgr;
import ctrip.android.schedule.util.CtsActionLogUtil;

public class ScheduleNewFilterGuide extends ScheduleBaseActivity {
    public static String SHOW_STR_KEY_NAME = "SHOW_STR_KEY";
    View            primaryPanel;
    View            secondaryPanel;
    View            alternatePanel;
    View            alternateSecondaryPanel;
    View            authTipView;
    View            planTipView;
    View            discoveryTipView;
    TextView        bottomTipText;
    TextView        topTipText;
    String          tipMessage    = "";
    /**
     * Intent extra key under which startGuide stores the message that case 0 shows in the top tip
     * and that the close handler compares against a resource string.
     */
    public static String popStringKey = "KEY_CTS_POP_STRING";
    /**
     * Static, so it is shared by all instances: it carries the type from startGuide into the new
     * activity's initViews, and it blocks further guides until onDestroy puts it back to -1.
     */
    private static int guideType = -1;//当前显示的引导提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        PageCode = "schedule";
        CtsActionLogUtil.logPage(PageCode);
    }

    private void initViews() {
        setContentView(R.layout.cts_layout_keep_tip);
        View closePanel = findViewById(R.id.cts_top_close_panel);
        primaryPanel = findViewById(R.id.cts_new_filter_guide);
        secondaryPanel = findViewById(R.id.cts_new_filter_indicator);
        alternatePanel = findViewById(R.id.cts_new_filter_guide_reverse);
        alternateSecondaryPanel = findViewById(R.id.cts_new_filter_indicator_revverse);
        authTipView = findViewById(R.id.cts_auth_tip_view);
        planTipView = findViewById(R.id.cts_plan_tip_view);
        discoveryTipView = findViewById(R.id.cts_discovery_tip_view);
        bottomTipText = (TextView) findViewById(R.id.cts_new_filter_guide_tip_reverse);
        topTipText = (TextView) findViewById(R.id.cts_main_guide_top_tip);

        closePanel.setOnClickListener(closeClickListener);
        Intent intent = getIntent();
        if (intent != null) {
            // Replaces the empty default; if the intent lacks the extra, tipMessage becomes null,
            // and setText in case 0 then shows an empty tip.
            tipMessage = intent.getStringExtra(popStringKey);
        }
        // Cases 0 to 6 use the top panel pair, and case 7 alone shows the reverse pair, setting
        // its switch without making any tip view visible; other values leave the layout as
        // inflated.
        switch (guideType){
            case 0:
                setPanelVisible(true);
                authTipView.setVisibility(View.VISIBLE);
                topTipText.setVisibility(View.VISIBLE);
                topTipText.setText(tipMessage);
                break;
            case 1:
                setPanelVisible(true);
                // Records this guide in the per-user switch store at the moment it is displayed.
                CtsSwitchMgr.trunOnWithUid(CtsSwitchMgr.KEY_AUTH_GUIDE_TIP);
                authTipView.setVisibility(View.VISIBLE);
                topTipText.setVisibility(View.VISIBLE);
                topTipText.setText("身份认证尚未完成，点这里可以继续认证哦");
                break;
            case 2:
                setPanelVisible(true);
                authTipView.setVisibility(View.VISIBLE);
                topTipText.setVisibility(View.VISIBLE);
                topTipText.setText("筛选出行人订单，让行程更直观");
                break;
            case 3:
                setPanelVisible(true);
                CtsSwitchMgr.trunOnWithUid(CtsSwitchMgr.KEY_DISCOVERY_GUIDE);
                discoveryTipView.setVisibility(View.VISIBLE);
                bottomTipText.setVisibility(View.VISIBLE);
                bottomTipText.setText("你刚刚查看的内容在这里");
                break;
            case 4:
                setPanelVisible(true);
                CtsSwitchMgr.trunOnWithUid(CtsSwitchMgr.KEY_NEW_SUBSCRIBE_GUIDE);
                discoveryTipView.setVisibility(View.VISIBLE);
                bottomTipText.setVisibility(View.VISIBLE);
                bottomTipText.setText("订阅成功！最新最全内容点这里查看");
                break;
            case 5:
                setPanelVisible(true);
                planTipView.setVisibility(View.VISIBLE);
                showPlanCountTip();
                break;
            case 6:
                setPanelVisible(true);
                discoveryTipView.setVisibility(View.VISIBLE);
                showPlanCountTip();
                break;
            case 7:
                setPanelVisible(false);
                CtsSwitchMgr.trunOnWithUid(CtsSwitchMgr.KEY_NEW_SUBSCRIBE_GUIDE);
            default:
                break;
        }
    }
    /**
     * true shows the primary panel and its indicator and hides the reverse pair, and false does
     * the opposite, so exactly one pair is visible.
     */
    private void setPanelVisible(boolean top){
        if(top){
            primaryPanel.setVisibility(View.VISIBLE);
            secondaryPanel.setVisibility(View.VISIBLE);
            alternatePanel.setVisibility(View.GONE);
            alternateSecondaryPanel.setVisibility(View.GONE);
        }else{
            primaryPanel.setVisibility(View.GONE);
            secondaryPanel.setVisibility(View.GONE);
            alternatePanel.setVisibility(View.VISIBLE);
            alternateSecondaryPanel.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shared by cases 5 and 6: records the plan switch, then asks the schedule module over Bus for
     * the plan count and writes it into the bottom tip, so a count of 3 puts 3 between the fixed
     * words of the message.
     */
    private void showPlanCountTip(){
        CtsSwitchMgr.trunOnWithUid(CtsSwitchMgr.KEY_SCHEDULE_PLAN_SWITCH);
        bottomTipText.setVisibility(View.VISIBLE);
        int planCount = (int)Bus.callData(ScheduleNewFilterGuide.this, "schedule/getShowPopFromSchedulePlanCount");
        String planText = "你已创建" + planCount + "条行程计划";
        bottomTipText.setText(planText);
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only types 0 to 4 log a close event, and type 0 logs only when the message equals
            // the state-change notification string from resources; every type then finishes.
            switch (guideType){
                case 0:
                    if(CtsAppMgr.getApp().getResources().getString(R.string.schedule_card_state_change_too_long_notification).equals(tipMessage)){
                        CtsActionLogUtil.logCode("c_certificate_statechange_close_click");
                    }
                    break;
                case 1:
                    CtsActionLogUtil.logCode("c_certificate_guidepop_close_click");
                    break;
                case 2:
                    CtsActionLogUtil.logCode("c_myself_panel_filter_tips_close_click");
                    break;
                case 3:
                    CtsActionLogUtil.logCode("c_topbar_fresh_tips_close");
                    break;
                case 4:
                    CtsActionLogUtil.logCode("c_schedule_subscribe_tips_appear");
                    break;
            }
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static type so startGuide accepts the next request; a guide that is never
        // destroyed keeps later requests from opening.
        guideType = -1;
    }

    /**
     * Ignored while another guide is recorded. The type is stored after startActivity and still
     * reaches initViews, because the new activity's onCreate runs later on the main thread;
     * overridePendingTransition(0, 0) turns off the open animation.
     */
    public static void startGuide(Activity activity,int type,String content){
        if(guideType != 4 && guideType == -1) {//订阅成功提示不会被打断，需要手动关闭
            Intent intent = new Intent(activity, ScheduleNewFilterGuide.class);
            intent.putExtra(popStringKey, content);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
            guideType = type;
        }
    }
}
