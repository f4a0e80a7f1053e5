/*
 * setFlexLayout adds the spacer row and resizes it whenever the header's layout changes. On every
 * scroll it feeds the scrolled distance to the header's setOffset. The spacer's height comes from
 * fitSpacer, which setBlankViewHeight also calls.
 */
package ctrip.android.schedule.widget.flexview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list under a collapsing header (setFlexLayout): its first row is a transparent spacer as tall
 * as the header reaches down, and its scroll collapses the header. With the header gone
 * (setBlankViewHeight) the spacer keeps only the room above the header.
 */
public class FlexListView extends ListView {
    private FlexBaseLayout flexLayout;
    private View spacer;
    private boolean blank = false;

    public FlexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlexLayout(FlexBaseLayout layout) {
        flexLayout = layout;
        spacer = new View(getContext());
        spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Added as the first header and not selectable; as list position 0 it is what scrolled()
        // measures against.
        addHeaderView(spacer, null, false);
        layout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Re-fits the spacer each time the header is laid out, so a header that changes
                // height keeps the rows below it.
                fitSpacer();
            }
        });
        // A ListView holds one scroll listener, so one set later replaces this one and the header
        // stops following the list.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                flexLayout.setOffset(scrolled());
            }
        });
    }

    /** The header is gone: the spacer keeps only the room above it. */
    public void setBlankViewHeight() {
        // Needs setFlexLayout first, since fitSpacer reads the header and the spacer.
        blank = true;
        fitSpacer();
    }

    /** Collapses the header: the list scrolls up by the header's distance. */
    public void scrollToDown() {
        if (flexLayout != null) {
            // Placing row 0 at minus the distance makes scrolled() return the distance, so
            // setOffset marks the header small.
            setSelectionFromTop(0, -flexLayout.getDistance());
        }
    }

    /** Scrolls back to the first row, placed at y. */
    public void scrollToTop(int y) {
        setSelectionFromTop(0, y);
    }

    private int scrolled() {
        View first = getChildAt(0);
        if (first == null) {
            return 0;
        }
        // While the spacer is shown, the distance scrolled is how far its top sits above the list,
        // so a top of -120 gives 120. Once the spacer is off screen, MAX_VALUE is clamped by
        // setOffset to full collapse.
        return getFirstVisiblePosition() == 0 ? -first.getTop() : Integer.MAX_VALUE;
    }

    private void fitSpacer() {
        View parent = (View) flexLayout.getParent();
        // getBottom ignores the header's translation, so the spacer keeps its full height while
        // the header slides up. With a parent top of 50 and a header bottom of 300 this gives 350,
        // or 50 when blank.
        int height = parent.getTop() + (blank ? 0 : flexLayout.getBottom());
        // Requests layout only for a changed height, because this runs from a layout listener and
        // would otherwise ask for layout on every pass.
        if (spacer.getLayoutParams().height != height) {
            spacer.getLayoutParams().height = height;
            spacer.requestLayout();
        }
    }
}
