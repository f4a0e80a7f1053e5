/*
 * Sets a view's visibility from a flag, its tag or its text. Every method is stateless, and empty
 * text is tested with TextUtils.isEmpty.
 */
package ctrip.android.schedule.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Showing and hiding views of the cards.
 */
public class ScheduleViewUtil {

    /**
     * Shows the views, or hides them as each one's tag says: INVISIBLE for the tag "invisible",
     * else GONE.
     */
    public static void setViewsVisibilityByTag(boolean visible, View... views) {
        for (View view : views) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                // The tag is compared with equals, so a null or non-String tag gives GONE.
                view.setVisibility("invisible".equals(view.getTag()) ? View.INVISIBLE : View.GONE);
            }
        }
    }

    /** Shows the text, or leaves its room empty when there is none. */
    public static void setInvisibleIfTextNone(TextView view, String text) {
        // INVISIBLE keeps the view's space, so neighbouring views do not shift when the text is
        // missing.
        view.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        view.setText(text);
    }

    /** Shows the text, or hides the view when there is none. */
    public static void setGoneIfTextNone(TextView view, String text) {
        ScheduleUtil.setGoneIfTextNone(view, text);
    }
}
