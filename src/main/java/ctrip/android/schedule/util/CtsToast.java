/*
 * Shows a text as a toast through the platform's CommonUtil.
 */
package ctrip.android.schedule.util;

import ctrip.base.core.util.CommonUtil;

public class CtsToast {

    public static void showToast(String text) {
        CommonUtil.showToast(text);
    }
}
