/*
 * Touch handling runs in two stages. onInterceptTouchEvent watches a gesture until it passes the
 * touch slop in the allowed direction, then onTouchEvent moves scrollY with the finger, and settle
 * picks the end state on release. The shared state is up, changed only by settle, plus downY and
 * downScroll, recorded at each ACTION_DOWN. range, the top of the last child, is how far the card
 * scrolls.
 */
package ctrip.android.schedule.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical card whose last child (the list) slides up over the children above it. A drag up
 * slides it up ("up"); a drag down while up slides it back, unless the touch listener wants the
 * touch (its list is not at its top), which then goes to the list. Let go past half the way, it
 * settles in the new state and tells OnStaeChanged and the listener's isOpen. Up, it answers
 * that it can scroll towards its top, so that the panel's drag-back leaves it alone. Nothing
 * moves until setCanScroll(true).
 */
public class AddCardScrollLayout extends LinearLayout {

    public interface OnStaeChanged {
        void isUp(boolean isUp);
    }

    public interface OnDispatchTouchEventListener {
        /** Whether the list under the finger wants the touch itself. */
        boolean isNeedTouchEvent(MotionEvent ev);

        /** The list was slid up (true) or back (false). */
        void isOpen(boolean isOpen);
    }

    private OnStaeChanged onStaeChanged;
    private OnDispatchTouchEventListener touchListener;
    /**
     * Checked first in both touch methods; when false, every touch passes through.
     */
    private boolean canScroll = true;
    private boolean up;
    /**
     * Becomes true once a move passes the slop and is cleared on release; only a drag settles.
     */
    private boolean dragging;
    private float downY;
    private int downScroll;
    private final int touchSlop;

    public AddCardScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStaeChanged(OnStaeChanged onStaeChanged) {
        this.onStaeChanged = onStaeChanged;
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /** The last child is as high as the card, so that up it fills it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            View list = getChildAt(getChildCount() - 1);
            // Re-measured after super, so the last child is exactly as tall as the card, and the
            // scroll range equals the height of the children above it.
            list.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // A negative direction asks whether the view can scroll towards its top, which is true
        // only while up.
        return direction < 0 ? up : super.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            downScroll = getScrollY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dy = ev.getY() - downY;
            // For example, with a slop of 8 and not up, a move of dy = -20 starts a drag. From
            // then on onTouchEvent gets the rest of the gesture.
            dragging = (!up && dy < -touchSlop)
                    || (up && dy > touchSlop && (touchListener == null || !touchListener.isNeedTouchEvent(ev)));
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downScroll = getScrollY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // Clamped to 0 to range. For example, with a range of 300, a downScroll of 0 and a
                // finger moved 120 px up, scrollY becomes 120.
                scrollTo(0, Math.max(0, Math.min(range(), downScroll + (int) (downY - ev.getY()))));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // In that example, 120 is not past 150, so the card slides back to 0.
                    settle(getScrollY() > range() / 2);
                }
                return true;
            default:
                return true;
        }
    }

    private int range() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1).getTop() : 0;
    }

    private void settle(boolean toUp) {
        // Animates through View's scrollY property. The listeners are told at the start of the
        // animation, and only when the state actually changes.
        ObjectAnimator.ofInt(this, "scrollY", toUp ? range() : 0).setDuration(200).start();
        if (toUp != up) {
            up = toUp;
            if (onStaeChanged != null) {
                onStaeChanged.isUp(up);
            }
            if (touchListener != null) {
                touchListener.isOpen(up);
            }
        }
    }
}
