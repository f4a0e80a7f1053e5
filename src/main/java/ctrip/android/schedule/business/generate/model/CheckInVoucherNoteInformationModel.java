/*
 * Holds one text, content, which starts empty rather than null.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

public class CheckInVoucherNoteInformationModel implements Serializable {
    public String content = "";
}
