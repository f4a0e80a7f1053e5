/*
 * Request body carrying the raw text in messageContent. All fields start empty or 0, so addType
 * defaults to reading the text and adding the card.
 */
package ctrip.android.schedule.business.generate;

/**
 * Asks the server to read a booking text (an SMS) and add the trip card that it names. Dates in
 * the text are read in the zone named by timeZoneId. addType tells what to do with the text: 0
 * reads it and adds the card.
 */
public class ParseAddSmartTripRequest {
    public String timeZoneId = "";
    public String messageContent = "";
    public int addType = 0;
}
