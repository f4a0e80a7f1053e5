/*
 * Keeps the page's flat city list (mListData) and its index data, and groups the list into display
 * rows. updateListLayout walks the list once to build the rows, and the adapter draws each row
 * either as a single text line or as a grid of cells. The index bar's touch listener turns a touch
 * height into an index, asks the page for the matching row and scrolls there. The data setters
 * only store references, so updateListLayout and initIndexLayout must follow them before the list
 * or index bar changes; mCurrentIndexs is read while drawing, so a redraw through the adapter
 * shows its changes.
 */
package ctrip.android.schedule.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ctrip.base.logical.component.commonview.citylist.util.CityActionListener;
import ctrip.base.logical.component.commonview.citylist.util.CityListEntity;
import ctrip.base.logical.component.widget.loadinglayout.CtripLoadingLayout;
import ctrip.business.viewmodel.CityModelForCityList;

/**
 * The hotel city list: the domestic/overseas tabs of its CityListEntity, the rows that its page
 * gives (label rows have cityID -1; the cities under a history or hot label share one grid row),
 * the rows of the current city highlighted, an index bar that jumps to the page's row for an index
 * and shows that row's text, and a loading cover. Taps, index touches and tab changes go to the
 * page (CityActionListener); a tab change asks the page to rebuild (getCurrentLocation).
 */
public class ScheduleHotelCityView extends LinearLayout {
    /**
     * Tab types, stored as tags on the two tabs and compared with the entity's tab type.
     */
    private static final int TAB_DOMESTIC = 8193;
    private static final int TAB_OVERSEAS = 8194;
    private static final int BLUE = 0xFF1E88E5;

    private CityActionListener mActionListener;
    private CityListEntity mEntity = new CityListEntity();
    private CityModelForCityList mCurrentModel;
    private List<CityModelForCityList> mListData = new ArrayList<CityModelForCityList>();
    private List<String> mIndexData = new ArrayList<String>();
    private List<Integer> mCurrentIndexs = new ArrayList<Integer>();
    /** Each row: its first and end list index, and 1 for a grid row. */
    private final List<int[]> rows = new ArrayList<int[]>();
    private int hotCityOffset;

    private final TextView leftTab;
    private final TextView rightTab;
    private final ListView listView;
    private final LinearLayout indexBar;
    private final TextView indexTip;
    private final CtripLoadingLayout loadingLayout;
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            // A grid row answers with its first city.
            return mListData.get(rows.get(position)[0]);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The third value picks the view: 1 builds a grid of cells, anything else a single
            // line for the row's first item.
            return rows.get(position)[2] == 1 ? gridRow(rows.get(position)) : cityRow(rows.get(position)[0]);
        }
    };

    public ScheduleHotelCityView(Context context) {
        this(context, null);
    }

    public ScheduleHotelCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LinearLayout tabs = new LinearLayout(context);
        leftTab = tab(tabs, TAB_DOMESTIC);
        rightTab = tab(tabs, TAB_OVERSEAS);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        FrameLayout body = new FrameLayout(context);
        listView = new ListView(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid rows are skipped here because their cells take clicks themselves; other
                // rows pass their one item.
                if (mActionListener != null && rows.get(position)[2] == 0) {
                    mActionListener.processListItemClick(mListData.get(rows.get(position)[0]));
                }
            }
        });
        body.addView(listView);
        indexBar = new LinearLayout(context);
        indexBar.setOrientation(VERTICAL);
        // indexTouch is set by a field initialiser, and those run before the constructor body, so
        // it is already set here even though it is declared further down.
        indexBar.setOnTouchListener(indexTouch);
        body.addView(indexBar, new FrameLayout.LayoutParams(dp(24), LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        indexTip = text(18, Color.WHITE);
        indexTip.setBackgroundColor(0xCC333333);
        indexTip.setPadding(dp(16), dp(8), dp(16), dp(8));
        // Hidden until an index touch finds a row.
        indexTip.setVisibility(GONE);
        body.addView(indexTip, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingLayout = new CtripLoadingLayout(context);
        // Added last with the frame's default full-size params, so it covers the list and index
        // bar until removeProcess hides it.
        body.addView(loadingLayout);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void registerScrollListener(AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }

    public void setmActionListener(CityActionListener listener) {
        mActionListener = listener;
    }

    public void setCurrentModel(CityModelForCityList currentModel) {
        mCurrentModel = currentModel;
    }

    public void setmEntity(CityListEntity entity) {
        mEntity = entity;
    }

    /** Shows the entity's tab texts, the current tab marked. */
    public void initTopLayout() {
        leftTab.setText(mEntity.getmLeftText());
        rightTab.setText(mEntity.getmRightText());
        for (TextView tab : new TextView[]{leftTab, rightTab}) {
            boolean selected = (Integer) tab.getTag() == mEntity.getmTabType();
            tab.setBackgroundColor(selected ? BLUE : 0xFFF2F2F2);
            tab.setTextColor(selected ? Color.WHITE : 0xFF333333);
        }
    }

    /** How many list rows the hot-city grid saves (its cities less one). */
    public int getHotCityOffsetIndex() {
        return hotCityOffset;
    }

    public void removeProcess() {
        loadingLayout.setVisibility(GONE);
    }

    public void setmListData(List<CityModelForCityList> listData) {
        mListData = listData;
    }

    public void setmIndexData(List<String> indexData) {
        mIndexData = indexData;
    }

    public void setmCurrentIndexs(List<Integer> currentIndexs) {
        mCurrentIndexs = currentIndexs;
    }

    /** Groups the page's rows (grids under history and hot labels) and shows them. */
    public void updateListLayout() {
        rows.clear();
        // hotCityOffset is rebuilt along with the rows, so it always matches the latest layout.
        hotCityOffset = 0;
        int[] grid = null;
        String gridLabel = null;
        for (int i = 0; i < mListData.size(); i++) {
            CityModelForCityList item = mListData.get(i);
            // Items with id -1 are labels, except the one from position location, which is laid
            // out like a city.
            if (item.cityModel.cityID == -1 && !item.isFromPositionLocation) {
                String name = item.cityModel.cityName;
                // Only labels naming the history or hot groups open a grid. grid is cleared so
                // that the first city after any label starts a new row.
                gridLabel = name.contains("历史") || name.contains("热门") ? name : null;
                grid = null;
                rows.add(new int[]{i, i + 1, 0});
            } else if (gridLabel != null && grid != null) {
                // Inside an open grid each further city widens it by one; only the hot group
                // counts toward hotCityOffset.
                grid[1] = i + 1;
                hotCityOffset += gridLabel.contains("热门") ? 1 : 0;
            } else {
                // Trace for label hot, A, B, C, label X, D at indexes 0 to 5: the rows are
                // {0,1,0}, {1,4,1}, {4,5,0} and {5,6,0}, and hotCityOffset is 2 (for B and C).
                grid = new int[]{i, i + 1, gridLabel != null ? 1 : 0};
                rows.add(grid);
                // Outside a grid label the row stays single, so the next city starts its own row.
                grid = gridLabel != null ? grid : null;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public void initIndexLayout() {
        indexBar.removeAllViews();
        for (String index : mIndexData) {
            TextView letter = text(11, BLUE);
            letter.setText(index);
            letter.setGravity(Gravity.CENTER);
            // Zero height with weight 1 spaces the letters evenly over the bar, which indexTouch
            // relies on to map a touch height back to an index.
            indexBar.addView(letter, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public BaseAdapter getmAdapter() {
        return mAdapter;
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }

    public CtripLoadingLayout getmLoadingLayout() {
        return loadingLayout;
    }

    private final OnTouchListener indexTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Without a listener or index data the touch is declined and left to the bar's default
            // handling.
            if (mActionListener == null || mIndexData.isEmpty()) {
                return false;
            }
            // Scales the touch height to an index and clamps it: with 20 indexes in a 400 px bar,
            // y 130 gives 6.5, truncated to 6; touches above or below the bar clamp to the first
            // or last index. Math.max avoids dividing by zero before layout.
            int index = Math.max(0, Math.min(mIndexData.size() - 1, (int) (event.getY() * mIndexData.size() / Math.max(1, view.getHeight()))));
            int action = event.getActionMasked();
            // A down also goes on to the scroll below, so the list jumps at the first touch.
            if (action == MotionEvent.ACTION_DOWN) {
                mActionListener.processIndexActionDown(view, index);
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mActionListener.processIndexActionUp(view, index);
                indexTip.setVisibility(GONE);
                // Release hides the tip and ends the gesture without scrolling.
                return true;
            }
            // The page's answer is used as an adapter row; out-of-range answers such as -1 leave
            // the list and tip as they are.
            int position = mActionListener.getPosByTouchIndex(index);
            if (position >= 0 && position < rows.size()) {
                listView.setSelection(position);
                // The tip text is asked for the row's first list index, not for the row position.
                indexTip.setText(mActionListener.getShowTextByPos(rows.get(position)[0]));
                indexTip.setVisibility(VISIBLE);
            }
            return true;
        }
    };

    private TextView tab(LinearLayout tabs, final int tabType) {
        TextView tab = text(15, 0xFF333333);
        tab.setTag(tabType);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, dp(10), 0, dp(10));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing; a change updates the
                // entity, restyles both tabs, then asks the page to rebuild.
                if (mEntity.getmTabType() != tabType) {
                    mEntity.setmTabType(tabType);
                    initTopLayout();
                    if (mActionListener != null) {
                        mActionListener.getCurrentLocation();
                    }
                }
            }
        });
        tabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return tab;
    }

    private View cityRow(int listIndex) {
        CityModelForCityList item = mListData.get(listIndex);
        boolean label = item.cityModel.cityID == -1 && !item.isFromPositionLocation;
        // Label rows are small grey text on grey; cities turn blue when their list index is in
        // mCurrentIndexs.
        TextView row = text(label ? 13 : 16, label ? 0xFF888888 : mCurrentIndexs.contains(listIndex) ? BLUE : 0xFF333333);
        row.setText(name(item));
        row.setBackgroundColor(label ? 0xFFF2F2F2 : Color.WHITE);
        row.setPadding(dp(15), dp(label ? 4 : 12), dp(30), dp(label ? 4 : 12));
        return row;
    }

    private View gridRow(int[] row) {
        LinearLayout grid = new LinearLayout(getContext());
        grid.setOrientation(VERTICAL);
        grid.setPadding(dp(10), dp(6), dp(30), dp(6));
        LinearLayout line = null;
        for (int i = row[0]; i < row[1]; i++) {
            // Starts a new line every third city: 7 cities give lines of 3, 3 and 1, and with
            // weight 1 a lone last cell spans the whole line.
            if ((i - row[0]) % 3 == 0) {
                line = new LinearLayout(getContext());
                grid.addView(line);
            }
            final CityModelForCityList item = mListData.get(i);
            TextView cell = text(14, mCurrentIndexs.contains(i) ? BLUE : 0xFF333333);
            cell.setText(name(item));
            cell.setGravity(Gravity.CENTER);
            cell.setBackgroundColor(0xFFF2F2F2);
            cell.setPadding(0, dp(8), 0, dp(8));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionListener != null) {
                        // Grid cells report their own item, since the list's item click skips grid
                        // rows.
                        mActionListener.processListItemClick(item);
                    }
                }
            });
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(dp(5), dp(4), dp(5), dp(4));
            line.addView(cell, params);
        }
        return grid;
    }

    private static String name(CityModelForCityList item) {
        String combined = item.cityModel.cityName_Combine;
        // Prefers the combined name when it is present and non-empty, otherwise the plain city
        // name.
        return combined != null && combined.length() > 0 ? combined : item.cityModel.cityName;
    }

    private TextView text(int sp, int color) {
        TextView text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(color);
        return text;
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: 15 dp at density 2.75 is 41.25, so 41.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
