/*
 * Specializes the city-list fragment to pick a train station city from one city type,
 * train_domestic. The constructor adds index-label mappings to the inherited indexLabelTitleMap.
 * onCreateView inflates the layout and configures the title city view with the inherited action
 * listener and current model. It then registers that view under the single type through
 * setCityView. queryCityList supplies station data for that type only, fetched through a Bus call.
 */
package ctrip.android.schedule.jan.fragment.addcard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ctrip.android.schedule.R;
import ctrip.android.schedule.widget.ScheduleCityView;
import ctrip.android.schedule.widget.ScheduleTrainCityView;
import ctrip.business.bus.Bus;
import ctrip.business.viewmodel.CityModelForCityList;
import ctrip.foundation.FoundationContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 列车选择城市
 * */
public class ScheduleTrainCityListFragment extends ScheduleCityListFragment {
	
	/**
	 * Only one type exists, so getCityTypes and getCurrentCityType both resolve to train_domestic.
	 */
	static final String[] cityTypes = new String[] {
		"train_domestic",
	};
	
	ScheduleCityView trainCityView;
	public ScheduleTrainCityListFragment(){
		super();
		// The fragment is not attached yet while the constructor runs, so strings come from the
		// global context rather than the fragment's own getString.
		Context context = FoundationContextHolder.context;
		indexLabelTitleMap.put(context.getString(R.string.jan_schedule_history), context.getString(R.string.jan_schedule_chinese));
		indexLabelTitleMap.put(context.getString(R.string.jan_schedule_popular), context.getString(R.string.jan_schedule_hot));
		indexLabelTitleMap.put(context.getString(R.string.jan_schedule_gat), context.getString(R.string.jan_schedule_outer));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PageCode = "widget_city_list";
		View mView = inflater.inflate(R.layout.jan_schedule_fragment_layout0_addcardtitle, null);
		// The cast requires sv_title in this layout to be a ScheduleTrainCityView; any other
		// widget type would throw ClassCastException.
		trainCityView = (ScheduleTrainCityView) mView.findViewById(R.id.sv_title);
        Map<String, Integer> mIndexDisplayConfig = new HashMap<>();
        // Only the GAT index label gets an entry, with the value 3.
        mIndexDisplayConfig.put(getString(R.string.jan_schedule_gat), 3);
        trainCityView.setMultiplyDisplayConfig(mIndexDisplayConfig);
        trainCityView.setActionListener(mActionListener);
        trainCityView.setCurrentModel(mCurrentCityModel);
		setCityView(cityTypes[0], trainCityView);
		return mView;
	}

	@Override
	public Map<String, ArrayList<CityModelForCityList>> queryCityList(
			String cityType) {
		// The literal is on the left so a null cityType falls through to return null instead of
		// throwing.
		if (("train_domestic").equals(cityType)) {
			// The unchecked cast assumes the Bus call returns a map from string keys to city
			// lists.
			return (Map<String, ArrayList<CityModelForCityList>>) Bus.callData(FoundationContextHolder.context, "train/get_station_list");
		}
		return null;
	}
	
	@Override
	protected EditText getFocusedEditText() {
		return null;
	}

	@Override
	String[] getCityTypes() {
		return cityTypes;
	}

	@Override
	String getCurrentCityType() {
		return cityTypes[0];
	}

	@Override
	boolean isLocationEnabled() {
		return true;
	}

	@Override
	public String getSelectedDate() {
		return null;
	}

	/**
	 * Attaches the given arguments right after construction, so the bundle is in place before the
	 * fragment is shown.
	 */
	public static ScheduleTrainCityListFragment newInstance(Bundle args) {
		ScheduleTrainCityListFragment fragment = new ScheduleTrainCityListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
}
