/*
 * Shows the flight segments from a cached add-card search result as a pickable list, and turns the
 * chosen segment into an add-trip-card request. onCreateView binds the views and calls refresh
 * with the arguments bundle. refresh loads the items from the cache by key, preselects the first
 * one and switches between the result, empty and error views. Tapping a row moves the single check
 * mark and the selection. The add button builds the request from the selected item and the
 * Calendar kept as the tag of the search view given through addTopSearchView, and on success opens
 * the home screen at the new card.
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
import ctrip.android.schedule.business.generate.model.TravelFlightSegmentInformationModel;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.business.viewmodel.AnalysisTravelViewModel;
import ctrip.android.schedule.jan.business.sender.cachebean.AddCardCahcheBean;
import ctrip.android.schedule.model.TravelListItem;
import ctrip.android.schedule.util.ScheduleAppUtil;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.widget.SearchView;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.bus.Bus;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Lists flight segments from the search cache by depart and arrive city, and adds the picked one
 * as a trip card.
 */
public class ScheduleSearchResultForFlightFragment extends CtripServiceFragment
{
	/**
	 * The same list object is handed to the adapter in onCreateView, so loadData refills it in
	 * place instead of replacing it.
	 */
	public final List<TravelListItem> travelListItems = new ArrayList();
	private TextView addButton;
	/**
	 * The item whose row shows the check mark and that addCard sends; loadData sets it to the
	 * first item whenever the list is non-empty after a load.
	 */
	private TravelListItem selectedItem;
	private FlightResultAdapter adapter;
	private ListView listView;
	/**
	 * Called when the error view is tapped, so the host can run the search again.
	 */
	private AddCardCallback retryListener;
	/**
	 * Shared by the add button and the error view, which are told apart by view id; the add button
	 * path logs a click code before calling addCard.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (v.getId() == R.id.schedule_add_card_error_view)
			{
				if (ScheduleSearchResultForFlightFragment.this.retryListener != null)
					ScheduleSearchResultForFlightFragment.this.retryListener.onConfirm();
			}
			else if (v.getId() == R.id.schedule_search_result_add_button)
			{
				CtripActionLogUtil.logCode("c_add_flight_card");
				ScheduleSearchResultForFlightFragment.this.addCard();
			}
		}
	};
	private TextView tipText;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reads the cache bean stored under KEY_LIST_DATA_KEY. If none is found, the list keeps its
	 * earlier items. Whatever the list then holds, its first item becomes the selection, so the
	 * add button works without a tap.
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
			}
			if (!this.travelListItems.isEmpty())
				this.selectedItem = this.travelListItems.get(0);
		}
	}

	/**
	 * Picks the state from the list first and from the KEY_IS_SUCCESS flag second: items present
	 * gives success, an empty list with the flag true gives the empty view, and an empty list with
	 * the flag false gives the error view.
	 */
	public void refresh(Bundle bundle)
	{
		loadData(bundle);
		if (this.travelListItems.size() > 0)
		{
			updateState(ScheduleSearchResultForFlightFragment.ResultState.success);
			if (this.adapter != null)
			{
				this.adapter.notifyDataSetChanged(this.travelListItems);
				// With two or more segments and a bundle present, the tip is built around the
				// searched keyword and shown; with one segment it is hidden.
				if ((this.travelListItems != null) && (this.travelListItems.size() > 1))
				{
					if (bundle != null)
					{
						String keyword = bundle.getString("KEY_LIST_KEY_WORD");
						String tip = String.format("“%s”包含多段航程，请选择起始点", keyword);
						this.tipText.setText(tip);
						this.tipText.setVisibility(View.VISIBLE);
					}
				}
				else
					this.tipText.setVisibility(View.GONE);
				this.addButton.setVisibility(View.VISIBLE);
			}
		}
		else if (bundle.getBoolean("KEY_IS_SUCCESS"))
		{
			updateState(ScheduleSearchResultForFlightFragment.ResultState.noSearchResult);
		}
		else
		{
			updateState(ScheduleSearchResultForFlightFragment.ResultState.failureLoad);
		}
		// Sets the add button for every branch: it is visible exactly when the list has something
		// to add.
		this.addButton.setVisibility(this.travelListItems.isEmpty() ? View.GONE : View.VISIBLE);
	}

	View resultContainer;
	View errorView;
	View emptyView;
	private SearchView searchView;

	/**
	 * All views and the adapter must be bound before refresh runs, because refresh and updateState
	 * write to them directly.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.schedule_search_result_for_flight_fragment, null);
		this.listView = ((ListView)view.findViewById(R.id.schedule_search_result_listview));
		this.resultContainer = view.findViewById(R.id.schedule_search_result_container);
		this.errorView = view.findViewById(R.id.schedule_add_card_error_view);
		this.emptyView = view.findViewById(R.id.schedule_add_card_empty_view);
		this.addButton = ((TextView)view.findViewById(R.id.schedule_search_result_add_button));
		this.tipText = ((TextView)view.findViewById(R.id.schedule_end_flight_search_result_tip));
		this.adapter = new FlightResultAdapter(this.travelListItems);
		this.listView.setAdapter(this.adapter);
		this.addButton.setOnClickListener(this.clickListener);
		this.errorView.setOnClickListener(this.clickListener);
		Bundle bundle = getArguments();
		refresh(bundle);
		return view;
	}

	public void setOnRetry(AddCardCallback retryListener)
	{
		this.retryListener = retryListener;
	}

	/**
	 * Keeps exactly one of the error view, the empty view and the result container visible.
	 */
	public void updateState(ScheduleSearchResultForFlightFragment.ResultState state)
	{
		switch (state)
		{
			case success:
				this.errorView.setVisibility(View.GONE);
				this.emptyView.setVisibility(View.GONE);
				this.resultContainer.setVisibility(View.VISIBLE);
				break;
			case noSearchResult:
				this.errorView.setVisibility(View.GONE);
				this.emptyView.setVisibility(View.VISIBLE);
				this.resultContainer.setVisibility(View.GONE);
				break;
			case failureLoad:
				this.errorView.setVisibility(View.VISIBLE);
				this.emptyView.setVisibility(View.GONE);
				this.resultContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * refresh reads KEY_LIST_DATA_KEY, KEY_LIST_KEY_WORD and KEY_IS_SUCCESS from this bundle.
	 */
	public static ScheduleSearchResultForFlightFragment newInstance(Bundle bundle)
	{
		ScheduleSearchResultForFlightFragment fragment = new ScheduleSearchResultForFlightFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * addCard reads this view's tag as a Calendar, so this must be called before the add button is
	 * pressed.
	 */
	public void addTopSearchView(SearchView searchView)
	{
		this.searchView = searchView;
	}
	/**
	 * Does nothing without a selection. The depart date is formatted as yyyyMMddHHmmss in the
	 * device's default time zone, and that zone's id is sent with the request.
	 */
	private void addCard() {
		if (this.selectedItem == null)
			return;
		TimeZone tz = TimeZone.getDefault();
		Calendar cal = (Calendar)this.searchView.getTag();
		Date departDate = cal != null ? cal.getTime() : null;
		AnalysisTravelViewModel viewModel = new AnalysisTravelViewModel();
		TravelFlightSegmentInformationModel flight = this.selectedItem.flightModel;
		viewModel.bizType = 1;
		viewModel.subBizType = 1;
		viewModel.departDate = ScheduleDateUtil.getCalendarStrBySimpleDateFormat(tz, departDate, "yyyyMMddHHmmss");
		viewModel.itemIdentity = flight.flightNo;
		// City IDs from the selected segment are filled in only when the list holds more than one
		// segment; a single-segment result sends the flight number and date without them.
		if ((this.selectedItem != null) && (this.travelListItems.size() > 1))
		{
			viewModel.departCityId = (int)this.selectedItem.flightModel.departCityID;
			viewModel.arriveCityId = (int)this.selectedItem.flightModel.arriveCityID;
		}
		String timeZone = ScheduleDateUtil.getTimeZoneID(tz);
		SenderResultModel senderResultModel = MyTravelListSender.getInstance().sendAddMyTravelCard(timeZone, viewModel);
		// Built with cancelling disabled, the cover and progress display on, and progress text
		// set; the listener below handles success and failure.
		CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResultModel);
		CtripBussinessExchangeModel bussinessModel = builder.setbIsCancleable(false).setbIsShowErrorInfo(true).setJumpFirst(false).setProcessText("添加中").setbShowCover(true).setbShowProcess(true).create();
		bussinessModel.addServerInterface(new BaseServerInterface()
		{
			@Override
			public void bussinessSuccess(String processText, ResponseModel responseModel, boolean isLastProcess)
			{
				// The home activity class is fetched through Bus and started with the locate-card
				// action and the smartTripID of the card added last.
				Class clazz = (Class)Bus.callData(null, "publicproduct/GET_HOME_CLASSNAME", new Object[0]);
				Intent intent = new Intent(ScheduleSearchResultForFlightFragment.this.getActivity(), clazz);
				intent.setAction("ctrip.android.schedule.action.locateCard");
				intent.putExtra("smartTripID", MyTravelListCacheBean.getInstance().getLastAddSmartTripId());
				ScheduleSearchResultForFlightFragment.this.startActivity(intent);
			}

			public void bussinessStar(SenderResultModel senderResultModel)
			{
			}

			public void bussinessFail(String failProcessText, ResponseModel responseModel, boolean isLastProcess)
			{
				ScheduleUtil.showAddCardErrorInfoTip(ScheduleSearchResultForFlightFragment.this.getActivity(), responseModel);
			}

			public void bussinessCancel(String businessCancelProcessText, ResponseModel responseModel)
			{
			}
		});
		// Sends the request bound to this fragment; the host activity must be a
		// CtripBaseActivityV2 for the cast to succeed.
		CtripServerManager.getTargetNow(bussinessModel, this, (CtripBaseActivityV2)getActivity());
	}

	/**
	 * Binds each recycled row to an item's depart and arrive city names, and remembers which
	 * holder currently shows the check mark.
	 */
	class FlightResultAdapter extends AbsBaseAdapter<TravelListItem>
	{
		/**
		 * The holder whose check icon is visible, so a tap can hide it without rebinding the list;
		 * null once that row has been recycled for another item.
		 */
		ScheduleSearchResultForFlightFragment.FlightResultAdapter.FlightResultHolder selectedHolder;

		public FlightResultAdapter(List<TravelListItem> list)
		{
			super(list);
		}

		public View getView(int position, View v, ViewGroup parent)
		{
			FlightResultAdapter.FlightResultHolder holder;
			if (v == null)
			{
				v = LayoutInflater.from(CtripBaseApplication.getInstance()).inflate(R.layout.schedule_end_flight_search_result_item, null);
				holder = new FlightResultAdapter.FlightResultHolder();
				holder.departCityView = ((TextView)v.findViewById(R.id.schedule_flight_search_result_depart_city));
				holder.arriveCityView = ((TextView)v.findViewById(R.id.schedule_flight_search_result_arrive_city));
				holder.checkIcon = ((ImageView)v.findViewById(R.id.schedule_flight_search_result_check));
				v.setTag(holder);
			}
			else
			{
				holder = (FlightResultAdapter.FlightResultHolder)v.getTag();
			}
			// A null item, or an item without a flight model, yields no view.
			final TravelListItem item = getData(position);
			if (item == null)
				return null;
			final TravelFlightSegmentInformationModel flight = item.flightModel;
			if (flight == null)
				return null;
			holder.departCityView.setText(flight.departCityName);
			holder.arriveCityView.setText(flight.arriveCityName);
			// The comparison is by identity, so the check follows the exact selected object, which
			// is replaced on each load.
			if (ScheduleSearchResultForFlightFragment.this.selectedItem == item)
			{
				holder.checkIcon.setVisibility(View.VISIBLE);
				this.selectedHolder = holder;
			}
			else
			{
				holder.checkIcon.setVisibility(View.INVISIBLE);
				// A recycled holder that showed the selection no longer does.
				if (this.selectedHolder == holder)
					this.selectedHolder = null;
			}
			final FlightResultAdapter.FlightResultHolder boundHolder = holder;
			// A tap on an unselected row hides the old check, shows this one, reveals the add
			// button and makes this row's item the selection; tapping the selected row does
			// nothing.
			v.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (ScheduleSearchResultForFlightFragment.this.selectedItem != item)
					{
						if (ScheduleSearchResultForFlightFragment.FlightResultAdapter.this.selectedHolder != null)
							ScheduleSearchResultForFlightFragment.FlightResultAdapter.this.selectedHolder.checkIcon.setVisibility(View.INVISIBLE);
						if (ScheduleSearchResultForFlightFragment.FlightResultAdapter.this.selectedHolder != boundHolder)
						{
							boundHolder.checkIcon.setVisibility(View.VISIBLE);
							ScheduleSearchResultForFlightFragment.this.addButton.setVisibility(View.VISIBLE);
							ScheduleSearchResultForFlightFragment.this.selectedItem = item;
							ScheduleSearchResultForFlightFragment.FlightResultAdapter.this.selectedHolder = boundHolder;
						}
					}
				}
			});
			return v;
		}

		class FlightResultHolder
		{
			TextView departCityView;
			TextView arriveCityView;
			ImageView checkIcon;

			FlightResultHolder()
			{
			}
		}
	}

	/**
	 * The three screen states that updateState turns into which view is visible.
	 */
	static enum ResultState
	{
		success, noSearchResult, failureLoad;
	}
}
