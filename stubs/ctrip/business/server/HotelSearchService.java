package ctrip.business.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ctrip.android.schedule.business.generate.HotelCitySearchRequest;
import ctrip.android.schedule.business.generate.HotelCitySearchResponse;
import ctrip.android.schedule.business.generate.SuggestHotelSearchRequest;
import ctrip.android.schedule.business.generate.SuggestHotelSearchResponse;
import ctrip.android.schedule.business.generate.model.HotelCityInformationModel;
import ctrip.android.schedule.business.generate.model.SuggestHotelModel;

/**
 * Part of the backend stand-in: the hotel searches, on the server's hotels (hotels.json) and city
 * table (cities.json). A city search gives the cities whose Chinese name holds the keyword or whose
 * English name starts with it, case aside (searchType 2: outside 中国 only); a hotel suggestion
 * gives the city's hotels whose name holds the keyword, case aside (result 1 for a city that the
 * server doesn't know), or with city 0 those of every city; each hotel with its city.
 */
public class HotelSearchService {
    private final JSONArray hotels;
    private final JSONArray cities;

    HotelSearchService(JSONArray hotels, JSONArray cities) {
        this.hotels = hotels;
        this.cities = cities;
    }

    public HotelCitySearchResponse handle(String userId, HotelCitySearchRequest request) {
        HotelCitySearchResponse response = new HotelCitySearchResponse();
        String keyword = request.keyword.trim().toLowerCase(Locale.US);
        for (int i = 0; keyword.length() > 0 && i < cities.length(); i++) {
            JSONObject city = cities.optJSONObject(i);
            boolean overseas = !"中国".equals(city.optString("country"));
            if ((request.searchType != 2 || overseas) && (city.optString("name").contains(keyword)
                    || city.optString("nameEn").toLowerCase(Locale.US).startsWith(keyword))) {
                HotelCityInformationModel item = new HotelCityInformationModel();
                item.cityId = city.optInt("id");
                item.cityName = city.optString("name");
                item.cityNameEn = city.optString("nameEn");
                item.countryName = city.optString("country");
                response.cityList.add(item);
            }
        }
        return response;
    }

    public SuggestHotelSearchResponse handle(String userId, SuggestHotelSearchRequest request) {
        SuggestHotelSearchResponse response = new SuggestHotelSearchResponse();
        Map<Integer, String> cityNames = new HashMap<Integer, String>();
        for (int i = 0; i < cities.length(); i++) {
            cityNames.put(cities.optJSONObject(i).optInt("id"), cities.optJSONObject(i).optString("name"));
        }
        if (request.cityId != 0 && !cityNames.containsKey(request.cityId)) {
            response.result = 1;
            response.resultMessage = "暂无该城市的酒店信息";
            return response;
        }
        String keyword = request.keyword.trim().toLowerCase(Locale.US);
        for (int i = 0; i < hotels.length(); i++) {
            JSONObject hotel = hotels.optJSONObject(i);
            if ((request.cityId == 0 || hotel.optInt("cityId") == request.cityId)
                    && hotel.optString("name").toLowerCase(Locale.US).contains(keyword)) {
                SuggestHotelModel item = new SuggestHotelModel();
                item.hotelId = hotel.optLong("hotelId");
                item.hotelName = hotel.optString("name");
                item.businessCircle = hotel.optString("businessCircle");
                item.address = hotel.optString("address");
                item.smallImage = hotel.optString("smallImage");
                item.bigImage = hotel.optString("bigImage");
                item.cityId = hotel.optInt("cityId");
                item.cityName = cityNames.get(item.cityId);
                response.suggestHotelList.add(item);
            }
        }
        return response;
    }
}
