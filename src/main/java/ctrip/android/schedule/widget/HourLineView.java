/*
 * Creates four equal-width hour labels and routes a click on any of them to the registered
 * OnHourLineTouchListener with that label's slot number.
 */
package ctrip.android.schedule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A line of departure hours, 0:00, 6:00, 12:00 and 18:00; touching one tells the listener its
 * slot (0 to 3).
 */
public class HourLineView extends LinearLayout {

    public interface OnHourLineTouchListener {
        void onTouchListener(int slot);
    }

    private OnHourLineTouchListener listener;

    public HourLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int slot = 0; slot < 4; slot++) {
            TextView hour = new TextView(context);
            // The label is the slot times six hours, so slots 0 to 3 read 0:00, 6:00, 12:00 and
            // 18:00.
            hour.setText(slot * 6 + ":00");
            hour.setGravity(Gravity.CENTER);
            hour.setPadding(0, 12, 0, 12);
            // A final copy for each pass lets each click handler report its own slot.
            final int touched = slot;
            hour.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set or replaced after
                    // construction; clicks with none set are ignored.
                    if (listener != null) {
                        listener.onTouchListener(touched);
                    }
                }
            });
            addView(hour, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnHourLineTouchListener(OnHourLineTouchListener listener) {
        this.listener = listener;
    }
}
