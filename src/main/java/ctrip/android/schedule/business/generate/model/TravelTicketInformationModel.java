/*
 * Holds a ticket name and a count; quantity starts at 0 until set.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * One ticket of a ticket card: its name and how many.
 */
public class TravelTicketInformationModel implements Serializable {
    public String productName = "";
    public int quantity = 0;
}
