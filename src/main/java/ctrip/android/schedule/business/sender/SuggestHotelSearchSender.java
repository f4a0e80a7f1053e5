/*
 * Two searches that fill the caller's SuggestHotelSearchCacheBean: hotel suggestions for a keyword
 * within a city id, and the user's favourite hotels. Both build one request and send it as a
 * single-element entity array. Both copy reply fields into the bean only on success, so a failed
 * send leaves the bean's earlier contents. The sender is a lazily created singleton with no state
 * of its own, so one bean can take both results as they arrive.
 */
package ctrip.android.schedule.business.sender;

import ctrip.android.schedule.business.generate.FavoriteHotelListRequest;
import ctrip.android.schedule.business.generate.FavoriteHotelListResponse;
import ctrip.android.schedule.business.generate.SuggestHotelSearchRequest;
import ctrip.android.schedule.business.generate.SuggestHotelSearchResponse;
import ctrip.android.schedule.business.sender.cachebean.SuggestHotelSearchCacheBean;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/**
 * Hotel suggestions for a keyword in a city (0: in every city); the user's favourite hotels.
 */
public class SuggestHotelSearchSender extends Sender {
    private static SuggestHotelSearchSender sharedInstance = null;

    private SuggestHotelSearchSender() {
    }

    public static SuggestHotelSearchSender getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SuggestHotelSearchSender();
        }
        return sharedInstance;
    }

    /**
     * On success the given bean holds the server's result, message and hotels.
     */
    public SenderResultModel sendGetSuggestHotelList(final SuggestHotelSearchCacheBean cacheBean, String keyword, int cityId) {
        // The check returns true for every input, so an empty keyword or any city id is sent as
        // is.
        SenderResultModel senderResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "sendGetSuggestHotelList");
        SuggestHotelSearchRequest request = new SuggestHotelSearchRequest();
        request.keyword = keyword;
        request.cityId = cityId;
        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);
        senderService(senderResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                SuggestHotelSearchResponse response = (SuggestHotelSearchResponse) senderTask.getResponseEntityArr()[position].getResponseBean();
                // Success depends only on the hotel list being present; the result code is not
                // checked, so a reply with a non-zero result and a list still counts as success.
                if (response == null || response.suggestHotelList == null) {
                    return false;
                }
                // The result and message are stored beside the list so the caller can read them
                // after success; the reply's resultMessage lands in the bean's resultMessages.
                cacheBean.result = response.result;
                cacheBean.resultMessages = response.resultMessage;
                cacheBean.suggestHotelList = response.suggestHotelList;
                return true;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int position) {
                return false;
            }
        }, new BusinessRequestEntity[]{requestEntity});
        return senderResult;
    }

    /**
     * On success the given bean holds the user's favourite hotels.
     */
    public SenderResultModel sendGetFavoriteHotelList(final SuggestHotelSearchCacheBean cacheBean) {
        SenderResultModel senderResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "sendGetFavoriteHotelList");
        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        // The request goes out with no fields set here.
        requestEntity.setRequestBean(new FavoriteHotelListRequest());
        senderService(senderResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                FavoriteHotelListResponse response = (FavoriteHotelListResponse) senderTask.getResponseEntityArr()[position].getResponseBean();
                // Only a null reply fails here; a null favoriteHotelList is stored as is, unlike
                // the keyword search, which rejects a null list.
                if (response == null) {
                    return false;
                }
                cacheBean.favoriteHotelList = response.favoriteHotelList;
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
