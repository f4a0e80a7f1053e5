/*
 * Holds eight strings, all empty by default, so a card with no driver or order shows empty text;
 * nothing is nested or null at start.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The car part of a car card (7): where the car is used, the other address or note, the driver,
 * and for an order its amount and pages.
 */
public class TravelCarInformationModel implements Serializable {
    public String carUsingAddress = "";
    public String miscInfo = "";
    public String driverName = "";
    public String driverPhoneNumber = "";
    public String carNumber = "";
    public String displayAmount = "";
    public String rebookingUrl = "";
    public String orderDetailUrl = "";
}
