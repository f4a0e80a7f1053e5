package ctrip.android.schedule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A panel's root that the user drags out vertically: a drag down (when the listener is ready to
 * pull from the start) or up (ready to pull from the end) moves the special view (by default the
 * last child) with the finger; let go past a quarter of the height and the listener is told to
 * exit, otherwise the view goes back.
 */
public class CtsOuterVerticalDragView extends FrameLayout {

    public static abstract class OnVerticalDragListener {
        public abstract void onVerticalDragExit();

        /** The view that follows the finger; null for the last child. */
        public View obtainSpecialView() {
            return null;
        }

        public boolean isReadyForPullStart() {
            return true;
        }

        public boolean isReadyForPullEnd() {
            return false;
        }
    }

    private OnVerticalDragListener listener;
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public CtsOuterVerticalDragView(Context context) {
        this(context, null);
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
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null) {
            float dy = event.getY() - downY;
            dragging = (dy > touchSlop && listener.isReadyForPullStart()) || (dy < -touchSlop && listener.isReadyForPullEnd());
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View moving = movingView();
        if (!dragging || moving == null) {
            return super.onTouchEvent(event);
        }
        float dy = event.getY() - downY;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            moving.setTranslationY(dy);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            moving.setTranslationY(0);
            if (Math.abs(dy) > getHeight() / 4f) {
                listener.onVerticalDragExit();
            }
        }
        return true;
    }

    private View movingView() {
        View special = listener != null ? listener.obtainSpecialView() : null;
        return special != null ? special : getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }
}
