/*
 * Holds two strings, empty by default; like HotelCityInformationModel it is not Serializable.
 */
package ctrip.android.schedule.business.generate.model;

/**
 * A memo read from a text: its content and its time ("yyyyMMddHHmmss", the day at 00:00 when the
 * text gives no hour).
 */
public class ParsedMemoInformationModel {
    public String content = "";
    public String memoTime = "";
}
