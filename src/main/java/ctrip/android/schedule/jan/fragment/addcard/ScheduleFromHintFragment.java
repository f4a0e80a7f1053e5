/*
 * Shows city search suggestions under a SearchView and hands the picked city to a
 * CityPickerCallback. Text watchers and focus listeners on both the from and to fields debounce
 * input by reposting searchRunnable 100 ms ahead, so only the last change within that window runs
 * a search. The runnable fills hintList from cityHelper.searchCities and redraws CityAdapter.
 * hintState, set by the runnable, tells the adapter whether to draw names or the empty row, and
 * searchCleared makes a pending search do nothing once the text has been cleared.
 */
package ctrip.android.schedule.jan.fragment.addcard;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.android.fragment.CtripServiceFragment;
import ctrip.android.schedule.R;
import ctrip.android.schedule.adapter.AbsBaseAdapter;
import ctrip.android.schedule.jan.hint.CityPickerCallback;
import ctrip.android.schedule.widget.SearchView;
import ctrip.business.viewmodel.CityModelForCityList;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市搜索提示Fragment
 */
public class ScheduleFromHintFragment extends CtripServiceFragment {

    private View hostView;
    private CityAdapter cityAdapter;
    /**
     * The same list object is given to CityAdapter and refilled by searchRunnable, so the adapter
     * and the item click handler read what the last search left.
     */
    private List<CityModelForCityList> hintList = new ArrayList<CityModelForCityList>();
    private Handler handler = new Handler();
    CityPickerCallback cityHelper;
    private String inputKeyWords;
    /**
     * Set when a field is cleared so that a search already posted does nothing, and reset by each
     * new search.
     */
    private boolean searchCleared;
    // 搜索提示状态
    enum HintState {result, noResult}

    HintState hintState = HintState.result;
    private SearchView searchView;

    /**
     * Only the three-argument constructor sets searchView and cityHelper. onCreateView and all the
     * listeners depend on them, so one that the system recreates shows no view: its host adds a
     * new one.
     */
    public ScheduleFromHintFragment() {
    }

    public ScheduleFromHintFragment(SearchView searchView, View hostView, CityPickerCallback cityHelper) {
        this.searchView = searchView;
        this.hostView = hostView;
        this.cityHelper = cityHelper;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no search view, as after a system recreation, no view is created and no listeners
        // are attached.
        if (searchView == null)
            return null;
        View itemView = inflater.inflate(R.layout.schedule_city_hint_layout, null);
        ListView listView = (ListView) itemView.findViewById(R.id.schedule_hint_list);
        cityAdapter = new CityAdapter(hintList);
        listView.setAdapter(cityAdapter);

        // The from and to fields each get their own watcher, but they share one focus listener, so
        // focusing either field searches its current text.
        searchView.addFromTextChangedListener(fromTextWatcher);
        searchView.addToTextChangedListener(toTextWatcher);
        searchView.addFromTextOnFocusChangeListener(focusListener);
        searchView.addToTextOnFocusChangeListener(focusListener);
        listView.setOnItemClickListener(itemClickListener);
        return itemView;
    }

    /**
     * 检索结果列表点击监听
     */

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            CityModelForCityList listModel = hintList.get(position);
            // The "no result" row holds no city.
            if (listModel != null) {
                cityHelper.selectCity(listModel);
            }

        }
    };

    @Override
    public void onDestroyView() {
        // Drops a posted search so that it cannot touch the adapter or search view after the view
        // is gone.
        handler.removeCallbacks(searchRunnable);
        super.onDestroyView();
    }

    /**
     * 检索文本变化Listener
     */
    private SearchView.MyTextWatcher fromTextWatcher = new SearchView.MyTextWatcher() {
        @Override
        public void afterTextChanged(String string) {
            // 去掉空格后为空时，清空检索结果
            string = string.replace(" ", "");
            if ("".equals(string)) {
                searchCleared = true;
                cityHelper.hideLoading();
                searchView.hideProgressBar();
                cityAdapter.notifyDataSetChanged(null);
            } else {
                search(string);
            }
        }

    };

    /**
     * 检索文本获取焦点监听
     */
    final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Only gaining focus matters: a field with text searches again, while an empty one
            // just hides the loading indicator.
            if (hasFocus && view instanceof TextView) {
                String string = ((TextView) view).getText().toString();
                if (TextUtils.isEmpty(string)) {
                    cityHelper.hideLoading();
                } else {
                    search(string);
                }
            }
        }
    };
    private SearchView.MyTextWatcher toTextWatcher = new SearchView.MyTextWatcher() {

        @Override
        public void afterTextChanged(final String key) {
            // 去掉空格后为空时，清空检索结果
            String value = key.replace(" ", "");
            if ("".equals(value)) {
                searchCleared = true;
                cityHelper.hideLoading();
                searchView.hideProgressBar();
                cityAdapter.notifyDataSetChanged(null);
            } else {
                // Does the same as search(), except that it shows the to field's progress bar.
                searchCleared = false;
                cityHelper.showLoading();
                inputKeyWords = value;
                handler.removeCallbacks(searchRunnable);
                // Reposting replaces any pending search. For example, typing three letters within
                // 100 ms leads to a single search, run 100 ms after the last letter.
                handler.postAtTime(searchRunnable, SystemClock.uptimeMillis() + 100);
                searchView.setToPbVisibility(true);
            }
        }
    };

    /**
     * 检索线程
     */
    private Runnable searchRunnable = new Runnable() {
        public void run() {
            if (!searchCleared) {
                if (hintList == null) {
                    hintList = new ArrayList<>();
                }
                if (!hintList.isEmpty()) {
                    hintList.clear();
                }
                // The keyword is read from searchView when the search runs, not from
                // inputKeyWords, so it reflects the text at that moment.
                String keyWord = searchView.getInputKeyWords();
                ArrayList<CityModelForCityList> sourceList = cityHelper.searchCities(keyWord);
                if (sourceList != null) {
                    hintList.addAll(sourceList);

                }
                if (hintList.size() == 0) {//无搜索结果
                    updateState(HintState.noResult);
                    // A null row is added so that the list has one item for the adapter to draw as
                    // the empty message.
                    hintList.add(0, null);
                } else if (hintList.size() >= 1) { //搜索结果大于等于1 全部有效
                    updateState(HintState.result);
                }
                cityAdapter.notifyDataSetChanged(hintList); // 搜索结束更新提示部分
                // Hidden here when the search ran; clearing the text hides it at once.
                searchView.hideProgressBar();
            }
        }
    };


    /**
     * Used for the from field and for focus changes. It starts the same debounced search as the to
     * watcher but shows the from field's progress bar.
     */
    void search(String key) {
        searchCleared = false;
        cityHelper.showLoading();
        inputKeyWords = key;
        handler.removeCallbacks(searchRunnable);
        handler.postAtTime(searchRunnable, SystemClock.uptimeMillis() + 100);
        searchView.setFromePbVisibility(true);
    }

    /**
     * 更新搜索View状态
     */
    public void updateState(HintState state) {
        hintState = state;
    }

    class CityAdapter extends AbsBaseAdapter<CityModelForCityList> {
        public CityAdapter(List<CityModelForCityList> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.schedule_city_hint_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.schedule_hint_name);
                holder.emptyView = (TextView) convertView.findViewById(R.id.schedule_hint_empty);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CityModelForCityList model = getData(position);
            // The state is shared by all rows, so in the no-result state every row shows the empty
            // text and hides the name.
            if (hintState == HintState.result) {
                holder.emptyView.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.VISIBLE);
                if (model != null) {
                    holder.nameView.setText(cityHelper.getCityName(model));
                }
            } else if (hintState == HintState.noResult) {
                holder.emptyView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.GONE);

            }
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView emptyView;
        }
    }
}
