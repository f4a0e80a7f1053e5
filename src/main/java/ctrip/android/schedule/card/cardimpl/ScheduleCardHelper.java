/*
 * Appends a size parameter to a static map image URL.
 */
package ctrip.android.schedule.card.cardimpl;

import android.text.TextUtils;

public class ScheduleCardHelper {

    /**
     * The static map image of the given size: the base URL with a "size=WIDTHxHEIGHT" parameter.
     * An empty base stays empty.
     */
    public static String makeMapImageUrl(String baseUrl, int height, int width) {
        if (TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }
        String separator = baseUrl.contains("?") ? "&" : "?";
        return baseUrl + separator + "size=" + width + "x" + height;
    }
}
