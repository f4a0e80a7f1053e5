/*
 * Looks up destinations matching a keyword and, on success, writes the server's list into the
 * caller's cache bean, where the result is read. The sender is a lazily created singleton with no
 * state between calls. Each call sends one request holding only the keyword.
 */
package ctrip.android.schedule.business.sender;

import ctrip.android.schedule.business.generate.SuggestDistrictSearchRequest;
import ctrip.android.schedule.business.generate.SuggestDistrictSearchResponse;
import ctrip.android.schedule.business.sender.cachebean.SuggestDistrictSearchCacheBean;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/**
 * Destination suggestions for a keyword.
 */
public class TripDistrictSearchSender extends Sender {
    private static TripDistrictSearchSender sharedInstance = null;

    private TripDistrictSearchSender() {
    }

    public static TripDistrictSearchSender getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new TripDistrictSearchSender();
        }
        return sharedInstance;
    }

    /**
     * On success the bean's districtList holds the destinations.
     */
    public SenderResultModel sendGetDistrictSuggestList(final SuggestDistrictSearchCacheBean cacheBean, String keyword) {
        // The check returns true for every input, so an empty keyword is sent too.
        SenderResultModel senderResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "sendGetDistrictSuggestList");
        SuggestDistrictSearchRequest request = new SuggestDistrictSearchRequest();
        request.keyword = keyword;
        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);
        senderService(senderResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                SuggestDistrictSearchResponse response = (SuggestDistrictSearchResponse) senderTask.getResponseEntityArr()[position].getResponseBean();
                // A null reply or list fails and keeps the bean's previous districtList. An empty
                // list is stored and counts as success, so callers must handle zero results
                // themselves.
                if (response == null || response.districtList == null) {
                    return false;
                }
                // The list is assigned, not copied, so the bean shares it with the reply object.
                cacheBean.districtList = response.districtList;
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
