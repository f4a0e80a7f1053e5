/*
 * A fragment that lets the user paste a travel text message from the clipboard, check it, and send
 * it to the server to be parsed and turned into a trip card. The action button's label is the only
 * state. onActionButtonClicked reads the label, and showInputState switches it between the paste
 * step and the submit step. sendAnalysisRequest hands a cache bean to MyTravelListSender and reads
 * it back in the success callback. If the reply carries a parsed memo, a confirmation dialog leads
 * to addCardFromMemo. Otherwise the home screen is opened to locate the new card, and this
 * activity closes. onCreateView must run first, because every handler uses the views that
 * initViews looks up.
 */
package ctrip.android.schedule.jan.fragment.addcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripDialogManager;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.CtripServiceFragment;
import ctrip.android.fragment.dialog.CtripDialogCallBackContainer;
import ctrip.android.fragment.dialog.ExcuteCallback;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.business.sender.cachebean.ParseAddSmartTripCacheBean;
import ctrip.android.schedule.business.viewmodel.AnalysisTravelViewModel;
import ctrip.android.schedule.jan.activity.addcard.ScheduleAddCardActivity;
import ctrip.android.schedule.util.CheckFastClick;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.widget.AddCardScrollLayout;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.bus.Bus;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.SenderResultModel;

import java.util.TimeZone;

/**
 * The ValidFragment lint check flags fragments that have a constructor with parameters.
 * Suppressing it keeps the constructor that takes a listener.
 */
@SuppressLint("ValidFragment")
public class ScheduleAddCardItemSmsFragment extends CtripServiceFragment implements View.OnClickListener {

    private View rootView;
    private View contentView;

    private ImageView clearButton;
    private ImageView pasteIcon;
    private TextView actionButton;
    private TextView smsTextInput;
    private ScrollView scrollView;

    //MyTravelCard类型
    private ScheduleAddCardActivity.AddType currentCardType = ScheduleAddCardActivity.AddType.POI;

    /**
     * Tag passed to the dialog builder for the memo confirmation dialog that sendAnalysisRequest
     * shows.
     */
    final String dialogTag = "sendParseError";

    //添加卡片顶部滑动布局的触摸分发监听，不拦截事件
    private AddCardScrollLayout.OnDispatchTouchEventListener touchListener = new AddCardScrollLayout.OnDispatchTouchEventListener() {
        @Override
        public boolean isNeedTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public void isOpen(boolean isOpen) {
        }
    };

    public ScheduleAddCardItemSmsFragment() {
        super();
    }

    /**
     * When the system recreates a fragment it uses the no-arg constructor, so typeSelectedListener
     * is then null.
     */
    public ScheduleAddCardItemSmsFragment(ScheduleAddCardActivity.OnAddTypeSelectedListener typeSelectedListener) {
        // Stores the listener through the public setter, so the field is only set when this
        // constructor is used.
        setTypeSelectedListener(typeSelectedListener);
    }

    private ScheduleAddCardActivity.OnAddTypeSelectedListener typeSelectedListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, and the returned view is attached by the fragment
        // machinery.
        rootView = inflater.inflate(R.layout.item_layout_schedule_add_card_content_sms, null);
        // initViews must run before bindListeners, because bindListeners attaches to the button
        // fields that initViews fills.
        initViews();
        bindListeners();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only the action button and the clear button register this listener, so any other id is
        // ignored.
        int resId = v.getId();
        if (resId == R.id.button_add) {
            onActionButtonClicked();
        } else if (resId == R.id.textview_clear) {
            clearInput();
        }
    }

    /**
     * Fills the view fields that showInputState and the click handlers depend on.
     */
    private void initViews() {
        contentView = rootView.findViewById(R.id.sms_add_view);
        scrollView = ((ScrollView) rootView.findViewById(R.id.scrollview_sms));
        clearButton = (ImageView) rootView.findViewById(R.id.textview_clear);
        smsTextInput = rootView.findViewById(R.id.textview_sms);
        pasteIcon = (ImageView) rootView.findViewById(R.id.imageview_passage);
        actionButton = (TextView) rootView.findViewById(R.id.button_add);
        clearButton = (ImageView) rootView.findViewById(R.id.textview_clear);
    }

    private void bindListeners() {
        actionButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * The label decides the branch. For example, with the paste label, pasting "abc" sets the text
     * and switches the label to the add text, so the next click submits.
     */
    private void onActionButtonClicked() {
        if (actionButton.getText().equals(getString(R.string.button_paste_sms))) {
            CtripActionLogUtil.logCode("c_click_paste_sms");
            String inputText = ScheduleUtil.getTextFromClipboard(getActivity());
            // Null, empty or whitespace-only clipboard text shows the hint toast and leaves the
            // fragment in its initial state.
            if (TextUtils.isEmpty(inputText) || TextUtils.isEmpty(inputText.trim())) {
                CommonUtil.showToast(getString(R.string.sms_input_hint));
                return;
            }
            smsTextInput.setText(inputText);
            showInputState(true);

        } else if (actionButton.getText().equals(getString(R.string.button_add_for_sms))) {
            CtripActionLogUtil.logCode("c_click_analysis_add");
            // Submission only goes ahead when CheckFastClick.isValidClickGlobal returns true, so
            // repeated taps inside its window send nothing.
            if (CheckFastClick.isValidClickGlobal()) {
                submitAnalysis();
            }
        }
    }

    /**
     * Emptying the text and going back to the initial state makes the next action click read the
     * clipboard again.
     */
    private void clearInput() {
        smsTextInput.setText("");
        showInputState(false);
    }

    /**
     * Besides changing visibility, this sets the button label that onActionButtonClicked compares
     * against, so the label and the visible views stay in step.
     */
    private void showInputState(boolean showInput) {
        if (showInput) {
            //展示输入态
            scrollView.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            pasteIcon.setVisibility(View.GONE);
            actionButton.setText(getString(R.string.button_add_for_sms));
        } else {
            //展示初始状态
            scrollView.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            pasteIcon.setVisibility(View.VISIBLE);
            actionButton.setText(getString(R.string.button_paste_sms));
        }
    }

    //设置类型
    public void setCurrentCardType(ScheduleAddCardActivity.AddType currentCardType) {
        this.currentCardType = currentCardType;
    }

    //校验后发送解析请求，返回备忘信息时弹框确认，否则直接跳卡片页
    private void submitAnalysis() {
        // The text is read from the view, so it includes any text that was pasted earlier.
        // Validation failures show their own toast and stop here.
        String ctripSms = smsTextInput.getText().toString();
        if (!validateInput(ctripSms)) {
            return;
        }
        sendAnalysisRequest(ctripSms);
    }

    private void sendAnalysisRequest(String ctripSms) {
        // The device's default time zone ID is sent along with the message text.
        String timeZoneId = ScheduleDateUtil.getTimeZoneID(TimeZone.getDefault());
        // The bean is final because the success callback reads result and parsedMemoModel from the
        // same instance that is passed to the sender.
        final ParseAddSmartTripCacheBean cacheBean = new ParseAddSmartTripCacheBean();
        SenderResultModel sender = MyTravelListSender.getInstance().sendAnalysisMessageAndAddCard(cacheBean, timeZoneId, ctripSms, 0);
        CtripBussinessExchangeModel.BussinessSendModelBuilder bussinessSendModelBuilder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(sender);
        // The request cannot be cancelled and shows a covering progress view with the loading
        // text. Error info display is switched on.
        CtripBussinessExchangeModel model = bussinessSendModelBuilder.setbIsCancleable(false).setbIsShowErrorInfo(true).setJumpFirst(false).setProcessText(getString(R.string.schedule_loading)).setbShowCover(true).setbShowProcess(true).create();
        model.addServerInterface(new BaseServerInterface() {
            @Override
            public void bussinessSuccess(String jsonResult, ResponseModel responseModel, boolean isContrastLarger) {
                // A result equal to 2 together with a non-null parsedMemoModel leads to the
                // confirmation dialog. Any other reply goes straight to the card screen.
                if (cacheBean.result == 2 && cacheBean.parsedMemoModel != null) {
                    // The fragment may be detached by the time the response arrives. getString
                    // would throw in that case, so the branch stops early.
                    if (getActivity() == null)
                        return;
                    CtripDialogExchangeModel.CtripDialogExchangeModelBuilder dialogModelBuilder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, dialogTag);
                    dialogModelBuilder.setBackable(true).setSpaceable(true);
                    dialogModelBuilder.setDialogTitle(getString(R.string.app_tips_title)).setDialogContext(getString(R.string.is_add_drafttocard));
                    dialogModelBuilder.setPostiveText(getString(R.string.tip_adddraft_ok));
                    dialogModelBuilder.setNegativeText(getString(R.string.tip_adddraft_cancel));

                    CtripDialogCallBackContainer callbackContainer = new CtripDialogCallBackContainer();
                    // Confirming sends a second request built from the memo's content and time.
                    // The negative callback does nothing beyond closing the dialog.
                    callbackContainer.positiveClickCallBack = new ExcuteCallback() {
                        @Override
                        public void callBack() {
                            addCardFromMemo(cacheBean.parsedMemoModel.content, cacheBean.parsedMemoModel.memoTime);
                        }
                    };
                    callbackContainer.negativeClickCallBack = new ExcuteCallback() {
                        @Override
                        public void callBack() {
                        }
                    };
                    // showDialogFragment needs a CtripBaseActivityV2, so the dialog is only shown
                    // when the host is one.
                    if (getActivity() instanceof CtripBaseActivityV2)
                        CtripDialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), dialogModelBuilder.creat(), callbackContainer, null, (CtripBaseActivityV2) getActivity());
                } else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // The home activity class comes from Bus.callData. The intent carries the
                        // locate-card action and the last added trip ID from
                        // MyTravelListCacheBean. Finishing the host means Back does not return to
                        // the add screen.
                        Intent locateCardIntent = new Intent(activity, (Class) Bus.callData(null, "publicproduct/GET_HOME_CLASSNAME", new Object[0]));
                        locateCardIntent.setAction("ctrip.android.schedule.action.locateCard");
                        locateCardIntent.putExtra("smartTripID", MyTravelListCacheBean.getInstance().getLastAddSmartTripId());
                        startActivity(locateCardIntent);
                        activity.finish();
                    }
                }
            }

            @Override
            public void bussinessStar(SenderResultModel startSender) {
            }

            @Override
            public void bussinessFail(String failResult, ResponseModel responseModel, boolean isContrastLarger) {
                // Server or network failure is shown through ScheduleUtil using the response
                // model.
                ScheduleUtil.showAddCardErrorInfoTip(getActivity(), responseModel);
            }

            @Override
            public void bussinessCancel(String cancelResult, ResponseModel responseModel) {
            }
        });
        // The host must be a CtripBaseActivityV2 here, because the cast is unchecked.
        CtripServerManager.getTargetNow(model, this, (CtripBaseActivityV2) getActivity());
    }

    //弹框确认后按备忘内容添加卡片
    private void addCardFromMemo(String memoContent, String proposedTravelTime) {
        // If either the memo content or its time is empty, nothing is sent and the user gets no
        // message.
        if (TextUtils.isEmpty(memoContent) || TextUtils.isEmpty(proposedTravelTime)) {
            return;
        }
        AnalysisTravelViewModel model = new AnalysisTravelViewModel();
        model.bizType = 15;
        model.subBizType = 15;
        model.memo = memoContent;
        TimeZone tzDefault = TimeZone.getDefault();
        // The memo's time is used as the card's departure date.
        model.departDate = proposedTravelTime;
        String timezoneId = ScheduleDateUtil.getTimeZoneID(tzDefault);
        SenderResultModel sender = MyTravelListSender.getInstance().sendAddMyTravelCard(timezoneId, model);
        CtripBussinessExchangeModel.BussinessSendModelBuilder bussinessSendModelBuilder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(sender);
        // Same progress and error settings as the analysis request, with its own progress text.
        CtripBussinessExchangeModel exchangeModel = bussinessSendModelBuilder.setbIsCancleable(false).setbIsShowErrorInfo(true).setJumpFirst(false).setProcessText("添加中").setbShowCover(true).setbShowProcess(true).create();
        exchangeModel.addServerInterface(new BaseServerInterface() {
            @Override
            public void bussinessSuccess(String jsonResult, ResponseModel responseModel, boolean isContrastLarger) {
                // 页面跳转
                Activity activity = getActivity();
                // Same navigation as the non-memo analysis success: open home with the locate-card
                // action and the last added trip ID, then finish the host.
                if (activity != null) {
                    Intent locateCardIntent = new Intent(activity, (Class) Bus.callData(null, "publicproduct/GET_HOME_CLASSNAME", new Object[0]));
                    locateCardIntent.setAction("ctrip.android.schedule.action.locateCard");
                    locateCardIntent.putExtra("smartTripID", MyTravelListCacheBean.getInstance().getLastAddSmartTripId());
                    startActivity(locateCardIntent);
                    activity.finish();
                }
            }

            @Override
            public void bussinessStar(SenderResultModel startSender) {
            }

            @Override
            public void bussinessFail(String failResult, ResponseModel responseModel, boolean isContrastLarger) {
                // Failure is reported the same way as in sendAnalysisRequest.
                ScheduleUtil.showAddCardErrorInfoTip(getActivity(), responseModel);
            }

            @Override
            public void bussinessCancel(String cancelResult, ResponseModel responseModel) {
            }
        });
        CtripServerManager.getTargetNow(exchangeModel, this, (CtripBaseActivityV2) getActivity());
    }

    //校验内容的合法性
    private boolean validateInput(String ctripSms) {
        // Rejects null, empty or whitespace-only text, and text longer than 500 characters. For
        // example, a 500-character message passes, while a 501-character one shows the length
        // toast and returns false.
        if (TextUtils.isEmpty(ctripSms) || TextUtils.isEmpty(ctripSms.trim())) {
            CommonUtil.showToast(getString(R.string.sms_input_hint));
            return false;
        }
        if (ctripSms.length() > 500) {
            CommonUtil.showToast(getString(R.string.sms_input_extra_length));
            return false;
        }
        if (StringUtil.emptyOrNull(ctripSms) || ctripSms.length() > 500) {
            return false;
        }
        return true;
    }

    /**
     * Also called from the listener constructor. When the system recreates the fragment, this is
     * never called, so the field stays null.
     */
    public void setTypeSelectedListener(ScheduleAddCardActivity.OnAddTypeSelectedListener typeSelectedListener) {
        this.typeSelectedListener = typeSelectedListener;
    }
}
