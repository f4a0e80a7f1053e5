package ctrip.business.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ctrip.android.schedule.business.generate.FavoriteHotelListRequest;
import ctrip.android.schedule.business.generate.FavoriteHotelListResponse;
import ctrip.android.schedule.business.generate.HotelCitySearchRequest;
import ctrip.android.schedule.business.generate.HotelCitySearchResponse;
import ctrip.android.schedule.business.generate.SuggestHotelSearchRequest;
import ctrip.android.schedule.business.generate.SuggestHotelSearchResponse;
import ctrip.android.schedule.business.generate.model.HotelCityInformationModel;
import ctrip.android.schedule.business.generate.model.SuggestHotelModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

/**
 * Part of the backend stand-in: the hotel searches, on the server's hotels (hotels.json) and city
 * table (cities.json). A city search gives the cities whose Chinese name holds the keyword or whose
 * English name starts with it, case aside (searchType 2: outside 中国 only); a hotel suggestion
 * gives the city's hotels whose name holds the keyword, case aside (result 1 for a city that the
 * server doesn't know), or with city 0 those of every city; each hotel with its city. A user's
 * favourite hotels are those of the user's hotel cards.
 */
public class HotelSearchService {
    private final JSONArray hotels;
    private final JSONArray cities;
    /** The users' trip cards, of which the hotel cards make the favourites. */
    TripCardService tripCards;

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
        Map<Integer, String> cityNames = cityNames();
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
                response.suggestHotelList.add(hotelModel(hotel, cityNames));
            }
        }
        return response;
    }

    /**
     * The hotels of the user's hotel cards (3 and 4; a card's hotel by its id, else by its name),
     * each once, that of the card kept last first.
     */
    public FavoriteHotelListResponse handle(String userId, FavoriteHotelListRequest request) {
        FavoriteHotelListResponse response = new FavoriteHotelListResponse();
        List<TravelOrderInformationModel> cards = tripCards.allCards(userId);
        Set<Long> seen = new HashSet<Long>();
        for (int c = cards.size() - 1; c >= 0; c--) {
            TravelOrderInformationModel card = cards.get(c);
            for (int i = 0; (card.businessType == 3 || card.businessType == 4) && i < hotels.length(); i++) {
                JSONObject hotel = hotels.optJSONObject(i);
                if ((card.hotelInfoModel.hotelID != 0 ? hotel.optLong("hotelId") == card.hotelInfoModel.hotelID
                        : hotel.optString("name").equals(card.itemName)) && seen.add(hotel.optLong("hotelId"))) {
                    response.favoriteHotelList.add(hotelModel(hotel, cityNames()));
                }
            }
        }
        return response;
    }

    private Map<Integer, String> cityNames() {
        Map<Integer, String> cityNames = new HashMap<Integer, String>();
        for (int i = 0; i < cities.length(); i++) {
            cityNames.put(cities.optJSONObject(i).optInt("id"), cities.optJSONObject(i).optString("name"));
        }
        return cityNames;
    }

    private static SuggestHotelModel hotelModel(JSONObject hotel, Map<Integer, String> cityNames) {
        SuggestHotelModel item = new SuggestHotelModel();
        item.hotelId = hotel.optLong("hotelId");
        item.hotelName = hotel.optString("name");
        item.businessCircle = hotel.optString("businessCircle");
        item.address = hotel.optString("address");
        item.smallImage = hotel.optString("smallImage");
        item.bigImage = hotel.optString("bigImage");
        item.cityId = hotel.optInt("cityId");
        item.cityName = cityNames.get(item.cityId);
        return item;
    }
}
