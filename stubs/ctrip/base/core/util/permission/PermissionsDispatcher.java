package ctrip.base.core.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's permission dispatcher, on Android's permission check and request.
 * Permissions already held are granted at once; otherwise the rationale callback comes for those
 * that the user refused before, and the system is asked. Each request goes out under a code of
 * the dispatcher's own (the system takes 16 bits only) and its result, which the activity hands to
 * onRequestPermissionsResult, comes back to the requester's listener with the requester's code.
 */
public class PermissionsDispatcher {
    private static final SparseArray<Request> PENDING = new SparseArray<Request>();
    private static int nextCode = 0x5100;

    private static class Request {
        final int requestCode;
        final PermissionListener listener;

        Request(int requestCode, PermissionListener listener) {
            this.requestCode = requestCode;
            this.listener = listener;
        }
    }

    public static void checkPermissions(Activity activity, int requestCode, PermissionListener listener, String... permissions) {
        if (activity == null || permissions == null || permissions.length == 0) {
            listener.onPermissionsError(requestCode, new int[0], "no activity or no permission to check", permissions);
            return;
        }
        int[] results = new int[permissions.length];
        List<String> refused = new ArrayList<String>();
        boolean all = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                all = false;
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    refused.add(permissions[i]);
                }
            }
        }
        if (all) {
            listener.onPermissionsGranted(requestCode, results, permissions);
            return;
        }
        if (!refused.isEmpty()) {
            listener.onShowRequestPermissionRationale(requestCode, true, refused.toArray(new String[refused.size()]));
        }
        int code = nextCode;
        nextCode = nextCode == 0xffff ? 0x5100 : nextCode + 1;
        PENDING.put(code, new Request(requestCode, listener));
        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    /**
     * Reports a request's result to the listener that asked (and to the given listener when it is
     * another one). An empty result means the request was interrupted.
     */
    public static void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults, PermissionListener listener) {
        Request request = PENDING.get(code);
        PENDING.remove(code);
        int requestCode = request != null ? request.requestCode : code;
        if (request != null) {
            report(request.listener, requestCode, permissions, grantResults);
        }
        if (listener != null && (request == null || listener != request.listener)) {
            report(listener, requestCode, permissions, grantResults);
        }
    }

    private static void report(PermissionListener listener, int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            listener.onPermissionsError(requestCode, new int[0], "permission request interrupted", permissions);
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionsDenied(requestCode, grantResults, permissions);
                return;
            }
        }
        listener.onPermissionsGranted(requestCode, grantResults, permissions);
    }
}
