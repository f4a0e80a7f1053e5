package ctrip.business.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import ctrip.android.schedule.business.generate.UserTravelListSearchResponse;
import ctrip.android.schedule.business.generate.WeatherDetailSearchRequest;
import ctrip.android.schedule.business.generate.WeatherDetailSearchResponse;
import ctrip.android.schedule.business.generate.model.CityWeatherInformationModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.generate.model.WeatherForecastInformationModel;

/**
 * Part of the backend stand-in: the weather of the app's cities, computed from each city's
 * climate (stubs/data/weather.json: for each month the day's high and the night's low in °C and
 * the rainy days out of 30). A day's weather departs from its month's climate by a draw seeded
 * with the city and the date, so a day keeps its weather; the live temperature follows the city's
 * local hour (lowest at 2 am, highest at 2 pm). The forecast covers the four days after the asked
 * day. The trip list carries the weather and recommendations of the trips' destination.
 */
public class WeatherService {
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String[] SKY = {"晴", "多云", "阴"};
    private static final String[] RELATIVE_DAYS = {"今天", "明天", "后天"};
    private final Map<String, JSONObject> cities = new HashMap<String, JSONObject>();
    private final JSONObject climates;
    private final RecommendService recommendations;

    WeatherService(JSONArray cityArray, JSONObject climates, RecommendService recommendations) {
        for (int i = 0; i < cityArray.length(); i++) {
            JSONObject city = cityArray.optJSONObject(i);
            cities.put(city.optString("id"), city);
        }
        this.climates = climates;
        this.recommendations = recommendations;
    }

    /**
     * The weather of the push's city on the push's day (today when none), else of the located
     * city; with neither known the request is refused.
     */
    public WeatherDetailSearchResponse handle(String userId, WeatherDetailSearchRequest request) throws ServerException {
        JSONObject city = city(request.cityId);
        if (city == null) {
            city = city(request.locateCityId);
        }
        if (city == null) {
            throw new ServerException("暂无该城市的天气");
        }
        WeatherDetailSearchResponse response = new WeatherDetailSearchResponse();
        response.cityWeatherList.add(cityWeather(city, day(city, request.weatherTime)));
        response.suggestInfoModel = recommendations.suggest(userId, city);
        return response;
    }

    /**
     * The destination of the user's current trips: the arrival city, else the departure city, of
     * the first card whose city has weather; its weather today and its recommendations.
     */
    void fillTripList(String userId, UserTravelListSearchResponse response) {
        for (TravelOrderInformationModel card : response.travelOrderList) {
            JSONObject city = city(String.valueOf(card.arriveCityId));
            if (city == null) {
                city = city(String.valueOf(card.departCityId));
            }
            if (city != null) {
                response.cityWeatherList.add(cityWeather(city, day(city, null)));
                response.suggestInfoModel = recommendations.suggest(userId, city);
                return;
            }
        }
    }

    private JSONObject city(String id) {
        return id != null && climates.has(id) ? cities.get(id) : null;
    }

    /** The city's wall clock now, on the asked day (yyyyMMdd first) when one is given. */
    private static Calendar day(JSONObject city, String weatherTime) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.setTimeInMillis(System.currentTimeMillis() + city.optInt("timeZone") * 60000L);
        if (weatherTime != null && weatherTime.matches("\\d{8}.*")) {
            day.set(Integer.parseInt(weatherTime.substring(0, 4)), Integer.parseInt(weatherTime.substring(4, 6)) - 1,
                    Integer.parseInt(weatherTime.substring(6, 8)));
        }
        return day;
    }

    private CityWeatherInformationModel cityWeather(JSONObject city, Calendar day) {
        CityWeatherInformationModel weather = new CityWeatherInformationModel();
        weather.cityId = city.optInt("id");
        weather.cityName = city.optString("name");
        Day today = new Day(city, day);
        int hour = day.get(Calendar.HOUR_OF_DAY);
        weather.weatherLiveModel.temperature = (int) Math.round(today.low
                + (today.high - today.low) * (1 + Math.cos(2 * Math.PI * (hour - 14) / 24)) / 2);
        weather.weatherLiveModel.weatherName = hour >= 6 && hour < 19 ? today.dayName : today.nightName;
        long localToday = day(city, null).getTimeInMillis() / 86400000L;
        for (int i = 1; i <= 4; i++) {
            Calendar next = (Calendar) day.clone();
            next.add(Calendar.DAY_OF_MONTH, i);
            Day forecastDay = new Day(city, next);
            WeatherForecastInformationModel forecast = new WeatherForecastInformationModel();
            long fromToday = next.getTimeInMillis() / 86400000L - localToday;
            forecast.forecastDateName = fromToday >= 0 && fromToday < RELATIVE_DAYS.length ? RELATIVE_DAYS[(int) fromToday]
                    : WEEKDAYS[next.get(Calendar.DAY_OF_WEEK) - 1];
            forecast.dayTemperature = forecastDay.high;
            forecast.dayWeatherName = forecastDay.dayName;
            forecast.nightTemperature = forecastDay.low;
            forecast.nightWeatherName = forecastDay.nightName;
            forecast.dayWeatherIcon = "https://img.example.com/weather/" + icon(forecastDay.dayName) + ".png";
            weather.weatherForecastList.add(forecast);
        }
        return weather;
    }

    private static String icon(String name) {
        if (name.contains("雪")) {
            return "snow";
        }
        if (name.contains("雨")) {
            return "rain";
        }
        return name.equals("晴") ? "sunny" : name.equals("多云") ? "cloudy" : "overcast";
    }

    /** One day's weather in a city, drawn about its month's climate. */
    private class Day {
        final int high;
        final int low;
        final String dayName;
        final String nightName;

        Day(JSONObject city, Calendar date) {
            JSONArray climate = climates.optJSONArray(city.optString("id")).optJSONArray(date.get(Calendar.MONTH));
            int ymd = date.get(Calendar.YEAR) * 10000 + (date.get(Calendar.MONTH) + 1) * 100 + date.get(Calendar.DAY_OF_MONTH);
            Random draw = new Random(city.optLong("id") * 100000000L + ymd);
            int departure = draw.nextInt(7) - 3;
            boolean rain = draw.nextInt(30) < climate.optInt(2);
            int sky = draw.nextInt(SKY.length);
            high = climate.optInt(0) + departure;
            low = climate.optInt(1) + departure;
            if (rain) {
                dayName = high <= 2 ? "小雪" : draw.nextInt(3) == 0 ? "中雨" : "小雨";
                nightName = low <= 0 ? "小雪" : "小雨";
            } else {
                dayName = SKY[sky];
                nightName = sky == 2 ? "阴" : sky == 1 ? "多云" : "晴";
            }
        }
    }
}
