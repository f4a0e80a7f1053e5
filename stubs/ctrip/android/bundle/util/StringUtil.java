package ctrip.android.bundle.util;

/**
 * Stand-in for the bundle framework's string helper.
 */
public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
