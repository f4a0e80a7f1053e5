/*
 * Swallows all touch input: interception keeps it from the children, and onTouchEvent returning
 * true claims the down event, so every later event of the gesture reaches this layout and any
 * touch listener set on it.
 */
package ctrip.android.schedule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A layout that takes every touch on it for itself (its children get none), so that its touch
 * listener sees each gesture through to its release.
 */
public class InterceptRelativeLayout extends RelativeLayout {

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
