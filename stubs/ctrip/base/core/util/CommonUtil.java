package ctrip.base.core.util;

import android.widget.Toast;

import ctrip.base.logical.component.CtripBaseApplication;

/**
 * Stand-in for the platform's common helpers: a short toast on the application's context.
 */
public class CommonUtil {

    public static void showToast(String text) {
        Toast.makeText(CtripBaseApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
