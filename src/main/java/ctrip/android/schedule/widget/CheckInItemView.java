/*
 * Builds a horizontal label/value pair in code, with no layout file; setText fills both parts at
 * once.
 */
package ctrip.android.schedule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.schedule.R;

/**
 * One row of the check-in voucher: a label and its value side by side.
 */
public class CheckInItemView extends LinearLayout {
    private final TextView labelView;
    private final TextView valueView;

    public CheckInItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 8 dp of top and bottom padding, converted to pixels for the screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        labelView = new TextView(context);
        labelView.setTextColor(getResources().getColor(R.color.schedule_voucher_label));
        // Zero widths with weights 2 and 3 split the row width 40/60 between label and value,
        // whatever the text lengths.
        addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        valueView = new TextView(context);
        valueView.setTextColor(getResources().getColor(R.color.schedule_voucher_value));
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
    }

    public void setText(String label, String value) {
        labelView.setText(label);
        valueView.setText(value);
    }
}
