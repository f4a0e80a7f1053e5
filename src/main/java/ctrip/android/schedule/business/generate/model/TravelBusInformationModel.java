/*
 * Holds three strings, empty by default; only rebookingUrl has a placeholder to fill in before
 * use.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The order part of a coach card (22): amount, rebooking page ("[ddate]" = the day) and order page.
 */
public class TravelBusInformationModel implements Serializable {
    public String displayAmount = "";
    public String rebookingUrl = "";
    public String orderUrl = "";
}
