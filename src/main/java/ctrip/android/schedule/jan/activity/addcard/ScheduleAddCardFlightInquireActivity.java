/*
 * Runs a flight search screen for adding a schedule card, with two modes chosen on the search
 * view: a route search by departure and arrival airport, and a search by flight number. For a
 * route, resolveCityModels and findExactCity turn the typed texts into city models, and then
 * searchByRoute sends a request whose response fills a fresh cacheBean. Flight number input is
 * debounced through FlightNoSearchTask before searchByFlightNo runs. Each request registers one of
 * two server callbacks, which store cacheBean under a generated key in a Bundle and pass it to
 * showTakeoffResults or showFlightNoResults, and each of those removes the other kind of result
 * fragment before adding or refreshing its own.
 */
package ctrip.android.schedule.jan.activity.addcard;

import android.annotation.TargetApi;
import android.os.Build;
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
import ctrip.android.schedule.jan.fragment.addcard.ScheduleFlightCityListFragment;
import ctrip.android.schedule.jan.fragment.addcard.ScheduleSearchResultForFlightFragment;
import ctrip.android.schedule.jan.fragment.addcard.ScheduleSearchResultFragment;
import ctrip.android.schedule.util.ScheduleAppUtil;
import ctrip.android.schedule.util.ScheduleDateUtil;
import ctrip.android.schedule.widget.SearchView;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

import java.util.ArrayList;
import java.util.Set;

public class ScheduleAddCardFlightInquireActivity extends ScheduleAddCardInquireActivity
{
    /**
     * Replaced by a new instance at the start of every request; the server callbacks read this
     * field when they fire, so they see the bean of the most recently started search.
     */
    private AddCardCahcheBean cacheBean;
    /**
     * Flight number result fragment, or null when it is not added; showTakeoffResults removes it
     * and sets it back to null through initContent.
     */
    private ScheduleSearchResultForFlightFragment flightSearchResultFragment;
    /**
     * Route result fragment, or null when it is not added; showFlightNoResults removes it and sets
     * it back to null through hideHintContainer.
     */
    private ScheduleSearchResultFragment searchResultFragment;
    /**
     * Latest text passed to the flight number watcher; FlightNoSearchTask reads and shortens this
     * copy.
     */
    String flightNoText;
    /**
     * Debounces flight number typing: each change cancels the pending task and posts it again with
     * a 1000 ms delay, so a search starts only after a second with no further edits.
     */
    private SearchView.MyTextWatcher flightNoTextWatcher = new SearchView.MyTextWatcher()
    {
        @Override
        public void afterTextChanged(String s)
        {
            flightNoText = s;
            if (TextUtils.isEmpty(flightNoText))
            {
                // Empty text hides the results and returns before anything is posted.
                hideSearchResultContainer();
                return;
            }
            // FlightNoSearchTask turns this progress indicator off again when it runs.
            searchView.setFlightNoPbVisibility(true);
            // If three characters are typed within a second, the first two postings are removed
            // here and only the last one runs.
            searchView.removeCallbacks(flightNoSearchTask);
            searchView.postDelayed(flightNoSearchTask, 1000);
        }
    };

    /**
     * Both result fragments get this as their retry action. It calls searchWithCities with the
     * current fromCity, toCity and travelDate, which picks a route or flight number search by the
     * search view's current type.
     */
    AddCardCallback retryListener = new AddCardCallback()
    {
        @Override
        public void onConfirm()
        {
            searchWithCities(fromCity, toCity, ScheduleDateUtil.getTimeStrByCalendar(travelDate));
        }
    };

    FlightNoSearchTask flightNoSearchTask = new FlightNoSearchTask();
    /**
     * onTakeoffland shows listContainer and onFlightNo hides it; both then call hideHint.
     */
    private SearchView.OnSearchTextListener searchTextListener = new SearchView.OnSearchTextListener()
    {
        @Override
        public void onFinish()
        {
            finish();
        }

        @Override
        public void onDateClick()
        {
            showCalendar();
        }

        @Override
        public void hideCalendar()
        {
            if (calendarView != null)
            {
                calendarView.dismissSelfAnim();
            }
        }

        @Override
        public void onTakeoffland()
        {
            showHintContainer();
        }

        @Override
        public void onFlightNo()
        {
            addHintFragment();
        }
    };

    /**
     * Callbacks for the route request that searchByRoute sends.
     */
    private BaseServerInterface takeoffServerInterface = new BaseServerInterface()
    {

        @Override
        public void bussinessStar(SenderResultModel arg0)
        {
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void bussinessSuccess(String arg0, ResponseModel arg1, boolean arg2)
        {
            // Success shows results only when the response filled flightSegmentList; otherwise the
            // screen is left as it is.
            if (cacheBean != null && cacheBean.flightSegmentList != null)
            {
                final Bundle bundle = new Bundle();
                bundle.putString("KEY_LIST_DATA_KEY",
                        ScheduleAppUtil.putDataAndGenerateKey("KEY_LIST_DATA_KEY", cacheBean));
                bundle.putBoolean("KEY_IS_SUCCESS", true);
                showTakeoffResults(bundle);
            }
        }

        @Override
        public void bussinessFail(String arg0, ResponseModel arg1, boolean arg2)
        {
            // On failure the bundle is still built and shown, with KEY_IS_SUCCESS false, so the
            // route result fragment receives the failure flag.
            final Bundle bundle = new Bundle();
            bundle.putString("KEY_LIST_DATA_KEY",
                    ScheduleAppUtil.putDataAndGenerateKey("KEY_LIST_DATA_KEY", cacheBean));
            bundle.putBoolean("KEY_IS_SUCCESS", false);
            showTakeoffResults(bundle);
        }

        @Override
        public void bussinessCancel(String arg0, ResponseModel arg1)
        {

        }
    };

    /**
     * Callbacks for the request that searchByFlightNo sends; same bundle layout as the route
     * callbacks plus the keyword.
     */
    private BaseServerInterface flightNoServerInterface = new BaseServerInterface()
    {

        @Override
        public void bussinessStar(SenderResultModel arg0)
        {
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void bussinessSuccess(String arg0, ResponseModel arg1, boolean arg2)
        {
            if (cacheBean != null && cacheBean.flightSegmentList != null)
            {
                final Bundle bundle = new Bundle();
                bundle.putString("KEY_LIST_DATA_KEY",
                        ScheduleAppUtil.putDataAndGenerateKey("KEY_LIST_DATA_KEY", cacheBean));
                // The keyword is upper-cased, matching the upper-cased flight number that
                // searchByFlightNo sends.
                bundle.putString("KEY_LIST_KEY_WORD", searchView.getTextFlightNo().toUpperCase());
                bundle.putBoolean("KEY_IS_SUCCESS", true);
                showFlightNoResults(bundle);
            }
        }

        @Override
        public void bussinessFail(String arg0, ResponseModel arg1, boolean arg2)
        {
            final Bundle bundle = new Bundle();
            bundle.putString("KEY_LIST_DATA_KEY",
                    ScheduleAppUtil.putDataAndGenerateKey("KEY_LIST_DATA_KEY", cacheBean));
            bundle.putString("KEY_LIST_KEY_WORD", searchView.getTextFlightNo().toUpperCase());
            bundle.putBoolean("KEY_IS_SUCCESS", false);
            showFlightNoResults(bundle);
        }

        @Override
        public void bussinessCancel(String arg0, ResponseModel arg1)
        {
        }
    };

    /**
     * Set by searchByRoute only when the sender returns a request to send.
     */
    String lastFromCode = "";
    String lastToCode = "";

    /**
     * Searches airports first, and a null result becomes an empty list, so callers never receive
     * null. If nothing matched and the keyword is longer than 3 characters, it scans cityCache for
     * an entry whose cityName_Combine equals the keyword exactly and adds only the first such
     * entry. A 3-character keyword with no airport match therefore returns an empty list.
     */
    @Override
    public ArrayList<CityModelForCityList> searchCities(String keyWord)
    {
        ArrayList<CityModelForCityList> list;
        list = CityListQuery.searchAirports(this, keyWord);
        if (list == null)
        {
            list = new ArrayList<CityModelForCityList>();
        }
        if (list.isEmpty() && keyWord != null && keyWord.length() > 3)
        {
            Set<String> cityNames = cityCache.keySet();
            if (cityNames != null && !cityNames.isEmpty())
            {
                for (String cityName : cityNames)
                {
                    if (cityName != null)
                    {
                        CityModelForCityList cityModel = cityCache.get(cityName);
                        if (cityModel != null && cityModel.cityModel != null && keyWord.equals(cityModel.cityModel.cityName_Combine))
                        {
                            list.add(cityModel);
                            break;
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns a city only when one of the first 10 search results has a cityName_Combine exactly
     * equal to displayName, and returns null otherwise. Text shorter than 3 characters returns
     * null without searching.
     */
    public CityModelForCityList findExactCity(String displayName)
    {
        CityModelForCityList exactCity = null;
        if (!TextUtils.isEmpty(displayName) && displayName.length() >= 3)
        {
            ArrayList<CityModelForCityList> cityList = searchCities(displayName);
            if (cityList != null)
            {
                final int listSize = cityList.size();
                CityModel m;
                for (int i = 0; i < listSize && i < 10; i++)
                {
                    exactCity = cityList.get(i);
                    m = exactCity.cityModel;
                    if (m != null && displayName.equals(m.cityName_Combine))
                    {
                        return exactCity;
                    }
                }
                return exactCity = null;
            }
        }
        return exactCity;
    }

    @Override
    String getDateHint()
    {
        return getString(R.string.schedule_inquire_date_hint);
    }

    public void processSearchViewClick()
    {
    }

    public void processSearchItemClick(CityModel citymodel)
    {
    }

    @Override
    public String getCityModelDisplayText(CityModel cityModel)
    {
        // Uses the combined name when it is non-empty, otherwise the plain city name.
        return !TextUtils.isEmpty(cityModel.cityName_Combine) ? cityModel.cityName_Combine : cityModel.cityName;
    }

    public void addHintFragment()
    {
        // Hides the city list for flight number mode.
        listContainer.setVisibility(View.GONE);
        hideHint();
    }

    public void showHintContainer()
    {
        // Shows the city list again for route mode.
        listContainer.setVisibility(View.VISIBLE);
        hideHint();
    }

    @Override
    protected void refreshResults(Bundle bundle)
    {
        // The takeoff type shows route results; every other type shows flight number results.
        if (getSearchType() == SearchView.SearchType.takeoff)
        {
            showTakeoffResults(bundle);
        }
        else
        {
            showFlightNoResults(bundle);
        }

    }

    @Override
    protected SearchView.OnSearchTextListener getSearchTextListener()
    {
        return searchTextListener;
    }

    @Override
    public ScheduleCityListFragment createCityListFragment(Bundle bundle)
    {
        // The activity becomes the list's action listener so that city picks come back here.
        ScheduleCityListFragment created = ScheduleFlightCityListFragment.newInstance(bundle);
        created.setActionListener(this);
        return created;
    }

    @Override
    public void initSearchResultFragment()
    {
    }

    /**
     * Creates and adds the route fragment only when none exists; an existing one is not refreshed
     * here, which showTakeoffResults does itself.
     */
    public void showSearchResultFragment(Bundle bundle)
    {
        if (searchResultFragment == null)
        {
            searchResultFragment = ScheduleSearchResultFragment.newInstance(bundle);
            searchResultFragment.addTopSearchView(searchView);
            searchResultFragment.setOnRetry(retryListener);
            CtripFragmentExchangeController.addWithoutAnimFragment(getSupportFragmentManager(), searchResultFragment,
                    R.id.schedule_container, searchResultFragment.getTagName());
        }
    }

    public void hideHintContainer()
    {
        // Removes the route result fragment and clears the field, so the next showTakeoffResults
        // creates a new one.
        if (searchResultFragment != null)
        {
            CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), searchResultFragment.getTagName());
            searchResultFragment = null;
        }
    }

    public void showFlightSearchResultFragment(Bundle bundle)
    {
        if (flightSearchResultFragment == null)
        {
            flightSearchResultFragment = ScheduleSearchResultForFlightFragment.newInstance(bundle);
            flightSearchResultFragment.addTopSearchView(searchView);
            flightSearchResultFragment.setOnRetry(retryListener);
            CtripFragmentExchangeController.addWithoutAnimFragment(getSupportFragmentManager(), flightSearchResultFragment,
                    R.id.schedule_container, flightSearchResultFragment.getTagName());
        }
    }

    public void initContent()
    {
        // Removes the flight number result fragment and clears the field, so the next
        // showFlightNoResults creates a new one.
        if (flightSearchResultFragment != null)
        {
            CtripFragmentExchangeController.removeFragment(getSupportFragmentManager(), flightSearchResultFragment.getTagName());
            flightSearchResultFragment = null;
        }

    }

    public void showTakeoffResults(Bundle bundle)
    {
        // Removing the flight number fragment first keeps a single result fragment in
        // schedule_container.
        initContent();
        if (searchResultFragment == null)
        {
            showSearchResultFragment(bundle);
        }
        else
        {
            searchResultFragment.refresh(bundle);
        }
        findViewById(R.id.schedule_container).setVisibility(View.VISIBLE);
    }

    public void showFlightNoResults(Bundle bundle)
    {
        // Removes the route fragment first so that only the flight number results occupy the
        // container.
        hideHintContainer();
        if (flightSearchResultFragment == null)
        {
            showFlightSearchResultFragment(bundle);
        }
        else
        {
            flightSearchResultFragment.refresh(bundle);
        }

        findViewById(R.id.schedule_container).setVisibility(View.VISIBLE);
    }

    @Override
    void searchWithCities(CityModel fromCity, CityModel toCity, String dateText)
    {
        if (searchView.getSearchType() == SearchView.SearchType.takeoff)
        {
            // When the search view reports that it needs focus and the soft input, no search is
            // made.
            if (searchView.isNeedfoucusEditTextAndShowSoftInput())
            {
                return;
            }
            // The array lets resolveCityModels replace either model in place; the locals are read
            // back from it afterwards.
            final CityModel[] cityModels = new CityModel[]{fromCity, toCity};
            boolean resolved = resolveCityModels(cityModels);
            fromCity = cityModels[0];
            toCity = cityModels[1];
            if (resolved && fromCity != null && toCity != null && !TextUtils.isEmpty(searchView.getTextFrom())
                    && !TextUtils.isEmpty(searchView.getTextTo()))
            {
                // The request uses the airport codes of the resolved models.
                searchByRoute(fromCity.airportCode, toCity.airportCode, ScheduleDateUtil.getTimeStrByCalendar(travelDate));
            }
        }
        else if (searchView.getSearchType() == SearchView.SearchType.flightNum)
        {
            if (searchView.isNeedfoucusEditTextAndShowSoftInput())
            {
                return;
            }
            // Uses the search view's current flight number text, not the shortened flightNoText.
            searchByFlightNo(searchView.getTextFlightNo(), ScheduleDateUtil.getTimeStrByCalendar(travelDate));
        }
    }

    @Override
    protected void initViews()
    {
        // Starts in route mode and registers the watcher that drives the flight number debounce.
        super.initViews();
        searchView.updateSearchType(SearchView.SearchType.takeoff);
        searchView.addFlightNoTextChangedLIstener(flightNoTextWatcher);
    }

    @Override
    void clearSearchState()
    {
        // Here clearing the state only logs an action code.
        CtripActionLogUtil.logCode("c_flight_date");
    }

    @Override
    String getSameCityMessage()
    {
        return getString(R.string.schedule_flight_same_city);
    }

    private void searchByRoute(String fromCode, String toCode, String date)
    {
        // Rechecks both city texts and the date, because the retry listener can reach this method
        // with empty fields.
        if (TextUtils.isEmpty(searchView.getTextFrom()) || TextUtils.isEmpty(searchView.getTextTo()) || TextUtils.isEmpty(searchView.getDate()))
        {
            return;
        }
        // A fresh bean per request, so a later response cannot mix with the previous results.
        cacheBean = new AddCardCahcheBean();
        SenderResultModel response = FlightTrainSearchSender.getInstance().searchFlightByAirports(cacheBean, fromCode, toCode, date);
        // A null request from the sender means nothing is sent and the last codes stay as they
        // were.
        if (response != null)
        {
            lastFromCode = fromCode;
            lastToCode = toCode;
            CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(response);
            // The request cannot be cancelled, shows a cover with a progress text and error info,
            // and carries cacheBean as its view data.
            builder.setbIsCancleable(false).setbIsShowErrorInfo(true).setJumpFirst(false)
                    .setProcessText("\u67e5\u8be2\u4e2d\uff0c\u8bf7\u7a0d\u540e...").setbShowCover(true)
                    .setbShowProcess(true).setViewData(cacheBean);
            CtripBussinessExchangeModel exchangeModel = builder.create();
            exchangeModel.addServerInterface(takeoffServerInterface);
            // Sends at once in the context of this activity; the result arrives through
            // takeoffServerInterface.
            CtripServerManager.getTargetNow(exchangeModel, null, this);
        }
    }

    public void searchByFlightNo(String flightNo, String date)
    {
        // The guard checks the search view text, while the request uses the flightNo argument.
        if (TextUtils.isEmpty(searchView.getTextFlightNo()) || TextUtils.isEmpty(searchView.getDate()))
        {
            return;
        }
        cacheBean = new AddCardCahcheBean();
        // The number is upper-cased before sending, so "mu5101" is sent as "MU5101".
        SenderResultModel response = FlightTrainSearchSender.getInstance().searchFlightByFlightNo(cacheBean, flightNo.toUpperCase(), date);
        if (response != null)
        {
            CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(response);
            builder.setbIsCancleable(false).setbIsShowErrorInfo(true).setJumpFirst(false)
                    .setProcessText("\u67e5\u8be2\u4e2d\uff0c\u8bf7\u7a0d\u540e...").setbShowCover(true)
                    .setbShowProcess(true).setViewData(cacheBean);
            CtripBussinessExchangeModel exchangeModel = builder.create();
            exchangeModel.addServerInterface(flightNoServerInterface);
            CtripServerManager.getTargetNow(exchangeModel, null, this);
        }
    }

    /**
     * cityModels holds {from, to} and is updated in place. It returns false for a city that can't
     * be resolved or when both share one airport code, before and after the typed texts resolve.
     */
    private boolean resolveCityModels(CityModel[] cityModels)
    {
        CityModel fromCity = cityModels[0];
        CityModel toCity = cityModels[1];
        // Models that already share one airport code fail before the texts are read.
        if (fromCity != null && toCity != null && TextUtils.equals(fromCity.airportCode, toCity.airportCode))
            return false;
        String fromText = searchView.getTextFrom();
        String toText = searchView.getTextTo();
        if (fromText != null)
        {
            // Trimming lets " Shanghai " match a selected city named "Shanghai".
            fromText = fromText.trim();
        }
        if (toText != null)
        {
            toText = toText.trim();
        }

        if (TextUtils.isEmpty(fromText) || TextUtils.isEmpty(toText)) // 用户不输入文字
        {
            return false;
        }

        // 城市选中后被修改了名称
        boolean fromCheckPass = false;
        boolean toCheckPass = false;
        // A selected city passes only when its combined name still equals the trimmed text and it
        // has an airport code; otherwise its text is looked up again.
        if (fromCity != null && fromCity.cityName_Combine != null && fromCity.cityName_Combine.equals(fromText)
                && !TextUtils.isEmpty(fromCity.airportCode))
        {
            fromCheckPass = true;
        }
        if (toCity != null && toCity.cityName_Combine != null && toCity.cityName_Combine.equals(toText) && !TextUtils.isEmpty(toCity.airportCode))
        {
            toCheckPass = true;
        }

        if (fromCheckPass && toCheckPass) // 校验都已通过
        {
            return true;
        }

        if (!fromCheckPass)
        {
            CityModelForCityList fromEC = findExactCity(fromText);
            if (fromEC == null)
            {
                // An unresolvable departure text moves focus to the left field and stops the check
                // before the arrival text is looked up.
                searchView.focusOnLeft();
                return false;
            }
            else
            {
                cityModels[0] = fromEC.cityModel;
            }
        }
        if (!toCheckPass)
        {
            CityModelForCityList toEC = findExactCity(toText);
            if (toEC == null)
            {
                // An unresolvable arrival text moves focus to the right field.
                searchView.focusOnRight();
                return false;
            }
            else
            {
                cityModels[1] = toEC.cityModel;
            }
        }
        // Compares again after replacement: if the departure passed and the arrival text resolved
        // to the same airport code, the result is false.
        return !TextUtils.equals(cityModels[0].airportCode, cityModels[1].airportCode);
    }

    /**
     * Runs on the search view's queue one second after the last edit, as posted by
     * flightNoTextWatcher.
     */
    class FlightNoSearchTask implements Runnable
    {

        @Override
        public void run()
        {
            // Cuts the copy to 7 characters, then needs at least 4 to search: "MU51" searches and
            // "MU5" does not.
            if (flightNoText.length() > 7)
            {
                flightNoText = flightNoText.substring(0, 7);
            }
            if (flightNoText.length() >= 4)
            {
                final String flightNO = searchView.getTextFlightNo();
                // Without a travel date no request is sent.
                if (travelDate != null)
                {
                    searchByFlightNo(flightNO, ScheduleDateUtil.getTimeStrByCalendar(travelDate));
                }
            }
            // Runs on every path, so the progress indicator turned on by the watcher is always
            // turned off.
            searchView.setFlightNoPbVisibility(false);
        }

    }
}
