/*
 * Process-wide holder of the current trip list and the extra data that arrives with it, reached
 * through one eager instance. Every change to the card list, whether a new list or a removed card,
 * is written again to the offline cache under OFFLINE_KEY_TRAVEL_LIST. The last added card is
 * tracked as an id and card pair that setLastAdd sets together.
 */
package ctrip.android.schedule.business.sender.cachebean;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.schedule.business.database.ScheduleDBUtils;
import ctrip.android.schedule.business.generate.model.JourneysAttentionInformationModel;
import ctrip.android.schedule.business.generate.model.CityWeatherInformationModel;
import ctrip.android.schedule.business.generate.model.DestinationSuggestInformationModel;
import ctrip.android.schedule.business.generate.model.TravelCardInformationModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

/**
 * The user's current trip list, as fetched last. Each new list is also kept as the user's
 * offline copy (ScheduleWrapperApi.getScheduleListFromDB).
 */
public class MyTravelListCacheBean {
    public static final String OFFLINE_KEY_TRAVEL_LIST = "schedule_travel_list";
    private static final MyTravelListCacheBean INSTANCE = new MyTravelListCacheBean();
    private final ArrayList<TravelOrderInformationModel> travelCardList = new ArrayList<TravelOrderInformationModel>();
    /** The card that the last add made, as the server returned it. */
    public TravelOrderInformationModel insertNewCard;
    /**
     * Zero until setLastAdd has run.
     */
    private long lastAddSmartTripId = 0;
    /**
     * The newer version's mark of an add whose answer made no card (1); this backend refuses such
     * an add instead, so it stays 0.
     */
    public int currentResult = 0;
    /** The followed destinations that came with the trip list; null before one came. */
    public List<JourneysAttentionInformationModel> journeysAttentionList;
    /** The weather of the trips' destination and its recommendations, from the last trip list. */
    public ArrayList<CityWeatherInformationModel> cityWeatherList;
    public DestinationSuggestInformationModel suggestInfoModel;

    public static MyTravelListCacheBean getInstance() {
        return INSTANCE;
    }

    public boolean isEmpty() {
        return travelCardList.isEmpty();
    }

    /**
     * Returns the live list, not a copy; changes made through it skip the offline save.
     */
    public List<TravelOrderInformationModel> getTravelCardList() {
        return travelCardList;
    }

    public void setTravelCardList(List<TravelOrderInformationModel> list) {
        travelCardList.clear();
        // Elements are copied in, so later changes to the caller's list do not reach this cache.
        travelCardList.addAll(list);
        ScheduleDBUtils.saveOfflineCache(OFFLINE_KEY_TRAVEL_LIST, travelCardList);
    }

    public long getLastAddSmartTripId() {
        return lastAddSmartTripId;
    }

    public TravelOrderInformationModel getLastAddSmartTripTravelOrderInformation() {
        return insertNewCard;
    }

    /**
     * Sets id and card together so the two getters always describe the same add.
     */
    public void setLastAdd(long smartTripId, TravelOrderInformationModel card) {
        lastAddSmartTripId = smartTripId;
        insertNewCard = card;
    }

    /** Drops a removed card from the list and its offline copy. */
    public void removeCard(long smartTripId) {
        // Walks backwards so removals don't shift unvisited indices, and drops every card with
        // that id.
        for (int i = travelCardList.size() - 1; i >= 0; i--) {
            if (travelCardList.get(i).smartTripID == smartTripId) {
                travelCardList.remove(i);
            }
        }
        ScheduleDBUtils.saveOfflineCache(OFFLINE_KEY_TRAVEL_LIST, travelCardList);
    }

    /** The trip list's cards as the newer version reads them. */
    public List<TravelCardInformationModel> getCardList() {
        // Converted again on every call, so each caller gets a fresh list built from the current
        // cards.
        return TravelCardInformationModel.fromOrders(travelCardList);
    }
}
