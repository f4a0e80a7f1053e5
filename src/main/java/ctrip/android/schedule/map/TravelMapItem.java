/*
 * Wraps one trip card and works out from its fields what a map point shows: the city (arrival
 * before departure), the coordinates from its location model, and the first non-empty one of its
 * addresses.
 */
package ctrip.android.schedule.map;

import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;

import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

/**
 * A trip card as a point of the day map: its city, place and address.
 */
public class TravelMapItem {
    /**
     * The card itself, not a copy, so later changes to the card show in the point.
     */
    private final TravelOrderInformationModel travelModel;

    public TravelMapItem(TravelOrderInformationModel travelModel) {
        this.travelModel = travelModel;
    }

    public TravelOrderInformationModel getTravelModel() {
        return travelModel;
    }

    /** The city that the trip goes to, else the one it starts in. */
    public String getCityName() {
        return TextUtils.isEmpty(travelModel.arriveCityName) ? travelModel.departCityName : travelModel.arriveCityName;
    }

    public LatLng getLatLng() {
        // Coordinates that are not a legal location give (0, 0) through createLatLng.
        return TravelMapHelper.GaoDeMapHelper.createLatLng(travelModel.locationInfoModel.latitude, travelModel.locationInfoModel.longitude);
    }

    /** The hotel's address, else the arrival or departure address, else the city. */
    public String getCityAddress() {
        // Checked in this order; a null or empty address is skipped, and when none is left the
        // city name is used.
        String[] addresses = {travelModel.hotelInfoModel.hotelAddress, travelModel.arriveAddress, travelModel.departAddress};
        for (String address : addresses) {
            if (!TextUtils.isEmpty(address)) {
                return address;
            }
        }
        return getCityName();
    }
}
