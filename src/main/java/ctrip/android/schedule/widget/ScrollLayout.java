/*
 * A ListView whose scrollToDown moves the content by the height given to setScreenHeight.
 */
package ctrip.android.schedule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list of screen-high pages: the header is the first page, each row one more.
 */
public class ScrollLayout extends ListView {
    public int TAG;
    private int screenHeight;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Turns to the next page: the list moves up by one screen.
     */
    public void scrollToDown() {
        // Until setScreenHeight is called the height is 0 and nothing moves; a positive amount
        // moves the content up.
        scrollListBy(screenHeight);
    }
}
