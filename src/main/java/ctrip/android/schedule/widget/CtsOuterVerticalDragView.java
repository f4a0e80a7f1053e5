package ctrip.android.schedule.widget;

import android.content.Context;
import android.graphics.Rect;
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
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null) {
            float dy = event.getY() - downY;
            dragging = (dy > touchSlop && listener.isReadyForPullStart()) || (dy < -touchSlop && listener.isReadyForPullEnd());
        if (listener == null || getChildCount() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getRawY();
            dragging = false;
            View special = listener.obtainSpecialView();
            Rect bounds = new Rect();
            inSpecialView = special != null && special.getGlobalVisibleRect(bounds) && bounds.contains((int) event.getRawX(), (int) event.getRawY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = event.getRawY() - downY;
            boolean ready = !inSpecialView || (dy > 0 ? listener.isReadyForPullStart() : listener.isReadyForPullEnd());
            dragging = Math.abs(dy) > touchSlop && ready;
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
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        View content = getChildAt(0);
        float dy = event.getRawY() - downY;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            content.setTranslationY(dy);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            if (Math.abs(dy) > content.getHeight() / 4f) {
                listener.onVerticalDragExit();
            } else {
                content.animate().translationY(0).start();
            }
        }
        return true;
    }

    private View movingView() {
        View special = listener != null ? listener.obtainSpecialView() : null;
        return special != null ? special : getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }
}
