/*
 * Has every PoiDayTourModel field with the same name and type, plus bigCoverImage, isCanBooking
 * and bookingUrl; the subtitle list starts empty.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One stop of the day tour kept in a trip card: the stop of the line detail with its big cover
 * and, when the stop can be booked (isCanBooking 1), the booking page.
 */
public class PoiDayTourInfoModel implements Serializable {
    public String name = "";
    public ArrayList<SubTitleInformationModel> subtitleList = new ArrayList<SubTitleInformationModel>();
    public String description = "";
    public String coverImage = "";
    public String bigCoverImage = "";
    public String url = "";
    public int trafficType = 0;
    public String distance = "";
    /**
     * An int flag, unlike DiscoveryPoiInformationModel's boolean isCanBooking.
     */
    public int isCanBooking = 0;
    public String bookingUrl = "";
}
