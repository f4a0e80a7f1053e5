/*
 * Builds a vertical bar: a horizontal row of equal-width text tabs above a 2-pixel light gray
 * line. setTabItemArrayText creates the tabs, and each tab's click goes through setDefaultTab.
 * setDefaultTab recolors every tab, the chosen one in schedule_way_control and the rest gray, then
 * calls the listener. The listener therefore hears taps and screen-set defaults alike.
 */
package ctrip.android.schedule.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ctrip.android.schedule.R;

/**
 * A row of tabs with a line under it; a tab tapped, or set as the default, is marked and told to
 * the listener.
 */
public class ScheduleTabGroupButton extends LinearLayout {

    public interface OnTabItemSelectedListener {
        void onTabItemClicked(int position);
    }

    /**
     * Row of tabs; LinearLayout's default horizontal orientation lays them side by side.
     */
    private final LinearLayout tabs;
    private final View bottomLine;
    private OnTabItemSelectedListener listener;

    public ScheduleTabGroupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bottomLine = new View(context);
        bottomLine.setBackgroundColor(Color.LTGRAY);
        addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 2));
    }

    /**
     * GONE, not INVISIBLE, so the line's 2 pixels no longer take room.
     */
    public void hineBottomLine() {
        bottomLine.setVisibility(GONE);
    }

    public void setTabItemArrayText(List<String> texts) {
        // Drops the old tabs, so no tab is marked until setDefaultTab is called again.
        tabs.removeAllViews();
        for (int i = 0; i < texts.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(texts.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 16, 0, 16);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDefaultTab(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly: three tabs in a 900-pixel row get 300
            // each.
            tabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnTabItemSelectedListener(OnTabItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A position outside the tabs leaves all of them gray but still reaches the listener; tapping
     * the tab already marked calls the listener again.
     */
    public void setDefaultTab(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == position ? getResources().getColor(R.color.schedule_way_control) : Color.GRAY);
        }
        if (listener != null) {
            listener.onTabItemClicked(position);
        }
    }
}
