package ctrip.android.location;

/**
 * Stand-in for the platform's location types: why a locating failed.
 */
public class CTLocation {

    public enum CTLocationFailType {
        /** No location provider is switched on. */
        CTLocationFailTypeNotEnabled,
        /** No fix came in time, or the app may not read the location. */
        CTLocationFailTypeCoordinate,
        /** A fix came, but none of the app's cities is near it. */
        CTLocationFailTypeGeoAddress
    }
}
