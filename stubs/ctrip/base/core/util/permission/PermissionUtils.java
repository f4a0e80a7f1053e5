package ctrip.base.core.util.permission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import ctrip.base.logical.component.CtripBaseApplication;

/**
 * Stand-in for the platform's permission helpers: the permissions that the app declares and holds.
 */
public class PermissionUtils {

    public static List<String> getGrantedPermissions() {
        List<String> granted = new ArrayList<String>();
        Context context = CtripBaseApplication.getInstance();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                        granted.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always there
        }
        return granted;
    }
}
