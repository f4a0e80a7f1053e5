/*
 * Wraps one smartTripId, a long defaulting to zero.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

public class SmartTripIdWrapperModel implements Serializable {
    public long smartTripId = 0;
}
