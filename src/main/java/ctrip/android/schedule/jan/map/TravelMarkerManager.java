/*
 * Keeps the day map's AMap markers in two lists, one for trips and one for nearby places, and sets
 * itself as the map's marker click listener. setItems and setPoiModels each clear their own list
 * first, so every call replaces the earlier markers. Each marker holds its TravelMapItem or
 * RecommendPoiModel as its object. A click goes to the listener of whichever list holds the
 * marker, and it is always consumed.
 */
package ctrip.android.schedule.jan.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.RecommendPoiModel;
import ctrip.android.schedule.map.TravelMapHelper;
import ctrip.android.schedule.map.TravelMapItem;
import ctrip.android.schedule.util.ScheduleUtil;

/**
 * The markers of the day map on AMap: one per trip (the selected one red and on top, the others
 * blue), one per nearby place (green, or the given icon). Each marker carries its TravelMapItem or
 * RecommendPoiModel; a tap goes to the matching listener.
 */
public class TravelMarkerManager implements AMap.OnMarkerClickListener {
    private final AMap aMap;
    /**
     * The place icon is built once and shared by every place marker.
     */
    private final BitmapDescriptor poiIcon;
    private final ArrayList<Marker> itemMarkers = new ArrayList<Marker>();
    private final ArrayList<Marker> poiMarkers = new ArrayList<Marker>();
    private ItemMarkerClickListener itemClickListener;
    private PoiMarkerClickListener poiClickListener;

    public interface ItemMarkerClickListener {
        void onItemMarkerClick(Marker marker);
    }

    public interface PoiMarkerClickListener {
        void onPoiMarkerClick(Marker marker);
    }

    /** poiIcon: the nearby places' icon, or null for the green default marker. */
    public TravelMarkerManager(Context context, Bitmap poiIcon, AMap aMap) {
        this.aMap = aMap;
        this.poiIcon = poiIcon != null ? BitmapDescriptorFactory.fromBitmap(poiIcon)
                : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
        // This replaces any marker click listener set on the map before.
        aMap.setOnMarkerClickListener(this);
    }

    public void setItemClickListener(ItemMarkerClickListener listener) {
        itemClickListener = listener;
    }

    public void setPoiClickListener(PoiMarkerClickListener listener) {
        poiClickListener = listener;
    }

    /**
     * Only index selectedIndex is red. An out-of-range value such as -1 leaves every trip blue.
     */
    public void setItems(ArrayList<TravelMapItem> items, int selectedIndex) {
        clearMarkers();
        for (int i = 0; i < items.size(); i++) {
            TravelMapItem item = items.get(i);
            boolean selected = i == selectedIndex;
            // A zIndex of 999 against 1 draws the selected trip above any marker it overlaps.
            Marker marker = aMap.addMarker(new MarkerOptions().position(item.getLatLng())
                    .title(TravelMapHelper.getMarkerInfoWinTitle(item)).zIndex(selected ? 999 : 1)
                    .icon(BitmapDescriptorFactory.defaultMarker(selected ? BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_AZURE)));
            // The object on the marker lets the click listeners get the trip back.
            marker.setObject(item);
            itemMarkers.add(marker);
        }
    }

    /** Markers for the places with a place on the map. */
    public void setPoiModels(ArrayList<RecommendPoiModel> poiModels) {
        clearPoiMarkers();
        for (RecommendPoiModel poi : poiModels) {
            // Places whose coordinates fail isLegalLocation get no marker. locationInfoModel is
            // assumed non-null.
            if (ScheduleUtil.isLegalLocation(poi.locationInfoModel.latitude, poi.locationInfoModel.longitude)) {
                Marker marker = aMap.addMarker(new MarkerOptions().title(poi.name).icon(poiIcon)
                        .position(TravelMapHelper.GaoDeMapHelper.createLatLng(poi.locationInfoModel.latitude, poi.locationInfoModel.longitude)));
                marker.setObject(poi);
                poiMarkers.add(marker);
            }
        }
    }

    public void clearMarkers() {
        for (Marker marker : itemMarkers) {
            marker.remove();
        }
        // The list is cleared after the markers are removed from the map, so later clicks no
        // longer match them.
        itemMarkers.clear();
    }

    public void clearPoiMarkers() {
        for (Marker marker : poiMarkers) {
            marker.remove();
        }
        poiMarkers.clear();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Trip markers are checked first. A marker that is in neither list, or whose list has no
        // listener, reaches no listener.
        if (itemMarkers.contains(marker) && itemClickListener != null) {
            itemClickListener.onItemMarkerClick(marker);
        } else if (poiMarkers.contains(marker) && poiClickListener != null) {
            poiClickListener.onPoiMarkerClick(marker);
        }
        // Returning true consumes the click, so AMap does not run its own handling of the marker.
        return true;
    }
}
