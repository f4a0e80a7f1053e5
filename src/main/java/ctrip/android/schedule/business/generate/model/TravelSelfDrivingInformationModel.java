/*
 * Holds the vendor, an int route type that starts at 0 and so names the route after the arrive
 * city until set to 1, and three order strings.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The self-driving part of a car card (7/701, 7/702): the rental vendor, type 1 when the route is
 * named after the depart city (else the arrive city), and the order's amount and pages.
 */
public class TravelSelfDrivingInformationModel implements Serializable {
    public String vendorName = "";
    public int type = 0;
    public String displayAmount = "";
    public String rebookingUrl = "";
    public String orderDetailUrl = "";
}
