/*
 * Holds three display strings, all empty by default, and nothing nested.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * A local activity: title, highlight and small image.
 */
public class SuggestTtdInformationModel implements Serializable {
    public String title = "";
    public String highlight = "";
    public String ttdSmallImage = "";
}
