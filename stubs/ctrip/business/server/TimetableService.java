package ctrip.business.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import ctrip.android.schedule.business.generate.AddSmartTripRequest;
import ctrip.android.schedule.business.generate.FlightSegmentSearchRequest;
import ctrip.android.schedule.business.generate.FlightSegmentSearchResponse;
import ctrip.android.schedule.business.generate.TrainSearchRequest;
import ctrip.android.schedule.business.generate.TrainSearchResponse;
import ctrip.android.schedule.business.generate.model.SchTrainItemInformationModel;
import ctrip.android.schedule.business.generate.model.TravelFlightSegmentInformationModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

/**
 * Part of the backend stand-in: the flight and train timetables (stubs/data/flights.json and
 * trains.json: each run's number, the weekdays it runs on, 1 Monday to 7 Sunday, and its stops
 * with their local times; the cities and their airports and stations from cities.json). A search
 * answers a day from today up to the timetable's daysAhead: the runs of that day from a stop at
 * the one place to a later stop at the other. An airport stands for all airports of its city, a
 * city's name for all its stations. It also resolves the flight or train of a card being added.
 */
public class TimetableService {
    private final JSONObject flights;
    private final JSONObject trains;
    private final JSONArray cities;

    TimetableService(JSONObject flights, JSONObject trains, JSONArray cities) {
        this.flights = flights;
        this.trains = trains;
        this.cities = cities;
    }

    public FlightSegmentSearchResponse handle(String userId, FlightSegmentSearchRequest request) throws ServerException {
        String day = answerableDay(request.departDate, flights);
        if (day == null) {
            throw new ServerException("只能查询今天起" + flights.optInt("daysAhead") + "天内的航班");
        }
        List<String> from = null;
        List<String> to = null;
        if (empty(request.flightNo)) {
            if (empty(request.departAirportCode) || empty(request.arriveAirportCode)) {
                throw new ServerException("请选择出发和到达城市");
            }
            from = cityAirports(request.departAirportCode);
            to = cityAirports(request.arriveAirportCode);
        }
        FlightSegmentSearchResponse response = new FlightSegmentSearchResponse();
        for (JSONObject flight : runs(flights.optJSONArray("flights"), day)) {
            if (from == null && !flight.optString("no").equalsIgnoreCase(request.flightNo.trim())) {
                continue;
            }
            JSONArray stops = flight.optJSONArray("stops");
            for (int i = 0; i < stops.length(); i++) {
                for (int j = i + 1; j < stops.length(); j++) {
                    if (from == null || (from.contains(stop(stops, i)) && to.contains(stop(stops, j)))) {
                        response.flightSegmentList.add(segment(flight, day, i, j));
                    }
                }
            }
        }
        Collections.sort(response.flightSegmentList, new Comparator<TravelFlightSegmentInformationModel>() {
            @Override
            public int compare(TravelFlightSegmentInformationModel a, TravelFlightSegmentInformationModel b) {
                return a.departTime.compareTo(b.departTime);
            }
        });
        return response;
    }

    /** result 1 for a day out of the timetable's range; unknown places find no train. */
    public TrainSearchResponse handle(String userId, TrainSearchRequest request) {
        TrainSearchResponse response = new TrainSearchResponse();
        String day = answerableDay(request.departureDate, trains);
        if (day == null) {
            response.result = 1;
            return response;
        }
        List<String> from = stations(request.departureStationName);
        List<String> to = stations(request.arrivalStationName);
        for (JSONObject train : runs(trains.optJSONArray("trains"), day)) {
            JSONArray stops = train.optJSONArray("stops");
            for (int i = 0; i < stops.length(); i++) {
                for (int j = i + 1; j < stops.length(); j++) {
                    if (from.contains(stop(stops, i)) && to.contains(stop(stops, j))) {
                        SchTrainItemInformationModel item = new SchTrainItemInformationModel();
                        item.trainName = train.optString("no");
                        item.departureStationName = stop(stops, i);
                        item.departureTime = day + time(stops, i);
                        item.arrivalStationName = stop(stops, j);
                        item.arrivalTime = day + time(stops, j);
                        response.trainList.add(item);
                    }
                }
            }
        }
        Collections.sort(response.trainList, new Comparator<SchTrainItemInformationModel>() {
            @Override
            public int compare(SchTrainItemInformationModel a, SchTrainItemInformationModel b) {
                return a.departureTime.compareTo(b.departureTime);
            }
        });
        return response;
    }

    /**
     * Fills a flight card (bizType 1) or train card (5) from the timetable: the run named by
     * itemIdentity on the day of departDate, between the stops at the request's cities (by id,
     * else by name: a flight's cities, a train's stations or cities), else from its first stop to
     * its last; the times, places and zones of those stops.
     */
    void resolve(TravelOrderInformationModel card, AddSmartTripRequest request) throws ServerException {
        boolean flight = request.bizType == 1;
        String day = request.departDate.substring(0, 8);
        JSONObject run = null;
        for (JSONObject candidate : runs(flight ? flights.optJSONArray("flights") : trains.optJSONArray("trains"), day)) {
            if (candidate.optString("no").equalsIgnoreCase(request.itemIdentity.trim())) {
                run = candidate;
            }
        }
        if (run == null) {
            throw new ServerException(flight ? "当天没有该航班" : "当天没有该车次");
        }
        JSONArray stops = run.optJSONArray("stops");
        boolean any = request.departCityId == 0 && request.arriveCityId == 0 && empty(request.departCityName) && empty(request.arriveCityName);
        int from = any ? 0 : -1;
        int to = any ? stops.length() - 1 : -1;
        for (int i = 0; i < stops.length() && to < 0; i++) {
            for (int j = i + 1; j < stops.length() && to < 0; j++) {
                if (atPlace(stops, i, request.departCityId, request.departCityName, flight)
                        && atPlace(stops, j, request.arriveCityId, request.arriveCityName, flight)) {
                    from = i;
                    to = j;
                }
            }
        }
        if (to < 0) {
            throw new ServerException(flight ? "该航班不经停所选城市" : "该车次不经停所选车站");
        }
        JSONObject fromCity = cityOf(stop(stops, from), flight);
        JSONObject toCity = cityOf(stop(stops, to), flight);
        card.itemName = run.optString("no");
        card.departDate = day + time(stops, from);
        card.arriveDate = day + time(stops, to);
        card.departCityId = fromCity.optLong("id");
        card.departCityName = fromCity.optString("name");
        card.arriveCityId = toCity.optLong("id");
        card.arriveCityName = toCity.optString("name");
        card.departAddress = flight ? airportName(fromCity, stop(stops, from)) : stop(stops, from);
        card.arriveAddress = flight ? airportName(toCity, stop(stops, to)) : stop(stops, to);
        card.departTimeZone = fromCity.optInt("timeZone");
        card.arriveTimeZone = toCity.optInt("timeZone");
    }

    /**
     * The places of the run of that number, stop by stop (a flight's cities, a train's stations);
     * null when the timetable has no such run.
     */
    List<String> places(String number, boolean flight) {
        JSONArray runs = flight ? flights.optJSONArray("flights") : trains.optJSONArray("trains");
        for (int i = 0; i < runs.length(); i++) {
            if (runs.optJSONObject(i).optString("no").equalsIgnoreCase(number)) {
                JSONArray stops = runs.optJSONObject(i).optJSONArray("stops");
                List<String> places = new ArrayList<String>();
                for (int k = 0; k < stops.length(); k++) {
                    places.add(flight ? cityOf(stop(stops, k), true).optString("name") : stop(stops, k));
                }
                return places;
            }
        }
        return null;
    }

    /** Whether the stop is at the city of that id, else of that name (a train's: or that station); neither given: any. */
    private boolean atPlace(JSONArray stops, int i, long cityId, String name, boolean flight) {
        if (cityId > 0) {
            return cityOf(stop(stops, i), flight).optLong("id") == cityId;
        }
        return empty(name) || (flight ? cityOf(stop(stops, i), true).optString("name").equals(name) : stations(name).contains(stop(stops, i)));
    }

    private TravelFlightSegmentInformationModel segment(JSONObject flight, String day, int i, int j) {
        JSONArray stops = flight.optJSONArray("stops");
        JSONObject fromCity = cityOf(stop(stops, i), true);
        JSONObject toCity = cityOf(stop(stops, j), true);
        TravelFlightSegmentInformationModel segment = new TravelFlightSegmentInformationModel();
        segment.flightNo = flight.optString("no");
        segment.airlineCode = segment.flightNo.substring(0, 2);
        segment.departCityID = fromCity.optLong("id");
        segment.departCityName = fromCity.optString("name");
        segment.departAirportCode = stop(stops, i);
        segment.departAirportShortName = airportName(fromCity, stop(stops, i));
        segment.departTime = day + time(stops, i);
        segment.arriveCityID = toCity.optLong("id");
        segment.arriveCityName = toCity.optString("name");
        segment.arriveAirportCode = stop(stops, j);
        segment.arriveAirportShortName = airportName(toCity, stop(stops, j));
        segment.arriveTime = day + time(stops, j);
        return segment;
    }

    /** The codes of the airports of the city of one of them. */
    private List<String> cityAirports(String code) throws ServerException {
        JSONObject city = cityOf(code, true);
        if (city == null) {
            throw new ServerException("没有找到" + code);
        }
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < city.optJSONArray("airports").length(); i++) {
            codes.add(city.optJSONArray("airports").optJSONObject(i).optString("code"));
        }
        return codes;
    }

    /** The station of that name, or the stations of the city of that name; none for an unknown name. */
    private List<String> stations(String name) {
        List<String> stations = new ArrayList<String>();
        for (int i = 0; i < cities.length(); i++) {
            JSONArray list = cities.optJSONObject(i).optJSONArray("stations");
            for (int k = 0; list != null && k < list.length(); k++) {
                if (list.optString(k).equals(name.trim()) || cities.optJSONObject(i).optString("name").equals(name.trim())) {
                    stations.add(list.optString(k));
                }
            }
        }
        return stations;
    }

    /** The city of the airport code or station name, or null. */
    private JSONObject cityOf(String place, boolean airport) {
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.optJSONObject(i);
            JSONArray list = city.optJSONArray(airport ? "airports" : "stations");
            for (int k = 0; list != null && k < list.length(); k++) {
                if (place.equalsIgnoreCase(airport ? list.optJSONObject(k).optString("code") : list.optString(k))) {
                    return city;
                }
            }
        }
        return null;
    }

    private static String airportName(JSONObject city, String code) {
        JSONArray airports = city.optJSONArray("airports");
        for (int k = 0; k < airports.length(); k++) {
            if (code.equals(airports.optJSONObject(k).optString("code"))) {
                return airports.optJSONObject(k).optString("name");
            }
        }
        return code;
    }

    /** The runs of the list that run on the day's weekday. */
    private static List<JSONObject> runs(JSONArray list, String day) {
        Calendar date = parse(day);
        int weekday = (date.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        List<JSONObject> runs = new ArrayList<JSONObject>();
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optString("days").contains(String.valueOf(weekday))) {
                runs.add(list.optJSONObject(i));
            }
        }
        return runs;
    }

    /** The day ("yyyyMMdd") if it is from today to the timetable's daysAhead, else null. */
    private static String answerableDay(String date, JSONObject timetable) {
        Calendar day = date != null && date.length() >= 8 ? parse(date.substring(0, 8)) : null;
        Calendar today = parse(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new java.util.Date()));
        Calendar last = (Calendar) today.clone();
        last.add(Calendar.DAY_OF_MONTH, timetable.optInt("daysAhead"));
        return day != null && !day.before(today) && !day.after(last) ? date.substring(0, 8) : null;
    }

    private static Calendar parse(String day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(day));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String stop(JSONArray stops, int i) {
        return stops.optJSONArray(i).optString(0);
    }

    /** "HHmm00" of the stop. */
    private static String time(JSONArray stops, int i) {
        return stops.optJSONArray(i).optString(1) + "00";
    }

    private static boolean empty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
