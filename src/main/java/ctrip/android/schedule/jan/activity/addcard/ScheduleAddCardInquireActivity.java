/*
 * Base screen for choosing a departure city, an arrival city and a date, then running a search
 * whose results a subclass displays. onCreate builds the layout, adds a hint fragment and a
 * city-list fragment, and has the subclass add its result fragment; the list, hint and result
 * containers are then shown and hidden around each step. Tapping a city fills the focused search
 * field, refuses identical from and to names, and moves focus onward. Once both cities and a date
 * are set, it searches at once. Subclasses supply the query, the display text, the messages and
 * the search-text listener.
 */
package ctrip.android.schedule.jan.activity.addcard;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.schedule.R;
import ctrip.android.schedule.fragment.ScheduleCalendarViewBase;
import ctrip.android.schedule.jan.fragment.addcard.ScheduleCityListFragment;
import ctrip.android.schedule.jan.fragment.addcard.ScheduleFromHintFragment;
import ctrip.android.schedule.jan.hint.CityPickerCallback;
import ctrip.android.schedule.model.CitySelectActionListener;
import ctrip.android.schedule.util.CacheLRU;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.widget.SearchView;
import ctrip.base.core.util.CommonUtil;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;

import java.util.Calendar;

/**
 * 查询Abstract类
 */
public abstract class ScheduleAddCardInquireActivity extends CtripBaseActivityV2
		implements CityPickerCallback, CitySelectActionListener {

	/**
	 * Holds the from and to text, the date text and which field has focus; processListItemClick
	 * and the subclass search read it.
	 */
	protected SearchView searchView;

	/**
	 * Assigned only in processListItemClick, so it can differ from text the user typed into
	 * searchView.
	 */
	protected CityModel toCity;

	protected CityModel fromCity;

	/**
	 * Null until a date is chosen in the calendar, and while null the search in
	 * processListItemClick does not run.
	 */
	protected Calendar travelDate;

	private ScheduleFromHintFragment hintFragment ;

	private ScheduleCityListFragment cityListFragment = null;

	protected View listContainer ;
	private View hintContainer ;

	Handler handler = new Handler() ;

	// 选中城市缓存
	final CacheLRU<String, CityModelForCityList> cityCache = new CacheLRU<String, CityModelForCityList>(5, 10) ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews runs first; subclasses override it and use views and fragments it creates.
		initViews();
		initExtras();
	}

	protected void initViews() {
		// The layout must be set before any findViewById below, and searchView and hintContainer
		// must be found before addHintFragment passes them to the hint fragment.
		setContentView(R.layout.schedule_add_card_inquire_layout);

		listContainer = findViewById(R.id.schedule_list_container);
		hintContainer = findViewById(R.id.schedule_hint_container);
		searchView = (SearchView)findViewById(R.id.schedule_search_view);

		if(searchView != null) {
			searchView.setOnSearchTextListener(getSearchTextListener());
		}

		addHintFragment();
		initSearchResultFragment();
		initContent();
	}

	private void addHintFragment() {
		// The null guard keeps repeated calls from adding a second hint fragment; the fragment
		// reports back through this activity's callbacks.
		if(hintFragment == null) {
			hintFragment = new ScheduleFromHintFragment(searchView , hintContainer , this);

			CtripFragmentExchangeController.addWithoutAnimFragment(
					getSupportFragmentManager(),
					hintFragment,
					R.id.schedule_hint_container,
					hintFragment.getTagName());
		}
	}

	private void showHintContainer() {
		findViewById(R.id.schedule_hint_container).setVisibility(View.VISIBLE) ;
	}

	private void hideHintContainer() {
		findViewById(R.id.schedule_hint_container).setVisibility(View.GONE) ;
	}

	@Override
	public void showLoading(){
		// Shows suggestions in place of results; the list container is not touched here.
		hideSearchResultContainer();
		showHintContainer();
	}

	public void hideHint() {
		hideHintContainer();
	}

	private void initContent() {

		// Initial state: results hidden and the city list added and visible.
		hideSearchResultContainer() ;
		addCityListFragment();
		showListContainer();
	}

	@Override
	public void hideLoading(){
		// Restores the plain city list by hiding both the results and the hint.
		hideSearchResultContainer();
		hideHintContainer();
		showListContainer();
	}

	private void addCityListFragment() {
		if (cityListFragment == null) {
			// The subclass factory gets null arguments and also sets the action listener; the
			// shared searchView is attached on top of the list.
			cityListFragment = createCityListFragment(null);
			cityListFragment.addTopSearchView(searchView);

			CtripFragmentExchangeController.addWithoutAnimFragment(getSupportFragmentManager(), cityListFragment,
					R.id.schedule_list_container, cityListFragment.getTagName());
		}
	}

	protected void showListContainer() {
		findViewById(R.id.schedule_list_container).setVisibility(View.VISIBLE) ;
	}

	protected void hideListContainer() {
		findViewById(R.id.schedule_list_container).setVisibility(View.GONE) ;
	}

	protected void hideSearchResultContainer() {
		// Only refreshResults in a subclass makes this container visible again.
		findViewById(R.id.schedule_container).setVisibility(View.GONE);
	}

	public void onResultReady(final Bundle bundle) {
		// runOnUiThread lets callers on any thread deliver results; the hint is hidden before the
		// subclass refreshes and shows its results.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideHint();
				refreshResults(bundle);
			}
		});
	}

	abstract void initSearchResultFragment() ;

	protected abstract void refreshResults(Bundle bundle) ;

	@Override
	public String getCityName(CityModelForCityList obj) {
		// obj must be non-null, and its cityModel is formatted by the subclass's
		// getCityModelDisplayText.
		return getCityModelDisplayText(obj.cityModel);
	}

	protected void showCalendar() {
		clearSearchState();

		// Flight-number searches send no arrival city; otherwise the picked toCity name is used,
		// or "" when none was picked.
		String arrivleCityName = getSearchType() == SearchView.SearchType.flightNum ? "" : toCity != null ? toCity.cityName : ""; //目的地

		Bundle args = new Bundle();
		args.putBoolean("NEED_CALCU_TRIP" , true) ;
		args.putString("ARRIVE_CITY", arrivleCityName);
		args.putSerializable("CHECK_IN_DATE", travelDate);

		// A new calendar fragment replaces calendarView on each call.
		calendarView = ScheduleCalendarViewBase.newInstance(args);
		calendarView.setOnCalendarSelectListener(new ScheduleCalendarViewBase.OnCalendarSelectListener() {
			@Override
			public void onCalendarSelected(Calendar date, int days) {
				travelDate = date;
				searchView.setTag(travelDate);

				// Calendar.MONTH is zero-based, so 5 March gives "3月5日".
				String dateStr = String.format("%d月%d日", date.get(Calendar.MONTH)+1 , date.get(Calendar.DAY_OF_MONTH)) ;
				searchView.setDateText(dateStr);

				onDateSelected(date);
			}
		});
		// The top prompt uses getPromptText, while the toast always shows the subclass date hint.
		calendarView.setPromptMSg(new ScheduleCalendarViewBase.PromptMsg() {
			@Override
			public String getPrompt(Calendar calendarTop, Calendar calendarBottom) {
				return getPromptText(calendarTop);
			}

			@Override
			public String getToast(Calendar chooseDate, Calendar showWeek) {
				return getDateHint();
			}
		}) ;
		// A failure while showing the calendar is swallowed, and the list and hint containers stay
		// as they were.
		try {
			ScheduleCalendarViewBase.showFragmentAnim(getSupportFragmentManager() , calendarView , "ScheduleCalendarViewBase" , R.id.schedule_calendar_container) ;
		} catch (Exception e) {
			return;
		}

		// The list and hint containers are hidden only after the calendar was shown without an
		// exception.
		hideListContainer() ;
		hideHintContainer();
	}

	private String getPromptText(Calendar dateTop) {
		// For a top date of 5 March this gives "3月5日 出发"; with no date it falls back to the date
		// hint.
		return dateTop != null ?  String.format("%d月%d日 出发" , dateTop.get(Calendar.MONTH)+1 , dateTop.get(Calendar.DAY_OF_MONTH))
				: getDateHint();
	}

	abstract String getDateHint();

	/**
	 * 记录选中的日期，网络可用时发起查询
	 *
	 * @param date 选中的日期
	 */
	void onDateSelected(Calendar date){
		travelDate = date;

		// Without network it returns after storing the date, so a later city pick can still search
		// with it.
		if(!ScheduleUtil.isNetworkOkOrShowToast(this)){
			return;
		}

		String dateStr = ScheduleDateUtil.getTimeStrByCalendar(travelDate) ;
		searchWithCities(fromCity, toCity , dateStr);
	}

	abstract void searchWithCities(CityModel fromCity, CityModel toCity, String date);

	public void processListItemClick(CityModelForCityList cityModelForCityList) {
		// 缓存选中的城市
		cityCache.put(cityModelForCityList.toString(), cityModelForCityList);
		CityModel cityModel = cityModelForCityList.cityModel;
		// Writes the display text into whichever field has focus and returns that field's type,
		// which is null when no from or to field took it.
		SearchView.FocusType focusType = searchView.setTextWhenOnFocus(getCityModelDisplayText(cityModel));
		String fromCityName = searchView.getTextFrom();
		String toCityName = searchView.getTextTo();

		// Compares the shown texts, not the models: with from "上海", picking 上海 for the to field
		// shows the toast, clears that field and leaves both models unchanged.
		if (!TextUtils.isEmpty(fromCityName) && !TextUtils.isEmpty(toCityName) && fromCityName.equals(toCityName)) {
			CommonUtil.showToast(getSameCityMessage());
			// 归零输入框内容
			searchView.setTextByType(focusType, "");
		} else {
			// 赋值模型
			if (null != focusType) {
				switch (focusType) {
					case to:
						toCity = cityModel;
						break;
					case from:
						fromCity = cityModel;
						break;
					default:
						break;
				}
			}
			// Focus moves from the departure field to the arrival field, and from the arrival
			// field to the date field.
			SearchView.FocusType focusTypeNew = searchView.getFocuseEditTextType();
			if (focusTypeNew == SearchView.FocusType.from) {
				searchView.setFocus(searchView.getToEditText());
			} else if (focusTypeNew == SearchView.FocusType.to) {
				searchView.setFocus(searchView.getDateEditText());
			}

			// 将选中城市缓存
			cityListFragment.updateHistoryCityList(cityModelForCityList);

			// 出发城市、目的城市和日期都已选择时，直接发起查询
			if (null != toCity && null != fromCity && null != travelDate && ScheduleUtil.isNetworkOkOrShowToast(this)) {
				// The network check is last, so its toast appears only when both cities and the
				// date are set.
				String dateStr = ScheduleDateUtil.getTimeStrByCalendar(travelDate);
				searchWithCities(fromCity,toCity,dateStr);
				searchView.hideInput();
			}
		}
	}


	abstract void clearSearchState();
	abstract String getSameCityMessage() ;

	private void initExtras() {}

	@Override
	public void selectCity(CityModelForCityList obj) {
		// The hint is hidden only after the pick has been processed.
		processListItemClick(obj);
		hideHint() ;
	}

	protected SearchView.SearchType getSearchType() {
		return searchView.getSearchType();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first closes a visible calendar; with more than three back-stack entries it falls
		// back to default handling; otherwise it finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(calendarView != null && calendarView.isVisible()) {
				calendarView.dismissSelfAnim();
				return true;
			}else if(this.getSupportFragmentManager().getBackStackEntryCount() > 3){
				return super.onKeyDown(keyCode , event) ;
			}
			finishCurrentActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// -----------界面定义------------
	protected abstract SearchView.OnSearchTextListener getSearchTextListener();
	/**
	 * Null until showCalendar first runs; onKeyDown and subclasses use it to dismiss the calendar.
	 */
	ScheduleCalendarViewBase calendarView ;

	//----------END 界面定义-----------

	public abstract ScheduleCityListFragment createCityListFragment(Bundle args);

	protected AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Hides the soft keyboard when the user drags or flings a list; idle scroll states are
			// ignored.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ||
					scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				if(searchView != null ) {
					searchView.hideInput();
				}
			}
		}

		@Override
		public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

	};

	public AbsListView.OnScrollListener getOnScrollListener(){
		// Always returns the same listener instance.
		return scrollListener ;
	}
}
