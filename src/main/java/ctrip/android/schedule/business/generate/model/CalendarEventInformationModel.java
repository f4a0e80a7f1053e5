/*
 * Serializable record of one calendar occurrence. Its text fields start empty and isAllDay false,
 * and the times stay strings, so no zone conversion happens here.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * One event (one occurrence) of the phone's calendar, as the calendar import sends it: begin and
 * end are "yyyy-MM-dd HH:mm:ss" in the phone's zone.
 */
public class CalendarEventInformationModel implements Serializable {
    public String title = "";
    public boolean isAllDay = false;
    public String beginTime = "";
    public String endTime = "";
    public String address = "";
}
