/*
 * Shows one hotel check-in voucher, chosen by the trip id that the caller passes under the
 * "DATE_KEY" extra. onCreate binds the views, then readIntentExtras looks the id up in the shared
 * HotelCheckInVoucherCacheBean. On a miss, loadVouchers gathers the ids of voucher-flagged hotel
 * orders from the travel list, clears that cache and sends one request for all of them. The
 * success callback searches the cache again for the same id, stores the match in voucherInfo and
 * calls refreshViews, which fills the hotel and booking rows. The loading and retry views switch
 * while requests run, and tapping the retry view runs loadVouchers again.
 */
package ctrip.android.schedule.jan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.CheckInVoucherBookingInformationModel;
import ctrip.android.schedule.business.generate.model.CheckInVoucherHotelInformationModel;
import ctrip.android.schedule.business.generate.model.CheckInVoucherInformationModel;
import ctrip.android.schedule.business.generate.model.HotelCheckInVoucherInformationModel;
import ctrip.android.schedule.business.generate.model.SmartTripIdWrapperModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.android.schedule.business.sender.cachebean.HotelCheckInVoucherCacheBean;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.util.ScheduleWrapperApi;
import ctrip.android.schedule.util.TLog;
import ctrip.android.schedule.widget.CheckInItemView;
import ctrip.android.view.svg.SVGImageView;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;

public class ScheduleCheckInVoucherActivity extends CtripBaseActivityV2 {

    SVGImageView backButton;
    /**
     * Shown until a voucher is found; refreshViews hides it and reveals voucherContentView in the
     * same pass.
     */
    View placeholderView;
    View loadingView;
    View retryView;
    View voucherContentView;
    View hotelSectionView;
    CheckInItemView hotelNameItem;
    CheckInItemView orderNoItem;
    CheckInItemView telItem;
    CheckInItemView faxItem;
    CheckInItemView addressItem;
    View bookingSectionView;
    CheckInItemView guestNameItem;
    CheckInItemView guestCountItem;
    CheckInItemView checkInDateItem;
    CheckInItemView checkOutDateItem;
    CheckInItemView roomTypeItem;
    CheckInItemView roomCountItem;
    CheckInItemView breakfastItem;
    View noteContainer;
    TextView noteTextView;
    CheckInItemView confirmationNoItem;

    /**
     * The voucher on screen. It stays null until a cache lookup or a server reply finds an entry
     * whose smartTripId matches, and refreshViews does nothing while it is null.
     */
    CheckInVoucherInformationModel voucherInfo;
    /**
     * The back button and the retry view share this listener. The retry branch swaps the retry
     * view for the loading view before loadVouchers runs, so the user sees progress while the
     * request is out.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_btn:
                    ScheduleCheckInVoucherActivity.this.finish();
                    break;
                case R.id.layout_failed:
                    retryView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadVouchers();
                    break;
            }
        }
    };
    /**
     * Read from the "DATE_KEY" extra. Bundle.getLong gives 0 when the key is absent, so the
     * lookups then match only entries whose trip id is 0.
     */
    private long smartTripId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageCode = "schedule_hotel_voucher";
        setContentView(R.layout.activity_schedule_check_in_voucher);
        // Views must be bound before readIntentExtras, because loadVouchers may already switch
        // loadingView and retryView. They must also be bound before refreshViews, which fills them
        // on a cache hit.
        bindViews();
        readIntentExtras();
        // On a cache hit the voucher shows at once. On a miss voucherInfo is still null here, and
        // the request callback calls refreshViews later.
        refreshViews();
        backButton.setOnClickListener(clickListener);
        retryView.setOnClickListener(clickListener);
    }

    private void bindViews() {
        placeholderView = findViewById(R.id.view_stub_placeholder);
        loadingView = findViewById(R.id.layout_loading);
        retryView = findViewById(R.id.layout_failed);
        voucherContentView = findViewById(R.id.layout_content);
        hotelSectionView = findViewById(R.id.layout_hotel);
        bookingSectionView = findViewById(R.id.layout_bookings);

        noteContainer = findViewById(R.id.layout_voucher_note_title);
        noteTextView = (TextView) findViewById(R.id.tv_voucher_note);

        hotelNameItem = (CheckInItemView) findViewById(R.id.layout_voucher_hotel_name);
        confirmationNoItem = (CheckInItemView) findViewById(R.id.layout_voucher_confirmation_no);
        orderNoItem = (CheckInItemView) findViewById(R.id.layout_voucher_order_no);
        telItem = (CheckInItemView) findViewById(R.id.layout_voucher_tel);
        faxItem = (CheckInItemView) findViewById(R.id.layout_voucher_fax);
        addressItem = (CheckInItemView) findViewById(R.id.layout_voucher_address);

        guestNameItem = (CheckInItemView) findViewById(R.id.layout_voucher_guest_name);
        guestCountItem = (CheckInItemView) findViewById(R.id.layout_voucher_guest_count);
        checkInDateItem = (CheckInItemView) findViewById(R.id.layout_voucher_checkin);
        checkOutDateItem = (CheckInItemView) findViewById(R.id.layout_voucher_checkout);
        roomTypeItem = (CheckInItemView) findViewById(R.id.layout_voucher_room_type);
        roomCountItem = (CheckInItemView) findViewById(R.id.layout_voucher_room_count);
        breakfastItem = (CheckInItemView) findViewById(R.id.layout_voucher_breakfast);
        backButton = (SVGImageView) findViewById(R.id.back_btn);
    }

    private void refreshViews() {
        // Each section is hidden only when all of its fields are empty; otherwise every row gets
        // its label and value, empty values included.
        if (voucherInfo != null) {
            placeholderView.setVisibility(View.GONE);
            voucherContentView.setVisibility(View.VISIBLE);
            // With no note model, the note views keep their layout visibility. With empty content,
            // both the title and the text are hidden.
            if (voucherInfo.noteModel != null) {
                if (TextUtils.isEmpty(voucherInfo.noteModel.content)) {
                    noteTextView.setVisibility(View.GONE);
                    noteContainer.setVisibility(View.GONE);
                } else {
                    noteTextView.setVisibility(View.VISIBLE);
                    noteContainer.setVisibility(View.VISIBLE);
                    noteTextView.setText(voucherInfo.noteModel.content);
                }
            }
            if (voucherInfo.hotelInfoModel != null) {
                CheckInVoucherHotelInformationModel hotelInfo = voucherInfo.hotelInfoModel;
                // TextUtils.isEmpty treats null and "" alike, so the hotel section is hidden only
                // when all six fields are null or empty.
                if (TextUtils.isEmpty(hotelInfo.hotelName) && TextUtils.isEmpty(hotelInfo.confirmationNo) && TextUtils.isEmpty(hotelInfo.orderNo) && TextUtils.isEmpty(hotelInfo.tel) && TextUtils.isEmpty(hotelInfo.fax) && TextUtils.isEmpty(hotelInfo.address)) {
                    hotelSectionView.setVisibility(View.GONE);
                } else {
                    hotelNameItem.setText("Hotel", hotelInfo.hotelName);
                    confirmationNoItem.setText("Confirmation No", hotelInfo.confirmationNo);
                    orderNoItem.setText("Order No", hotelInfo.orderNo);
                    telItem.setText("Tel", hotelInfo.tel);
                    faxItem.setText("Fax", hotelInfo.fax);
                    addressItem.setText("Address", hotelInfo.address);
                }

                // The booking section is handled inside the hotelInfoModel check, so it is filled
                // only when a hotel model is present.
                CheckInVoucherBookingInformationModel bookingInfo = voucherInfo.bookingInfoModel;
                if (TextUtils.isEmpty(bookingInfo.guestName) && TextUtils.isEmpty(bookingInfo.guestCount) && TextUtils.isEmpty(bookingInfo.checkInDate) && TextUtils.isEmpty(bookingInfo.checkOutDate) && TextUtils.isEmpty(bookingInfo.roomType) && TextUtils.isEmpty(bookingInfo.roomCount) && TextUtils.isEmpty(bookingInfo.breakfast)) {
                    bookingSectionView.setVisibility(View.GONE);
                } else {
                    guestNameItem.setText("Guest Name", bookingInfo.guestName);
                    guestCountItem.setText("No of Guest", String.valueOf(bookingInfo.guestCount));
                    checkInDateItem.setText("Check-in Date", bookingInfo.checkInDate);
                    checkOutDateItem.setText("Check-out Date", bookingInfo.checkOutDate);
                    roomTypeItem.setText("Room Type", bookingInfo.roomType);
                    roomCountItem.setText("No of Room", String.valueOf(bookingInfo.roomCount));
                    breakfastItem.setText("Breakfast", bookingInfo.breakfast);
                }
            }
        }
    }

    /**
     * Without an intent or extras nothing is read or requested, and the placeholder stays.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                smartTripId = extras.getLong("DATE_KEY");
                // The shared cache is checked first. A null or empty list, or one with no entry
                // for this trip, leads to a server request.
                ArrayList<HotelCheckInVoucherInformationModel> voucherCacheList = HotelCheckInVoucherCacheBean.getInstance().getCheckInVoucherList();
                if (voucherCacheList == null || voucherCacheList.size() <= 0) {
                    loadVouchers();
                } else {
                    for (HotelCheckInVoucherInformationModel voucherItem : voucherCacheList) {
                        // The first entry with the same trip id wins, and the search stops there.
                        if (voucherItem.smartTripId == smartTripId) {
                            voucherInfo = voucherItem.checkInVoucherModel;
                            break;
                        }
                    }
                    // Still null when no cached entry matched, or when the matching entry carried
                    // no voucher model.
                    if (voucherInfo == null) {
                        loadVouchers();
                    }
                }
            }
        }
    }

    /**
     * Builds the request from the whole trip list rather than from the single id, so one call asks
     * for the vouchers of every flagged hotel order. An empty id list ends in the retry view with
     * no request.
     */
    private void loadVouchers() {
        MyTravelListCacheBean instance = MyTravelListCacheBean.getInstance();
        ArrayList<TravelOrderInformationModel> schedulesCache;
        // The trip list comes from the database when the cache bean reports empty while its list
        // is not null; otherwise the bean's own list is used.
        if (instance.isEmpty() && instance.getTravelCardList() != null) {
            schedulesCache = (ArrayList<TravelOrderInformationModel>) ScheduleWrapperApi.getScheduleListFromDB();
        } else {
            schedulesCache = (ArrayList) instance.getTravelCardList();
        }
        final ArrayList<SmartTripIdWrapperModel> smartTripIdWrapperModelList = new ArrayList<>();
        SmartTripIdWrapperModel itemId;
        for (TravelOrderInformationModel item : schedulesCache) {
            // An order is sent only when it passes isHotelOrder and its checkInVoucherFlag is
            // non-zero. For example, hotel orders with flags 1, 0 and 2 put two ids in the
            // request.
            if (isHotelOrder(item) && item.hotelInfoModel.checkInVoucherFlag != 0) {
                itemId = new SmartTripIdWrapperModel();
                itemId.smartTripId = item.smartTripID;
                smartTripIdWrapperModelList.add(itemId);
            }
        }
        if (smartTripIdWrapperModelList == null || smartTripIdWrapperModelList.size() <= 0) {
            loadingView.setVisibility(View.GONE);
            retryView.setVisibility(View.VISIBLE);
        } else {
            // The shared voucher cache is emptied before sending, so the success callback sees
            // only entries added after this point.
            HotelCheckInVoucherCacheBean.getInstance().clearCheckInVoucherList();
            requestVoucherList(smartTripIdWrapperModelList);
        }
    }

    /**
     * True for businessType 3 or 4 only; every other type is skipped.
     */
    private boolean isHotelOrder(TravelOrderInformationModel model) {
        return model.businessType == 3 || model.businessType == 4;
    }

    private void requestVoucherList(final ArrayList<SmartTripIdWrapperModel> smartTripIdWrapperModelList) {
        // When the sender returns null, no request goes out and the views are left as they are.
        SenderResultModel senderModel = MyTravelListSender.getInstance().sendGetHotelCheckInVoucher(smartTripIdWrapperModelList);
        if (senderModel != null) {
            final CtripBussinessExchangeModel senderExchangeModel = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderModel).create();
            senderExchangeModel.addServerInterface(new BaseServerInterface() {

                @Override
                public void bussinessStar(SenderResultModel localResultModel) {

                }

                @Override
                public void bussinessSuccess(String bussinessName, ResponseModel localResultModel, boolean isLog) {
                    TLog.dlog("lastRequestExpired-->bussinessSuccess");
                    // Unlike the lookup in readIntentExtras, this loop does not stop at a match,
                    // so the last matching entry wins.
                    ArrayList<HotelCheckInVoucherInformationModel> voucherCacheList = HotelCheckInVoucherCacheBean.getInstance().getCheckInVoucherList();
                    if (voucherCacheList != null && voucherCacheList.size() > 0) {
                        for (HotelCheckInVoucherInformationModel voucherItem : voucherCacheList) {
                            if (voucherItem.smartTripId == smartTripId) {
                                voucherInfo = voucherItem.checkInVoucherModel;
                            }
                        }
                    }
                    // If nothing matched, voucherInfo keeps its earlier value; while that is null,
                    // refreshViews changes nothing and the retry view shows.
                    loadingView.setVisibility(View.GONE);
                    retryView.setVisibility(voucherInfo == null ? View.VISIBLE : View.GONE);
                    refreshViews();
                }

                @Override
                public void bussinessFail(String bussinessName, ResponseModel localResultModel, boolean isLog) {
                    // Failure and cancel end the same way: the retry view shows, and a tap on it
                    // starts loadVouchers again.
                    loadingView.setVisibility(View.GONE);
                    retryView.setVisibility(View.VISIBLE);
                }

                @Override
                public void bussinessCancel(String bussinessName, ResponseModel localResultModel) {
                    loadingView.setVisibility(View.GONE);
                    retryView.setVisibility(View.VISIBLE);
                }
            });
            CtripServerManager.getTargetNow(senderExchangeModel, null, null);
        }
    }

    /**
     * A null context returns without starting anything. The extras should carry the trip id under
     * "DATE_KEY", which readIntentExtras reads.
     */
    public static void launch(Context context, Bundle extras) {
        if (context == null) {
            return;
        }
        Intent launchIntent = new Intent(context, ScheduleCheckInVoucherActivity.class);
        launchIntent.putExtras(extras);
        context.startActivity(launchIntent);
    }
}
