/*
 * Fetches scenic-spot and day-tour suggestions for a keyword and channel id, and on success copies
 * the reply's five lists into the caller's cache bean. The sender is a lazily created singleton
 * without state. Each call sends one request carrying just the keyword and channelId.
 */
package ctrip.android.schedule.business.sender;

import ctrip.android.schedule.business.generate.SuggestPOISearchRequest;
import ctrip.android.schedule.business.generate.SuggestPOISearchResponse;
import ctrip.android.schedule.business.sender.cachebean.SuggestPOISearchCacheBean;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/**
 * Scenic-spot and day-tour suggestions for a keyword.
 */
public class TripPOISearchSender extends Sender {
    private static TripPOISearchSender sharedInstance = null;

    private TripPOISearchSender() {
    }

    public static TripPOISearchSender getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new TripPOISearchSender();
        }
        return sharedInstance;
    }

    /**
     * On success the bean holds the day tours and the scenic spots; channelId above 0 keeps those
     * of that city, and with an empty keyword the bean holds the city's weekend trips, week's picks
     * and topics too.
     */
    public SenderResultModel sendGetPOISuggestList(final SuggestPOISearchCacheBean cacheBean, String keyword, int channelId) {
        SenderResultModel senderResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "sendGetPOISuggestList");
        SuggestPOISearchRequest request = new SuggestPOISearchRequest();
        // keyword and channelId go out unchanged; the check returns true for every input, so a
        // channelId of 0 or an empty keyword is sent as is.
        request.keyword = keyword;
        request.channelId = channelId;
        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);
        senderService(senderResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                SuggestPOISearchResponse response = (SuggestPOISearchResponse) senderTask.getResponseEntityArr()[position].getResponseBean();
                // Both the day-tour list and the spot list must be present; if either is null,
                // nothing is written and the bean keeps all five of its earlier lists.
                if (response == null || response.dayTourList == null || response.poiList == null) {
                    return false;
                }
                cacheBean.dayTourModelList = response.dayTourList;
                cacheBean.discoveryPoiModelList = response.poiList;
                // The weekend, weekly and topic lists are not checked, so on success they
                // overwrite the bean's fields even when the reply leaves them null.
                cacheBean.weekendTravelList = response.weekendTravelList;
                cacheBean.weeklyRecommendList = response.weeklyRecommendList;
                cacheBean.destinationTopicList = response.destinationTopicList;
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
