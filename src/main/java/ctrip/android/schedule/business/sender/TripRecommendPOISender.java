/*
 * Sends one recommended-places search built from a category, a coordinate, a sort time and an
 * image size, and on success stores the returned list in the caller's cache bean. The sender is a
 * lazily created singleton without state. Callers keep their results apart only through the beans
 * they pass.
 */
package ctrip.android.schedule.business.sender;

import ctrip.android.schedule.business.generate.RecommendPOISearchRequest;
import ctrip.android.schedule.business.generate.RecommendPOISearchResponse;
import ctrip.android.schedule.business.generate.model.ImageSizeInfoModel;
import ctrip.android.schedule.business.sender.cachebean.RecommendPOICacheBean;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.basicModel.BasicCoordinateModel;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/**
 * The places that the backend recommends near a trip of the day map. Its sends go under the
 * business name SEND_POI_SEARCH_SERVICE, by which the map cancels the earlier ones.
 */
public class TripRecommendPOISender extends Sender {
    private static TripRecommendPOISender sharedInstance = null;

    private TripRecommendPOISender() {
    }

    public static TripRecommendPOISender getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new TripRecommendPOISender();
        }
        return sharedInstance;
    }

    /**
     * On success the bean's recommendPoiList holds the places found (empty for none).
     */
    public SenderResultModel sendGetRecommendPOIListWithType(int category, BasicCoordinateModel coordinate, String sortTime,
                                                              ImageSizeInfoModel imageSize, final RecommendPOICacheBean cacheBean) {
        // The check returns true for every input, so no argument is validated before sending.
        SenderResultModel senderResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "SEND_POI_SEARCH_SERVICE");
        // All four arguments are set on the request as given; coordinate and imageSize are placed
        // there by reference.
        RecommendPOISearchRequest request = new RecommendPOISearchRequest();
        request.category = category;
        request.coordinate = coordinate;
        request.sortTime = sortTime;
        request.imageSize = imageSize;
        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);
        senderService(senderResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                RecommendPOISearchResponse response = (RecommendPOISearchResponse) senderTask.getResponseEntityArr()[position].getResponseBean();
                // A null reply or list fails and leaves the bean's earlier recommendPoiList, so
                // after a failure the bean still holds places from an earlier send.
                if (response == null || response.recommendPoiList == null) {
                    return false;
                }
                // This assignment is the only write to the bean, and it happens only after the
                // null checks pass.
                cacheBean.recommendPoiList = response.recommendPoiList;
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
