/*
 * Checks the fine location permission through the platform's PermissionsDispatcher, for an
 * activity or a fragment. The fragment form asks on behalf of its activity, so the requestCode and
 * the listener reach that activity's result.
 */
package ctrip.android.schedule.util;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;

import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionsDispatcher;

/**
 * The module's permission checks, on the platform's dispatcher: a fragment asks through its
 * activity, whose result the activity base hands back to the listener.
 */
public class CTSPermissionsDispatcher {

    public static void checkPermissionsAccessFineLocation(Activity activity, int requestCode, PermissionListener listener) {
        PermissionsDispatcher.checkPermissions(activity, requestCode, listener, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void checkPermissionsAccessFineLocation(Fragment fragment, int requestCode, PermissionListener listener) {
        // getActivity() is null for a fragment that is not attached, so call this only while the
        // fragment is attached.
        checkPermissionsAccessFineLocation(fragment.getActivity(), requestCode, listener);
    }
}
