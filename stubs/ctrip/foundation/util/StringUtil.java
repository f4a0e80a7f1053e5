package ctrip.foundation.util;

/**
 * Stand-in for the platform's string helpers.
 */
public class StringUtil {

    public static boolean emptyOrNull(String text) {
        return text == null || text.length() == 0;
    }

    /** The whole number that the text holds, or 0. */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
