package ctrip.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ctrip.business.server.ScheduleServer;

/**
 * Stand-in for the platform's location service, on Android's LocationManager. A locating takes the
 * newest last known fix of the GPS and network providers that are switched on, or else waits for
 * their next fix until the timeout. The fix's address and city come from the app's city table
 * (stubs/data/cities.json): the nearest city within NEAR_KM. Callbacks run on the main thread.
 * It keeps the last coordinate and city it got and whether a locating has finished.
 */
public class CTLocationManager {
    private static final int DEFAULT_TIMEOUT = 15000;
    private static final double NEAR_KM = 150;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static CTCoordinate2D cachedCoordinate;
    private static JSONObject cachedCity;
    private static boolean finished;
    private final Context context;

    private CTLocationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CTLocationManager getInstance(Context context) {
        return new CTLocationManager(context);
    }

    /** The last coordinate that a locating got, or null. */
    public static CTCoordinate2D getCachedCoordinate() {
        return cachedCoordinate;
    }

    /** The city (of the city table) where the last locating found the device, or null. */
    public static JSONObject getCachedCity() {
        return cachedCity;
    }

    /** Whether a locating has finished, with a fix or a failure, since the app started. */
    public static boolean isLocatingFinished() {
        return finished;
    }

    public void startLocating(CTLocationListener listener) {
        startLocating(DEFAULT_TIMEOUT, listener, true);
    }

    /**
     * @param timeout      milliseconds to wait for a fix when no provider knows one
     * @param needCtripCity whether onLocationCtripCity is called after the address
     */
    public void startLocating(final int timeout, final CTLocationListener listener, final boolean needCtripCity) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                locate(timeout, listener, needCtripCity);
            }
        });
    }

    private void locate(int timeout, final CTLocationListener listener, final boolean needCtripCity) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final List<String> enabled = new ArrayList<String>();
        for (String provider : PROVIDERS) {
            if (manager != null && manager.isProviderEnabled(provider)) {
                enabled.add(provider);
            }
        }
        if (enabled.isEmpty()) {
            fail(listener, CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled);
            return;
        }
        try {
            Location newest = null;
            for (String provider : enabled) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
            if (newest != null) {
                answer(newest, listener, needCtripCity);
                return;
            }
            final boolean[] done = new boolean[1];
            final LocationListener updates = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (!done[0]) {
                        done[0] = true;
                        manager.removeUpdates(this);
                        answer(location, listener, needCtripCity);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : enabled) {
                manager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
            }
            MAIN.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!done[0]) {
                        done[0] = true;
                        manager.removeUpdates(updates);
                        fail(listener, CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate);
                    }
                }
            }, timeout);
        } catch (SecurityException e) {
            fail(listener, CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate);
        }
    }

    private static void answer(Location fix, CTLocationListener listener, boolean needCtripCity) {
        CTCoordinate2D coordinate = new CTCoordinate2D(fix.getLatitude(), fix.getLongitude());
        cachedCoordinate = coordinate;
        listener.onCoordinateSuccess(coordinate);
        JSONObject city = nearestCity(coordinate);
        if (city == null) {
            fail(listener, CTLocation.CTLocationFailType.CTLocationFailTypeGeoAddress);
            return;
        }
        finished = true;
        cachedCity = city;
        listener.onGeoAddressSuccess(new CTGeoAddress(city.optString("name"), city.optString("province")));
        if (needCtripCity) {
            CTCtripCity ctripCity = new CTCtripCity();
            ctripCity.CityEntities.add(new CTCtripCity.CityEntity(city.optString("id"), city.optString("name")));
            listener.onLocationCtripCity(ctripCity);
        }
    }

    private static void fail(CTLocationListener listener, CTLocation.CTLocationFailType type) {
        finished = true;
        listener.onLocationFail(type);
    }

    private static JSONObject nearestCity(CTCoordinate2D coordinate) {
        JSONArray cities = (JSONArray) ScheduleServer.readData("cities.json");
        JSONObject nearest = null;
        double nearestKm = NEAR_KM;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.optJSONObject(i);
            double km = distanceKm(coordinate.latitude, coordinate.longitude, city.optDouble("lat"), city.optDouble("lon"));
            if (km <= nearestKm) {
                nearest = city;
                nearestKm = km;
            }
        }
        return nearest;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
