/*
 * Toggles the card between a fixed closed height and wrap-content by rewriting its layout params.
 * Gestures are watched in onInterceptTouchEvent, which needs the touch to start on the card and a
 * slop-sized move against the current state. tryOpenCard and the gesture both go through
 * setOpened, which stores the state, resizes the card and tells the listener.
 */
package ctrip.android.schedule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ctrip.business.util.DeviceInfoUtil;

/**
 * The day map's root: the map with the card pager (its last child) over its bottom. Closed, the
 * card shows only its top part; open, all of it. A swipe up on the card opens it, a swipe down
 * closes it; tryOpenCard opens it from a tap. The listener hears each change.
 */
public class MapCardLayout extends FrameLayout {
    private static final int CLOSED_CARD_DP = 72;
    private final int touchSlop;
    private MapCardChangeListener listener;
    private boolean opened;
    private float downY = -1;

    public interface MapCardChangeListener {
        void onClosed();

        void onOpened();

        void onSlide(float value);
    }

    public MapCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnMapCardChangeListener(MapCardChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Applies the closed height once the children exist; the card is the last child, so the
        // layout needs at least one.
        setCardHeight(DeviceInfoUtil.getPixelFromDip(CLOSED_CARD_DP));
    }

    /** Opens the card if it is closed; whether it did. */
    public boolean tryOpenCard() {
        if (opened) {
            return false;
        }
        setOpened(true);
        return true;
    }

    public int getCurrentCardHeight() {
        return card().getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A down above the card's top stores -1, so the later moves of that gesture are
            // ignored.
            downY = event.getY() >= card().getTop() ? event.getY() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && downY >= 0) {
            float dy = event.getY() - downY;
            // Only a move against the current state counts: up (negative dy) when closed, down
            // when open. With a 16 px slop, a closed card and a dy of -20 opens it.
            if (Math.abs(dy) > touchSlop && (dy < 0) != opened) {
                // Cleared so that one gesture switches the card at most once.
                downY = -1;
                if (listener != null) {
                    // The fraction of the layout height moved, negative upwards: -120 px in a 1200
                    // px layout gives -0.1.
                    listener.onSlide(dy / getHeight());
                }
                setOpened(dy < 0);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims every event it receives, so a gesture taken here is not passed on.
        return true;
    }

    private View card() {
        return getChildAt(getChildCount() - 1);
    }

    private void setOpened(boolean open) {
        opened = open;
        setCardHeight(open ? ViewGroup.LayoutParams.WRAP_CONTENT : DeviceInfoUtil.getPixelFromDip(CLOSED_CARD_DP));
        if (listener != null) {
            if (open) {
                listener.onOpened();
            } else {
                listener.onClosed();
            }
        }
    }

    private void setCardHeight(int height) {
        ViewGroup.LayoutParams params = card().getLayoutParams();
        params.height = height;
        card().setLayoutParams(params);
    }
}
