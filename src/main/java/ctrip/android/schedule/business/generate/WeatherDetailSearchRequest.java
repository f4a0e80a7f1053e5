/*
 * Request body whose fields are all strings that start empty; even the city ids travel as text
 * rather than as numbers.
 */
package ctrip.android.schedule.business.generate;

/**
 * Asks for a city's weather on a day and its recommendations: cityId is the city that the
 * weather push names, locateCityId the city where the user was located ("-1" when unknown);
 * weatherTime the day (yyyyMMdd, more digits allowed).
 */
public class WeatherDetailSearchRequest {
    public String locateCityId = "";
    public String weatherTime = "";
    public String cityId = "";
}
