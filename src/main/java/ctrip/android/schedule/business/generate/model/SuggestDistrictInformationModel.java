/*
 * Holds a district id, its name and a link, all zero or empty by default.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * A suggested destination and the URL of its page.
 */
public class SuggestDistrictInformationModel implements Serializable {
    public long districtId = 0;
    public String districtName = "";
    public String jumpUrl = "";
}
