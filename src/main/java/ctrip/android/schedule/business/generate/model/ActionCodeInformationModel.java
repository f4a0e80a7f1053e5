/*
 * Serializable holder of one code string, empty by default, so models that carry it can be
 * serialized along with it.
 */
package ctrip.android.schedule.business.generate.model;

import java.io.Serializable;

/**
 * A code that the action log records when the item that carries it is tapped.
 */
public class ActionCodeInformationModel implements Serializable {
    public String actionCode = "";
}
