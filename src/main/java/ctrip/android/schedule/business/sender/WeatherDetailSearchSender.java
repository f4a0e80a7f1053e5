/*
 * Fetches one city's weather for one day together with that city's recommendations, and writes the
 * answer into the cache bean the caller passes in. sendWeatherDetailSearch copies its three
 * arguments into the request, registers a callback and returns the result model for the caller to
 * send. The caller keeps the same bean and reads cityWeatherList and suggestInfoModel once the
 * success callback has filled them.
 */
package ctrip.android.schedule.business.sender;

import ctrip.android.schedule.business.generate.WeatherDetailSearchRequest;
import ctrip.android.schedule.business.generate.WeatherDetailSearchResponse;
import ctrip.android.schedule.business.sender.cachebean.WeatherDetailSearchCacheBean;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/**
 * A city's weather on a day, with the city's recommendations (the weather push's screen).
 */
public class WeatherDetailSearchSender extends Sender {
    private static WeatherDetailSearchSender sharedInstance = null;

    private WeatherDetailSearchSender() {
    }

    /**
     * Created on first use and then reused by every caller.
     */
    public static WeatherDetailSearchSender getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new WeatherDetailSearchSender();
        }
        return sharedInstance;
    }

    /**
     * @param cityId        the city where the user was located, "-1" when unknown
     * @param currentTime   the push's day
     * @param currentCityId the push's city
     */
    public SenderResultModel sendWeatherDetailSearch(final WeatherDetailSearchCacheBean cacheBean, String cityId,
                                                     String currentTime, String currentCityId) {
        // Every argument is passed through unchecked, so validation always passes.
        SenderResultModel senderResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "sendWeatherDetailSearch");
        WeatherDetailSearchRequest request = new WeatherDetailSearchRequest();
        // Argument names and request fields do not line up by name: cityId becomes locateCityId,
        // while currentCityId becomes the request's cityId.
        request.locateCityId = cityId;
        request.weatherTime = currentTime;
        request.cityId = currentCityId;
        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);
        senderService(senderResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                WeatherDetailSearchResponse response = (WeatherDetailSearchResponse) senderTask.getResponseEntityArr()[position].getResponseBean();
                // An answer with no weather list counts as a failure, so the bean is only filled
                // when cityWeatherList is present. The recommendation can still be null after a
                // success.
                if (response == null || response.cityWeatherList == null) {
                    return false;
                }
                cacheBean.cityWeatherList = response.cityWeatherList;
                cacheBean.suggestInfoModel = response.suggestInfoModel;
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
