/*
 * Holds six strings, all empty by default; dayCount is a String, so parse it before doing
 * arithmetic with it.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The WiFi part of a WiFi card (20/2001): the device rented, for how many days, the amount and the
 * pages.
 */
public class TravelWiFiInformationModel implements Serializable {
    public String resourceName = "";
    public String dayCount = "";
    public String displayAmount = "";
    public String rebookingUrl = "";
    public String orderDetailUrl = "";
    public String productDetailH5Url = "";
}
