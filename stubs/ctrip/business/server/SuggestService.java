package ctrip.business.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ctrip.android.schedule.business.generate.SuggestDistrictSearchRequest;
import ctrip.android.schedule.business.generate.SuggestDistrictSearchResponse;
import ctrip.android.schedule.business.generate.SuggestPOISearchRequest;
import ctrip.android.schedule.business.generate.SuggestPOISearchResponse;
import ctrip.android.schedule.business.generate.model.ActionCodeInformationModel;
import ctrip.android.schedule.business.generate.model.DestinationTopicSummaryModel;
import ctrip.android.schedule.business.generate.model.DiscoveryPoiInformationModel;
import ctrip.android.schedule.business.generate.model.JourneysAttentionInformationModel;
import ctrip.android.schedule.business.generate.model.SuggestDistrictInformationModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.generate.model.WeekendTravelSummaryModel;
import ctrip.android.schedule.business.generate.model.WeeklyRecommendationItemModel;

/**
 * Part of the backend stand-in: the add-card searches. Scenic spots (stubs/data/pois.json, each
 * in a city of cities.json) and day tours (DayTourService) for a keyword; destinations
 * (stubs/data/districts.json; a city's destination names the city's id) for a keyword; the
 * destinations of a trip list's arrival cities; the scenic spot that an added card names.
 * Matches are ranked: name equal, name starting with the keyword, name holding it, then the
 * other fields; within a rank the data's order. A city's suggestions (a city, no keyword) add its
 * weekend trips, the week's picks and its topics (stubs/data/picks.json, by city id; trips and
 * topics name their spots of pois.json).
 */
public class SuggestService {
    private static final int MAX_DISTRICTS = 10;
    private final Map<Long, JSONObject> citiesById = new HashMap<Long, JSONObject>();
    private final JSONArray pois;
    private final JSONArray districts;
    private final DayTourService dayTours;
    /** Each city's weekend trips, week's picks and topics. */
    JSONObject picks;

    SuggestService(JSONArray cities, JSONArray pois, JSONArray districts, DayTourService dayTours) {
        for (int i = 0; i < cities.length(); i++) {
            citiesById.put(cities.optJSONObject(i).optLong("id"), cities.optJSONObject(i));
        }
        this.pois = pois;
        this.districts = districts;
        this.dayTours = dayTours;
    }

    /**
     * The day tours and scenic spots whose name, city (Chinese or English) or type holds the
     * keyword; channelId above 0 keeps those of that city, and then an empty keyword gives all of
     * them. An empty keyword without a city gives nothing.
     */
    public SuggestPOISearchResponse handle(String userId, SuggestPOISearchRequest request) {
        SuggestPOISearchResponse response = new SuggestPOISearchResponse();
        String keyword = request.keyword == null ? "" : request.keyword.trim();
        JSONObject city = citiesById.get((long) request.channelId);
        if ((request.channelId > 0 && city == null) || (request.channelId <= 0 && keyword.length() == 0)) {
            return response;
        }
        response.dayTourList.addAll(dayTours.suggest(keyword, request.channelId > 0 ? city.optString("name") : null));
        List<List<DiscoveryPoiInformationModel>> ranks = ranks();
        for (int i = 0; i < pois.length(); i++) {
            JSONObject poi = pois.optJSONObject(i);
            JSONObject poiCity = citiesById.get(poi.optLong("cityId"));
            if (request.channelId > 0 && poi.optLong("cityId") != request.channelId) {
                continue;
            }
            int rank = rank(keyword, poi.optString("name"), poiCity.optString("name"), poiCity.optString("nameEn"), poi.optString("type"));
            if (rank >= 0) {
                ranks.get(rank).add(poiModel(poi, poiCity));
            }
        }
        for (List<DiscoveryPoiInformationModel> rank : ranks) {
            response.poiList.addAll(rank);
        }
        JSONObject cityPicks = picks != null && request.channelId > 0 && keyword.length() == 0 ? picks.optJSONObject(String.valueOf(request.channelId)) : null;
        JSONArray weekend = cityPicks != null ? cityPicks.optJSONArray("weekend") : new JSONArray();
        for (int i = 0; weekend != null && i < weekend.length(); i++) {
            WeekendTravelSummaryModel model = new WeekendTravelSummaryModel();
            model.title = weekend.optJSONObject(i).optString("title");
            model.coverImage = weekend.optJSONObject(i).optString("image");
            model.actionCodeList = actionCodes(weekend.optJSONObject(i));
            model.poiList = spots(weekend.optJSONObject(i));
            model.cityName = model.poiList.isEmpty() ? "" : model.poiList.get(0).districtName;
            response.weekendTravelList.add(model);
        }
        JSONArray weekly = cityPicks != null ? cityPicks.optJSONArray("weekly") : new JSONArray();
        for (int i = 0; weekly != null && i < weekly.length(); i++) {
            WeeklyRecommendationItemModel model = new WeeklyRecommendationItemModel();
            model.title = weekly.optJSONObject(i).optString("title");
            model.subtitle = weekly.optJSONObject(i).optString("subtitle");
            model.coverImage = weekly.optJSONObject(i).optString("image");
            model.actionCodeList = actionCodes(weekly.optJSONObject(i));
            model.jumpUrl = weekly.optJSONObject(i).optString("url");
            response.weeklyRecommendList.add(model);
        }
        JSONArray topics = cityPicks != null ? cityPicks.optJSONArray("topics") : new JSONArray();
        for (int i = 0; topics != null && i < topics.length(); i++) {
            DestinationTopicSummaryModel model = new DestinationTopicSummaryModel();
            model.title = topics.optJSONObject(i).optString("title");
            model.subtitle = topics.optJSONObject(i).optString("subtitle");
            model.coverImage = topics.optJSONObject(i).optString("image");
            model.actionCodeList = actionCodes(topics.optJSONObject(i));
            model.poiList = spots(topics.optJSONObject(i));
            response.destinationTopicList.add(model);
        }
        return response;
    }

    /** Up to ten destinations whose name, English name or parent (province, country) matches. */
    public SuggestDistrictSearchResponse handle(String userId, SuggestDistrictSearchRequest request) {
        SuggestDistrictSearchResponse response = new SuggestDistrictSearchResponse();
        String keyword = request.keyword == null ? "" : request.keyword.trim();
        List<List<SuggestDistrictInformationModel>> ranks = ranks();
        for (int i = 0; keyword.length() > 0 && i < districts.length(); i++) {
            JSONObject district = districts.optJSONObject(i);
            int rank = rank(keyword, district.optString("name"), district.optString("nameEn"), district.optString("parent"));
            if (rank >= 0) {
                SuggestDistrictInformationModel model = new SuggestDistrictInformationModel();
                model.districtId = district.optLong("districtId");
                model.districtName = district.optString("name");
                model.jumpUrl = district.optString("url");
                ranks.get(rank).add(model);
            }
        }
        for (List<SuggestDistrictInformationModel> rank : ranks) {
            for (int i = 0; i < rank.size() && response.districtList.size() < MAX_DISTRICTS; i++) {
                response.districtList.add(rank.get(i));
            }
        }
        return response;
    }

    /**
     * The destinations of the cards' arrival cities (by city id, else by Chinese or English
     * name), each once, in the cards' order.
     */
    ArrayList<JourneysAttentionInformationModel> attention(List<TravelOrderInformationModel> cards) {
        ArrayList<JourneysAttentionInformationModel> list = new ArrayList<JourneysAttentionInformationModel>();
        List<Long> added = new ArrayList<Long>();
        for (TravelOrderInformationModel card : cards) {
            for (int i = 0; i < districts.length(); i++) {
                JSONObject district = districts.optJSONObject(i);
                long cityId = district.optLong("cityId");
                boolean same = card.arriveCityId > 0 ? cityId == card.arriveCityId
                        : cityId > 0 && card.arriveCityName.length() > 0 && (card.arriveCityName.equals(district.optString("name"))
                        || card.arriveCityName.equalsIgnoreCase(district.optString("nameEn")));
                if (same && !added.contains(district.optLong("districtId"))) {
                    added.add(district.optLong("districtId"));
                    JourneysAttentionInformationModel model = new JourneysAttentionInformationModel();
                    model.districtId = district.optLong("districtId");
                    model.cityName = district.optString("name");
                    model.journeysUrl = district.optString("url");
                    list.add(model);
                }
            }
        }
        return list;
    }

    /**
     * Makes the card the scenic spot's visit: its name, kind (unless asked), city and address;
     * false when the spot is not one of this service's.
     */
    boolean fillPoiCard(TravelOrderInformationModel card, long poiId) {
        for (int i = 0; i < pois.length(); i++) {
            JSONObject poi = pois.optJSONObject(i);
            if (poi.optLong("poiId") == poiId) {
                JSONObject city = citiesById.get(poi.optLong("cityId"));
                card.itemName = poi.optString("name");
                card.subBizType = card.subBizType != 0 ? card.subBizType : poi.optInt("subBizType");
                card.departCityId = poi.optLong("cityId");
                card.departCityName = city.optString("name");
                card.arriveCityId = card.departCityId;
                card.arriveCityName = card.departCityName;
                card.arriveAddress = poi.optString("address");
                return true;
            }
        }
        return false;
    }

    private static ArrayList<ActionCodeInformationModel> actionCodes(JSONObject pick) {
        ArrayList<ActionCodeInformationModel> codes = new ArrayList<ActionCodeInformationModel>();
        ActionCodeInformationModel code = new ActionCodeInformationModel();
        code.actionCode = pick.optString("actionCode");
        codes.add(code);
        return codes;
    }

    /** The pick's spots (poiIds), in its order. */
    private ArrayList<DiscoveryPoiInformationModel> spots(JSONObject pick) {
        ArrayList<DiscoveryPoiInformationModel> spots = new ArrayList<DiscoveryPoiInformationModel>();
        JSONArray ids = pick.optJSONArray("poiIds");
        for (int k = 0; ids != null && k < ids.length(); k++) {
            for (int i = 0; i < pois.length(); i++) {
                if (pois.optJSONObject(i).optLong("poiId") == ids.optLong(k)) {
                    spots.add(poiModel(pois.optJSONObject(i), citiesById.get(pois.optJSONObject(i).optLong("cityId"))));
                }
            }
        }
        return spots;
    }

    private static DiscoveryPoiInformationModel poiModel(JSONObject poi, JSONObject city) {
        DiscoveryPoiInformationModel model = new DiscoveryPoiInformationModel();
        model.poiId = poi.optLong("poiId");
        model.poiName = poi.optString("name");
        model.districtId = city.optLong("id");
        model.districtName = city.optString("name");
        model.poiTypeDisplayName = poi.optString("type");
        model.smallCoverImage = poi.optString("image");
        model.address = poi.optString("address");
        model.isCanBooking = poi.optBoolean("booking");
        model.url = poi.optString("url");
        return model;
    }

    /**
     * 0 name equal, 1 name starting with the keyword, 2 name holding it, 3 another field holding
     * it (one in Latin letters starting with it, ignoring case); -1 no match.
     */
    private static int rank(String keyword, String name, String... others) {
        if (name.equals(keyword)) {
            return 0;
        } else if (name.startsWith(keyword)) {
            return 1;
        } else if (name.contains(keyword)) {
            return 2;
        }
        for (String other : others) {
            if (other.contains(keyword) || other.toLowerCase(Locale.US).startsWith(keyword.toLowerCase(Locale.US))) {
                return 3;
            }
        }
        return -1;
    }

    private static <T> List<List<T>> ranks() {
        List<List<T>> ranks = new ArrayList<List<T>>();
        for (int i = 0; i < 4; i++) {
            ranks.add(new ArrayList<T>());
        }
        return ranks;
    }
}
