/*
 * A custom-drawn toggle that flips on each click and then asks its OnSwitchListener to accept the
 * new state, turning back when refused. changeStatus sets the state without telling anyone and
 * redraws; onDraw paints the track and knob from the current state alone.
 */
package ctrip.android.schedule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a track (blue when on, grey when off) with a round knob. A tap turns it over
 * and tells the listener; when the listener answers false the switch turns back. changeStatus
 * sets it without telling the listener.
 */
public class CTSSwitch extends View implements View.OnClickListener {
    public interface OnSwitchListener {
        boolean onChange(boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private OnSwitchListener listener;
    private boolean on;

    public CTSSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    public boolean isOn() {
        return on;
    }

    public void changeStatus(boolean on) {
        this.on = on;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        // The state flips before the listener is asked, so the listener is passed the new state
        // and isOn already returns it during the call.
        changeStatus(!on);
        if (listener != null && !listener.onChange(on)) {
            // A refusal flips it back with a second silent changeStatus; with no listener the new
            // state always stands.
            changeStatus(!on);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The knob radius is half the height: for a 100 x 40 view it is 20, the knob centre sits
        // at x 80 when on and 20 when off, and the knob is drawn 3 px smaller so a ring of the
        // track shows around it.
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(on ? 0xFF1E88E5 : 0xFFCCCCCC);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(on ? getWidth() - radius : radius, radius, radius - 3, paint);
    }
}
