/*
 * Fetches the user's travel history page by page and deletes single travel cards, writing the
 * results into the soft-referenced HistoryDataCenter. searchTravelHistory sends the local time
 * zone and the paging state kept by the data center. On success it stores the returned paging
 * model and more-flag, puts the list as a first page or as a later page, then saves the offline
 * cache. deleteTravelCard sends the card's smartTripID and removes that card locally only when the
 * server reports result 0. Both return their SenderResultModel for the caller to dispatch, and one
 * lazily created instance is shared.
 */
package ctrip.android.schedule.jan.business.sender;

import ctrip.android.bundle.util.StringUtil;
import ctrip.android.schedule.business.generate.DeleteSmartTripRequest;
import ctrip.android.schedule.business.generate.DeleteSmartTripResponse;
import ctrip.android.schedule.business.generate.UserTravelHistorySearchRequest;
import ctrip.android.schedule.business.generate.UserTravelHistorySearchResponse;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.sender.cachebean.HistoryDataCenter;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/**
 * 内存单例类
 */
public class TravelHistorySender extends Sender {

    /**
     * Null until getInstance first runs; afterwards every caller gets this object.
     */
    private static  TravelHistorySender sharedInstance = null;

    private TravelHistorySender() {
    }

    public static TravelHistorySender getInstance() {
        if (sharedInstance==null){
            sharedInstance = new TravelHistorySender();
        }
        return sharedInstance;
    }

    public SenderResultModel searchTravelHistory(){
        // Validation is a no-op; the callback accepts every input.
        SenderResultModel senderResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder stringBuilder) {
                return true;
            }
        }, "sendHistoryServiceWithCacheBean");

        //历史请求
        UserTravelHistorySearchRequest request = new UserTravelHistorySearchRequest();
        // 设置本地时区
        request.phoneTimeZone = ScheduleDateUtil.getLocalTimeZoneID();
        //获取分页参数
        final HistoryDataCenter historyCenter = HistoryDataCenter.getSoftReferInstance();
        // Without a stored paging model, the request keeps the paging object it was constructed
        // with, and firstPage below is read from that.
        if (historyCenter.getPagingModel() != null){
            request.pagingParametersModel = historyCenter.getPagingModel();
        }
        // 拉取旧数据还是刷新数据
        final boolean firstPage = StringUtil.isEmpty(request.pagingParametersModel.earliestTimestamp)
                || StringUtil.isEmpty(request.pagingParametersModel.lastTimestamp);
        // firstPage is fixed before sending, from the paging state that was sent. The callback
        // therefore still sees that state after setPagingModel replaces it.
        final BusinessRequestEntity historyRequestEntity = BusinessRequestEntity.getInstance();
        historyRequestEntity.setRequestBean(request);
        senderService(senderResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                UserTravelHistorySearchResponse response = (UserTravelHistorySearchResponse)senderTask.getResponseEntityArr()[position].getResponseBean();
                // A response without userActionList changes nothing: paging state, more-flag and
                // list are only updated together.
                if (response != null && response.userActionList != null){
                    // 更新分页信息
                    historyCenter.setPagingModel(response.pagingParametersModel);
                    historyCenter.setMore(response.hasMore);
                    // 更新数据
                    historyCenter.putHistoryList(response.userActionList, firstPage);
                    // Saved last so the offline cache includes the list just merged.
                    historyCenter.postSaveOfflineCache();
                    return true;
                }
                return false;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int i) {
                return false;
            }
        }, new BusinessRequestEntity[]{historyRequestEntity});

        return senderResult;
    }


    public SenderResultModel deleteTravelCard(final TravelOrderInformationModel model){

        SenderResultModel sendResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "sendDeleteMyTravelCard");

        DeleteSmartTripRequest request = new DeleteSmartTripRequest();
        // Only the card's id is sent; the rest of the model is used solely to find the card
        // locally afterwards.
        request.smartTripID = model.smartTripID;

        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);

        senderService(sendResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                DeleteSmartTripResponse response = (DeleteSmartTripResponse)senderTask.getResponseEntityArr()[position].getResponseBean();
                // Result 0 means the server deleted the card. Any other value returns false and
                // the local history is left intact.
                if (response.result != 0){
                    return false;
                }else {
                    // The local card is removed only after the server confirms, so the screen and
                    // server stay in step.
                    HistoryDataCenter.getSoftReferInstance().deleteHistoryCard(model.smartTripID,true);
                }
                return true;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int i) {
                return false;
            }
        }, new BusinessRequestEntity[]{requestEntity});


        return sendResult;
    }
}
