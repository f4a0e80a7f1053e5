/*
 * Holds a line's id and texts with a list of cover image wrappers, created empty so it can be
 * iterated at once.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A suggested day-tour line: its id (the line detail's "line_id"), title, a subtitle and the
 * covers of its stops.
 */
public class DayTourInformationModel implements Serializable {
    public long id = 0;
    public String title = "";
    public String subtitle = "";
    public ArrayList<CoverImageInformationModel> coverImageUrlList = new ArrayList<CoverImageInformationModel>();
}
