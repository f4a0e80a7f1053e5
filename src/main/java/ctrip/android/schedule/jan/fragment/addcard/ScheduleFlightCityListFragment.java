/*
 * Airport city picker with domestic and overseas tabs, each backed by one of two ScheduleCityView
 * instances keyed by cityTypeKeys. It turns location off, so the inherited load fills both lists
 * from the flight/getAirportList bus call with no current-city group. onCreate's immediate refresh
 * runs before onCreateView registers the views, so it is deferred and then repeated in onStart.
 * Tab clicks set selectedTabIndex, which getCurrentCityType maps to a key that switchCityView
 * shows.
 */
package ctrip.android.schedule.jan.fragment.addcard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import ctrip.android.schedule.R;
import ctrip.android.schedule.widget.ScheduleCityView;
import ctrip.android.schedule.widget.ScheduleTabGroupButton;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.commonview.citylist.util.CityListEntity;
import ctrip.business.bus.Bus;
import ctrip.business.viewmodel.CityModelForCityList;
import ctrip.foundation.FoundationContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScheduleFlightCityListFragment extends ScheduleCityListFragment {
    private LinearLayout topContainer;
    private ScheduleTabGroupButton tabGroupButton;
    /**
     * Index into cityTypeKeys: 0 selects "flight_domestic" and 1 selects "flight_overseas". It is
     * also the tab restored by initTopLayout.
     */
    int selectedTabIndex = 0;
    private CityListEntity cityListEntity = new CityListEntity();



    private ScheduleTabGroupButton.OnTabItemSelectedListener tabItemListener = new ScheduleTabGroupButton.OnTabItemSelectedListener() {

        @Override
        public void onTabItemClicked(int position) {
            // Positions other than 0 and 1 change nothing.
            if (position == 0) {
                selectedTabIndex = 0;
                switchCityView(getCurrentCityType());

            } else if (position == 1) {
                selectedTabIndex = 1;
                switchCityView(getCurrentCityType());
            }
        }
    };

    /**
     * The order must match cityViewIDs in onCreateView and the tab texts in initTopLayout, because
     * all three are paired by index.
     */
    final String[] cityTypeKeys = {
            "flight_domestic",
            "flight_overseas"
    };


    /**
     * Fills the header title map for the history and popular labels. It uses the global context
     * because the fragment has no context of its own yet when it is constructed.
     */
    public ScheduleFlightCityListFragment() {
        Context context = FoundationContextHolder.context;
        // 城市列表Header标签与展示标题的映射
        indexLabelTitleMap.put(context.getString(R.string.jan_schedule_history),
                context.getString(R.string.schedule_flight_city_history_title));
        indexLabelTitleMap.put(context.getString(R.string.jan_schedule_popular),
                context.getString(R.string.schedule_flight_city_hot_title));

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        PageCode = "widget_city_list";
        View fragmentView = inflater.inflate(
                R.layout.schedule_flight_city_list_layout, null);

        topContainer = (LinearLayout) fragmentView
                .findViewById(2131624291);

        int[] cityViewIDs = new int[]{
                2131624289,
                R.id.schedule_city_view_overseas,
        };
        // Each view gets the listener and current model as they are at this point, so
        // setActionListener must be called before the view is created or the views get a null
        // listener.
        for (int i = 0; i < cityTypeKeys.length; i++) {
            ScheduleCityView cityView = (ScheduleCityView) fragmentView
                    .findViewById(cityViewIDs[i]);
            cityView.setActionListener(mActionListener);
            cityView.setCurrentModel(mCurrentCityModel);
            setCityView(cityTypeKeys[i], cityView);
        }

        initTopLayout();

        return fragmentView;
    }

    public void initTopLayout() {
        if (topContainer != null) {
            topContainer.setVisibility(View.VISIBLE);
            View topLayoutView = LayoutInflater.from(CtripBaseApplication.getInstance()).inflate(
                    R.layout.schedule_flight_city_tab_layout, null);
            tabGroupButton = (ScheduleTabGroupButton) topLayoutView
                    .findViewById(2131624466);
            tabGroupButton.hineBottomLine();
            if (cityListEntity.getmTopLayoutType() == 4097) {
                tabGroupButton.setVisibility(View.GONE);
            } else if (cityListEntity.getmTopLayoutType() == 4098) {
            }
            List<String> tabItemArrayText = new ArrayList<>();
            tabItemArrayText.add(getString(R.string.schedule_flight_city_domestic));
            tabItemArrayText.add(getString(R.string.schedule_flight_city_overseas));

            tabGroupButton.setTabItemArrayText(tabItemArrayText);
            tabGroupButton.setOnTabItemSelectedListener(tabItemListener);
            // Emptying the container first keeps a second call from stacking another tab bar.
            topContainer.removeAllViews();

            ViewGroup.LayoutParams viewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            topContainer.addView(topLayoutView, viewParams);
            // Reapplies the saved tab, so a recreated view shows the tab that was last chosen.
            tabGroupButton.setDefaultTab(selectedTabIndex);
        }

    }

    @Override
    public Map<String, ArrayList<CityModelForCityList>> queryCityList(String query) {
        // Any key other than "flight_domestic" is queried as overseas (1).
        int cityType = "flight_domestic".equals(query) ? 0 : 1;
        //按国内/国外查询机场列表
        return (Map<String, ArrayList<CityModelForCityList>>)
                Bus.callData(FoundationContextHolder.context, "flight/getAirportList", cityType);
    }

    @Override
    public String getSelectedDate() {
        return null;
    }

    @Override
    protected EditText getFocusedEditText() {
        return null;
    }


    @Override
    String[] getCityTypes() {
        return cityTypeKeys;
    }

    @Override
    String getCurrentCityType() {
        return cityTypeKeys[selectedTabIndex];
    }

    @Override
    boolean isLocationEnabled() {
        // Location is off, so onCreate loads at once with no permission request or locating.
        return false;
    }

    /**
     * Overridden to do nothing, so outside calls do not reload the airport lists.
     */
    @Override
    public void refreshLayout() {
    }

    public static ScheduleFlightCityListFragment newInstance(Bundle bundle) {
        ScheduleFlightCityListFragment fragment = new ScheduleFlightCityListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


}
