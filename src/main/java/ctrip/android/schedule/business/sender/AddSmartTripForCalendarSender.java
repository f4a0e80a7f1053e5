/*
 * Sends the device's calendar events and a time zone id to the server in one request. When the
 * reply carries a trip list, it writes that list into the caller's cache bean and records the
 * returned card id on the shared sender. The sender is a lazily built singleton, so smartTripID is
 * one value for the whole app. Each successful import overwrites it, and a failed one leaves the
 * previous id in place.
 */
package ctrip.android.schedule.business.sender;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.AddSmartTripForCalendarRequest;
import ctrip.android.schedule.business.generate.AddSmartTripForCalendarResponse;
import ctrip.android.schedule.business.generate.model.CalendarEventInformationModel;
import ctrip.android.schedule.business.sender.cachebean.AddSmartTripForCalendarCacheBean;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/**
 * Imports calendar events as trip cards.
 */
public class AddSmartTripForCalendarSender extends Sender {
    /**
     * Created on the first getInstance call and returned for every later one.
     */
    private static AddSmartTripForCalendarSender sharedInstance = null;
    /** The card to show first after the last successful import. */
    public long smartTripID = 0;

    private AddSmartTripForCalendarSender() {
    }

    public static AddSmartTripForCalendarSender getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new AddSmartTripForCalendarSender();
        }
        return sharedInstance;
    }

    /**
     * On success the bean holds the new cards and smartTripID the one to show first.
     */
    public SenderResultModel sendAddSmartTripForCalendarRequest(final AddSmartTripForCalendarCacheBean cacheBean, String timeZoneId,
                                                                ArrayList<CalendarEventInformationModel> events) {
        // The check returns true for every input, so nothing is rejected before sending; the
        // string names this send.
        SenderResultModel senderResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "sendAddSmartTripForCalendarRequest");
        AddSmartTripForCalendarRequest request = new AddSmartTripForCalendarRequest();
        request.timeZoneId = timeZoneId;
        request.calendarEventList = events;
        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);
        senderService(senderResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                AddSmartTripForCalendarResponse response = (AddSmartTripForCalendarResponse) senderTask.getResponseEntityArr()[position].getResponseBean();
                // A missing reply or a null trip list fails the send and changes neither the bean
                // nor smartTripID; an empty list still counts as success.
                if (response == null || response.travelOrderList == null) {
                    return false;
                }
                // The bean and the id are written only here, one after the other, so after a
                // failed send a caller still reads the values of the last success.
                cacheBean.travelOrderList = response.travelOrderList;
                smartTripID = response.smartTripID;
                return true;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int position) {
                return false;
            }
        }, new BusinessRequestEntity[]{requestEntity});
        return senderResult;
    }
}
