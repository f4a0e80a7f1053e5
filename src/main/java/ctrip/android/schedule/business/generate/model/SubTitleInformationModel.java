/*
 * Wraps one string, the element type of both stop models' subtitle lists.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * One subtitle line of a day-tour stop.
 */
public class SubTitleInformationModel implements Serializable {
    public String subtitle = "";
}
