/*
 * Lets the user import events from the device calendar into trip plans for a chosen date range.
 * onCreate binds the views, fills the account list and wires the listeners, in that order. Turning
 * the switch on or tapping the date opens a calendar fragment whose selection listener stores
 * checkInDate and checkOutDate and sets hasConflict. The OK button reads those fields and the
 * per-account selected flags to query events and send them to the server. serverCallback then
 * opens the home activity located on the new trip.
 */
package ctrip.android.schedule.jan.activity.addcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.schedule.R;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.schedule.adapter.AbsBaseAdapter;
import ctrip.android.schedule.business.generate.model.CalendarEventInformationModel;
import ctrip.android.schedule.business.sender.AddSmartTripForCalendarSender;
import ctrip.android.schedule.business.sender.cachebean.AddSmartTripForCalendarCacheBean;
import ctrip.android.schedule.fragment.ScheduleCalendarViewBase;
import ctrip.android.schedule.jan.calendar.CalendarHelper;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.widget.CTSSwitch;
import ctrip.android.view.svg.SVGImageView;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.bus.Bus;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.DateUtil;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own listener for button clicks, account row taps and switch changes, so each
 * handler below branches on state held in these fields.
 */
public class ScheduleLoadCalendarActivity extends CtripBaseActivityV2 implements View.OnClickListener,
        AdapterView.OnItemClickListener, CTSSwitch.OnSwitchListener {
    //标题栏的取消和确定按钮
    TextView cancelButton;
    TextView okButton;
    //关联的日历日期和分割的view
    TextView dateText;
    View dateHintView;
    //日历
    CTSSwitch calendarSwitch;
    //冲突提示
    View conflictHint;
    //日历类型
    ListView typeListView;
    CalendarTypeAdapter typeAdapter;

    //所有的日历类型
    List<CalendarTypeItem> typeItems = new ArrayList<>();
    //选中的日历类型
    List<CalendarTypeItem> selectedItems = new ArrayList<>();

    //缓存
    AddSmartTripForCalendarCacheBean cacheBean;
    /**
     * Both stay null until a range is picked in the calendar fragment. Turning the switch off
     * hides the date but does not clear them.
     */
    Calendar checkInDate;
    Calendar checkOutDate;
    /**
     * Recomputed on every date selection by querying events of all device accounts in the range,
     * not only the selected ones.
     */
    boolean hasConflict = false;//所选时间范围内是否有日历事件

    /**
     * A new fragment is created on each showing. Whether one is open is found by its fragment tag,
     * not through this field.
     */
    private ScheduleCalendarViewBase calendarFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below depend on their order. Views must be bound before setupList touches
        // conflictHint and typeListView. The adapter must exist before loadCalendarTypes notifies
        // it. bindListeners reads calendarSwitch to colour the OK button.
        super.onCreate(savedInstanceState);
        PageCode = "schedule_calendar_page";
        setContentView(R.layout.ctsch_activity_load_calendar);
        //绑定view
        bindViews();
        //刷新列表
        setupList();
        bindListeners();
    }

    /**
     * 加载日历账户
     */
    private void loadCalendarTypes() {
        // Rebuilds typeItems with one row per device calendar account. Every new row starts
        // selected, so by default events from all accounts are imported.
        List<CalendarHelper.CalendarAccount> accounts = CalendarHelper.getCalendarAccounts(this);
        typeItems.clear();
        // With null or no accounts the list stays cleared and the adapter is not notified.
        if (null != accounts && accounts.size() > 0) {
            for (CalendarHelper.CalendarAccount account : accounts) {
                typeItems.add(new CalendarTypeItem(account.accountTypes, account.accountName));
                typeAdapter.notifyDataSetChanged(typeItems);
            }
        }

    }


    private void bindViews() {
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        okButton = (TextView) findViewById(R.id.btn_ok);
        dateText = (TextView) findViewById(R.id.tv_date);
        dateHintView = findViewById(R.id.v_date_hint);
        calendarSwitch = (CTSSwitch) findViewById(R.id.care_switch);
        conflictHint = findViewById(R.id.tv_conflict_hint);
        typeListView = (ListView) findViewById(R.id.lv_calendar_types);
    }

    private void setupList() {
        conflictHint.setVisibility(View.GONE);
        setDateVisible(false);
        // The adapter is given the same typeItems list that loadCalendarTypes and onItemClick
        // later change, so list positions match typeItems indexes.
        typeAdapter = new CalendarTypeAdapter(this, typeItems);
        typeListView.setAdapter(typeAdapter);
        loadCalendarTypes();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        dateText.setOnClickListener(this);
        calendarSwitch.setOnSwitchListener(this);
        typeListView.setOnItemClickListener(this);
        // Sets the OK button's initial look and clickability from the switch's current state.
        updateButtonColor(okButton);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            CtripActionLogUtil.logCode("c_calendar_cancel_click");
            finish();

        } else if (id == R.id.btn_ok) {
            CtripActionLogUtil.logCode("c_calendar_ok_click");
            // Any missing date, or the switch being off, skips the import and goes straight to the
            // card list.
            if (checkInDate == null || checkOutDate == null || !calendarSwitch.isOn()) {
                //为空不添加计划，直接跳到card主页
                ScheduleUtil.jumpScheduleCardList(this);

            } else {
                // The import runs only when the chosen range has events. Otherwise the date hint
                // toast is shown and nothing is sent.
                if (hasConflict) {
                    addSelectedToCalendar();
                } else {
                    CommonUtil.showToast(getResources().getString(R.string.ctsch_calendar_date_hint));
                }
            }
        }else if (id == R.id.tv_date) { //点击日期
            // The tag check stops a second calendar fragment from stacking on one that is already
            // open.
            if (!isCalendarFragmentShown())
                //显示日历
                showCalendarDialog(this.checkInDate, this.checkOutDate);
        }
    }

    /**
     * 添加到选中的日历当中
     */
    private void addSelectedToCalendar() {
        // selectedItems is rebuilt from the current flags each time, so rows toggled since the
        // last tap are taken into account.
        selectedItems.clear();
        //获取选择的日历
        for (int i = 0; i < typeItems.size(); i++){
            if (typeItems.get(i).selected){
                selectedItems.add(typeItems.get(i));
            }
        }
        //提示用户不选择日历类型
        if (0 == selectedItems.size()) {
            CommonUtil.showToast(getResources().getString(R.string.ctsch_calendar_no_type_hint));
        } else {
            // The account type lists of all selected rows are merged. For example, two selected
            // accounts with types [a] and [b, c] give the query [a, b, c].
            List<String> typeNames = new ArrayList<>();
            for(CalendarTypeItem calendarTypeItem : selectedItems){
                typeNames.addAll(calendarTypeItem.accountTypes);
            }
            //查询对应的日历事件
            if (null != checkInDate && null != checkOutDate) {
                ArrayList<CalendarEventInformationModel> events =
                        (ArrayList<CalendarEventInformationModel>) CalendarHelper.queryCalendarEvents(this, typeNames,
                                checkInDate.getTimeInMillis(), checkOutDate.getTimeInMillis());
                //没有事件，提示用户
                if (null == events || events.isEmpty()) {
                    CommonUtil.showToast(getResources().getString(R.string.ctsch_calendar_no_events_hint));
                } else {
                    // The local time zone ID is sent along with the events.
                    String timeZoneId = ScheduleDateUtil.getLocalTimeZoneID();
                    //异步调用协议
                    sendAddSmartTrip(timeZoneId, events);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CtripActionLogUtil.logCode("c_calendar_type_choose_click");
        // Toggles the row's flag, then refreshes the list so its check icon shows or hides.
        typeItems.get(position).selected = !typeItems.get(position).selected;
        typeAdapter.notifyDataSetChanged(typeItems);
    }

    /**
     * Shows the calendar for choosing the date range of the events to import.
     */
    private void showCalendarDialog(Calendar checkInDate, Calendar checkOutDate) {
        Bundle bundle = new Bundle();
        // The flags request a two-date (range) picker in load-calendar mode. Null dates mean
        // nothing is preselected.
        bundle.putBoolean("NEED_DOUBLE_DATE", true);
        bundle.putBoolean("IS_LOAD_CALENDAR", true);
        bundle.putSerializable("CHECK_IN_DATE", checkInDate);
        bundle.putSerializable("CHECK_OUT_DATE", checkOutDate);
        calendarFragment = ScheduleCalendarViewBase.newInstance(bundle);
        // With auto-cancel, pressing OK in the fragment also closes it.
        calendarFragment.setPressOkAutoCancel(true);//设置自动取消
        calendarFragment.setOnCalendarSelectListener(new ScheduleCalendarViewBase.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelected(Calendar calendar, int days) {
                CtripActionLogUtil.logCode("c_calendar_date_choose_ok_click");
                ScheduleLoadCalendarActivity.this.checkInDate = calendar;//入住的时间
                // The end date is the start moved by the chosen day count in the Calendar.DATE
                // field. For example, a start date with days = 3 gives an end date three days
                // later.
                ScheduleLoadCalendarActivity.this.checkOutDate = DateUtil.calculateCalendar(calendar, Calendar.DATE, days);//离开的时间
                String beginDate = ScheduleDateUtil.getDateFromCalendar(ScheduleLoadCalendarActivity.this.checkInDate, "yyyy/MM/dd");
                String endDate = ScheduleDateUtil.getDateFromCalendar(ScheduleLoadCalendarActivity.this.checkOutDate, "yyyy/MM/dd");
                setDateVisible(true);//显示日期
                dateText.setText(beginDate + "-" + endDate);
                //查询时间范围内是否有事件
                hasConflict = hasCalendarEvents(ScheduleLoadCalendarActivity.this.checkInDate.getTimeInMillis(),
                        ScheduleLoadCalendarActivity.this.checkOutDate.getTimeInMillis());
                // The hint is shown when the range already has events, so it appears exactly when
                // OK will try the import.
                if(!hasConflict){
                    conflictHint.setVisibility(View.GONE);
                }else{
                    conflictHint.setVisibility(View.VISIBLE);
                }
            }
        });
        //取消监听
        calendarFragment.setCancelListener(new ScheduleCalendarViewBase.CancelListener() {
            @Override
            public void onCancel() {
                CtripActionLogUtil.logCode("c_calendar_date_choose_cancel_click");
                //取消后日历按钮展示
                calendarSwitch.changeStatus(dateText.getVisibility() == View.VISIBLE);
                updateButtonColor(okButton);
            }
        });
        //提示信息
        calendarFragment.setPromptMSg(new ScheduleCalendarViewBase.PromptMsg() {
            @Override
            public String getPrompt(Calendar checkIn, Calendar checkOut) {
                // The fragment calls back for its prompt and toast texts, so these depend on how
                // many dates it has picked so far.
                return getPromptMessage(checkIn, checkOut);
            }

            @Override
            public String getToast(Calendar checkIn, Calendar checkOut) {
                return getToastMessage(checkIn, checkOut);
            }
        });
        try {
            ScheduleCalendarViewBase.showFragmentAnim(getSupportFragmentManager(), calendarFragment,
                    "ScheduleCalendarViewBase",
                    R.id.view_calendar_select);
        } catch (Exception e) {
        }
    }

    //两个日期都已选择时不显示提示
    private String getPromptMessage(Calendar checkIn, Calendar checkOut) {
        String mdDateStr;
        String sdfFormat = "M月d日";

        // No start date gives the invalid-check-in text. Only a start date gives the "same day"
        // text built from an "M月d日" date. Both dates set gives an empty prompt.
        if (checkIn == null) {
            mdDateStr = getResources().getString(R.string.ctsch_calendar_checkin_invalid);
        } else if (checkOut == null) {
            String fromDateStr = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(
                    checkIn.getTimeZone(),
                    checkIn,
                    sdfFormat);
            mdDateStr = getResources().getString(R.string.ctsch_calendar_checkin_checkout_same,
                    fromDateStr);
        } else {
            ScheduleDateUtil.getCalendarStrBySimpleDateFormat(
                    checkIn.getTimeZone(),
                    checkIn,
                    sdfFormat);
            ScheduleDateUtil.getCalendarStrBySimpleDateFormat(
                    checkOut.getTimeZone(),
                    checkOut,
                    sdfFormat);
            mdDateStr = "";
        }
        return mdDateStr;
    }


    private String getToastMessage(Calendar checkIn, Calendar checkOut) {
        // A toast is returned only while a date is still missing. Once both are chosen the empty
        // string is returned.
        if (checkIn == null) {
            return getResources().getString(R.string.ctsch_calendar_checkin_checkout_hint);
        } else if (checkOut == null) {
            return getResources().getString(R.string.ctsch_calendar_checkin_checkout_resubmit_hint);
        }
        return "";
    }

    /**
     * 时间范围内是否有日历事件
     */
    private boolean hasCalendarEvents(long begin, long end) {
        // Checks every account on the device, whatever the user has selected in the list. With no
        // accounts the result is false, so OK then shows the date hint.
        List<CalendarHelper.CalendarAccount> accounts = CalendarHelper.getCalendarAccounts(this);
        boolean result = false;
        List<String> typeNames = new ArrayList<>();
        if (null != accounts && accounts.size() > 0) {
            for(CalendarHelper.CalendarAccount account : accounts){
                typeNames.addAll(account.accountTypes);
            }
            ArrayList<CalendarEventInformationModel> eventModels =
                    (ArrayList<CalendarEventInformationModel>) CalendarHelper.queryCalendarEvents(this, typeNames, begin, end);
            // Any single event in the range is enough to return true.
            if (null != eventModels && eventModels.size() > 0) {
                //存在事件
                result = true;
            }
        }
        return result;
    }


    /**
     * 异步调用添加日历行程
     */
    private void sendAddSmartTrip(String timeZoneId, ArrayList<CalendarEventInformationModel> eventModels) {
        // A new cache bean is made for each send. It is passed both to the request and to the
        // builder as view data.
        cacheBean = new AddSmartTripForCalendarCacheBean();
        SenderResultModel senderResultModel =
                AddSmartTripForCalendarSender.getInstance().sendAddSmartTripForCalendarRequest(cacheBean, timeZoneId, eventModels);

        // A null sender result means no request is made and the user gets no feedback here.
        if (null != senderResultModel) {
            CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResultModel);
            // The request cannot be cancelled by the user. It shows a cover with progress text
            // while running and shows errors on failure.
            builder.setbIsCancleable(false)
                    .setbIsShowErrorInfo(true)
                    .setJumpFirst(false)
                    .setProcessText("正在添加...")
                    .setbShowCover(true)
                    .setbShowProcess(true)
                    .setViewData(cacheBean);
            CtripBussinessExchangeModel model = builder.create();
            // Results come back through serverCallback, which is a field initialised with the
            // activity instance, so it is ready before any send.
            model.addServerInterface(serverCallback);
            CtripServerManager.getTargetNow(model, null, this);
        }
    }


    //添加结果回调
    private BaseServerInterface serverCallback = new BaseServerInterface() {
        @Override
        public void bussinessStar(SenderResultModel senderResultModel) {
            // 开始回调
        }

        // The home activity class is looked up through the Bus. It is started with the locateCard
        // action and the sender's smartTripID as read at the moment of success.
        @Override
        public void bussinessSuccess(String key, ResponseModel responseModel, boolean b) {
            //返回结果
            Intent cardIntent = new Intent(ScheduleLoadCalendarActivity.this, (Class)
                    Bus.callData(null,"publicproduct/GET_HOME_CLASSNAME", new Object[0]));
            cardIntent.setAction("ctrip.android.schedule.action.locateCard");// 指定Action
            cardIntent.putExtra("smartTripID", AddSmartTripForCalendarSender.getInstance().smartTripID);
            startActivity(cardIntent);
        }

        @Override
        public void bussinessFail(String key, ResponseModel responseModel, boolean b) {
            // On failure the user only sees a retry toast and stays on this page with all choices
            // kept.
            CommonUtil.showToast("导入失败请重试");
        }

        @Override
        public void bussinessCancel(String s, ResponseModel responseModel) {
        }
    };


    //日历开关状态改变
    @Override
    public boolean onChange(boolean on) {
        // The OK button's colour and clickability are updated from the switch before the branch
        // below.
        updateButtonColor(okButton);
        //打开
        if (on) {
            CtripActionLogUtil.logCode("c_calendar_switch on_click");
            // Returns false without opening a second calendar when one is already showing.
            if (isCalendarFragmentShown()) {
                return false;
            }
            // Opens the picker with no preselected range whenever the switch is turned on.
            showCalendarDialog(null, null);
        } else {
            CtripActionLogUtil.logCode("c_calendar_switch off_click");
            // Turning the switch off hides the date and the event hint. The stored dates and
            // hasConflict are left as they were.
            setDateVisible(false);//不显示日期
            if(null != conflictHint){
                conflictHint.setVisibility(View.GONE);//隐藏冲突提示
            }
        }
        return true;
    }


    private void setDateVisible(boolean visible) {
        // Does nothing before bindViews has run.
        if (dateText == null || dateHintView == null)
            return;
        // The date text and its placeholder view are always shown one at a time.
        dateText.setVisibility(visible ? View.VISIBLE : View.GONE);
        dateHintView.setVisibility(!visible ? View.VISIBLE : View.GONE);
    }


    private boolean isCalendarFragmentShown() {
        FragmentManager fm = getSupportFragmentManager();
        if (null != fm) {
            // This tag must match the one passed to showFragmentAnim. Otherwise an open calendar
            // would go undetected.
            Fragment fragment = fm.findFragmentByTag("ScheduleCalendarViewBase");
            if (fragment != null && fragment instanceof ScheduleCalendarViewBase)
                return true;
        }
        return false;
    }

    private void updateButtonColor(TextView btn) {
        if (null == btn || null == calendarSwitch) {
            return;
        }
        // While the switch is off, the OK button is greyed and made unclickable.
        if (calendarSwitch.isOn()) {
            btn.setTextColor(getResources().getColor(R.color.ctsch_blue));
            btn.setClickable(true);
        } else {
            btn.setTextColor(getResources().getColor(R.color.ctsch_item_secondary));
            btn.setClickable(false);
        }
    }


    /*********** 日历类型的适配器 ***********/
    class CalendarTypeAdapter extends AbsBaseAdapter<CalendarTypeItem> {

        Context context;

        public CalendarTypeAdapter(Context context, List<CalendarTypeItem> items) {
            super(items);
            this.context = context;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            if (null == convertView) {
                // Rows are inflated once and then reused through their ViewHolder tag, so
                // findViewById runs only for new rows.
                convertView = LayoutInflater.from(context).inflate(R.layout.ctsch_item_calendar_type, parent, false);
                ViewHolder vh = new ViewHolder();
                vh.titleView = (TextView) convertView.findViewById(R.id.tv_calendar_name);
                vh.iconView = (SVGImageView) convertView.findViewById(R.id.v_calendar_icon);
                vh.dividerView = convertView.findViewById(R.id.v_item_divider);
                convertView.setTag(vh);
            }
            ViewHolder vh = (ViewHolder) convertView.getTag();
            //最后一条不显示下划线
            vh.dividerView.setVisibility(postion == getCount() - 1 ? View.GONE : View.VISIBLE);
            //刷新视图
            CalendarTypeItem model = getData(postion);
            vh.titleView.setText(model.typeName);
            // The icon marks the row as selected and follows the item's selected flag, which
            // onItemClick toggles.
            vh.iconView.setVisibility(model.selected ? View.VISIBLE : View.GONE);

            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            SVGImageView iconView;
            View dividerView;
        }
    }

    class CalendarTypeItem {

        /**
         * Starts true so every account is selected until the user taps its row.
         */
        boolean selected = true;
        List<String> accountTypes;   //日历类型标识
        String typeName;    //用户类型名称

        public CalendarTypeItem(List<String> accountTypes, String typeName) {
            // Holds the account's own type list. The list is not copied, so addSelectedToCalendar
            // merges these same lists.
            this.accountTypes = accountTypes;
            this.typeName = typeName;
        }
    }
}
