package ctrip.base.logical.component.controler;

import android.util.DisplayMetrics;

import ctrip.android.location.CTLocationManager;
import ctrip.base.logical.component.CtripBaseApplication;

/**
 * Stand-in for the platform's app controller: the window size, from the display's metrics, and
 * whether the first locating since the app started has finished, whether an increment of the
 * hotel, train or destination city table is being fetched (CitySelectController).
 */
public class CtripAppController {

    public static int getWindowWidth() {
        return metrics().widthPixels;
    }

    public static int getWindowHeight() {
        return metrics().heightPixels;
    }

    public static boolean isBOOT_LOCATION_FINISH() {
        return CTLocationManager.isLocatingFinished();
    }

    public static boolean isUpdatingHotelCity() {
        return CitySelectController.getInstance().isUpdating(4128);
    }

    public static boolean isUpdatingTrainCity() {
        return CitySelectController.getInstance().isUpdating(4120);
    }

    public static boolean isUpdatingDestCity() {
        return CitySelectController.getInstance().isUpdating(4134);
    }

    private static DisplayMetrics metrics() {
        return CtripBaseApplication.getInstance().getResources().getDisplayMetrics();
    }
}
