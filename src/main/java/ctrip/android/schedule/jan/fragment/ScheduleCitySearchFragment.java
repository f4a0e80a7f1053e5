/*
 * Runs a city search list whose search bar is supplied from outside: processTextChanged looks up
 * domestic cities in a local database through the Bus and, for queries of two or more bytes, also
 * asks the server for overseas cities and rebuilds the list when the reply arrives. Results,
 * section headers and a single no-result row all live in the shared searchCityList that
 * SearchResultAdapter renders, with cityID 0 marking a header and -1 the no-result row.
 * setSearchTopView must be called and onCreateView must have run before text changes or clicks are
 * handled, because they supply the views and the adapter those paths use. A tapped row goes
 * through processItemClick to finishActivity, which clones the city model, may save it to history
 * and reports it to the selection listener.
 */
package ctrip.android.schedule.jan.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.CtripServerInterfaceNormal;
import ctrip.android.activity.manager.CtripInputMethodManager;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.fragment.CtripServiceFragment;
import ctrip.android.schedule.R;
import ctrip.android.schedule.adapter.MyAdapter;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.business.bus.Bus;
import ctrip.business.viewmodel.CityModel;
import ctrip.business.viewmodel.CityModelForCityList;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;
import ctrip.viewcache.widget.CitySearchWidgetCacheBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleCitySearchFragment extends CtripServiceFragment implements View.OnClickListener{

    /**
     * Created in onCreateView, so it is null until the view exists; every list update goes through
     * it.
     */
    private MyAdapter<CityModelForCityList> adapter;
    private CitySearchListener searchListener;
    private EditText searchEditText;
    private View loadingView, clearButton;
    /**
     * Passed unchanged to onCitySelected; it stays 0 when the no-argument constructor is used.
     */
    private int cityType;
    private ScheduleCityPickerFragment.OnCitySelectedListener citySelectedListener;
    /**
     * The server reply is read from its overSeasCityList, and buildSearchResults removes
     * duplicates from that same list, so the cached list is changed in place.
     */
    private CitySearchWidgetCacheBean cacheBean = new CitySearchWidgetCacheBean();
    /**
     * When true, buildSearchResults puts the overseas section before the domestic one.
     */
    public boolean isGlobal = false;
    private ListView listView;
    /**
     * Last text that was searched; processTextChanged skips the lookup when the new text equals
     * it, so setting it to "" forces the next call to search again.
     */
    public String currentName = "";
    /**
     * The one list handed to the adapter and returned by getSearchCityList; it is cleared and
     * refilled rather than replaced, so holders of the reference see every update.
     */
    private final ArrayList<CityModelForCityList> searchCityList = new ArrayList<>();
    /**
     * Hides the soft keyboard once the user drags or flings the list; the idle state leaves the
     * keyboard alone.
     */
    public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                    || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                CtripInputMethodManager.hideSoftInput(searchEditText);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
    /**
     * Forwards the tapped position to processItemClick, which subclasses may override.
     */
    protected AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ScheduleCitySearchFragment.this.processItemClick(position);
        }
    };
    /**
     * The type is only echoed back to the selection listener; the search listener receives every
     * selected city for history.
     */
    public ScheduleCitySearchFragment(int type, CitySearchListener searchListener) {
        cityType = type;
        this.searchListener = searchListener;
    }

    /**
     * Leaves cityType at 0 and searchListener null, so no history is saved.
     */
    public ScheduleCitySearchFragment() {
    }

    @Override
    public void onClick(View view) {
        // The back button closes this fragment; the clear button empties the box, keeps focus
        // there and shows an empty list.
        if (view.getId() == R.id.firstpage_header_backbtn) {
            dismissSelf();
        } else if (view.getId() == R.id.select_search_clear_text) {
            searchEditText.setText("");
            searchEditText.requestFocus();
            searchCityList.clear();
            adapter.setItemList(searchCityList);
        }
    }

    public void setOnCitySelectedListener(ScheduleCityPickerFragment.OnCitySelectedListener listener) {
        this.citySelectedListener = listener;
    }
    public ArrayList<CityModelForCityList> getSearchCityList() {
        return searchCityList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied.
        View rootView = inflater.inflate(R.layout.citylist_main_content_v2, null);
        listView = (ListView) rootView.findViewById(R.id.listview_content);
        // 注册滚动listener,处理滚动隐藏输入法逻辑
        listView.setOnScrollListener(onScrollListener);

        // The adapter must exist before any text change, since processTextChanged and the server
        // callbacks call it directly.
        adapter = creatAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(mOnItemClickListener);

        return rootView;
    }

    /**
     * 设置上框内容
     */
    public void setSearchTopView(View searchTop) {
        // These views come from the caller's header; processTextChanged, showResults and the
        // server callbacks read them, so this must run before any search.
        searchEditText = (EditText) searchTop.findViewById(R.id.city);
        loadingView = searchTop.findViewById(R.id.search_progress_bar);
        clearButton = searchTop.findViewById(R.id.select_search_clear_text);
        clearButton.setOnClickListener(this);
    }

    /**
     * 获得匹配结果
     */
    public ArrayList<CityModelForCityList> getMatchedList(final String name) {
        ArrayList<CityModelForCityList> matchedCityList = new ArrayList<>();
        ArrayList<CityModelForCityList> domesticCityList = new ArrayList<>();

        // 国内
        ArrayList<CityModelForCityList> domesticList = getMatchedList(name, 4128);
        // The Bus lookup may return null, in which case the domestic section is simply empty.
        if (domesticList != null) {
            domesticCityList.addAll(domesticList);
        }
        // The header row is added only when there is at least one domestic match, so an empty
        // section shows no title.
        if (domesticCityList.size() > 0) {
            domesticCityList.add(0, createHeaderItem("国内城市"));
        }

        // Byte length in the default charset decides the path: "a" is one byte and stays local,
        // while one Chinese character is several bytes in UTF-8 and goes to the server.
        if (name.getBytes().length >= 2) {
            SenderResultModel resultModel = MyTravelListSender.getInstance().sendGetHotelCityListSearch(cacheBean, name, 2);
            // Uses the GET_GLOBAL_CITY tag with the new request's token; the short-text and
            // empty-text paths use the same tag with an empty token.
            cancelOtherSession("GET_GLOBAL_CITY", resultModel.getToken());

            CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(resultModel);
            // The request is marked cancellable; the callbacks below fill searchCityList
            // themselves instead of returning data to the caller.
            builder.setbIsCancleable(true).setJumpFirst(false).addServerInterface(new CtripServerInterfaceNormal() {
                // Rebuilds the whole list from the text in the box at reply time, not the name
                // that was sent, and merges local domestic, local overseas and server overseas
                // cities.
                @Override
                public void bussinessSuccess(String tag, ResponseModel model, boolean isCache) {
                    // 服务返回，更新数据
                    ArrayList<CityModelForCityList> global = buildSearchResults(searchEditText.getText().toString(), true, cacheBean.overSeasCityList);
                    searchCityList.clear();
                    if (global != null) {
                        searchCityList.addAll(global);
                    }
                    // An empty merge becomes a single no-result row with processType 3, the plain
                    // "no results" form.
                    if (searchCityList.isEmpty()) {
                        searchCityList.add(createNoResultItem());
                        adapter.setProcessType(3);
                    }
                    adapter.setItemList(searchCityList);
                    showResults();
                }

                @Override
                public void bussinessFail(String tag, ResponseModel model, boolean isCache) {
                    // 网络不给力
                    searchCityList.clear();
                    // A failed request shows the no-result row with processType 1, whose row
                    // offers a retry action.
                    searchCityList.add(createNoResultItem());
                    adapter.setProcessType(1);
                    adapter.setItemList(searchCityList);
                    showResults();
                }
            });
            // The host activity must be a CtripBaseActivityV2 or this cast throws.
            CtripBaseActivityV2 baseActivity = (CtripBaseActivityV2) getActivity();
            CtripServerManager.getTargetNow(builder.create(), this, baseActivity);
        } else {
            // Short text only uses the local domestic results already built above.
            cancelOtherSession("GET_GLOBAL_CITY", "");
            matchedCityList.addAll(domesticCityList);
            if (matchedCityList.size() <= 0) {
                matchedCityList.add(createNoResultItem());
                adapter.setProcessType(3);
            }

            showResults();
        }
        // On the server path this list is empty; the callback later fills searchCityList, while
        // the loading view stays visible until then.
        return matchedCityList;
    }
    private void showResults() {
        // Ends the loading state; both server callbacks and the short-text path call it.
        loadingView.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);
    }
    /**
     * Packs the keyword and fetch type as JSON and asks the Bus handler
     * "hotel/db/get_result_cities"; 4128 is used for domestic and 4151 for overseas lookups in
     * this class.
     */
    public ArrayList<CityModelForCityList> getMatchedList(final String name, int dbFetchType) {
        FragmentActivity activity = this.getActivity();

        JSONObject object = new JSONObject();
        try {
            object.put("keyword", name);
            object.put("type", dbFetchType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result is cast without a check and may be null; every caller tests for null before
        // use.
        return (ArrayList<CityModelForCityList>) Bus.callData(activity, "hotel/db/get_result_cities", new Object[]{object});
    }

    /**
     * 返回符合规则的结果
     */
    private ArrayList<CityModelForCityList> buildSearchResults(String key, boolean includeGlobal, ArrayList<CityModelForCityList> globalCities) {
        // Builds two sections, each with its own header only when it has rows, then orders them by
        // isGlobal.
        ArrayList<CityModelForCityList> search = new ArrayList<>();
        ArrayList<CityModelForCityList> domestic = new ArrayList<>();
        ArrayList<CityModelForCityList> overseas = new ArrayList<>();
        // 国内
        ArrayList<CityModelForCityList> domesticList = getMatchedList(key, 4128);
        if (domesticList != null) {
            domestic.addAll(domesticList);
        }
        if (domestic.size() > 0) {
            domestic.add(0, createHeaderItem("国内城市"));
        }

        // 海外（全部）
        ArrayList<CityModelForCityList> globalList = getMatchedList(key, 4151);

        // A null overseas result leaves only the server cities in this section.
        if (globalList != null) {
            overseas.addAll(globalList);
        }

        // 去掉服务返回中与本地海外结果重复的城市
        ArrayList<CityModelForCityList> toRemove = new ArrayList<>();
        // Server cities whose cityID matches a local overseas city are dropped; for local IDs
        // {101, 102} and server IDs {102, 103}, only 103 is kept and the section becomes header,
        // 101, 102, 103.
        for (CityModelForCityList localCity : overseas) {
            for (CityModelForCityList serverCity : globalCities) {
                if (serverCity.cityModel.cityID == localCity.cityModel.cityID) {
                    toRemove.add(serverCity);
                }
            }
        }
        // Removing from the list passed in changes cacheBean.overSeasCityList itself.
        globalCities.removeAll(toRemove);

        overseas.addAll(globalCities);
        if (overseas.size() > 0) {
            overseas.add(0, createHeaderItem("海外城市"));
        }

        // Example: with isGlobal true the order is overseas header, overseas cities, domestic
        // header, domestic cities.
        if (isGlobal) {
            search.addAll(overseas);
            search.addAll(domestic);
        } else {
            search.addAll(domestic);
            search.addAll(overseas);
        }

        return search;
    }

    /**
     * cityID -1 is the marker that getItemViewType and getRowView use for the no-result row, and
     * finishActivity skips cloning for it.
     */
    private static CityModelForCityList createNoResultItem() {
        CityModelForCityList item = new CityModelForCityList();
        item.cityModel = new CityModel();
        item.cityModel.cityName_Combine = "没有结果";
        item.cityModel.cityID = -1;
        item.cityModel.cityName = "没有结果";
        return item;
    }

    /**
     * cityID 0 marks a section header; finishActivity neither saves nor reports such a row.
     */
    private static CityModelForCityList createHeaderItem(String hint) {
        CityModelForCityList item = new CityModelForCityList();
        item.cityModel = new CityModel();
        item.cityModel.cityName_Combine = hint;
        item.cityModel.cityID = 0;
        item.cityModel.cityName = hint;
        return item;
    }

    public MyAdapter creatAdapter() {
        // Inflates with the application context rather than the activity.
        return new SearchResultAdapter(LayoutInflater.from(CtripBaseApplication.getInstance()));
    }

    /**
     * 响应CityListItem点击事件,重写该方法可以处理各种类型的点击事件.
     */
    protected void processItemClick(int position) {
        // The adapter item is cast back to the list element type before being handed on.
        CityModelForCityList result = (CityModelForCityList) adapter.getItem(position);
        finishActivity(result);
    }

    class SearchResultAdapter extends MyAdapter<CityModelForCityList> {
        private LayoutInflater inflater;

        public SearchResultAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getViewTypeCount() {
            // Three row kinds: no-result, header and city, matching the values from
            // getItemViewType.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            CityModelForCityList result = (CityModelForCityList) getItem(position);
            // cityID -1 gives type 0, 0 gives type 1 and any other ID type 2; getRowView uses the
            // same mapping so recycled views match their type.
            switch (result.cityModel.cityID) {
                case -1:
                    return 0;
                case 0:
                    return 1;
                default:
                    return 2;
            }
        }

        @Override
        protected View getRowView(int position, View view, ViewGroup parent) {
            CityModelForCityList result = (CityModelForCityList) getItem(position);
            switch (result.cityModel.cityID) {
                case -1:
                    return bindNoResultRow(view, result);
                case 0:
                    return bindSimpleRow(view, result);
                default:
                    return bindCityRow(view, result);
            }
        }

        private View bindNoResultRow(View convertView, CityModelForCityList result) {
            ViewHolder holder;
            // Reuses a recycled view only when it carries a ViewHolder; otherwise a fresh row is
            // inflated.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = inflater.inflate(R.layout.schedule_list_header, null);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(R.id.no_list_title);
                holder.contentView = convertView.findViewById(R.id.no_list_content);
                holder.actionView = convertView.findViewById(R.id.no_list_action);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A clickable row handles taps itself, so they do not reach the list's item click
            // listener and finishActivity; the previous listener is cleared because rows are
            // reused.
            convertView.setClickable(true);
            convertView.setOnClickListener(null);

            // processType 1 (request failed) shows the title and action so the user can retry; 3
            // shows title and explanation.
            if (processType == 1) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.GONE);
                holder.actionView.setVisibility(View.VISIBLE);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing currentName defeats the same-text check in processTextChanged
                        // so the current text is searched again.
                        currentName = "";
                        processTextChanged(searchEditText.getText().toString());
                    }
                });
            } else if (processType == 3) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.VISIBLE);
                holder.actionView.setVisibility(View.GONE);
            } else {
                // Any other processType hides the title view.
                holder.titleView.setVisibility(View.GONE);
            }

            return convertView;
        }

        private View bindSimpleRow(View convertView, CityModelForCityList result) {
            ViewHolder holder;
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                // Header rows show only the section title held in cityName.
                convertView = inflater.inflate(R.layout.schedule_list_header_common, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.cityname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(result.cityModel.cityName);

            return convertView;
        }

        //绑定数据
        private View bindCityRow(View convertView, CityModelForCityList result) {
            ViewHolder holder;
            // A missing view is inflated here; the tag check below inflates again when the view
            // has no ViewHolder.
            convertView = convertView == null ? inflater.inflate(R.layout.schedule_list_item, null) : convertView;
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = inflater.inflate(R.layout.schedule_list_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.cityname);
                holder.enNameView = (TextView) convertView.findViewById(R.id.citysimplename);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CityModel data = result.cityModel;
            // Overseas cities also show the English name line; other cities hide it because rows
            // are recycled.
            if (data.countryEnum == CityModel.CountryEnum.Global) {
                holder.nameView.setText(data.cityName_Combine);
                holder.enNameView.setVisibility(View.VISIBLE);
                holder.enNameView.setText(data.cityNameEn);
            } else {
                holder.nameView.setText(data.cityName);
                holder.enNameView.setVisibility(View.GONE);
            }

            // This final call decides the main text, so every city row shows cityName.
            holder.nameView.setText(result.cityModel.cityName);

            return convertView;
        }

        /**
         * One holder class serves all three row kinds; each bind method fills only the fields its
         * layout has.
         */
        class ViewHolder {
            public View titleView;
            public View contentView;
            public View actionView;

            public TextView nameView;
            public TextView enNameView;
        }
    }
    /*
	 * 当文字改变时的处理
	 */
    public void processTextChanged(String name) {
        // Empty text hides both the loader and the clear button, and clears the list and cancels
        // the tag only when the text actually changed.
        if ("".equals(name)) {
            loadingView.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
            if (!currentName.equals(name)) {
                currentName = name;
                searchCityList.clear();
                cancelOtherSession("GET_GLOBAL_CITY", "");
            }
        } else {
            // Non-empty text shows the loader and hides the clear button until showResults runs,
            // which happens at once for short text or in a server callback.
            loadingView.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
            if (!currentName.equals(name)) {
                currentName = name;
                ArrayList<CityModelForCityList> result = getMatchedList(name);
                searchCityList.clear();
                if (result != null) {
                    searchCityList.addAll(result);
                }
            }
        }

        // Runs on every call, including when the text is unchanged, so the adapter is always
        // refreshed with the shared list.
        adapter.setItemList(searchCityList);
    }

    protected void finishActivity(CityModelForCityList result) {
        // Stays 4128 unless the city is overseas, where it becomes 4151.
        int businessType = 4128;
        // Only real cities (not 0, -1 or -2) have their model replaced by clone(). Overseas cities
        // switch the business type to 4151. Cities that are neither domestic nor overseas get
        // selectTab set to Integer.MIN_VALUE.
        if (result.cityModel != null && (result.cityModel.cityID != 0 && result.cityModel.cityID != -2 && result.cityModel.cityID != -1)) {
            CityModel clone = result.cityModel.clone();
            if (result.cityModel.countryEnum == CityModel.CountryEnum.Domestic) {
                result.cityModel = clone;
            } else if (result.cityModel.countryEnum == CityModel.CountryEnum.Global) {
                result.cityModel = clone;
                businessType = 4151;
            } else {
                result.cityModel = clone;
                result.selectTab = Integer.MIN_VALUE;
            }
        }
        // History is saved for every row except headers, and only when a search listener was
        // supplied.
        if (businessType != -1 && result != null && result.cityModel.cityID != 0 &&
                searchListener != null) { //更新表
            searchListener.onSaveHistory(result);
        }

        // The selection listener is notified for every clicked city row; header rows are no city.
        if (citySelectedListener != null && result.cityModel.cityID != 0) {
            citySelectedListener.onCitySelected(cityType, result);
        }

    }

    /**
     * Receives each selected non-header city so the caller can store it as search history.
     */
    public interface CitySearchListener {
        void onSaveHistory(CityModelForCityList result);
    }
}
