/*
 * Holds a spot's ids, display strings, a booking flag and a page URL; since every field is a
 * primitive or an immutable String, clone yields a fully independent copy.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * A suggested scenic spot: what the suggestion row and the detail panel show, whether it can be
 * booked and its page.
 */
public class DiscoveryPoiInformationModel implements Serializable, Cloneable {
    public long poiId = 0;
    public String poiName = "";
    public long districtId = 0;
    public String districtName = "";
    public String poiTypeDisplayName = "";
    public String smallCoverImage = "";
    public String address = "";
    public boolean isCanBooking = false;
    public String url = "";

    @Override
    public DiscoveryPoiInformationModel clone() {
        try {
            return (DiscoveryPoiInformationModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable as the class is Cloneable; rethrown unchecked so callers handle no
            // checked exception.
            throw new IllegalStateException(e);
        }
    }
}
