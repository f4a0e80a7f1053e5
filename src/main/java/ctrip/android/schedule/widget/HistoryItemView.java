/*
 * Builds a horizontal label/value row in code; setText takes the label as a string resource id and
 * the value as text.
 */
package ctrip.android.schedule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a history card: a label and its value beside it.
 */
public class HistoryItemView extends LinearLayout {
    private final TextView labelView;
    private final TextView valueView;

    public HistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        labelView = new TextView(context);
        labelView.setTextColor(0xFF888888);
        // Keeps labels at least 64 dp wide, so short labels in stacked rows all take the same
        // width.
        labelView.setMinWidth((int) (64 * context.getResources().getDisplayMetrics().density));
        valueView = new TextView(context);
        valueView.setTextColor(0xFF222222);
        valueView.setGravity(Gravity.END);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The value takes all the width the label leaves (weight 1 on zero width) and is aligned
        // to the end within it.
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setText(int labelRes, String value) {
        labelView.setText(labelRes);
        valueView.setText(value);
    }
}
