/*
 * Builds the list of up to six cities shown before a search. Cities from the shared attention list
 * in MyTravelListCacheBean come first. Recent-search records, read from a JSON string in
 * SchedulePreference, fill the remaining slots, skipping any that match an attention city by key
 * or title. addRecentCity puts a chosen city at the front of the stored records, drops older
 * records with the same title, trims to six and writes them back. The singleton keeps both lists
 * as fields, so each loadCities call clears and refills the same list instance it returns.
 */
package ctrip.android.schedule.jan.activity.addcard;

import android.text.TextUtils;

import ctrip.android.schedule.business.database.ScheduleDBUtils;
import ctrip.android.schedule.business.generate.model.JourneysAttentionInformationModel;
import ctrip.android.schedule.business.sender.cachebean.MyTravelListCacheBean;
import ctrip.android.schedule.jan.adapter.DistrictListAdapter;
import ctrip.android.schedule.util.TLog;
import ctrip.android.schedule.util.preference.SchedulePreference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class CityHistoryManager {
    private static CityHistoryManager instance;
    private String logTag = "cts_log";
    public final List<DistrictListAdapter.ItemRow> displayedCities = new ArrayList<>();
    public final List<DistrictListAdapter.ItemRow> attentionCities = new ArrayList<>();

    private CityHistoryManager() {
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static CityHistoryManager getInstance() {
        if (instance == null) {
            instance = new CityHistoryManager();
        }
        return instance;
    }

    public List<DistrictListAdapter.ItemRow> loadCities() {
        displayedCities.clear();
        // When the attention list is null, attentionCities keeps whatever the previous call left
        // in it, and the duplicate check below still compares against it.
        if (MyTravelListCacheBean.getInstance().journeysAttentionList != null) {
            ArrayList<JourneysAttentionInformationModel> cityListCardList = new ArrayList<JourneysAttentionInformationModel>();
            cityListCardList.addAll(MyTravelListCacheBean.getInstance().journeysAttentionList);
            attentionCities.clear();
            for (JourneysAttentionInformationModel model : cityListCardList) {
                attentionCities.add(new DistrictListAdapter.ItemRow(model.districtId, model.cityName, model.journeysUrl));
            }
            // At most six attention cities are kept, so they alone can fill the display and leave
            // no room for records.
            trimToLimit(attentionCities);
            TLog.d(logTag, "cityListCardList size-->"+attentionCities.size());
            displayedCities.addAll(attentionCities);
        }

        // Example: with 4 attention cities and records [A, B, C], where B's title matches an
        // attention city, A is added (5 shown), B is skipped and C is added (6 shown).
        if (displayedCities.size() < 6) {
            ArrayList<DistrictListAdapter.ItemRow> cityRecords = loadRecords();
            if (cityRecords != null) {
                for (DistrictListAdapter.ItemRow item:cityRecords) {
                    TLog.d("city-->"+item.title);
                    boolean isDuplicate = false;
                    for (DistrictListAdapter.ItemRow record:attentionCities) {
                        // A record is dropped when either its key or its title matches any
                        // attention city; records are not checked against each other here.
                        if (item.key == record.key || item.title.equals(record.title)) {
                            isDuplicate = true;
                        }
                    }
                    // The size check inside the loop holds the cap at six; the remaining records
                    // are still visited but none are added.
                    if (!isDuplicate && displayedCities.size() < 6) {
                        displayedCities.add(item);
                    }
                }
            }
        }

        return displayedCities;
    }

    /**
     * Example: with stored records [X, Y, Z], picking Y saves [Y, X, Z]; picking a new W saves [W,
     * X, Y, Z], cut to six if longer.
     */
    public void addRecentCity(DistrictListAdapter.ItemRow item) {
        ArrayList<DistrictListAdapter.ItemRow> items = new ArrayList<>();
        items.add(item);

        ArrayList<DistrictListAdapter.ItemRow> cityRecords = loadRecords();

        if (cityRecords != null && !cityRecords.isEmpty()) {
            Iterator<DistrictListAdapter.ItemRow> iterator = cityRecords.iterator();
            while (iterator.hasNext()) {
                DistrictListAdapter.ItemRow cityItem = iterator.next();
                // Earlier records are matched by title only, so a record with the same key but a
                // different title stays.
                if (item.title.equals(cityItem.title)) {
                    iterator.remove();
                }
            }
            items.addAll(cityRecords);
        }

        trimToLimit(items);
        saveRecords(items);
    }

    /**
     * Keeps the first six entries in place and mutates the list it is given; shorter lists come
     * back unchanged and a null list is ignored.
     */
    private void trimToLimit(List<DistrictListAdapter.ItemRow> items) {
        if (items != null) {
            ArrayList<DistrictListAdapter.ItemRow> results = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                if (i < items.size()) {
                    results.add(items.get(i));
                }
            }
            items.clear();
            items.addAll(results);
        }
    }

    private void saveRecords(ArrayList<DistrictListAdapter.ItemRow> cityItems) {
        // An empty list is never written, so this method cannot clear the stored records.
        if (cityItems != null && !cityItems.isEmpty()) {
            JSONArray jsonArray = null;
            // If serialization throws, the stack trace is printed and nothing is written, so the
            // previously stored records remain.
            try {
                jsonArray = ScheduleDBUtils.ObjectArrayListToArray(cityItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jsonArray != null) {
                String jsonArrayStr = jsonArray.toString();
                TLog.d(logTag, "jsonArrayStr--> " + jsonArrayStr);
                SchedulePreference.getInstance().setString("CTS_TOUR_SEARCH_CITYS_RECORD", jsonArrayStr);
            }
        }
    }

    private ArrayList<DistrictListAdapter.ItemRow> loadRecords() {
        ArrayList<DistrictListAdapter.ItemRow> results = new ArrayList<>();
        // A missing key yields the empty default. A parse failure leaves results empty, so this
        // method never returns null.
        String jsonArrayStr = SchedulePreference.getInstance().getString("CTS_TOUR_SEARCH_CITYS_RECORD", "");
        if (!TextUtils.isEmpty(jsonArrayStr)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonArrayStr);
                ArrayList<DistrictListAdapter.ItemRow> list = ScheduleDBUtils.ObjectToArrayList(jsonArray, DistrictListAdapter.ItemRow.class);
                if (list != null) {
                    results.addAll(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return results;
    }

}
