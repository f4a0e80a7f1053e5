/*
 * Carries one immutable message string over the event bus; receivers tell events apart by
 * comparing getMsg against known values.
 */
package ctrip.android.schedule.business.eventmodel;

/**
 * Posted on the event bus about the user's authorization info; "getUserAuthorizedInfoDone" when
 * a fetch has ended.
 */
public class UserAuthorizedEvent {
    private final String msg;

    public UserAuthorizedEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
