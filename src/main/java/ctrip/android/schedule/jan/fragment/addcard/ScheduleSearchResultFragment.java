/*
 * Shows flight or train search results from the add-card cache as a list, with an hour line for
 * jumping between parts of the day, and sends the tapped item as a new trip card. loadData pulls
 * the items by the key in the arguments, records the kind of the first item, and fills an index
 * table per hour boundary that the hour line's touch listener uses to scroll the list. refreshUI
 * then picks the success, empty or error view and rebinds the adapter, leaving the add button
 * hidden until a row is tapped. addCard builds a flight or train request according to the recorded
 * kind, using the Calendar tag of the search view passed through addTopSearchView, and on success
 * opens the home screen at the new card.
 */
package ctrip.android.schedule.jan.fragment.addcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.fragment.CtripServiceFragment;
import ctrip.android.schedule.R;
import ctrip.android.schedule.adapter.AbsBaseAdapter;
import ctrip.android.schedule.business.generate.model.SchTrainItemInformationModel;
import ctrip.android.schedule.business.generate.model.TravelFlightSegmentInformationModel;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.business.viewmodel.AnalysisTravelViewModel;
import ctrip.android.schedule.jan.business.sender.cachebean.AddCardCahcheBean;
import ctrip.android.schedule.model.TravelListItem;
import ctrip.android.schedule.util.ScheduleAppUtil;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.widget.HourLineView;
import ctrip.android.schedule.widget.SearchView;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.bus.Bus;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ScheduleSearchResultFragment extends CtripServiceFragment
{
	/**
	 * The same list object is given to the adapter, and loadData clears and refills it.
	 */
	public List<TravelListItem> travelListItems = new ArrayList();
	/**
	 * The kind of the first item from the last non-empty load; addCard treats the selected item as
	 * this kind.
	 */
	TravelListItem.Type itemType;
	/**
	 * Bundle key under which the cached result is fetched from ScheduleAppUtil.
	 */
	public static final String KEY_LIST_DATA_KEY = "KEY_LIST_DATA_KEY";
	/**
	 * Bundle key for the search keyword; this class never reads it.
	 */
	public static final String KEY_LIST_KEY_WORD = "KEY_LIST_KEY_WORD";
	/**
	 * Whether the search itself succeeded, which separates an empty result from a failed load.
	 */
	public static final String KEY_IS_SUCCESS = "KEY_IS_SUCCESS";
	private ListView listView;
	private HourLineView hourLineView;
	private ResultAdapter adapter;
	private AddCardCallback retryListener;
	private TravelListItem selectedItem;
	/**
	 * hourIndexes[k] is the list position of the first item departing at or after
	 * hourBoundaries[k]; the five boundaries split the day at 0, 6, 12, 18 and 24 hours.
	 */
	private final int[] hourIndexes = new int[5];
	private final int[] hourBoundaries = { 0, 6, 12, 18, 24 };
	private TextView addButton;
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (v.getId() == R.id.schedule_add_card_error_view)
			{
				if (ScheduleSearchResultFragment.this.retryListener != null)
					ScheduleSearchResultFragment.this.retryListener.onConfirm();
			}
			else if (v.getId() == R.id.schedule_search_result_add_button)
			{
				CtripActionLogUtil.logCode("c_click_trainsearch_add_traincard");
				ScheduleSearchResultFragment.this.addCard();
			}
		}
	};

	/**
	 * The hour line reports a slot; values outside 0 to 4 are ignored, and a valid one scrolls the
	 * list to the position stored for that boundary.
	 */
	private HourLineView.OnHourLineTouchListener hourLineTouchListener = new HourLineView.OnHourLineTouchListener()
	{
		public void onTouchListener(int slot)
		{
			if ((slot < 0) || (slot > 4))
				return;
			ScheduleSearchResultFragment.this.listView.setSelection(ScheduleSearchResultFragment.this.hourIndexes[slot]);
		}
	};

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * If no cache bean is found under the key, the list, the item kind and the index table all
	 * keep their previous values.
	 */
	void loadData(Bundle bundle)
	{
		if (bundle != null)
		{
			String dataKey = bundle.getString("KEY_LIST_DATA_KEY");
			AddCardCahcheBean cacheBean = (AddCardCahcheBean)ScheduleAppUtil.takeData(dataKey);
			if (cacheBean != null)
			{
				this.travelListItems.clear();
				this.travelListItems.addAll(cacheBean.makeTravelList());
				if (!this.travelListItems.isEmpty()) {
					this.itemType = this.travelListItems.get(0).itemType;
				}
				// For each hour boundary, remember the index of the first item departing at or after it
				Arrays.fill(this.hourIndexes, 0);
				// i is the item position and slot is the next boundary not yet reached. One
				// forward pass gives each slot the first position that reaches it, which matches
				// first-at-or-after only when items come in ascending departure order. Example:
				// hours 5, 7, 13 and 19 give hourIndexes 0, 1, 2 and 3, with slot left at 4.
				int i = 0;
				int slot = 0;
				for (TravelListItem item : this.travelListItems)
				{
					String departureTime = item.departureTime;
					// The text before the first colon is parsed as the hour, so "07:10" gives 7; a
					// time with no colon makes substring throw.
					int hour = Integer.parseInt(departureTime.substring(0, departureTime.indexOf(":")));
					while (hour >= this.hourBoundaries[slot])
					{
						this.hourIndexes[slot] = i;
						slot++;
					}
					i++;
				}
				// Slots that no item reached are still 0 and would jump to the top, so each one
				// takes the previous slot's position instead. In the example, slot 4 becomes 3, so
				// touching the last segment lands on the last item.
				while ((slot > 0) && (slot < this.hourIndexes.length) && (this.hourIndexes[slot] == 0))
				{
					this.hourIndexes[slot] = this.hourIndexes[(slot - 1)];
					slot++;
				}
			}
		}
	}

	/**
	 * Needs a non-null bundle, because KEY_IS_SUCCESS is read from it directly after loading.
	 */
	public void refresh(Bundle bundle)
	{
		loadData(bundle);
		boolean isSuccess = bundle.getBoolean("KEY_IS_SUCCESS");
		refreshUI(isSuccess);
	}

	/**
	 * Hides the add button on every redraw, so a row must be tapped before anything can be added,
	 * though selectedItem itself is not cleared. Items present means success; otherwise the flag
	 * chooses between the empty and the error view.
	 */
	public void refreshUI(boolean isSuccess)
	{
		this.addButton.setVisibility(View.GONE);
		if (!this.travelListItems.isEmpty())
		{
			updateState(ScheduleSearchResultFragment.ResultState.success);
		}
		else if (isSuccess)
		{
			updateState(ScheduleSearchResultFragment.ResultState.noSearchResult);
		}
		else
		{
			updateState(ScheduleSearchResultFragment.ResultState.failureLoad);
		}
		this.adapter.notifyDataSetChanged(this.travelListItems);
	}

	View errorView;
	View emptyView;
	private SearchView searchView;

	/**
	 * Views and the adapter are bound before loading because refreshUI writes to them. Missing
	 * arguments count as a successful search, so the empty view shows.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.schedule_search_result_fragment, null);
		this.listView = ((ListView)view.findViewById(R.id.schedule_search_result_listview));
		this.errorView = view.findViewById(R.id.schedule_add_card_error_view);
		this.emptyView = view.findViewById(R.id.schedule_add_card_empty_view);
		this.hourLineView = ((HourLineView)view.findViewById(R.id.schedule_search_result_hour_line));
		this.addButton = ((TextView)view.findViewById(R.id.schedule_search_result_add_button));

		this.adapter = new ResultAdapter(this.travelListItems);
		this.listView.setAdapter(this.adapter);
		this.adapter.notifyDataSetChanged();
		this.addButton.setOnClickListener(this.clickListener);
		this.errorView.setOnClickListener(this.clickListener);
		this.hourLineView.setOnHourLineTouchListener(this.hourLineTouchListener);
		Bundle bundle = getArguments();
		loadData(bundle);
		boolean isSuccess = bundle == null ? true : bundle.getBoolean("KEY_IS_SUCCESS");
		refreshUI(isSuccess);
		return view;
	}

	/**
	 * Success shows the list and the hour line together; the other two states hide both and show
	 * either the empty view or the error view.
	 */
	public void updateState(ScheduleSearchResultFragment.ResultState state)
	{
		switch (state)
		{
			case success:
				this.errorView.setVisibility(View.GONE);
				this.emptyView.setVisibility(View.GONE);
				this.listView.setVisibility(View.VISIBLE);
				this.hourLineView.setVisibility(View.VISIBLE);
				break;
			case noSearchResult:
				this.errorView.setVisibility(View.GONE);
				this.emptyView.setVisibility(View.VISIBLE);
				this.listView.setVisibility(View.GONE);
				this.hourLineView.setVisibility(View.GONE);
				break;
			case failureLoad:
				this.errorView.setVisibility(View.VISIBLE);
				this.emptyView.setVisibility(View.GONE);
				this.listView.setVisibility(View.GONE);
				this.hourLineView.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * The bundle is expected to carry the three KEY_ constants above.
	 */
	public static ScheduleSearchResultFragment newInstance(Bundle bundle)
	{
		ScheduleSearchResultFragment fragment = new ScheduleSearchResultFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * addCard reads this view's tag as a Calendar, so it must be set before the add button is
	 * tapped.
	 */
	public void addTopSearchView(SearchView searchView)
	{
		this.searchView = searchView;
	}

	/**
	 * Uses the kind recorded by loadData, not the selected item's own type. Flights send the
	 * flight number, city names and city IDs with bizType and subBizType 1. Trains send the train
	 * name and put station names in the city-name fields, with 5 and no IDs. Any other kind sends
	 * the model without these fields.
	 */
	private void addCard()
	{
		if (this.selectedItem == null)
			return;
		// The depart date is formatted as yyyyMMddHHmmss in the default time zone, and that zone's
		// id is sent with the request.
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = (Calendar)this.searchView.getTag();
		Date departDate = cal != null ? cal.getTime() : null;
		AnalysisTravelViewModel viewModel = new AnalysisTravelViewModel();
		if (this.itemType == TravelListItem.Type.FLIGHT)
		{
			TravelFlightSegmentInformationModel flight = this.selectedItem.flightModel;
			viewModel.bizType = 1;
			viewModel.subBizType = 1;
			viewModel.departDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(tz, departDate, "yyyyMMddHHmmss");
			viewModel.itemIdentity = flight.flightNo;
			viewModel.departCityName = flight.departCityName;
			viewModel.arriveCityName = flight.arriveCityName;
			viewModel.departCityId = (int)flight.departCityID;
			viewModel.arriveCityId = (int)flight.arriveCityID;
		}
		else if (this.itemType == TravelListItem.Type.TRAIN)
		{
			SchTrainItemInformationModel trainModel = this.selectedItem.trainModel;

			viewModel.bizType = 5;
			viewModel.subBizType = 5;
			viewModel.departDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(tz, departDate, "yyyyMMddHHmmss");
			viewModel.itemIdentity = trainModel.trainName;
			viewModel.departCityName = trainModel.departureStationName;
			viewModel.arriveCityName = trainModel.arrivalStationName;
		}
		String timeZone = ScheduleDateUtil.getTimeZoneID(tz);
		SenderResultModel senderResultModel = MyTravelListSender.getInstance().sendAddMyTravelCard(timeZone, viewModel);
		CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResultModel);
		CtripBussinessExchangeModel bussinessModel = builder.setbIsCancleable(false).setbIsShowErrorInfo(true).setJumpFirst(false).setProcessText("添加中").setbShowCover(true).setbShowProcess(true).create();
		bussinessModel.addServerInterface(new BaseServerInterface()
		{
			@Override
			public void bussinessSuccess(String processText, ResponseModel responseModel, boolean isLastProcess)
			{
				// On success, the home activity class is fetched through Bus and started with the
				// locate-card action and the id of the card added last; on failure, an error tip
				// is shown for the response.
				Class clazz = (Class)Bus.callData(null, "publicproduct/GET_HOME_CLASSNAME", new Object[0]);
				Intent intent = new Intent(ScheduleSearchResultFragment.this.getActivity(), clazz);
				intent.setAction("ctrip.android.schedule.action.locateCard");
				intent.putExtra("smartTripID", MyTravelListCacheBean.getInstance().getLastAddSmartTripId());
				ScheduleSearchResultFragment.this.startActivity(intent);
			}

			public void bussinessStar(SenderResultModel senderResultModel)
			{
			}

			public void bussinessFail(String failProcessText, ResponseModel responseModel, boolean isLastProcess)
			{
				ScheduleUtil.showAddCardErrorInfoTip(ScheduleSearchResultFragment.this.getActivity(), responseModel);
			}

			public void bussinessCancel(String businessCancelProcessText, ResponseModel responseModel)
			{
			}
		});
		// The host activity must be a CtripBaseActivityV2 for this cast to succeed.
		CtripServerManager.getTargetNow(bussinessModel, this, (CtripBaseActivityV2)getActivity());
	}

	public void setOnRetry(AddCardCallback retryListener)
	{
		this.retryListener = retryListener;
	}

	/**
	 * Binds one row layout for both flights and trains; the holder's flight-named fields hold the
	 * train name and station names for train items.
	 */
	class ResultAdapter extends AbsBaseAdapter<TravelListItem>
	{
		ScheduleSearchResultFragment.ResultAdapter.ResultHolder selectedHolder = null;

		public ResultAdapter(List<TravelListItem> list)
		{
			super(list);
		}

		public View getView(int position, View v, ViewGroup parent)
		{
			ScheduleSearchResultFragment.ResultAdapter.ResultHolder holder;
			if (v == null)
			{
				v = LayoutInflater.from(CtripBaseApplication.getInstance()).inflate(R.layout.schedule_end_train_search_result_item, null);
				holder = new ScheduleSearchResultFragment.ResultAdapter.ResultHolder();
				holder.flightNoView = ((TextView)v.findViewById(R.id.schedule_train_search_result_train_no));
				holder.airlineView = ((TextView)v.findViewById(R.id.schedule_train_search_result_airline));
				holder.departTimeView = ((TextView)v.findViewById(R.id.schedule_train_search_depart_time));
				holder.departAirportView = ((TextView)v.findViewById(R.id.schedule_train_search_depart_station));
				holder.arriveTimeView = ((TextView)v.findViewById(R.id.schedule_train_search_result_arrive_time));
				holder.arriveAirportView = ((TextView)v.findViewById(R.id.schedule_train_search_result_arrive_station));
				holder.checkIcon = ((ImageView)v.findViewById(R.id.schedule_flight_search_result_check));
				v.setTag(holder);
			}
			else
			{
				holder = (ScheduleSearchResultFragment.ResultAdapter.ResultHolder)v.getTag();
			}
			final TravelListItem item = getData(position);
			if (item == null)
				return null;
			String flightNO = null;
			String departTime = null;
			String departAirport = null;
			String arriveTime = null;
			String arriveAirport = null;
			// Flights show the airline name looked up from the airline code. Trains hide that view
			// with INVISIBLE, which keeps its space in the row. A null model yields no view, and
			// an item of neither kind gets every text set to null.
			if (item.itemType == TravelListItem.Type.FLIGHT)
			{
				TravelFlightSegmentInformationModel flight = item.flightModel;
				if (flight == null)
					return null;
				holder.airlineView.setVisibility(View.VISIBLE);
				String airlineName = ScheduleAppUtil.getAirLineName(flight.airlineCode);
				holder.airlineView.setText(airlineName);
				flightNO = flight.flightNo;
				departTime = item.departureTime;
				departAirport = flight.departAirportShortName;
				arriveTime = item.arriveTime;
				arriveAirport = flight.arriveAirportShortName;
			}
			else if (item.itemType == TravelListItem.Type.TRAIN)
			{
				holder.airlineView.setVisibility(View.INVISIBLE);
				SchTrainItemInformationModel train = item.trainModel;
				if (train == null)
					return null;
				flightNO = train.trainName;
				departTime = item.departureTime;
				departAirport = train.departureStationName;
				arriveTime = item.arriveTime;
				arriveAirport = train.arrivalStationName;
			}
			holder.flightNoView.setText(flightNO);
			holder.departTimeView.setText(departTime);
			holder.departAirportView.setText(departAirport);
			holder.arriveTimeView.setText(arriveTime);
			holder.arriveAirportView.setText(arriveAirport);
			// The comparison is by identity; the holder that gets the check is remembered so that
			// a later tap can hide it without rebinding.
			if (ScheduleSearchResultFragment.this.selectedItem == item)
			{
				holder.checkIcon.setVisibility(View.VISIBLE);
				this.selectedHolder = holder;
			}
			else
			{
				holder.checkIcon.setVisibility(View.INVISIBLE);
			}
			holder.checkIcon.setTag(item);
			final ScheduleSearchResultFragment.ResultAdapter.ResultHolder boundHolder = holder;
			// A tap on an unselected row moves the check mark here, makes the add button visible
			// and sets this item as the selection; tapping the selected row again does nothing.
			v.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (ScheduleSearchResultFragment.this.selectedItem != item)
					{
						if (ScheduleSearchResultFragment.ResultAdapter.this.selectedHolder != null)
							ScheduleSearchResultFragment.ResultAdapter.this.selectedHolder.checkIcon.setVisibility(View.INVISIBLE);
						boundHolder.checkIcon.setVisibility(View.VISIBLE);
						ScheduleSearchResultFragment.this.addButton.setVisibility(View.VISIBLE);
						ScheduleSearchResultFragment.this.selectedItem = item;
						ScheduleSearchResultFragment.ResultAdapter.this.selectedHolder = boundHolder;
					}
				}
			});
			return v;
		}

		class ResultHolder
		{
			TextView flightNoView;
			TextView airlineView;
			TextView departTimeView;
			TextView departAirportView;
			TextView arriveTimeView;
			TextView arriveAirportView;
			ImageView checkIcon;

			ResultHolder()
			{
			}
		}
	}

	/**
	 * The screen states chosen in refreshUI and drawn by updateState.
	 */
	static enum ResultState
	{
		success, noSearchResult, failureLoad;
	}
}
