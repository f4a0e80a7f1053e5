package ctrip.android.location;

/**
 * Stand-in for the platform's locating callbacks, called on the main thread; a caller overrides
 * those it needs. A success comes as onCoordinateSuccess, then onGeoAddressSuccess, then
 * onLocationCtripCity; a failure as one onLocationFail (after onCoordinateSuccess when only the
 * address failed).
 */
public class CTLocationListener {

    public void onCoordinateSuccess(CTCoordinate2D coordinate) {
    }

    public void onGeoAddressSuccess(CTGeoAddress geoAddress) {
    }

    public void onLocationCtripCity(CTCtripCity ctripCity) {
    }

    public void onLocationFail(CTLocation.CTLocationFailType failType) {
    }
}
