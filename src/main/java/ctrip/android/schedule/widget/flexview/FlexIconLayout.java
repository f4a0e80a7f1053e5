/*
 * Keeps its last child's height shown when collapsed: a 300-pixel header whose last row is 80
 * pixels collapses by 220.
 */
package ctrip.android.schedule.widget.flexview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A collapsing header whose last row (the icons) stays shown when collapsed.
 */
public class FlexIconLayout extends FlexBaseLayout {

    public FlexIconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getCollapsedHeight() {
        // With no children nothing stays, as in the parent.
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1).getHeight() : 0;
    }
}
