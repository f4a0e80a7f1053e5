/*
 * Both strings default to empty, so a fresh instance already is the first-page cursor; fill them
 * from the items fetched to go further.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * The cursor of a paged list: the times ("yyyyMMddHHmmss" in the request's phone zone) of the
 * oldest and the newest item fetched so far. Both empty ask for the first page.
 */
public class PagingParametersModel implements Serializable {
    public String earliestTimestamp = "";
    public String lastTimestamp = "";
}
