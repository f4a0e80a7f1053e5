/*
 * A dialog fragment that shows one hotel stay, taken from its arguments, and lets the user confirm
 * it as a trip card, go back to the message tab, or close. onCreate reads the hotel model before
 * onCreateView inflates the layout and bindData fills the views and wires the three buttons to
 * onClick. Confirming builds an add-card request from the same model and sends it through the
 * server manager with a blocking progress cover. On success it reopens the home activity aimed at
 * the new card and finishes the host activity; on failure it only shows a toast.
 */
package ctrip.android.schedule.jan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.schedule.R;
import ctrip.android.schedule.base.CTSBaseDialogFragment;
import ctrip.android.schedule.business.generate.model.ParsedHotelInformationModel;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.business.viewmodel.AnalysisTravelViewModel;
import ctrip.android.schedule.jan.activity.addcard.ScheduleAddCardActivity;
import ctrip.android.schedule.util.ScheduleAppUtil;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtilV2;
import ctrip.android.schedule.util.ScheduleViewUtil;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

import java.util.Calendar;

public class CTSAddCardHotelDialog extends CTSBaseDialogFragment implements View.OnClickListener {
    public static final String TAG = CTSAddCardHotelDialog.class.getSimpleName();
    /**
     * Argument key under which the caller stores the serializable hotel model that onCreate reads
     * back.
     */
    public static final String CTS_TAG_DATE = "CTS_TAG_DATE";
    /**
     * Stays null when there are no arguments or no entry under CTS_TAG_DATE; bindData then leaves
     * the texts and image untouched and submitAddCard sends an unfilled model.
     */
    private ParsedHotelInformationModel hotelInfo;

    private View rootView;
    private ImageView hotelImage;
    private TextView hotelNameText;
    private TextView addressText;
    private TextView dateText;
    private TextView correctButton;
    private TextView errorButton;
    private View closeButton;

    public CTSAddCardHotelDialog() {

    }

    /**
     * Returns a dialog with no arguments, so the caller has to set arguments holding the hotel
     * under CTS_TAG_DATE before the dialog is created, or hotelInfo stays null.
     */
    public static CTSAddCardHotelDialog newInstance() {
        return new CTSAddCardHotelDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            hotelInfo = (ParsedHotelInformationModel) bundle.getSerializable(CTS_TAG_DATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cts_layout_add_card_hotel_dialog, container, false);

        hotelImage = (ImageView) rootView.findViewById(R.id.hotel_image);
        hotelNameText = (TextView) rootView.findViewById(R.id.hotel_name_text);
        addressText = (TextView) rootView.findViewById(R.id.address_text);
        dateText = (TextView) rootView.findViewById(R.id.date_text);
        correctButton = (TextView) rootView.findViewById(R.id.correct_text);
        errorButton = (TextView) rootView.findViewById(R.id.error_text);
        closeButton = rootView.findViewById(R.id.close_button);

        // Runs only after every findViewById above, because it attaches listeners to the button
        // fields and would fail on any still null.
        bindData();

        return rootView;
    }

    private void bindData() {
        if (hotelInfo != null) {
            ScheduleViewUtil.setGoneIfTextNone(hotelNameText, hotelInfo.hotelName);
            ScheduleViewUtil.setGoneIfTextNone(addressText, hotelInfo.address);

            // Empty when either date is missing, so the date row is handled like an empty hotel
            // name or address.
            String date = getCheckDateStr(hotelInfo.checkInDate, hotelInfo.checkOutDate);
            ScheduleViewUtil.setGoneIfTextNone(dateText, date);
            ScheduleUtilV2.loadImage(hotelInfo.image, hotelImage);
        }

        // Listeners are attached even without hotel data, so the close button still works.
        correctButton.setOnClickListener(this);
        errorButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Builds a label from the day of month and month of each date, with the year and time dropped;
     * a check-in month field of 4 and day 3 with a check-out month field of 4 and day 5 gives
     * "5月3日 入住  5月5日 离店".
     */
    public static String getCheckDateStr(String inDate, String outDate) {
        StringBuffer sb = new StringBuffer();
        String checkDateStr = sb.toString();
        // Both strings must be non-empty or the result is the empty string; if only one parses to
        // a calendar, only that half is written.
        if (!TextUtils.isEmpty(inDate) && !TextUtils.isEmpty(outDate)) {
            Calendar inCalendar = ScheduleDateUtil.getCalendarByDateTimeStr(inDate);
            Calendar outCalendar = ScheduleDateUtil.getCalendarByDateTimeStr(outDate);

            // -1 marks a date that did not parse, and the checks below skip its part.
            int inDay = inCalendar != null ? inCalendar.get(Calendar.DAY_OF_MONTH) : -1;
            int outDay = outCalendar != null ? outCalendar.get(Calendar.DAY_OF_MONTH) : -1;

            int inMonth = inCalendar != null ? inCalendar.get(Calendar.MONTH) : -1;
            int outMonth = outCalendar != null ? outCalendar.get(Calendar.MONTH) : -1;

            if (inDay != -1 && inMonth != -1) {
                // Calendar.MONTH counts from zero, hence the +1.
                sb.append(inMonth + 1).append("月").append(inDay).append("日").append(" 入住  ");
            }

            if (outDay != -1 && outMonth != -1) {
                sb.append(outMonth + 1).append("月").append(outDay).append("日").append(" 离店");
            }

            checkDateStr = sb.toString();
        }

        return checkDateStr;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.correct_text) {
            CtripActionLogUtil.logCode("c_add_sms_panel_correct_click");
            submitAddCard();
        } else if (v.getId() == R.id.error_text) {
            // Outside ScheduleAddCardActivity this button does nothing, not even dismiss the
            // dialog.
            if (getActivity() instanceof ScheduleAddCardActivity) {
                // Back to the text that was read: the panel's SMS tab.
                ((ViewPager) getActivity().findViewById(R.id.schedule_addcard_viewpager)).setCurrentItem(5);
                CtripActionLogUtil.logCode("c_add_sms_panel_error_click");
                dismissSelf();
            }
        } else if (v.getId() == R.id.close_button) {
            CtripActionLogUtil.logCode("c_add_sms_panel_close");
            dismissSelf();
        }
    }

    private void submitAddCard() {
        AnalysisTravelViewModel obj = new AnalysisTravelViewModel();
        // The model fields are filled only with hotel data; otherwise a default model is still
        // sent.
        if (hotelInfo != null) {
            // The numeric hotel id is sent as text.
            obj.itemIdentity = String.valueOf(hotelInfo.hotelId);
            obj.departDate = hotelInfo.checkInDate;
            obj.arriveDate = hotelInfo.checkOutDate;
            obj.itemName = hotelInfo.hotelName;
            obj.bizType = 3;
            obj.subBizType = 3;
            obj.source = 3;
        }

        SenderResultModel senderModel = MyTravelListSender.getInstance().sendAddMyTravelCard("", obj);

        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(
                senderModel);
        // Not cancelable, with a cover and progress text "添加中" while waiting, and server error
        // info is shown to the user.
        builder.setbIsCancleable(false).setbIsShowErrorInfo(true).setJumpFirst(false).setProcessText("添加中").setbShowCover(true)
                .setbShowProcess(true);
        CtripBussinessExchangeModel exchangeModel = builder.create();

        BaseServerInterface serverInterface = new BaseServerInterface() {
            @Override
            public void bussinessSuccess(String url, ResponseModel responseModel, boolean fakeData) {
                // CLEAR_TOP with the locateCard action and the trip id last recorded by the cache
                // bean lets the home screen jump to the card just added.
                Intent i = new Intent(getActivity(), ScheduleAppUtil.getCtripHomeActivityClass());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setAction("ctrip.android.schedule.action.locateCard");
                i.putExtra("smartTripID", MyTravelListCacheBean.getInstance().getLastAddSmartTripId());
                startActivity(i);
                // Finishes the host activity so the add-card flow is not left on the back stack.
                getActivity().finish();
            }

            public void bussinessStar(SenderResultModel senderResultModel) {
            }

            public void bussinessFail(String url, ResponseModel responseModel, boolean fakeData) {
                // Failure shows only "添加失败"; the dialog stays open so the user can try again or
                // close it.
                CommonUtil.showToast("添加失败");
            }

            public void bussinessCancel(String url, ResponseModel responseModel) {
            }
        };

        // The callbacks are registered before getTargetNow starts the request, so its result
        // reaches this handler.
        exchangeModel.addServerInterface(serverInterface);
        CtripServerManager.getTargetNow(exchangeModel, null, getActivity());
    }

}
