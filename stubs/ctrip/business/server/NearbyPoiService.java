package ctrip.business.server;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;

import ctrip.android.schedule.business.generate.RecommendPOISearchRequest;
import ctrip.android.schedule.business.generate.RecommendPOISearchResponse;
import ctrip.android.schedule.business.generate.model.RecommendPoiModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

/**
 * Part of the backend stand-in: places near a point from the server's own table
 * (stubs/data/nearby_pois.json: id, city, category 1 sight / 2 entertainment / 3 dining /
 * 4 shopping, name, address, coordinates, introduction, detail link), and a place card's place.
 */
public class NearbyPoiService {
    private static final float RADIUS_METRES = 10000;
    private final JSONArray pois;

    NearbyPoiService(JSONArray pois) {
        this.pois = pois;
    }

    /** The places of the category within RADIUS_METRES of the point, nearest first. */
    public RecommendPOISearchResponse handle(String userId, RecommendPOISearchRequest request) throws ServerException {
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(request.coordinate.latitude);
            longitude = Double.parseDouble(request.coordinate.longitude);
        } catch (RuntimeException e) {
            throw new ServerException("位置不正确");
        }
        RecommendPOISearchResponse response = new RecommendPOISearchResponse();
        for (int i = 0; i < pois.length(); i++) {
            JSONObject poi = pois.optJSONObject(i);
            float metres = metres(poi, latitude, longitude);
            if (poi.optInt("category") == request.category && metres <= RADIUS_METRES) {
                RecommendPoiModel model = model(poi);
                model.distance = String.valueOf(Math.round(metres));
                response.recommendPoiList.add(model);
            }
        }
        Collections.sort(response.recommendPoiList, new Comparator<RecommendPoiModel>() {
            @Override
            public int compare(RecommendPoiModel a, RecommendPoiModel b) {
                return Long.compare(Long.parseLong(a.distance), Long.parseLong(b.distance));
            }
        });
        return response;
    }

    /** Makes the card a visit of the place of poiId on its day, in the place's city. */
    void fillPoiCard(long poiId, TravelOrderInformationModel card) throws ServerException {
        for (int i = 0; i < pois.length(); i++) {
            JSONObject poi = pois.optJSONObject(i);
            if (poi.optLong("poiId") == poiId) {
                RecommendPoiModel model = model(poi);
                card.itemName = model.name;
                card.arriveAddress = model.address;
                card.locationInfoModel = model.locationInfoModel;
                card.arriveDate = card.departDate.substring(0, 8) + "235959";
                card.arriveCityId = poi.optLong("cityId");
                JSONArray cities = (JSONArray) ScheduleServer.readData("cities.json");
                for (int c = 0; c < cities.length(); c++) {
                    if (cities.optJSONObject(c).optLong("id") == card.arriveCityId) {
                        card.arriveCityName = cities.optJSONObject(c).optString("name");
                    }
                }
                return;
            }
        }
        throw new ServerException("没有找到该地点");
    }

    private static RecommendPoiModel model(JSONObject poi) {
        RecommendPoiModel model = new RecommendPoiModel();
        model.poiId = poi.optLong("poiId");
        model.poiType = poi.optInt("category");
        model.name = poi.optString("name");
        model.address = poi.optString("address");
        model.introduce = poi.optString("introduce");
        model.detailUrl = poi.optString("detailUrl");
        model.locationInfoModel.latitude = String.valueOf(poi.optDouble("lat"));
        model.locationInfoModel.longitude = String.valueOf(poi.optDouble("lon"));
        return model;
    }

    private static float metres(JSONObject poi, double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, poi.optDouble("lat"), poi.optDouble("lon"), result);
        return result[0];
    }
}
