/*
 * Request body; dayTourId starts at 0 until the caller sets it.
 */
package ctrip.android.schedule.business.generate;

/**
 * Asks for the detail of one day-tour line.
 */
public class DayTourDetailSearchRequest {
    public long dayTourId = 0;
}
