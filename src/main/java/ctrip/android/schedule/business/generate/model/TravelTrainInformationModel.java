/*
 * Holds two station names and two order strings, all empty by default, with no times of its own.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The train part of a train card (5): stations, and for an order its amount and rebooking page
 * ("[ddate]" = the day).
 */
public class TravelTrainInformationModel implements Serializable {
    public String departStation = "";
    public String arriveStation = "";
    public String displayAmount = "";
    public String rebookingUrl = "";
}
