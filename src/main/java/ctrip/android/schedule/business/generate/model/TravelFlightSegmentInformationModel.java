/*
 * Holds a flight number and, for each end, a city id and name, an airport code and short name and
 * a time; as each time is local to its own airport, a duration needs both zones, not a plain
 * difference.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * One segment of a flight on one day: from one of its stops to a later one. Times are
 * "yyyyMMddHHmmss" local to each airport.
 */
public class TravelFlightSegmentInformationModel implements Serializable {
    public String flightNo = "";
    public String airlineCode = "";
    public long departCityID = 0;
    public String departCityName = "";
    public String departAirportCode = "";
    public String departAirportShortName = "";
    public String departTime = "";
    public long arriveCityID = 0;
    public String arriveCityName = "";
    public String arriveAirportCode = "";
    public String arriveAirportShortName = "";
    public String arriveTime = "";
}
