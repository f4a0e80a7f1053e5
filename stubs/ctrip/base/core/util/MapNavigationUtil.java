package ctrip.base.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the platform's navigation helper: it offers the destination in the bundle
 * (mGeoLatStr / mGeoLongStr) to Android's navigation apps, as a geo intent in the system chooser
 * titled with the start and the destination.
 */
public class MapNavigationUtil {
    public static final int NormalNav = 0;
    private final Activity activity;

    private MapNavigationUtil(Activity activity) {
        this.activity = activity;
    }

    public static MapNavigationUtil getInstance(Activity activity) {
        return new MapNavigationUtil(activity);
    }

    public void popMapNavigationDialog(String fromLongitude, String fromLatitude, String fromName, Bundle destination,
                                       String destinationName, int navType) {
        String lat = destination.getString("mGeoLatStr");
        String lon = destination.getString("mGeoLongStr");
        Uri geo = Uri.parse("geo:" + lat + "," + lon + "?q=" + Uri.encode(lat + "," + lon + "(" + destinationName + ")"));
        Intent view = new Intent(Intent.ACTION_VIEW, geo);
        view.putExtra("from", fromLatitude + "," + fromLongitude);
        try {
            activity.startActivity(Intent.createChooser(view, fromName + " → " + destinationName));
        } catch (ActivityNotFoundException e) {
            CommonUtil.showToast(destinationName);
        }
    }
}
