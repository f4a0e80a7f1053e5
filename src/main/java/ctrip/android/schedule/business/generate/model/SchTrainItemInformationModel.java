/*
 * Holds a train's name and its departure and arrival station and time; because the time pattern is
 * fixed-width, two times in the same zone compare correctly as plain strings.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * A train between two of its stations on one day. Times are "yyyyMMddHHmmss", local.
 */
public class SchTrainItemInformationModel implements Serializable {
    public String trainName = "";
    public String departureStationName = "";
    public String departureTime = "";
    public String arrivalStationName = "";
    public String arrivalTime = "";
}
