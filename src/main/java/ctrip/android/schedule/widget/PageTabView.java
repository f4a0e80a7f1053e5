/*
 * Ties a ScheduleTabGroupButton strip to a ViewPager in both directions. setPager makes tab taps
 * switch pages. MyOnPageChangeListener, once the caller adds it to the pager, marks the tab for
 * each selected page and forwards selection and scroll-state changes to the
 * OnAddCardPageChangeListener.
 */
package ctrip.android.schedule.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.Arrays;

import ctrip.android.schedule.R;

/**
 * The add-card panel's tab strip, one tab a page (R.array.schedule_addcard_tabs): a tapped tab
 * puts its page in front at once; a page turned to marks its tab and is told to the listener.
 */
public class PageTabView extends ScheduleTabGroupButton {

    public interface OnAddCardPageChangeListener {
        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /** Hears the pager for the strip. */
    public static class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final PageTabView tabView;

        public MyOnPageChangeListener(PageTabView tabView) {
            this.tabView = tabView;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Marks the tab before the outer listener hears of the page, so that listener sees the
            // strip already updated.
            tabView.setDefaultTab(position);
            if (tabView.pageListener != null) {
                tabView.pageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Scroll states are passed on unchanged; onPageScrolled is not forwarded at all.
            if (tabView.pageListener != null) {
                tabView.pageListener.onPageScrollStateChanged(state);
            }
        }
    }

    private OnAddCardPageChangeListener pageListener;

    public PageTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Tab texts come from the string array in order, so tab i matches pager page i only if the
        // array and the pager's adapter list pages in the same order.
        setTabItemArrayText(Arrays.asList(getResources().getStringArray(R.array.schedule_addcard_tabs)));
    }

    public void setPager(final ViewPager pager) {
        setOnTabItemSelectedListener(new OnTabItemSelectedListener() {
            @Override
            public void onTabItemClicked(int position) {
                // Passing false switches pages without the scroll animation.
                pager.setCurrentItem(position, false);
            }
        });
    }

    public void setOnAddCardPageChangeListener(OnAddCardPageChangeListener pageListener) {
        this.pageListener = pageListener;
    }
}
