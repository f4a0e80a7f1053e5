/*
 * Train-ticket version of the inquiry screen, which searches by the station names typed in the
 * search view rather than by the picked city models. searchWithCities checks the fields and then
 * sends a request through FlightTrainSearchSender, which fills a new AddCardCahcheBean while a
 * blocking progress cover is shown. serverCallback stores that bean under a generated key and
 * passes the key in a bundle to onResultReady, which ends in refreshResults showing the result
 * fragment. On an empty result, focusOnUnmatchedCity moves focus to the field whose text matches
 * no station. The retry listener re-runs the query from the current fields.
 */
package ctrip.android.schedule.jan.activity.addcard;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.schedule.R;
import ctrip.android.schedule.jan.business.sender.FlightTrainSearchSender;
import ctrip.android.schedule.jan.business.sender.cachebean.AddCardCahcheBean;
import ctrip.android.schedule.jan.calendar.CityListQuery;
import ctrip.android.schedule.jan.fragment.addcard.AddCardCallback;
import ctrip.android.schedule.jan.fragment.addcard.ScheduleCityListFragment;
import ctrip.android.schedule.jan.fragment.addcard.ScheduleSearchResultFragment;
import ctrip.android.schedule.jan.fragment.addcard.ScheduleTrainCityListFragment;
import ctrip.android.schedule.util.ScheduleAppUtil;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.widget.SearchView;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;

public class ScheduleAddCardTrainInquireActivity extends ScheduleAddCardInquireActivity
{

	/**
	 * Created inside super.initViews through initSearchResultFragment, so it is already set when
	 * initViews uses it.
	 */
	private ScheduleSearchResultFragment resultFragment;

	@Override
	protected void initViews()
	{
		// Must run first: it finds searchView and creates resultFragment, and both are used on the
		// next lines.
		super.initViews();
		searchView.updateSearchType(SearchView.SearchType.train);
		searchView.showSoftInputTrain();
		resultFragment.setOnRetry(retryListener);
	}


	AddCardCallback retryListener = new AddCardCallback()
	{
		@Override
		public void onConfirm()
		{
			// The models are passed, but searchWithCities here reads only the field text and the
			// date.
			searchWithCities(fromCity , toCity , ScheduleDateUtil.getTimeStrByCalendar(travelDate));
		}
	};

	@Override
	void clearSearchState() {
	}

	@Override
	String getSameCityMessage(){
		return getString(R.string.schedule_train_same_city);
	}

	@Override
	public ArrayList<CityModelForCityList> searchCities(String search){

		// Station lookup, also used by focusOnUnmatchedCity to tell whether typed text matches any
		// station.
		return CityListQuery.searchTrainStations(this, search);
	}

	@Override
	public void initSearchResultFragment() {
		// Added once, with empty arguments, into the container the base class keeps hidden until
		// results arrive.
		if (resultFragment == null) {
			Bundle args = new Bundle();
			resultFragment = ScheduleSearchResultFragment.newInstance(args);
			resultFragment.addTopSearchView(searchView);

			CtripFragmentExchangeController.addWithoutAnimFragment(
					getSupportFragmentManager(),
					resultFragment,
					R.id.schedule_container,
					resultFragment.getTagName());
		}
	}

	@Override
	protected void refreshResults(Bundle bundle)
	{
		// The fragment is refreshed before its container becomes visible.
		resultFragment.refresh(bundle);

		findViewById(R.id.schedule_container).setVisibility(View.VISIBLE) ;
	}

	@Override
	protected SearchView.OnSearchTextListener getSearchTextListener()
	{
		return textListener;
	}

	@Override
	public ScheduleCityListFragment createCityListFragment(Bundle args)
	{
		ScheduleCityListFragment fragment = ScheduleTrainCityListFragment.newInstance(args);
		fragment.setActionListener(this);
		return fragment;
	}

	@Override
	String getDateHint()
	{
		return getString(R.string.schedule_inquire_date_hint);
	}

	/**
	 * Only the date, finish and hideCalendar events act here; the takeoff/land and flight-number
	 * events do nothing for trains.
	 */
	private SearchView.OnSearchTextListener textListener = new SearchView.OnSearchTextListener()
	{
		@Override
		public void onTakeoffland() {

		}

		@Override
		public void onFlightNo() {

		}

		@Override
		public void onDateClick() {
			showCalendar();
		}

		@Override
		public void onFinish()
		{
			finish();
		}

		@Override
		public void hideCalendar()
		{
			if (calendarView != null) {
				calendarView.dismissSelfAnim();
			}
		}
	};

	/**
	 * A new bean is created for each query; the sender fills it and both server callbacks read it.
	 */
	private AddCardCahcheBean searchCache ;

	private BaseServerInterface serverCallback = new BaseServerInterface()
	{
		@Override
		public void bussinessStar(SenderResultModel senderResultModel)
		{

		}

		@TargetApi(18)
		@Override
		public void bussinessSuccess(String exchangeID , ResponseModel responseModel , boolean isFromCache)
		{
			// With no bean or no list, the UI is not updated at all; an empty but non-null list
			// still shows the results and then triggers focusOnUnmatchedCity.
			if (searchCache == null || searchCache.trainInfoList == null )
			{
				return ;
			}

			Bundle bundle = new Bundle();
			// The bundle carries only the generated key, and the bean itself is stored through
			// ScheduleAppUtil under that key.
			bundle.putString("KEY_LIST_DATA_KEY",
					ScheduleAppUtil.putDataAndGenerateKey("KEY_LIST_DATA_KEY",searchCache));
			bundle.putBoolean("KEY_IS_SUCCESS",true);
			onResultReady(bundle);

			if(searchCache.trainInfoList == null || searchCache.trainInfoList.isEmpty()) {
				// 没有找到班次
				focusOnUnmatchedCity();
			}
		}

		@Override
		public void bussinessFail(String exchangeID , ResponseModel responseModel , boolean isFromCache)
		{
			// Failure sends the same key-based bundle with the success flag false, so the result
			// fragment can show its retry state.
			Bundle bundle = new Bundle() ;
			bundle.putString("KEY_LIST_DATA_KEY",
					ScheduleAppUtil.putDataAndGenerateKey("KEY_LIST_DATA_KEY" ,
							searchCache));
			bundle.putBoolean("KEY_IS_SUCCESS",false);
			onResultReady(bundle);
		}

		@Override
		public void bussinessCancel(String exchangeID , ResponseModel responseModel)
		{

		}
	};

	/**
	 * 上次查询的出发地和目的地
	 */
	String lastFromCity = "";
	/**
	 * Set only when a request was actually built, so focusOnUnmatchedCity can tell whether the
	 * fields were edited after the last query.
	 */
	String lastToCity = "";

	public void processSearchItemClick(CityModel cityModel)
	{

	}

	public void processSearchViewClick()
	{

	}

	@Override
	public String getCityModelDisplayText(CityModel cityModel) {
		return cityModel.cityName;
	}

	@Override
	void searchWithCities(CityModel fromCity , CityModel toCity , String date)
	{
		// Returns early when isNeedfoucusEditTextAndShowSoftInput reports true, and no query is
		// sent.
		if (searchView.isNeedfoucusEditTextAndShowSoftInput())
			return;

		String fromCityName = searchView.getTextFrom();
		String toCityName = searchView.getTextTo();

		if(!TextUtils.isEmpty(fromCityName) && !TextUtils.isEmpty(toCityName) ){
			//只要不为空就可以查
			sendTrainQuery(fromCityName , toCityName, date) ;
		}
	}

	private void sendTrainQuery(String fromCityName , String toCityName , String date){

		// A new bean is created before sending, so serverCallback always reads the latest query's
		// bean.
		searchCache = new AddCardCahcheBean() ;
		FlightTrainSearchSender searchSender = FlightTrainSearchSender.getInstance();
		SenderResultModel senderResultModel = searchSender.searchTrains(searchCache , fromCityName , toCityName , date) ;

		if (senderResultModel != null) {
			lastFromCity = fromCityName;
			lastToCity = toCityName;

			CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResultModel);
			// The request cannot be cancelled, shows a cover with the progress text and server
			// errors, and its outcome arrives through serverCallback.
			builder.setbIsCancleable(false)
					.setbIsShowErrorInfo(true)
					.setJumpFirst(false)
					.setProcessText("查询中，请稍候...")
					.setbShowCover(true)
					.setbShowProcess(true)
					.setViewData(searchCache);
			CtripBussinessExchangeModel model = builder.create();
			model.addServerInterface(serverCallback);
			CtripServerManager.getTargetNow(model, null, this);

		}
	}
// 查询无结果时，将焦点移到未匹配到城市的输入框
	private void focusOnUnmatchedCity(){
		String fromCityName = searchView.getTextFrom();
		String toCityName = searchView.getTextTo();
		// && binds tighter than ||: if either field changed since the query, for example 北京→上海
		// later edited to 北京→天津, focus is left alone.
		if(lastFromCity != null && !lastFromCity.equals(fromCityName) || lastToCity != null && !lastToCity.equals(toCityName)){
			return;
		}
		if(fromCityName != null){
			fromCityName = fromCityName.trim();
		}
		if(toCityName != null){
			toCityName = toCityName.trim();
		}
		if(TextUtils.isEmpty(fromCityName) || TextUtils.isEmpty(toCityName)){
			return;
		}
		// A side counts as resolved only when its picked model has the same name as the trimmed
		// text and a positive cityID; typed text with no pick is unresolved.
		boolean hasFromCityid = (null != fromCity && fromCity.cityName != null && fromCity.cityName.equals(fromCityName))
				 && fromCity.cityID > 0;
		boolean hasToCityid = (null != toCity && toCity.cityName != null && toCity.cityName.equals(toCityName))
				&& toCity.cityID > 0;
		// The departure text is checked first; if it matches no station focus goes left and the
		// arrival text is not checked. If both match, focus stays where it is.
		if(!hasFromCityid || !hasToCityid)
		{
			ArrayList<CityModelForCityList> firstMatchList = searchCities(fromCityName);
			ArrayList<CityModelForCityList> secondMatchList = null;
			if(firstMatchList == null || firstMatchList.isEmpty())
			{
				searchView.focusOnLeft();
			}
			else
			{
				secondMatchList = searchCities(toCityName);
				if(secondMatchList == null || secondMatchList.isEmpty())
				{
					searchView.focusOnRight();
				}
				
			}
			
		}

	}
}
