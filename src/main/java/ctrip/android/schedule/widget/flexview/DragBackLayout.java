/*
 * Watches touches in two places. onInterceptTouchEvent takes the gesture from the children once a
 * downward move passes the touch slop and mayDrag allows it. onTouchEvent then moves the views
 * with the finger and, on release, slides them out or back. downY and dragging are shared by both
 * handlers and reset on each down.
 */
package ctrip.android.schedule.widget.flexview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * A screen that the user drags down to close. The drag starts when the scrolling view (setViews'
 * id) is at its top, or always when CanDrag forces it; the scrolling view and the given views
 * follow the finger. Let go past a quarter of the height: onPreBackAnim, the views slide out,
 * then onBack. Otherwise they slide back.
 */
public class DragBackLayout extends FrameLayout {

    public interface OnDragBackListener {
        void onPreBackAnim();

        void onBack();
    }

    public interface CanDrag {
        boolean isForceDrag();
    }

    /**
     * NO_ID until setViews is called; findViewById(NO_ID) finds no view, so dragging is then
     * always allowed and only movingViews move.
     */
    private int scrollViewId = View.NO_ID;
    private View[] movingViews = new View[0];
    private OnDragBackListener dragBackListener;
    private CanDrag canDrag;
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public DragBackLayout(Context context) {
        this(context, null);
    }

    public DragBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setViews(int scrollViewId, View... views) {
        this.scrollViewId = scrollViewId;
        // A null array becomes empty, so the loops in move and withScrolling can iterate without
        // checking the array.
        this.movingViews = views != null ? views : new View[0];
    }

    public void setOnDragBackListener(OnDragBackListener listener) {
        this.dragBackListener = listener;
    }

    public void setCanDrag(CanDrag canDrag) {
        this.canDrag = canDrag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move counts: the event's Y minus the down Y must exceed the
                // slop, so a slop of 8 needs more than 8 pixels down.
                if (event.getY() - downY > touchSlop && mayDrag()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true steals the rest of the gesture: the children get a cancel and later
        // events come to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Claiming the down lets the layout receive the moves when no child takes the
                // touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && event.getY() - downY > touchSlop && mayDrag()) {
                    dragging = true;
                }
                if (dragging) {
                    // Clamped at 0, so moving back above the start leaves the views at rest
                    // instead of moving them up.
                    move(Math.max(0, event.getY() - downY));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Uses the raw distance; a finger ending above its start gives a negative
                    // offset, which always slides back.
                    release(event.getY() - downY);
                }
                return true;
            default:
                return true;
        }
    }

    private boolean mayDrag() {
        if (canDrag != null && canDrag.isForceDrag()) {
            return true;
        }
        View scrolling = findViewById(scrollViewId);
        // canScrollVertically(-1) is false when the view is at its top; with no such view the drag
        // is always allowed.
        return scrolling == null || !scrolling.canScrollVertically(-1);
    }

    private void move(float offset) {
        View scrolling = findViewById(scrollViewId);
        if (scrolling != null) {
            scrolling.setTranslationY(offset);
        }
        for (View view : movingViews) {
            if (view != null) {
                view.setTranslationY(offset);
            }
        }
    }

    private void release(float offset) {
        // A quarter of the height: in an 800-pixel layout a release 201 pixels down closes, while
        // one of 200 slides back.
        final boolean back = offset > getHeight() / 4f;
        if (back && dragBackListener != null) {
            dragBackListener.onPreBackAnim();
        }
        float to = back ? getHeight() : 0;
        View[] views = withScrolling(findViewById(scrollViewId));
        for (int i = 0; i < views.length; i++) {
            // Sets the view at its end place first, then animates from its current spot to there.
            // Closing from 300 in an 800-pixel layout, the animation runs from -500 to 0 on top of
            // 800, so the view appears to move from 300 down to 800.
            TranslateAnimation animation = new TranslateAnimation(0, 0, views[i].getTranslationY() - to, 0);
            animation.setDuration(200);
            // Only the last animation calls onBack; all last 200 ms, so onBack comes once, after
            // the slide.
            if (back && i == views.length - 1) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        backNow();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            views[i].setTranslationY(to);
            views[i].startAnimation(animation);
        }
        // With no view to animate, onBack is called right away.
        if (back && views.length == 0) {
            backNow();
        }
    }

    private void backNow() {
        if (dragBackListener != null) {
            dragBackListener.onBack();
        }
    }

    /**
     * Puts the scrolling view first, then the given views, skipping nulls and the scrolling view
     * if it is also listed, so no view is animated twice.
     */
    private View[] withScrolling(View scrolling) {
        int n = 0;
        View[] all = new View[movingViews.length + 1];
        if (scrolling != null) {
            all[n++] = scrolling;
        }
        for (View view : movingViews) {
            if (view != null && view != scrolling) {
                all[n++] = view;
            }
        }
        View[] result = new View[n];
        System.arraycopy(all, 0, result, 0, n);
        return result;
    }
}
