/*
 * Holds a line's id, texts and PoiDayTourInfoModel stops, the same shape as
 * DayTourDetailInformationModel with the richer stop type.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The day-tour part of a day-tour card (9/901): the line and its stops.
 */
public class TravelDayTourInfoModel implements Serializable, Cloneable {
    public long id = 0;
    public String title = "";
    public String summary = "";
    public String dayTourShareH5Url = "";
    public String thumbnailImage = "";
    public ArrayList<PoiDayTourInfoModel> poiList = new ArrayList<PoiDayTourInfoModel>();

    /** A copy with its own stop list (the stops themselves are shared). */
    @Override
    public TravelDayTourInfoModel clone() {
        try {
            TravelDayTourInfoModel copy = (TravelDayTourInfoModel) super.clone();
            // A null list stays null; removing a stop from the copy leaves the original's list as
            // it was.
            copy.poiList = poiList != null ? new ArrayList<PoiDayTourInfoModel>(poiList) : null;
            return copy;
        } catch (CloneNotSupportedException e) {
            // Unreachable, the class being Cloneable.
            throw new IllegalStateException(e);
        }
    }
}
