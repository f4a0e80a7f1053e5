package ctrip.android.schedule.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * View helpers of the module's cards.
 */
public class ScheduleViewUtil {

    /** Shows the text, or keeps the view's place empty (INVISIBLE) when there is none. */
    public static void setInvisibleIfTextNone(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
    }
}
