/*
 * Holds a hotel's id and texts; every field is a primitive or String, so clone gives an
 * independent copy, and a subclass inherits it with its own fields copied too.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * A hotel suggested for a keyword in a city: its id (-1 for a name the user typed), name, business
 * circle, address and small and big pictures.
 */
public class SugHotelModel implements Serializable, Cloneable {
    public long hotelId = 0;
    public String hotelName = "";
    public String businessCircle = "";
    public String address = "";
    public String smallImage = "";
    public String bigImage = "";

    @Override
    public SugHotelModel clone() {
        try {
            return (SugHotelModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable since the class is Cloneable.
            throw new IllegalStateException(e);
        }
    }
}
