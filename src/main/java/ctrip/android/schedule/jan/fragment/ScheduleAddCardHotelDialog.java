/*
 * A fragment panel that shows one parsed hotel booking and lets the user confirm it, report it as
 * wrong, or close it. onCreate reads the ParsedHotelInformationModel from the arguments, and
 * onCreateView inflates the layout, finds the views and calls bindData to fill them and wire the
 * buttons. Confirm sends an add-card request built from the hotel fields. On success it opens the
 * home activity, asks it to locate the new card by its smart trip id, and finishes the current
 * activity. On failure it shows a toast.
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

import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.schedule.R;
import ctrip.android.schedule.base.ScheduleBaseFragment;
import ctrip.android.schedule.business.generate.model.ParsedHotelInformationModel;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.business.viewmodel.AnalysisTravelViewModel;
import ctrip.android.schedule.common.CtsAppMgr;
import ctrip.android.schedule.jan.activity.addcard.ScheduleAddCardActivity;
import ctrip.android.schedule.util.CtsActionLogUtil;
import ctrip.android.schedule.util.CtsDateUtil;
import ctrip.android.schedule.util.CtsViewUtil;
import ctrip.android.schedule.util.ScheduleUtilV2;
import ctrip.business.sotp.CtripBussinessExchangeModel;
import ctrip.business.sotp.CtripServerManager;

import java.util.Calendar;

public class ScheduleAddCardHotelDialog extends ScheduleBaseFragment implements View.OnClickListener {
    public static final String TAG = ScheduleAddCardHotelDialog.class.getSimpleName();
    private View rootView;//根视图
    private ParsedHotelInformationModel hotelInfo;
    private ImageView hotelImage;
    private TextView hotelNameView;
    private TextView addressView;
    private TextView checkDateView;
    private TextView confirmButton;
    private TextView errorButton;
    private View closeButton;

    /**
     * Argument key under which the caller passes the Serializable hotel model.
     */
    public static final String CTS_TAG_DATE = "CTS_TAG_DATE";

    public static ScheduleAddCardHotelDialog newInstance() {
        return new ScheduleAddCardHotelDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments hotelInfo stays null: the views keep their inflated content, and
        // confirming sends an empty model.
        Bundle bundle = getArguments();
        if (bundle != null) {
            hotelInfo = (ParsedHotelInformationModel) bundle.getSerializable(CTS_TAG_DATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.schedule_activity_add_card_sms_hotel_dialog, container, false);

        hotelImage = (ImageView) rootView.findViewById(R.id.hotel_image);
        hotelNameView = (TextView) rootView.findViewById(R.id.hotel_name);
        addressView = (TextView) rootView.findViewById(R.id.address);
        checkDateView = (TextView) rootView.findViewById(R.id.check_date);
        confirmButton = (TextView) rootView.findViewById(R.id.btn_confirm);
        errorButton = (TextView) rootView.findViewById(R.id.btn_error);
        closeButton = rootView.findViewById(R.id.img_close);

        // Must run after every findViewById above, since bindData uses all of these fields.
        bindData();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Each branch logs its own action code first. "Error" only acts inside
        // ScheduleAddCardActivity; elsewhere the click does nothing and the panel stays open.
        if (v.getId() == R.id.btn_confirm) {
            CtsActionLogUtil.logCode("c_add_sms_panel_correct_click");
            submitAddCard();
        } else if (v.getId() == R.id.btn_error) {
            if (getActivity() instanceof ScheduleAddCardActivity) {
                // Back to the text that was read: the panel's SMS tab.
                ((ViewPager) getActivity().findViewById(R.id.schedule_addcard_viewpager)).setCurrentItem(5);
                CtsActionLogUtil.logCode("c_add_sms_panel_error_click");
                dismissSelf();
            }
        } else if (v.getId() == R.id.img_close) {//点击关闭
            CtsActionLogUtil.logCode("c_add_sms_panel_close");
            dismissSelf();
        }
    }

    private void bindData() {
        if (hotelInfo != null) {
            // Each text field goes through setGoneIfTextNone with its own value; the date line
            // uses the string built by getCheckDateStr.
            CtsViewUtil.setGoneIfTextNone(hotelNameView, hotelInfo.hotelName);
            CtsViewUtil.setGoneIfTextNone(addressView, hotelInfo.address);
            String checkDateStr = getCheckDateStr(hotelInfo.checkInDate, hotelInfo.checkOutDate);
            CtsViewUtil.setGoneIfTextNone(checkDateView, checkDateStr);

            ScheduleUtilV2.loadImage(hotelInfo.image, hotelImage);
        }
        confirmButton.setOnClickListener(this);
        errorButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Builds "M月D日 入住  M月D日 离店" from two date-time strings, adding 1 to the month because
     * Calendar.MONTH counts from 0.
     */
    public static String getCheckDateStr(String checkInDate, String checkOutDate) {
        StringBuffer checkDateStr = new StringBuffer();
        // If either input is empty, the result is the empty string.
        if (!TextUtils.isEmpty(checkInDate) && !TextUtils.isEmpty(checkOutDate)) {
            Calendar checkInCal = CtsDateUtil.getCalendarByDateTimeStr(checkInDate);

            Calendar checkOutCal = CtsDateUtil.getCalendarByDateTimeStr(checkOutDate);

            // A value of -1 marks a date that did not parse. Each half is appended on its own, so
            // a parsed check-in with an unparsed check-out gives only the check-in part.
            int checkInDay = -1;
            if (checkInCal != null) {
                checkInDay = checkInCal.get(Calendar.DAY_OF_MONTH);
            }
            int checkOutDay = -1;
            if (checkOutCal != null) {
                checkOutDay = checkOutCal.get(Calendar.DAY_OF_MONTH);
            }
            int checkInMonth = -1;
            if (checkInCal != null) {
                checkInMonth = checkInCal.get(Calendar.MONTH);
            }
            int checkOutMonth = -1;
            if (checkOutCal != null) {
                checkOutMonth = checkOutCal.get(Calendar.MONTH);
            }
            if (checkInDay != -1 && checkInMonth != -1) {
                checkInMonth = checkInMonth + 1;
                checkDateStr.append(checkInMonth).append("月").append(checkInDay).append("日").append(" 入住  ");
            }
            if (checkOutDay != -1 && checkOutMonth != -1) {
                checkOutMonth = checkOutMonth + 1;
                checkDateStr.append(checkOutMonth).append("月").append(checkOutDay).append("日").append(" 离店");
            }
        }
        return checkDateStr.toString();
    }


    /**
     * Maps the hotel to a travel card: hotel id as identity, check-in as depart date, check-out as
     * arrive date, hotel name as item name.
     */
    private void submitAddCard() {

        AnalysisTravelViewModel schedule = new AnalysisTravelViewModel();
        if (hotelInfo != null) {
            schedule.itemIdentity = String.valueOf(hotelInfo.hotelId);
            schedule.departDate = hotelInfo.checkInDate;
            schedule.arriveDate = hotelInfo.checkOutDate;
            schedule.itemName = hotelInfo.hotelName;

            // bizType, subBizType and source are set to the same code, 3, on every card this panel
            // adds.
            schedule.bizType = 3;
            schedule.subBizType = 3;

            schedule.source = 3;
        }

        SenderResultModel addResultModel = MyTravelListSender.getInstance().sendAddMyTravelCard("", schedule, null);
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(addResultModel);

        // The request cannot be cancelled, covers the screen with a progress view showing "添加中",
        // and shows server errors itself.
        builder.setbIsCancleable(false)
                .setbIsShowErrorInfo(true)
                .setJumpFirst(false)
                .setProcessText("添加中")
                .setbShowCover(true)
                .setbShowProcess(true);

        CtripBussinessExchangeModel exchangeModel = builder.create();
        exchangeModel.addServerInterface(new BaseServerInterface() {
            @Override
            public void bussinessSuccess(String actionType, ResponseModel response, boolean isFromCache) {
                // CLEAR_TOP removes any activities stacked above the home activity. The id comes
                // from the cache bean, read after the add request succeeds.
                Intent intent = new Intent(getActivity(), CtsAppMgr.getCtripHomeActivityClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction("ctrip.android.schedule.action.locateCard");
                intent.putExtra("smartTripID", MyTravelListCacheBean.getInstance().getLastAddSmartTripId());
                startActivity(intent);

                getActivity().finish();
            }

            @Override
            public void bussinessStar(SenderResultModel senderResultModel) {

            }

            @Override
            public void bussinessFail(String actionType, ResponseModel response, boolean isFromCache) {
                // On failure the panel stays open, so the user can try again or close it.
                CommonUtil.showToast("添加失败");
            }

            @Override
            public void bussinessCancel(String actionType, ResponseModel response) {

            }
        });
        // Sends the request at once, bound to the hosting activity, which the progress cover and
        // result callbacks use.
        CtripServerManager.getTargetNow(exchangeModel, null, getActivity());
    }

}
