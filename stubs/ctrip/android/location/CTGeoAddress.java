package ctrip.android.location;

/**
 * Stand-in for the platform's address of a located coordinate: the names of its city and province.
 */
public class CTGeoAddress {
    public String city;
    public String province;

    public CTGeoAddress(String city, String province) {
        this.city = city;
        this.province = province;
    }
}
