/*
 * Request body for the calendar import, holding the phone's zone id and the events to send; both
 * start empty rather than null.
 */
package ctrip.android.schedule.business.generate;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.CalendarEventInformationModel;

/**
 * Imports events of the phone's calendar as trip cards of the signed-in user; their times are
 * wall times in the zone named by timeZoneId.
 */
public class AddSmartTripForCalendarRequest {
    public String timeZoneId = "";
    public ArrayList<CalendarEventInformationModel> calendarEventList = new ArrayList<CalendarEventInformationModel>();
}
