/*
 * Holds six strings, empty by default; mapImageUrl is only a base, not a complete image address.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The ask-the-way card of a hotel or POI: the greeting in the local language and in Chinese, the
 * place, its picture and the static map image's base URL.
 */
public class WayInformationModel implements Serializable {
    public String hello = "";
    public String helloCN = "";
    public String placeName = "";
    public String address = "";
    public String picture = "";
    public String mapImageUrl = "";
}
