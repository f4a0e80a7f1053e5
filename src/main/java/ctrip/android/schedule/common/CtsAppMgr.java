/*
 * Gives the module the host application instance and the host's home activity class, which is
 * looked up through the bus by name.
 */
package ctrip.android.schedule.common;

import android.app.Application;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;

/**
 * The app as the module of the newer version sees it: the application, and the host's home
 * screen (the schedule list), which the host names on the bus.
 */
public class CtsAppMgr {

    public static Application getApp() {
        return CtripBaseApplication.getInstance();
    }

    public static Class<?> getCtripHomeActivityClass() {
        // The cast throws ClassCastException if the bus returns something other than a Class,
        // while a null result passes through as null.
        return (Class<?>) Bus.callData(getApp(), "publicproduct/GET_HOME_CLASSNAME");
    }
}
