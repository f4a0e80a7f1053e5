/*
 * Request body whose four fields all start empty; a caller sets departDate and either flightNo or
 * both airport codes.
 */
package ctrip.android.schedule.business.generate;

/**
 * Searches the flight segments of one day ("yyyyMMdd"): of a flight by its number, or else those
 * between two airports (an airport stands for its city's airports).
 */
public class FlightSegmentSearchRequest {
    public String flightNo = "";
    public String departDate = "";
    public String departAirportCode = "";
    public String arriveAirportCode = "";
}
