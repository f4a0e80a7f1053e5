/*
 * Sends flight-segment and train searches through the inherited Sender methods and, on a usable
 * response, replaces the matching result list on the caller's AddCardCahcheBean. A flight search
 * by number and a flight search by airport pair each build a FlightSegmentSearchRequest and pass
 * it to sendFlightSearch. The train search builds its own request and callback. Each send method
 * gets a SenderResultModel from checkValueAndGetSenderResul, registers a one-element request array
 * and a callback with senderService, and returns that model to the caller. Every caller shares one
 * lazily created instance.
 */
package ctrip.android.schedule.jan.business.sender;

import ctrip.android.schedule.business.generate.FlightSegmentSearchRequest;
import ctrip.android.schedule.business.generate.FlightSegmentSearchResponse;
import ctrip.android.schedule.business.generate.TrainSearchRequest;
import ctrip.android.schedule.business.generate.TrainSearchResponse;
import ctrip.android.schedule.jan.business.sender.cachebean.AddCardCahcheBean;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;

/**
 * 航班、列车搜索请求
 */
public class FlightTrainSearchSender extends Sender {
    /**
     * Null until the first getInstance call, then kept for the life of the class.
     */
    private static FlightTrainSearchSender sharedInstance = null;

    /**
     * 获取该业务类的内存单例类
     */
    public static FlightTrainSearchSender getInstance() {
        if(sharedInstance == null){
            sharedInstance = new FlightTrainSearchSender();
        }
        return sharedInstance;
    }


    /**
     * 发送航班搜索请求，成功后把结果保存到缓存类中
     */
    public SenderResultModel sendFlightSearch(final AddCardCahcheBean bean, FlightSegmentSearchRequest request){
        // The check callback returns true for every input, so validation never blocks this send.
        SenderResultModel sendResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "sendGetFlightInfo");

        // The entity carries the request bean and is the only element of the array handed to
        // senderService below.
        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);
        senderService(sendResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                // The cast assumes the response bean at this position is a flight segment
                // response.
                FlightSegmentSearchResponse response = (FlightSegmentSearchResponse)senderTask.getResponseEntityArr()[position].getResponseBean();
                // Success needs both a response and a non-null list. Otherwise false is returned
                // and the bean keeps its previous results.
                if(response != null && response.flightSegmentList != null){
                    // An existing list is cleared and refilled in place, so any holder of the same
                    // reference sees the new results. A new list is made only when none exists.
                    if(bean.flightSegmentList != null){
                        bean.flightSegmentList.clear();
                    }else{
                        bean.flightSegmentList = new ArrayList<>();
                    }
                    bean.flightSegmentList.addAll(response.flightSegmentList);

                    return true;
                }
                return false;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int position) {

                // On failure the bean is left as it was.
                return false;
            }
        },new BusinessRequestEntity[]{requestEntity});

        // The callback fills the bean; the model returned here is what the caller passes on to
        // dispatch the request.
        return sendResult;
    }

    /**
     * 按航班号查询航班
     */
    public SenderResultModel searchFlightByFlightNo(final AddCardCahcheBean bean,
                                                    String flightNo,
                                                    String departDate){
        // Only flightNo and departDate are set; the airport codes stay at the request's defaults.
        FlightSegmentSearchRequest request = new FlightSegmentSearchRequest();
        request.flightNo = flightNo;
        request.departDate = departDate;

        return sendFlightSearch(bean,request);
    }

    /**
     * Route search: sets both airport codes and the date but not flightNo, then shares
     * sendFlightSearch, so its results also replace bean.flightSegmentList.
     */
    public SenderResultModel searchFlightByAirports(final AddCardCahcheBean bean,
                                                    String departAirportCode,
                                                    String arriveAirportCode,
                                                    String departDate){
        FlightSegmentSearchRequest request = new FlightSegmentSearchRequest();
        request.departAirportCode = departAirportCode;
        request.arriveAirportCode = arriveAirportCode;
        request.departDate = departDate;

        return sendFlightSearch(bean,request);
    }


    /**
     * 查询列车
     */
    public SenderResultModel searchTrains(final AddCardCahcheBean bean,
                                          String departureStationName,
                                          String arrivalStationName,
                                          String departureDate){
        TrainSearchRequest request = new TrainSearchRequest();
        request.arrivalStationName = arrivalStationName;
        request.departureStationName = departureStationName;
        request.departureDate = departureDate;



        // Same accept-all check as the flight search, under its own label.
        SenderResultModel sendResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "sendGetTrainInfo");

        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);
        senderService(sendResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                TrainSearchResponse response = (TrainSearchResponse)senderTask.getResponseEntityArr()[position].getResponseBean();
                // Success depends on result not being 1. For example, result 1 returns false and
                // keeps the old trainInfoList, while 0 or any other value replaces it with
                // trainList.
                if(response != null && response.result != 1){
                    // Cleared and refilled in place, in the same way as the flight list.
                    if(bean.trainInfoList != null){
                        bean.trainInfoList.clear();
                    }else{
                        bean.trainInfoList = new ArrayList<>();
                    }
                    bean.trainInfoList.addAll(response.trainList);
                    return true;
                }
                return false;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int position) {

                return false;
            }
        },new BusinessRequestEntity[]{requestEntity});

        return sendResult;
    }

    /**
     * 私有构造函数
     */
    private FlightTrainSearchSender(){}

}
