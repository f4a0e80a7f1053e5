/*
 * Intercepts vertical drags that pass the touch slop and moves the first child with the finger,
 * then on release either calls onVerticalDragExit or animates the child back.
 * onInterceptTouchEvent decides whether a drag starts, using the listener's special view and
 * readiness callbacks, and onTouchEvent carries it out. Both share downY and dragging, which are
 * reset on each down event. Nothing happens without a listener and a child.
 */
package ctrip.android.schedule.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A panel that can be dragged out: a vertical drag moves its content, and one released past a
 * quarter of the content's height tells the listener to exit; a shorter one springs back. Over the
 * listener's special view (a scroll view), a drag down starts only when it is ready for a pull at
 * its start, a drag up only when ready at its end.
 */
public class CtsOuterVerticalDragView extends FrameLayout {
    private final int touchSlop;
    private OnVerticalDragListener listener;
    private float downY;
    private boolean dragging;
    private boolean inSpecialView;

    public static abstract class OnVerticalDragListener {
        public abstract void onVerticalDragExit();

        public View obtainSpecialView() {
            return null;
        }

        public boolean isReadyForPullStart() {
            return true;
        }

        public boolean isReadyForPullEnd() {
            return true;
        }
    }

    public CtsOuterVerticalDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnVerticalDragListener(OnVerticalDragListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (listener == null || getChildCount() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getRawY();
            dragging = false;
            // Whether the gesture began inside the special view is fixed at the down event, using
            // screen coordinates for both the touch and the view's visible rectangle.
            View special = listener.obtainSpecialView();
            Rect bounds = new Rect();
            inSpecialView = special != null && special.getGlobalVisibleRect(bounds) && bounds.contains((int) event.getRawX(), (int) event.getRawY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = event.getRawY() - downY;
            // Positive dy is a drag down, checked against isReadyForPullStart; zero or negative dy
            // is checked against isReadyForPullEnd. Outside the special view any direction is
            // ready.
            boolean ready = !inSpecialView || (dy > 0 ? listener.isReadyForPullStart() : listener.isReadyForPullEnd());
            // Re-evaluated on every move until it turns true; returning true then hands the rest
            // of the gesture to onTouchEvent.
            dragging = Math.abs(dy) > touchSlop && ready;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        View content = getChildAt(0);
        // Measured from the down point, so the content follows the whole finger travel, slop
        // included.
        float dy = event.getRawY() - downY;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            content.setTranslationY(dy);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            // The exit threshold is a quarter of the content height in either direction: with an
            // 800 px child a 201 px drag exits and a 200 px one springs back.
            if (Math.abs(dy) > content.getHeight() / 4f) {
                listener.onVerticalDragExit();
            } else {
                content.animate().translationY(0).start();
            }
        }
        return true;
    }
}
