package ctrip.business;

import ctrip.android.activity.manager.CtripServerManager;

/**
 * Stand-in for the platform's control of running sends: cancel stops the send of the token, which
 * then reports nothing.
 */
public class ThreadStateManager {

    public static void setThreadState(String token, ThreadStateEnum state) {
        if (state == ThreadStateEnum.cancel) {
            CtripServerManager.cancel(token);
        }
    }
}
