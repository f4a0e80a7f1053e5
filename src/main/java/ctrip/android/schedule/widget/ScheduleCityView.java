/*
 * Flattens labelled groups of cities into one list of rows, each either a title string or a list
 * of cities for one line, and rebuilds an index bar beside it; a single BaseAdapter turns rows
 * into views. refreshData does the grouping and must run after setMultiplyDisplayConfig, because
 * the per-line counts are read only there. The current model and the action listener are read when
 * rows are drawn or tapped.
 */
package ctrip.android.schedule.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ctrip.android.schedule.R;
import ctrip.android.schedule.model.CitySelectActionListener;
import ctrip.business.viewmodel.CityModelForCityList;

/**
 * An indexed city list: each group under its title (the title given for its label, else the
 * label), a group's cities one per row unless the multiply display config gives a number for its
 * label, and an index of the groups at the side that scrolls to a group. A city tapped goes to the
 * action listener; the placeholder row (city id -1) cannot be picked.
 */
public class ScheduleCityView extends LinearLayout {
    private final ListView listView;
    private final LinearLayout indexBar;
    /**
     * Mixed content: a String marks a group title row and a List of cities a line of cells;
     * getView tells them apart by type.
     */
    private final List<Object> rows = new ArrayList<Object>();
    private Map<String, Integer> multiplyDisplayConfig = new HashMap<String, Integer>();
    private CitySelectActionListener actionListener;
    private CityModelForCityList currentModel;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            // Titles use section colours and take no clicks.
            if (row instanceof String) {
                TextView title = new TextView(getContext());
                title.setText((String) row);
                title.setPadding(24, 8, 24, 8);
                title.setBackgroundColor(getResources().getColor(R.color.schedule_voucher_section));
                title.setTextColor(getResources().getColor(R.color.schedule_voucher_label));
                return title;
            }
            LinearLayout line = new LinearLayout(getContext());
            List<CityModelForCityList> cities = (List<CityModelForCityList>) row;
            for (final CityModelForCityList city : cities) {
                TextView cell = new TextView(getContext());
                cell.setText(city.cityModel.cityName);
                cell.setPadding(24, 20, 24, 20);
                // The current city is matched by name, not by id, so every city sharing its name
                // is highlighted.
                cell.setTextColor(currentModel != null && currentModel.cityModel.cityName.equals(city.cityModel.cityName)
                        ? getResources().getColor(R.color.schedule_way_control) : getResources().getColor(R.color.schedule_way_text_main));
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cities with a negative id, such as the placeholder, are drawn but never
                        // passed to the listener.
                        if (actionListener != null && city.cityModel.cityID >= 0) {
                            actionListener.processListItemClick(city);
                        }
                    }
                });
                // Equal weights split the line among however many cities it holds, so a shorter
                // last line gets wider cells.
                line.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            return line;
        }
    };

    public ScheduleCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        // The list takes all the width the index bar leaves.
        addView(listView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        indexBar = new LinearLayout(context);
        indexBar.setOrientation(VERTICAL);
        indexBar.setGravity(Gravity.CENTER);
        addView(indexBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setActionListener(CitySelectActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /** The number of cities a row, by group label. */
    public void setMultiplyDisplayConfig(Map<String, Integer> config) {
        multiplyDisplayConfig = config;
    }

    public void setCurrentModel(CityModelForCityList currentModel) {
        this.currentModel = currentModel;
    }

    public void refreshData(ArrayList<String> labels, Map<String, ArrayList<CityModelForCityList>> groups, Map<String, String> titles) {
        rows.clear();
        indexBar.removeAllViews();
        for (String label : labels) {
            ArrayList<CityModelForCityList> cities = groups.get(label);
            // Labels missing from groups, or with no cities, get neither a title nor an index
            // entry.
            if (cities == null || cities.isEmpty()) {
                continue;
            }
            String title = titles.containsKey(label) ? titles.get(label) : label;
            // The title's adapter position, captured for this group's index entry.
            final int headerPosition = rows.size();
            rows.add(title);
            Integer perRow = multiplyDisplayConfig.get(label);
            // Missing, zero or negative counts fall back to one city a line.
            int count = perRow != null && perRow > 0 ? perRow : 1;
            for (int i = 0; i < cities.size(); i += count) {
                // Splits the group into lines of count cities: 7 cities at 3 a line give sublists
                // 0-3, 3-6 and 6-7. Each sublist is copied into its own list, so the row does not
                // follow later changes to the group list.
                rows.add(new ArrayList<CityModelForCityList>(cities.subList(i, Math.min(cities.size(), i + count))));
            }
            TextView index = new TextView(getContext());
            // The index shows at most the first two characters of the title.
            index.setText(title.length() > 2 ? title.substring(0, 2) : title);
            index.setTextColor(Color.GRAY);
            index.setPadding(12, 2, 12, 2);
            index.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.setSelection(headerPosition);
                }
            });
            indexBar.addView(index);
        }
        // Rows are rebuilt in place, so the adapter must be told to redraw.
        adapter.notifyDataSetChanged();
    }
}
