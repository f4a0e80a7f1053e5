/*
 * Carries a flag, a tag and a URL; the flag starts false, so a fresh instance offers no review
 * entry.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * Whether the user may write a review of the spot, with the tag shown beside the entry and the
 * review page.
 */
public class CommentWrittingInformationModel implements Serializable {
    public boolean canWritting = false;
    public String tag = "";
    public String url = "";
}
