/*
 * Lets the user write a memo of up to 150 characters, pick a date from a calendar panel, and send
 * both to the server as a new travel card. onCreateView binds the views and attaches three
 * listeners: a text watcher that keeps the counter and hint in step with the text, a touch
 * listener on the date row that opens the calendar, and a click listener on the add button that
 * submits. The chosen date is held in selectedDate and its label in dateText, and both are written
 * by either the calendar listener or handleCalendarCallBack. submitMemo checks the memo and the
 * date label, builds the request from them, and on success tells the callback that a MEMO card was
 * added. Public helpers show or hide the keyboard with delays and report the memo's scroll state
 * and the bottom bar height to the host.
 */
package ctrip.android.schedule.jan.fragment.addcard;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripInputMethodManager;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.fragment.CtripServiceFragment;
import ctrip.android.fragment.IMMResult;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.android.schedule.business.viewmodel.AnalysisTravelViewModel;
import ctrip.android.schedule.fragment.ScheduleCalendarViewBase;
import ctrip.android.schedule.jan.activity.addcard.ScheduleAddCardActivity;
import ctrip.android.schedule.util.CheckFastClick;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.view.svg.SVGImageView;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 添加卡片    备忘录
 */
public class ScheduleAddCardItemMemoFragment extends CtripServiceFragment {

    public static final String TAG = "TravelMemorandum";
    //callback
    private ScheduleAddCardActivity.OnAddTypeSelectedListener callback = null;

    private View rootView;
    private EditText memoEditText;
    private TextView memoHintText;
    private SVGImageView memoIcon;
    private TextView memoCountText;
    private TextView dateText;
    private View dateSelectView;
    private TextView addCardButton;
    /**
     * Null until a date is picked. It is handed to the calendar as its starting date and formatted
     * into departDate on submit.
     */
    private Calendar selectedDate;

    private String lastMemo = "";
    private String lastDate = "";
    private View memoBottomView;

    public ScheduleAddCardItemMemoFragment() {
    }

    /**
     * Stores the listener that is told MEMO after a successful add; with the no-argument
     * constructor it stays null and a success reports nothing.
     */
    public ScheduleAddCardItemMemoFragment(ScheduleAddCardActivity.OnAddTypeSelectedListener callback) {
        setmAddMemoCardInterface(callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so layout params come from the parent
        // and the fragment manager adds the view.
        rootView = inflater.inflate(R.layout.schedule_jan_add_card_item_memo_view, container, false);

        memoBottomView = rootView.findViewById(R.id.add_card_memo_bottom);
        memoEditText = (EditText) rootView.findViewById(R.id.add_card_memo_edittext);
        memoHintText = (TextView) rootView.findViewById(R.id.add_card_memo_hint);
        memoIcon = (SVGImageView) rootView.findViewById(R.id.add_card_memo_svg_icon);
        memoCountText = (TextView) rootView.findViewById(R.id.add_card_memo_count);

        dateText = (TextView) rootView.findViewById(R.id.add_card_memo_date_text);
        dateSelectView = rootView.findViewById(R.id.add_card_memo_date_select);
        addCardButton = (TextView) rootView.findViewById(R.id.add_card_memo_add_button);

        dateSelectView.setOnTouchListener(this.dateTouchListener);
        addCardButton.setOnClickListener(this.addClickListener);
        // Listeners are attached on each view creation. The watcher runs only on later edits, so
        // the counter and hint keep their layout state until the first change.
        memoEditText.addTextChangedListener(this.memoTextWatcher);

        return rootView;
    }

    public boolean isMemoCanScroll() {
        // True when the total line height exceeds the box: for example, 5 lines of 40 px make 200
        // px, which is more than a 180 px box. This needs onCreateView to have run and reads view
        // sizes, which are 0 before layout.
        if (memoEditText.getLineHeight() * memoEditText.getLineCount() > memoEditText.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * 获取底部位置
     */
    public int getMemoBottomHeight() {
        // Reads the measured height, which is 0 before the bottom bar has been laid out.
        return memoBottomView.getHeight();
    }

    private TextWatcher memoTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter is set before truncation, so a paste that reaches 151 characters first
            // shows 151/150. setText then cuts the text to 150, which fires this watcher again and
            // rewrites the counter as 150/150.
            String text = String.format("%d/150", s.length());
            memoCountText.setText(text);
            if (s.length() > 150) {
                memoEditText.setText(s.subSequence(0, 150));
            }
            // With text, the counter shows and the hint and icon hide; clearing the text hides the
            // counter and brings the hint and icon back.
            if (s.length() > 0) {
                memoCountText.setVisibility(View.VISIBLE);
                memoHintText.setVisibility(View.GONE);
                memoIcon.setVisibility(View.GONE);
            } else {
                memoCountText.setVisibility(View.GONE);
                memoHintText.setVisibility(View.VISIBLE);
                memoIcon.setVisibility(View.VISIBLE);
            }

        }
    };

    private View.OnTouchListener dateTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns true for every event so the row keeps the whole gesture, but only an
            // ACTION_UP that passes the fast-click check opens the calendar.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!CheckFastClick.isFastDoubleClickGlobal()) {
                    int vId = v.getId();
                    if (vId == R.id.add_card_memo_date_select) {
                        CtripActionLogUtil.logCode("c_memo_date");

                        // The keyboard is closed first so the calendar panel opens without it.
                        CtripInputMethodManager.hideSoftInput(memoEditText);
                        //call panel
                        showCalendar();
                    }
                }

            }
            return true;
        }
    };

    private View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Uses the same fast-click guard as the date row, so a double tap cannot send two add
            // requests.
            if (!CheckFastClick.isFastDoubleClickGlobal()) {
                int vId = v.getId();
                if (vId == R.id.add_card_memo_add_button) {
                    CtripActionLogUtil.logCode("c_add_memo_card");
                    submitMemo();
                }
            }

        }
    };

    private void showCalendar() {

        Bundle args = new Bundle();
        args.putSerializable("CHECK_IN_DATE", selectedDate);
        ScheduleCalendarViewBase fragment = ScheduleCalendarViewBase.newInstance(args);

        fragment.setOnCalendarSelectListener(new ScheduleCalendarViewBase.OnCalendarSelectListener() {

            @Override
            public void onCalendarSelected(Calendar calendar, int days) {
                selectedDate = calendar;
                // Calendar.MONTH counts from 0, hence the +1. A pick of 5 March gives MONTH 2 and
                // the label 3月5日 followed by the weekday text.
                String datetext = (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH)
                        + "日 " + DateUtil.getShowWeekByCalendar2(calendar);

                dateText.setText(datetext);
            }
        });

        fragment.setPromptMSg(new ScheduleCalendarViewBase.PromptMsg() {
            @Override
            public String getPrompt(Calendar calendar, Calendar calendar1) {
                // The prompt shows the first calendar's date without the weekday, or the default
                // hint when that date is null. The second calendar is ignored in both the prompt
                // and the toast.
                return formatDate(calendar);
            }

            @Override
            public String getToast(Calendar calendar, Calendar calendar1) {
                return getDefaultPrompt();
            }
        });
        try {
            // Any exception here is caught and dropped, including one from a detached fragment
            // with no activity, so the tap then shows no panel.
            ScheduleCalendarViewBase.showFragmentAnim(getActivity().getSupportFragmentManager(), fragment, "ScheduleCalendarViewBase", R.id.calendar_container);
        } catch (Exception e) {

        }
    }

    /**
     * 获取展示的时间
     */
    private String formatDate(Calendar date) {

        String prompt = "";
        if (date != null) {
            // Gives the same month and day text as the selection label but without the weekday,
            // for example 3月5日 with a trailing space.
            prompt = date.get(Calendar.MONTH) + 1 + "月" + date.get(Calendar.DAY_OF_MONTH) + "日 ";
        } else {
            prompt = getDefaultPrompt();
        }
        return prompt;
    }

    /**
     * 默认的时间
     */
    private String getDefaultPrompt() {
        return getString(R.string.Schedule_memo_select_hint);
    }

    /**
     * 处理日期回调
     */
    public void handleCalendarCallBack(Calendar calendar) {

        // Mirrors the calendar listener by storing the date and writing the same label. The
        // calendar must be non-null and the view must already be created, since both are
        // dereferenced.
        this.selectedDate = calendar;
        String datetext = (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH)
                + "日 " + DateUtil.getShowWeekByCalendar2(calendar);

        dateText.setText(datetext);

    }

    public void setmAddMemoCardInterface(ScheduleAddCardActivity.OnAddTypeSelectedListener callback) {
        this.callback = callback;
    }

    /**
     * 提交备忘录
     */
    private void submitMemo() {

        // 验证输入
        boolean isInputCorrect = validateInput();
        if (isInputCorrect) {
            AnalysisTravelViewModel analysisTravelViewModel = new AnalysisTravelViewModel();
            // Both type codes are fixed at 15. The memo is sent trimmed, so leading and trailing
            // spaces are dropped.
            analysisTravelViewModel.bizType = 15;
            analysisTravelViewModel.subBizType = 15;
            analysisTravelViewModel.memo = memoEditText.getText().toString().trim();

            TimeZone tz = TimeZone.getDefault();

            // The date goes out in the device's default time zone as yyyyMMddHHmmss, with that
            // zone's ID sent alongside. A null selectedDate passes null to the formatter.
            analysisTravelViewModel.departDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(tz, selectedDate !=
                    null ? selectedDate.getTime() : null, "yyyyMMddHHmmss");

            String timeZoneID = ScheduleDateUtil.getTimeZoneID(tz);

            SenderResultModel srm = MyTravelListSender.getInstance().sendAddMyTravelCard(timeZoneID, analysisTravelViewModel);
            CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(srm);
            // The request cannot be cancelled, shows a covering progress view with the 添加中 text,
            // and has error display turned on.
            builder.setbIsCancleable(false).setbIsShowErrorInfo(true).
                    setJumpFirst(false).
                    setProcessText("添加中").
                    setbShowCover(true).setbShowProcess(true);
            CtripBussinessExchangeModel bm = builder.create();
            bm.addServerInterface(new BaseServerInterface() {

                @Override
                public void bussinessSuccess(String key, ResponseModel model,
                                             boolean newTag) {
                    // On success, MEMO is reported only when a callback is set; the memo text and
                    // date stay on screen.
                    if (callback != null) {
                        callback.onTypeSelected(ScheduleAddCardActivity.AddType.MEMO);
                    }

                }

                @Override
                public void bussinessStar(SenderResultModel key) {

                }

                @Override
                public void bussinessFail(String key, ResponseModel model,
                                          boolean newTag) {
                    ScheduleUtil.showAddCardErrorInfoTip(getActivity(), model);

                }

                @Override
                public void bussinessCancel(String key, ResponseModel model) {
                }
            });
            // The host activity must be a CtripBaseActivityV2, or the cast fails before the
            // request is sent.
            CtripServerManager.getTargetNow(bm, this, (CtripBaseActivityV2) this.getActivity());

        }
    }

    /**
     * 验证输入
     */
    private boolean validateInput() {

        boolean result = false;

        String text = "";
        // The keyboard is hidden before any check, whichever way validation goes.
        CtripInputMethodManager.hideSoftInput(memoEditText);
        if (StringUtil.emptyOrNull(memoEditText.getText().toString().trim())) {
            text = CtripBaseApplication.getInstance().getResources().getString(R.string.Schedule_memo_empty_hint);
            CommonUtil.showToast(text);
        } else if (StringUtil.emptyOrNull(dateText.getText().toString())) {
            text = CtripBaseApplication.getInstance().getResources().getString(R.string.Schedule_memo_date_empty_hint);
            CommonUtil.showToast(text);
            dateText.setSelected(true);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInput() {

        if (memoEditText != null) {

            final InputMethodManager imm = (InputMethodManager) FoundationContextHolder.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The hide request is delayed 200 ms and re-checks memoEditText inside the runnable.
            // The manager comes from the context held by FoundationContextHolder.
            memoEditText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 隐藏软键盘
                    IMMResult result = new IMMResult();
                    if (memoEditText != null) {
                        imm.hideSoftInputFromWindow(memoEditText.getWindowToken(), 0, result);
                    }
                }
            }, 200);

        }
    }

    public void showSoftInput() {
        if (memoEditText != null) {
            final InputMethodManager imm = (InputMethodManager) FoundationContextHolder.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            final IMMResult immResult = new IMMResult();
            // The show request goes out at once, and its result is read 900 ms later. If it is
            // neither RESULT_SHOWN nor RESULT_UNCHANGED_SHOWN, the keyboard is toggled with
            // SHOW_FORCED.
            imm.showSoftInput(memoEditText, 0, immResult);
            memoEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int result = immResult.getResult();
                    if (!(result == InputMethodManager.RESULT_SHOWN || result == InputMethodManager.RESULT_UNCHANGED_SHOWN)) {
                        // 尝试强制打开软键盘
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                }
            }, 900);

            // Focus is requested right away, before the delayed check runs 900 ms later.
            memoEditText.requestFocus();
        }
    }
}
