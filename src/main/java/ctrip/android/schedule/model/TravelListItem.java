/*
 * Wraps one flight segment or one train found by a search, records which of the two it holds, and
 * cuts both of its times to "HH:mm" when it is built.
 */
package ctrip.android.schedule.model;

import ctrip.android.schedule.business.generate.model.SchTrainItemInformationModel;
import ctrip.android.schedule.business.generate.model.TravelFlightSegmentInformationModel;

/**
 * A row of the flight or train search results: the found segment or train, and its departure and
 * arrival times as "HH:mm".
 */
public class TravelListItem {
    public enum Type {
        FLIGHT, TRAIN
    }

    /**
     * Tells which of flightModel and trainModel is set; the other one stays null.
     */
    public Type itemType;
    public TravelFlightSegmentInformationModel flightModel;
    public SchTrainItemInformationModel trainModel;
    public String departureTime;
    public String arriveTime;

    public TravelListItem(TravelFlightSegmentInformationModel flightModel) {
        this.itemType = Type.FLIGHT;
        this.flightModel = flightModel;
        this.departureTime = hourMinute(flightModel.departTime);
        this.arriveTime = hourMinute(flightModel.arriveTime);
    }

    public TravelListItem(SchTrainItemInformationModel trainModel) {
        this.itemType = Type.TRAIN;
        this.trainModel = trainModel;
        this.departureTime = hourMinute(trainModel.departureTime);
        this.arriveTime = hourMinute(trainModel.arrivalTime);
    }

    /** "HH:mm" of a "yyyyMMddHHmmss" time. */
    private static String hourMinute(String time) {
        // Takes characters 8 to 11 of the string, so the time must have at least 12 characters;
        // e.g. "20240305143000" gives "14:30".
        return time.substring(8, 10) + ":" + time.substring(10, 12);
    }
}
