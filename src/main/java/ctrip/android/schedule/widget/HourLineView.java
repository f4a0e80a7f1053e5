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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ctrip.business.util.DeviceInfoUtil;

/**
 * A line of the day's hours, 0 to 24 in steps of six: a touch on it reports the nearest of its
 * five marks (0..4) to the listener.
 */
public class HourLineView extends View {
    private static final int SLOTS = 5;

    public interface OnHourLineTouchListener {
        void onTouchListener(int slot);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnHourLineTouchListener listener;

    public HourLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int slot = 0; slot < 4; slot++) {
            TextView hour = new TextView(context);
            hour.setText(slot * 6 + ":00");
            hour.setGravity(Gravity.CENTER);
            hour.setPadding(0, 12, 0, 12);
            final int touched = slot;
            hour.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTouchListener(touched);
                    }
                }
            });
            addView(hour, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        paint.setColor(Color.GRAY);
        paint.setTextSize(DeviceInfoUtil.getPixelFromDip(11));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnHourLineTouchListener(OnHourLineTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(slotX(0), y, slotX(SLOTS - 1), y, paint);
        for (int i = 0; i < SLOTS; i++) {
            canvas.drawText(i * 6 + ":00", slotX(i), y - paint.getTextSize() / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && listener != null && getWidth() > 0) {
            int slot = Math.round((event.getX() - slotX(0)) / (slotX(1) - slotX(0)));
            listener.onTouchListener(Math.max(0, Math.min(SLOTS - 1, slot)));
        }
        return true;
    }

    private float slotX(int slot) {
        float margin = getWidth() / (SLOTS * 2f);
        return margin + slot * (getWidth() - 2 * margin) / (SLOTS - 1);
    }
}
