/*
 * Holds the day map's cards in one static list that the list screen fills and both map screens
 * read. From those cards it works out what the map shows: the cards of one day, one point per
 * card, whether they share a city, and where a newly added card goes. Dates are compared as the
 * "yyyyMMdd" start of card date strings, which sort correctly as text because they are fixed-width
 * digits. GaoDeMapHelper builds the coordinates of the domestic map, and GoogleMapHelper reads the
 * overseas map page from the assets once and keeps its text.
 */
package ctrip.android.schedule.map;

import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.util.ScheduleUtil;

/**
 * The data of the day map: the trip cards of the day that the list screen opened the map for, and
 * what the two map screens compute from them.
 */
public class TravelMapHelper {
    /**
     * Asset file name read by GoogleMapHelper.getMapHTML.
     */
    private static final String MAP_PAGE = "schedule_day_map.html";
    /**
     * One instance for the whole process; the setter replaces its contents rather than the list,
     * so a list taken from the getter earlier sees the new cards.
     */
    private static final ArrayList<TravelOrderInformationModel> currentTravelScheduleList = new ArrayList<TravelOrderInformationModel>();

    /** The cards of the day whose map is opened. */
    public static ArrayList<TravelOrderInformationModel> getCurrentTravelScheduleList() {
        return currentTravelScheduleList;
    }

    /** Set by the list screen before it opens a day's map. */
    public static void setCurrentTravelScheduleList(List<TravelOrderInformationModel> list) {
        currentTravelScheduleList.clear();
        // Clearing first means the list holds exactly the given cards, in their order, with
        // nothing left from the previous day.
        currentTravelScheduleList.addAll(list);
    }

    /**
     * The cards that take place on the day of dayTime ("yyyyMMddHHmmss"): from the day they start
     * to the day they end, in the list's order.
     */
    public static ArrayList<TravelOrderInformationModel> getTravelListOfDay(List<TravelOrderInformationModel> cards, String dayTime) {
        ArrayList<TravelOrderInformationModel> day = new ArrayList<TravelOrderInformationModel>();
        if (dayTime == null || dayTime.length() < 8) {
            return day;
        }
        // Only the day part is compared; e.g. a card from 20240305… to 20240307… is kept for
        // 20240306 because "20240305" <= "20240306" <= "20240307".
        String date = dayTime.substring(0, 8);
        for (TravelOrderInformationModel card : cards) {
            // A card without an arrival date ends on the day it starts. The length check on
            // departDate comes first in the condition below, so end is only cut when it has at
            // least eight characters.
            String end = card.arriveDate.length() >= 8 ? card.arriveDate : card.departDate;
            if (card.departDate.length() >= 8 && card.departDate.substring(0, 8).compareTo(date) <= 0
                    && end.substring(0, 8).compareTo(date) >= 0) {
                day.add(card);
            }
        }
        return day;
    }

    public static ArrayList<TravelMapItem> travelModelLists2markLists(List<TravelOrderInformationModel> list) {
        ArrayList<TravelMapItem> items = new ArrayList<TravelMapItem>();
        // One point per card, in the list's order, so the same index names the same card in both
        // lists.
        for (TravelOrderInformationModel model : list) {
            items.add(new TravelMapItem(model));
        }
        return items;
    }

    /** Whether all the cards are in one city. */
    public static boolean isSingleCity(List<TravelOrderInformationModel> list) {
        String city = null;
        for (TravelOrderInformationModel model : list) {
            // Compares each card's city (arrival, else departure) with the previous card's; the
            // first difference returns at once.
            String name = new TravelMapItem(model).getCityName();
            if (city != null && !city.equals(name)) {
                return false;
            }
            city = name;
        }
        // An empty list gives false.
        return city != null;
    }

    /** The city of the first point; null for none. */
    public static String getFristModelName(List<TravelMapItem> list) {
        return list == null || list.isEmpty() ? null : list.get(0).getCityName();
    }

    /** The name of a nearby-search category: 1 sight, 2 entertainment, 3 dining, 4 shopping. */
    public static String getPromiptNameByType(int type) {
        switch (type) {
            case 1:
                return "景点";
            case 2:
                return "娱乐场所";
            case 3:
                return "餐厅";
            case 4:
                return "购物场所";
            // Any other type gets the generic word for a place.
            default:
                return "地点";
        }
    }

    public static String getMarkerInfoWinTitle(TravelMapItem item) {
        // The info window's title is the card's own item name.
        return item.getTravelModel().itemName;
    }

    /**
     * Puts a new card into the list after the cards that start no later than it, and its point at
     * the same place of the point list.
     */
    public static void insertTravelCardToList(TravelOrderInformationModel order, List<TravelOrderInformationModel> scheduleList,
                                              List<TravelMapItem> mapList) {
        if (order == null) {
            return;
        }
        int index = 0;
        // Skips every card that starts at or before the new one, so a card with the same start
        // goes after the existing ones; e.g. starts 0900, 1200, 1200, 1500 and a new 1200 give
        // index 3.
        while (index < scheduleList.size() && scheduleList.get(index).departDate.compareTo(order.departDate) <= 0) {
            index++;
        }
        // Both lists get the same index, which keeps the card list and the point list aligned.
        scheduleList.add(index, order);
        mapList.add(index, new TravelMapItem(order));
    }

    /** Whether two points are the same to about a metre. */
    public static boolean isTheSameCenter(double latitude1, double longitude1, double latitude2, double longitude2) {
        // 0.00001 degrees of latitude is about 1.1 metres (0.00001 × 111319.49).
        return Math.abs(latitude1 - latitude2) < 0.00001 && Math.abs(longitude1 - longitude2) < 0.00001;
    }

    public static class GaoDeMapHelper {
        /**
         * Length of one degree of latitude in metres, used to turn metres into degrees.
         */
        private static final double METRES_PER_DEGREE_OF_LATITUDE = 111319.49;

        public static LatLng createLatLng(double latitude, double longitude) {
            return new LatLng(latitude, longitude);
        }

        /** The point of two coordinate texts; (0, 0) when they are no place. */
        public static LatLng createLatLng(String latitude, String longitude) {
            if (!ScheduleUtil.isLegalLocation(latitude, longitude)) {
                // Coordinates that are not legal give (0, 0) instead of an exception, so callers
                // always get a point.
                return new LatLng(0, 0);
            }
            return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        }

        /** The degrees of latitude that the given metres north or south span, at any longitude. */
        public static double calcLatitudeAtLongituide(double longitude, float metres) {
            // E.g. 1000 metres / 111319.49 gives about 0.00898 degrees.
            return metres / METRES_PER_DEGREE_OF_LATITUDE;
        }
    }

    /** The overseas map: a web page that ships in the module's assets. */
    public static class GoogleMapHelper {
        /**
         * Created by the first getInstance and kept for the process, so the page text is read only
         * once.
         */
        private static GoogleMapHelper instance;
        private String mapHtml;

        /**
         * Synchronized so that two threads calling it first cannot create two instances.
         */
        public static synchronized GoogleMapHelper getInstance() {
            if (instance == null) {
                instance = new GoogleMapHelper();
            }
            return instance;
        }

        public String getMapHTML() {
            // An empty cache, including the one left by a failed read, makes the next call read
            // the asset again.
            if (TextUtils.isEmpty(mapHtml)) {
                try {
                    InputStream in = ScheduleUtil.getApp().getAssets().open(MAP_PAGE);
                    // The "\\A" delimiter (start of input) leaves the whole stream as one token,
                    // so next() returns the full file; an empty file has no token and gives "".
                    Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                    mapHtml = scanner.hasNext() ? scanner.next() : "";
                    in.close();
                } catch (IOException e) {
                    // A missing or unreadable asset leaves the text empty rather than throwing.
                    mapHtml = "";
                }
            }
            return mapHtml;
        }
    }
}
