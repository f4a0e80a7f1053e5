/*
 * Fetches one day-tour line by its id and hands the server's list to the caller's cache bean, so
 * the bean is the only place the reply survives. The sender is a lazily created singleton that
 * keeps no state between calls. Each call builds a fresh request carrying just the id.
 */
package ctrip.android.schedule.business.sender;

import ctrip.android.schedule.business.generate.DayTourDetailSearchRequest;
import ctrip.android.schedule.business.generate.DayTourDetailSearchResponse;
import ctrip.android.schedule.business.sender.cachebean.DayTourDetailCacheBean;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/**
 * The detail of a day-tour line (its summary and ordered stops).
 */
public class DayTourDetailSender extends Sender {
    private static DayTourDetailSender sharedInstance = null;

    private DayTourDetailSender() {
    }

    public static DayTourDetailSender getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new DayTourDetailSender();
        }
        return sharedInstance;
    }

    /**
     * On success the given bean's dayTourList holds the line.
     */
    public SenderResultModel sendGetPoiList(final DayTourDetailCacheBean cacheBean, long dayTourId) {
        // Every input passes the check, so an id of 0 or a negative id is sent as is.
        SenderResultModel senderResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "sendGetPoiList");
        DayTourDetailSearchRequest request = new DayTourDetailSearchRequest();
        request.dayTourId = dayTourId;
        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);
        senderService(senderResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                DayTourDetailSearchResponse response = (DayTourDetailSearchResponse) senderTask.getResponseEntityArr()[position].getResponseBean();
                // A null reply or a null dayTourList fails and leaves the bean's previous list; an
                // empty list is stored and counts as success.
                if (response == null || response.dayTourList == null) {
                    return false;
                }
                // The callback captures the bean, which is why the parameter is final; it must be
                // the instance the caller reads afterwards.
                cacheBean.dayTourList = response.dayTourList;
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
