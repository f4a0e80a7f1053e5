package ctrip.business.viewmodel;

import java.io.Serializable;

/**
 * Stand-in for the platform's city model: a city, with its airport or station where it stands for
 * one.
 */
public class CityModel implements Serializable, Cloneable {
    public enum CountryEnum {
        Domestic, Global, SpecialRegion
    }

    public int cityID = 0;
    public int cityDataID = 0;
    public int districtID = 0;
    public int stationID = 0;
    public int stationProperty = 0;
    public String cityName = "";
    public String cityName_Combine = "";
    public String cityNameEn = "";
    public String cityCode = "";
    public String airportCode = "";
    public String airportName = "";
    public CountryEnum countryEnum = CountryEnum.Domestic;

    @Override
    public CityModel clone() {
        try {
            return (CityModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The same city: the same ids, names and country. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CityModel)) {
            return false;
        }
        CityModel city = (CityModel) other;
        return cityID == city.cityID && districtID == city.districtID && stationID == city.stationID
                && cityName.equals(city.cityName) && airportCode.equals(city.airportCode) && countryEnum == city.countryEnum;
    }

    @Override
    public int hashCode() {
        return cityID * 31 + cityName.hashCode();
    }
}
