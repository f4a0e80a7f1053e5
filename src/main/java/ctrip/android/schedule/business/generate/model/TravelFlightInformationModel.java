/*
 * Holds airport, terminal and airline strings and order strings, all empty by default, so a
 * missing terminal reads as empty text, never null.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The flight part of a flight card (1/2): airports and terminals, airline, and for an order its
 * amount, rebooking page ("[ddate]" = the day) and detail page.
 */
public class TravelFlightInformationModel implements Serializable {
    public String departAirportName = "";
    public String departBuildName = "";
    public String arriveAirportName = "";
    public String arriveBuildName = "";
    public String airlineCode = "";
    public String displayAmount = "";
    public String rebookingUrl = "";
    public String orderDetailUrl = "";
}
