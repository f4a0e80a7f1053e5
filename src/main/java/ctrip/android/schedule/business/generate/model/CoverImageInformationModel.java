/*
 * Wraps one URL string, the element type of DayTourInformationModel.coverImageUrlList.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * One cover picture of a suggested day tour.
 */
public class CoverImageInformationModel implements Serializable {
    public String coverImageUrl = "";
}
