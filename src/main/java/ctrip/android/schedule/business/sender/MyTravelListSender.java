/*
 * Groups the sends behind the trip list: loading the user's cards, looking up hotel check-in
 * vouchers, adding a card from form fields or from pasted booking text, deleting a card and
 * searching hotel cities. Card results go to the shared MyTravelListCacheBean singleton and
 * vouchers to HotelCheckInVoucherCacheBean. Parse and city results go to the bean the caller
 * passes. Screens therefore read each outcome from those beans once the returned SenderResultModel
 * reports success. Each method builds one request, wraps it in a single-element entity array and
 * accepts the reply only after null checks. The sender is a lazily created singleton holding
 * nothing but its instance.
 */
package ctrip.android.schedule.business.sender;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.AddSmartTripRequest;
import ctrip.android.schedule.business.generate.AddSmartTripResponse;
import ctrip.android.schedule.business.generate.DeleteSmartTripRequest;
import ctrip.android.schedule.business.generate.DeleteSmartTripResponse;
import ctrip.android.schedule.business.generate.HotelCheckInVoucherSearchRequest;
import ctrip.android.schedule.business.generate.HotelCheckInVoucherSearchResponse;
import ctrip.android.schedule.business.generate.HotelCitySearchRequest;
import ctrip.android.schedule.business.generate.HotelCitySearchResponse;
import ctrip.android.schedule.business.generate.ParseAddSmartTripRequest;
import ctrip.android.schedule.business.generate.ParseAddSmartTripResponse;
import ctrip.android.schedule.business.generate.UserTravelListSearchRequest;
import ctrip.android.schedule.business.generate.UserTravelListSearchResponse;
import ctrip.android.schedule.business.generate.model.HotelCityInformationModel;
import ctrip.android.schedule.business.generate.model.SmartTripIdWrapperModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.sender.cachebean.HotelCheckInVoucherCacheBean;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.business.sender.cachebean.ParseAddSmartTripCacheBean;
import ctrip.android.schedule.business.viewmodel.AnalysisTravelViewModel;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;
import ctrip.viewcache.widget.CitySearchWidgetCacheBean;

/**
 * The user's current trip list and what hangs off it.
 */
public class MyTravelListSender extends Sender {
    /**
     * Built on the first getInstance call; later calls return the same object.
     */
    private static MyTravelListSender sharedInstance = null;

    private MyTravelListSender() {
    }

    public static MyTravelListSender getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new MyTravelListSender();
        }
        return sharedInstance;
    }

    /**
     * The user's current trip cards; on success they replace MyTravelListCacheBean's list and its
     * offline copy, and the destination's weather and recommendations go to the cache bean too.
     */
    public SenderResultModel sendGetMyTravelList() {
        // The check returns true for every input, so this send and every one below goes out
        // without local validation; the string names the send.
        SenderResultModel senderResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "sendGetMyTravelList");
        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        // The request is sent with no fields set here.
        requestEntity.setRequestBean(new UserTravelListSearchRequest());
        senderService(senderResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                UserTravelListSearchResponse response = (UserTravelListSearchResponse) senderTask.getResponseEntityArr()[position].getResponseBean();
                // Only the card list is checked: a null list fails and leaves every cached field
                // as it was. The attention list, weather and suggestion are stored below even when
                // null.
                if (response == null || response.travelOrderList == null) {
                    return false;
                }
                // The card list is set first; the three assignments after it replace the bean's
                // fields outright, so a null from the server clears what was cached.
                MyTravelListCacheBean.getInstance().setTravelCardList(response.travelOrderList);
                MyTravelListCacheBean.getInstance().journeysAttentionList = response.journeysAttentionList;
                MyTravelListCacheBean.getInstance().cityWeatherList = response.cityWeatherList;
                MyTravelListCacheBean.getInstance().suggestInfoModel = response.suggestInfoModel;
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
     * The check-in vouchers of the given hotel cards, kept in HotelCheckInVoucherCacheBean.
     */
    public SenderResultModel sendGetHotelCheckInVoucher(ArrayList<SmartTripIdWrapperModel> smartTripIdList) {
        SenderResultModel senderResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "sendGetHotelCheckInVoucher");
        HotelCheckInVoucherSearchRequest request = new HotelCheckInVoucherSearchRequest();
        // The ids go out in the caller's list as given; an empty list is still sent.
        request.smartTripIdList = smartTripIdList;
        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);
        senderService(senderResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                HotelCheckInVoucherSearchResponse response = (HotelCheckInVoucherSearchResponse) senderTask.getResponseEntityArr()[position].getResponseBean();
                // A null voucher list fails and keeps the vouchers already cached; an empty one is
                // handed to the cache bean and counts as success.
                if (response == null || response.checkInVoucherList == null) {
                    return false;
                }
                HotelCheckInVoucherCacheBean.getInstance().setCheckInVoucherList(response.checkInVoucherList);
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
     * Adds a trip card; on success MyTravelListCacheBean keeps the new card and its id
     * (getLastAddSmartTripId, getLastAddSmartTripTravelOrderInformation).
     */
    public SenderResultModel sendAddMyTravelCard(String timeZoneId, AnalysisTravelViewModel model) {
        SenderResultModel senderResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "sendAddMyTravelCard");
        // Every field is read from the model at send time, so model must not be null and later
        // reassignments of its fields do not reach this request; PoiID maps to poiId, and the time
        // zone comes from the argument, not the model.
        AddSmartTripRequest request = new AddSmartTripRequest();
        request.timeZoneId = timeZoneId;
        request.source = model.source;
        request.smartTripID = model.smartTripID;
        request.bizType = model.bizType;
        request.subBizType = model.subBizType;
        request.itemIdentity = model.itemIdentity;
        request.itemName = model.itemName;
        request.memo = model.memo;
        request.poiId = model.PoiID;
        request.departDate = model.departDate;
        request.arriveDate = model.arriveDate;
        request.departCityId = model.departCityId;
        request.departCityName = model.departCityName;
        request.arriveCityId = model.arriveCityId;
        request.arriveCityName = model.arriveCityName;
        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);
        senderService(senderResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                AddSmartTripResponse response = (AddSmartTripResponse) senderTask.getResponseEntityArr()[position].getResponseBean();
                // The reply must carry the added card; a null card fails even if an id came back,
                // so setLastAdd is only ever called with a card.
                if (response == null || response.travelOrderModel == null) {
                    return false;
                }
                MyTravelListCacheBean.getInstance().setLastAdd(response.smartTripID, response.travelOrderModel);
                return true;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int position) {
                return false;
            }
        }, new BusinessRequestEntity[]{requestEntity});
        return senderResult;
    }

    /** The newer version's form of the add; its last argument (the callers give none) is not used. */
    public SenderResultModel sendAddMyTravelCard(String timeZoneId, AnalysisTravelViewModel model, Object unused) {
        // Delegates with the first two arguments only, so it behaves exactly as the two-argument
        // form.
        return sendAddMyTravelCard(timeZoneId, model);
    }

    /**
     * Has the server read a booking text and add its card; on success the bean holds the result,
     * and MyTravelListCacheBean the added card and its id; result 2 puts the memo draft in the bean.
     */
    public SenderResultModel sendAnalysisMessageAndAddCard(final ParseAddSmartTripCacheBean cacheBean, String timeZoneId, String message, int addType) {
        SenderResultModel senderResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "sendAnalysisMessageAndAddCard");
        // The raw message and addType go to the server unchanged; the booking text is read there,
        // not in this code.
        ParseAddSmartTripRequest request = new ParseAddSmartTripRequest();
        request.timeZoneId = timeZoneId;
        request.messageContent = message;
        request.addType = addType;
        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);
        senderService(senderResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                ParseAddSmartTripResponse response = (ParseAddSmartTripResponse) senderTask.getResponseEntityArr()[position].getResponseBean();
                // Accepts a reply with result 2 even without a card, and any other result only
                // with a card. For example, result 0 with a null card fails, while result 2 with a
                // null card succeeds.
                if (response == null || (response.result != 2 && response.travelOrderModel == null)) {
                    return false;
                }
                // result and parsedMemoModel are copied on every success, so for results other
                // than 2 the memo field takes whatever the server sent, possibly null.
                cacheBean.result = response.result;
                cacheBean.parsedMemoModel = response.parsedMemoModel;
                // For result 2 the last-added pair in MyTravelListCacheBean is left untouched,
                // since such a reply may carry no card.
                if (response.result != 2) {
                    MyTravelListCacheBean.getInstance().setLastAdd(response.smartTripID, response.travelOrderModel);
                }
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
     * Removes a trip card; on success it leaves MyTravelListCacheBean's list too.
     */
    public SenderResultModel sendDeleteMyTravelCard(final TravelOrderInformationModel model) {
        SenderResultModel senderResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "sendDeleteMyTravelCard");
        DeleteSmartTripRequest request = new DeleteSmartTripRequest();
        // The id is copied into the request now, but the callback reads model.smartTripID again
        // when the reply arrives, so the model's id should stay unchanged until then.
        request.smartTripID = model.smartTripID;
        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);
        senderService(senderResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                DeleteSmartTripResponse response = (DeleteSmartTripResponse) senderTask.getResponseEntityArr()[position].getResponseBean();
                // A null reply or any result other than 0 fails and keeps the card in the cached
                // list.
                if (response == null || response.result != 0) {
                    return false;
                }
                MyTravelListCacheBean.getInstance().removeCard(model.smartTripID);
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
     * The server's hotel cities for the keyword (searchType 2: overseas); on success they replace
     * the bean's overSeasCityList, as global cities. Sent as "GET_GLOBAL_CITY".
     */
    public SenderResultModel sendGetHotelCityListSearch(final CitySearchWidgetCacheBean cacheBean, String keyword, int searchType) {
        // Unlike the other sends, this one goes under the name GET_GLOBAL_CITY rather than its
        // method name.
        SenderResultModel senderResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "GET_GLOBAL_CITY");
        HotelCitySearchRequest request = new HotelCitySearchRequest();
        request.keyword = keyword;
        // searchType is passed through untouched; whatever its value, every city in the reply is
        // marked Global below.
        request.searchType = searchType;
        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);
        senderService(senderResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                HotelCitySearchResponse response = (HotelCitySearchResponse) senderTask.getResponseEntityArr()[position].getResponseBean();
                // A null city list fails and leaves overSeasCityList as it was; an empty one
                // replaces it with an empty list.
                if (response == null || response.cityList == null) {
                    return false;
                }
                // Each server city becomes a new entry in reply order, so the bean's list matches
                // the reply one to one.
                ArrayList<CityModelForCityList> cities = new ArrayList<CityModelForCityList>();
                for (HotelCityInformationModel item : response.cityList) {
                    CityModelForCityList city = new CityModelForCityList();
                    city.cityModel.cityID = item.cityId;
                    city.cityModel.cityName = item.cityName;
                    city.cityModel.cityNameEn = item.cityNameEn;
                    // The combined name joins city and country with a full-width comma; for
                    // example, cityName Paris and countryName France give Paris，France.
                    city.cityModel.cityName_Combine = item.cityName + "，" + item.countryName;
                    // Every entry is marked Global, regardless of the searchType that was sent.
                    city.cityModel.countryEnum = CityModel.CountryEnum.Global;
                    cities.add(city);
                }
                // The list is swapped in whole after it is built, so the bean never holds a
                // half-filled list from this send.
                cacheBean.overSeasCityList = cities;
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
