/*
 * Holds three strings, empty by default, like TravelTtdInformationModel plus rebookingUrl; it has
 * no address fields of its own.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The order part of an overseas airport pick-up or drop-off (7/703, 7/704); the addresses are the
 * card's own.
 */
public class TravelOutlandDesignatedDrivingInformationModel implements Serializable {
    public String displayAmount = "";
    public String rebookingUrl = "";
    public String orderDetailUrl = "";
}
