/*
 * Answers vertical-scroll questions for the page whose left edge equals the pager's scroll
 * position, which is the page fully in view.
 */
package ctrip.android.schedule.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The add-card panel's pager. Asked whether it can scroll vertically, it answers for the page in
 * front, so that a page that scrolls (a list slid up) keeps a downward drag from closing the panel.
 */
public class ScrollLimitViewPager extends ViewPager {

    public ScrollLimitViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            // Pages sit side by side, so only a settled current page starts exactly at scrollX;
            // mid-swipe none matches and the answer is false.
            if (page.getLeft() == getScrollX()) {
                return page.canScrollVertically(direction);
            }
        }
        return false;
    }
}
