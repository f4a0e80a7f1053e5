/*
 * Plain input holder with no logic; strings default to "" and numbers to 0, so a field left unset
 * reads as empty or zero, never null.
 */
package ctrip.android.schedule.business.viewmodel;

/**
 * What the screens fill in to add a trip card (MyTravelListSender.sendAddMyTravelCard).
 * Dates are "yyyyMMddHHmmss"; source and smartTripID tell where a re-added card came from.
 */
public class AnalysisTravelViewModel {
    public int source = 0;
    public long smartTripID = 0;
    public int bizType = 0;
    public int subBizType = 0;
    public String itemIdentity = "";
    public String itemName = "";
    public String memo = "";
    public long PoiID = 0;
    public String departDate = "";
    public String arriveDate = "";
    public int departCityId = 0;
    public String departCityName = "";
    public int arriveCityId = 0;
    public String arriveCityName = "";
}
