package ctrip.android.location;

/**
 * Stand-in for the platform's coordinate: a latitude and a longitude in degrees.
 */
public class CTCoordinate2D {
    public double latitude;
    public double longitude;

    public CTCoordinate2D() {
    }

    public CTCoordinate2D(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
