package ctrip.business.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ctrip.android.schedule.business.generate.DayTourDetailSearchRequest;
import ctrip.android.schedule.business.generate.DayTourDetailSearchResponse;
import ctrip.android.schedule.business.generate.model.CoverImageInformationModel;
import ctrip.android.schedule.business.generate.model.DayTourInformationModel;
import ctrip.android.schedule.business.generate.model.DayTourDetailInformationModel;
import ctrip.android.schedule.business.generate.model.PoiDayTourInfoModel;
import ctrip.android.schedule.business.generate.model.PoiDayTourModel;
import ctrip.android.schedule.business.generate.model.SubTitleInformationModel;
import ctrip.android.schedule.business.generate.model.TravelDayTourInfoModel;

/**
 * Part of the backend stand-in: the day-tour lines (stubs/data/daytours.json, each an ordered
 * list of stops with their coordinates). The way from each stop to the next is computed from the
 * straight-line distance: up to 1.5 km on foot (1), up to 5 km by bike (2), farther by car (3).
 */
public class DayTourService {
    private final Map<Long, JSONObject> linesById = new LinkedHashMap<Long, JSONObject>();

    DayTourService(JSONArray lines) {
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.optJSONObject(i);
            linesById.put(line.optLong("id"), line);
        }
    }

    public DayTourDetailSearchResponse handle(String userId, DayTourDetailSearchRequest request) throws ServerException {
        JSONObject line = line(request.dayTourId);
        DayTourDetailInformationModel detail = new DayTourDetailInformationModel();
        detail.id = line.optLong("id");
        detail.title = line.optString("title");
        detail.summary = line.optString("summary");
        detail.dayTourShareH5Url = line.optString("shareUrl");
        detail.thumbnailImage = line.optString("thumbnail");
        JSONArray pois = line.optJSONArray("pois");
        for (int i = 0; i < pois.length(); i++) {
            JSONObject poi = pois.optJSONObject(i);
            PoiDayTourModel stop = new PoiDayTourModel();
            stop.name = poi.optString("name");
            stop.subtitleList = subtitles(poi);
            stop.description = poi.optString("description");
            stop.coverImage = poi.optString("coverImage");
            stop.url = poi.optString("url");
            stop.trafficType = trafficType(pois, i);
            stop.distance = distanceText(pois, i);
            detail.poiList.add(stop);
        }
        DayTourDetailSearchResponse response = new DayTourDetailSearchResponse();
        response.dayTourList.add(detail);
        return response;
    }

    /** The line's city, for the card. */
    String city(long id) throws ServerException {
        return line(id).optString("city");
    }

    /** The line as a card keeps it: the stops with their booking pages. */
    TravelDayTourInfoModel cardTour(long id) throws ServerException {
        JSONObject line = line(id);
        TravelDayTourInfoModel tour = new TravelDayTourInfoModel();
        tour.id = line.optLong("id");
        tour.title = line.optString("title");
        tour.summary = line.optString("summary");
        tour.dayTourShareH5Url = line.optString("shareUrl");
        tour.thumbnailImage = line.optString("thumbnail");
        JSONArray pois = line.optJSONArray("pois");
        for (int i = 0; i < pois.length(); i++) {
            JSONObject poi = pois.optJSONObject(i);
            PoiDayTourInfoModel stop = new PoiDayTourInfoModel();
            stop.name = poi.optString("name");
            stop.subtitleList = subtitles(poi);
            stop.description = poi.optString("description");
            stop.coverImage = poi.optString("coverImage");
            stop.bigCoverImage = poi.optString("bigCoverImage", stop.coverImage);
            stop.url = poi.optString("url");
            stop.trafficType = trafficType(pois, i);
            stop.distance = distanceText(pois, i);
            stop.bookingUrl = poi.optString("bookingUrl");
            stop.isCanBooking = stop.bookingUrl.length() > 0 ? 1 : 0;
            tour.poiList.add(stop);
        }
        return tour;
    }

    /**
     * The lines, in the data's order, of the given city (any with null) whose title, city or a
     * stop's name holds the keyword (any with an empty one): the subtitle names the stops, the
     * covers are the stops' pictures.
     */
    List<DayTourInformationModel> suggest(String keyword, String city) {
        List<DayTourInformationModel> list = new ArrayList<DayTourInformationModel>();
        for (JSONObject line : linesById.values()) {
            JSONArray pois = line.optJSONArray("pois");
            StringBuilder stops = new StringBuilder();
            for (int i = 0; i < pois.length(); i++) {
                stops.append(i > 0 ? " · " : "").append(pois.optJSONObject(i).optString("name"));
            }
            if ((city != null && !city.equals(line.optString("city"))) || !(line.optString("title").contains(keyword)
                    || line.optString("city").contains(keyword) || stops.indexOf(keyword) >= 0)) {
                continue;
            }
            DayTourInformationModel tour = new DayTourInformationModel();
            tour.id = line.optLong("id");
            tour.title = line.optString("title");
            tour.subtitle = stops.toString();
            for (int i = 0; i < pois.length(); i++) {
                CoverImageInformationModel cover = new CoverImageInformationModel();
                cover.coverImageUrl = pois.optJSONObject(i).optString("coverImage");
                if (cover.coverImageUrl.length() > 0) {
                    tour.coverImageUrlList.add(cover);
                }
            }
            list.add(tour);
        }
        return list;
    }

    private JSONObject line(long id) throws ServerException {
        JSONObject line = linesById.get(id);
        if (line == null) {
            throw new ServerException("没有找到这条线路");
        }
        return line;
    }

    private static ArrayList<SubTitleInformationModel> subtitles(JSONObject poi) {
        ArrayList<SubTitleInformationModel> list = new ArrayList<SubTitleInformationModel>();
        JSONArray subtitles = poi.optJSONArray("subtitles");
        for (int i = 0; subtitles != null && i < subtitles.length(); i++) {
            SubTitleInformationModel subtitle = new SubTitleInformationModel();
            subtitle.subtitle = subtitles.optString(i);
            list.add(subtitle);
        }
        return list;
    }

    /** Metres from stop i to the next one; -1 for the last stop. */
    static double metresToNext(JSONArray pois, int i) {
        if (i + 1 >= pois.length()) {
            return -1;
        }
        JSONObject a = pois.optJSONObject(i);
        JSONObject b = pois.optJSONObject(i + 1);
        double lat1 = Math.toRadians(a.optDouble("lat"));
        double lat2 = Math.toRadians(b.optDouble("lat"));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.optDouble("lon") - a.optDouble("lon"));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static int trafficType(JSONArray pois, int i) {
        double metres = metresToNext(pois, i);
        return metres < 0 ? 0 : metres <= 1500 ? 1 : metres <= 5000 ? 2 : 3;
    }

    private static String distanceText(JSONArray pois, int i) {
        double metres = metresToNext(pois, i);
        if (metres < 0) {
            return "";
        }
        return metres < 1000 ? String.format(Locale.US, "%d米", Math.round(metres / 10) * 10)
                : String.format(Locale.US, "%.1f公里", metres / 1000);
    }
}
