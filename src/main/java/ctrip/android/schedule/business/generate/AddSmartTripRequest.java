/*
 * Request body for adding one trip card. Every field starts at 0 or an empty string, so a caller
 * fills only what the card's kind uses and the rest go out as those defaults.
 */
package ctrip.android.schedule.business.generate;

/**
 * Adds a trip card to the signed-in user's schedule. bizType/subBizType say what the card is
 * (1 flight, 3/3 hotel, 21/2101 hotel typed by the user, 5 train, 9/901 day tour, 9/x POI,
 * 15 memo); itemIdentity names the item where the server knows it (flight or train number, hotel
 * id, line id). Dates are "yyyyMMddHHmmss" in the zone named by timeZoneId.
 */
public class AddSmartTripRequest {
    public String timeZoneId = "";
    public int source = 0;
    /**
     * Starts at 0; the server's new id comes back in the response.
     */
    public long smartTripID = 0;
    public int bizType = 0;
    public int subBizType = 0;
    public String itemIdentity = "";
    public String itemName = "";
    public String memo = "";
    public long poiId = 0;
    public String departDate = "";
    public String arriveDate = "";
    public int departCityId = 0;
    public String departCityName = "";
    public int arriveCityId = 0;
    public String arriveCityName = "";
}
