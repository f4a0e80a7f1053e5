/*
 * Keeps the header's collapse offset, clamped between 0 and getDistance(), shows it as a negative
 * translation and derives the head state from it. Subclasses change how much stays visible through
 * getCollapsedHeight.
 */
package ctrip.android.schedule.widget.flexview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A header that collapses while the list under it scrolls: the list moves it up by its offset,
 * at most getDistance() (its height less the part that stays). Its state is large when open,
 * small when collapsed, largemed in between and before the list has placed it.
 */
public class FlexBaseLayout extends LinearLayout {

    public enum HeadState {
        large, largemed, small
    }

    private HeadState headState = HeadState.largemed;
    private int offset = 0;

    public FlexBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** How far the header collapses, in pixels. */
    public int getDistance() {
        // Uses the laid-out height, so before layout the distance is 0.
        return Math.max(0, getHeight() - getCollapsedHeight());
    }

    /** The height that stays shown when collapsed. */
    protected int getCollapsedHeight() {
        return 0;
    }

    public HeadState getHeadState() {
        return headState;
    }

    /** Moves the header up by the list's scroll, within 0..getDistance(). */
    public void setOffset(int scrolled) {
        int distance = getDistance();
        // With a distance of 300, a scroll of 120 gives offset 120 and largemed, 500 is clamped to
        // 300 and small, and a negative scroll becomes 0 and large. With a distance of 0, the
        // offset is 0 and the state large.
        offset = Math.max(0, Math.min(scrolled, distance));
        setTranslationY(-offset);
        if (offset == 0) {
            headState = HeadState.large;
        } else if (offset >= distance) {
            headState = HeadState.small;
        } else {
            headState = HeadState.largemed;
        }
    }

    public int getOffset() {
        return offset;
    }
}
