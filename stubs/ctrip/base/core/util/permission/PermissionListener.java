package ctrip.base.core.util.permission;

/**
 * Stand-in for the platform's permission callbacks: the outcome of one check or request, with the
 * caller's request code, the grant results and the permissions.
 */
public interface PermissionListener {
    void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions);

    void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions);

    void onShowRequestPermissionRationale(int requestCode, boolean isShow, String... permissions);

    void onPermissionsError(int requestCode, int[] grantResults, String errorMessage, String... permissions);
}
