/*
 * Clips the base image view's drawing to a rounded rectangle, rebuilt from the current size on
 * each draw.
 */
package ctrip.android.schedule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import ctrip.base.logical.component.widget.CtripBaseImageView;
import ctrip.business.util.DeviceInfoUtil;

/**
 * An image view with rounded corners (6 dp), for layouts.
 */
public class RoundAngleImageView extends CtripBaseImageView {
    private final Path clip = new Path();
    private final float radius;

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DeviceInfoUtil.getPixelFromDip(6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // save and restore confine the clip to this view's own drawing, so the canvas is left as
        // it was for whatever draws afterwards.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
