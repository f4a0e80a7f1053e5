package ctrip.business.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the remote backend: an in-process server. Each request bean goes to the service
 * method handle(String userId, RequestType) that takes its type. The services compute each
 * response from the server's own data (stubs/data, on the class path under backend/) and from
 * the trip cards that it keeps for each user. The user comes from the session, not the request.
 */
public class ScheduleServer {
    private static ScheduleServer instance;
    private final TripCardService tripCards;
    private final List<Object> services = new ArrayList<Object>();

    public static synchronized ScheduleServer getInstance() {
        if (instance == null) {
            instance = new ScheduleServer();
        }
        return instance;
    }

    private ScheduleServer() {
        DayTourService dayTours = new DayTourService((JSONArray) readData("daytours.json"));
        tripCards = new TripCardService((JSONArray) readData("hotels.json"), dayTours);
        tripCards.loadCards((JSONObject) readData("cards.json"));
        tripCards.suggest = new SuggestService((JSONArray) readData("cities.json"), (JSONArray) readData("pois.json"),
                (JSONArray) readData("districts.json"), dayTours);
        services.add(tripCards);
        services.add(dayTours);
        services.add(tripCards.suggest);
        HotelSearchService hotelSearch = new HotelSearchService((JSONArray) readData("hotels.json"), (JSONArray) readData("cities.json"));
        hotelSearch.tripCards = tripCards;
        services.add(hotelSearch);
        tripCards.timetables = new TimetableService((JSONObject) readData("flights.json"), (JSONObject) readData("trains.json"),
                (JSONArray) readData("cities.json"));
        services.add(tripCards.timetables);
        tripCards.suggest.picks = (JSONObject) readData("picks.json");
        services.add(new SmsParseService(tripCards, tripCards.timetables, (JSONArray) readData("hotels.json")));
        services.add(new UserAuthService((JSONObject) readData("auth.json")));
        RecommendService recommendations = new RecommendService((JSONObject) readData("suggestions.json"), (JSONArray) readData("hotels.json"));
        tripCards.weather = new WeatherService((JSONArray) readData("cities.json"), (JSONObject) readData("weather.json"), recommendations);
        services.add(tripCards.weather);
        services.add(recommendations);
        tripCards.nearbyPois = new NearbyPoiService((JSONArray) readData("nearby_pois.json"));
        services.add(tripCards.nearbyPois);
    }

    /**
     * Replaces the trip cards of each user named in the JSON ({"userId": [card, ...]}).
     */
    public void loadCards(String json) {
        try {
            tripCards.loadCards(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Object handle(String userId, Object request) throws ServerException {
        if (userId == null || userId.length() == 0) {
            throw new ServerException("请先登录");
        }
        for (Object service : services) {
            for (Method method : service.getClass().getMethods()) {
                Class<?>[] parameters = method.getParameterTypes();
                if ("handle".equals(method.getName()) && parameters.length == 2 && parameters[1] == request.getClass()) {
                    try {
                        return method.invoke(service, userId, request);
                    } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof ServerException) {
                            throw (ServerException) e.getCause();
                        }
                        throw new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new ServerException("no service for " + request.getClass().getSimpleName());
    }

    public static Object readData(String name) {
        InputStream in = ScheduleServer.class.getClassLoader().getResourceAsStream("backend/" + name);
        if (in == null) {
            throw new IllegalStateException("backend data missing: " + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONTokener(out.toString("UTF-8")).nextValue();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("backend data " + name + ": " + e.getMessage());
        }
    }
}
