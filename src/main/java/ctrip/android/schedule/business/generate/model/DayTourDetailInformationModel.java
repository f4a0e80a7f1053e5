/*
 * Holds a line's id, texts and ordered PoiDayTourModel stops, and copies itself so the stop list
 * can change without touching the original.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A day-tour line as the line detail gives it: its summary and its ordered stops.
 */
public class DayTourDetailInformationModel implements Serializable, Cloneable {
    public long id = 0;
    public String title = "";
    public String summary = "";
    public String dayTourShareH5Url = "";
    public String thumbnailImage = "";
    public ArrayList<PoiDayTourModel> poiList = new ArrayList<PoiDayTourModel>();

    /** A copy with its own stop list (the stops themselves are shared). */
    @Override
    public DayTourDetailInformationModel clone() {
        try {
            DayTourDetailInformationModel copy = (DayTourDetailInformationModel) super.clone();
            // A null list stays null; otherwise removing a stop from the copy leaves the
            // original's list intact, since strings need no copying.
            copy.poiList = poiList != null ? new ArrayList<PoiDayTourModel>(poiList) : null;
            return copy;
        } catch (CloneNotSupportedException e) {
            // Unreachable since the class is Cloneable; rethrown unchecked so clone() declares
            // nothing.
            throw new IllegalStateException(e);
        }
    }
}
