/*
 * Holds only an amount and an order page, both empty by default.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The order part of a things-to-do card (20 other than 2001).
 */
public class TravelTtdInformationModel implements Serializable {
    public String displayAmount = "";
    public String orderDetailUrl = "";
}
