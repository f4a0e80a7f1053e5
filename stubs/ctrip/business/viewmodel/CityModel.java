package ctrip.business.viewmodel;

import java.io.Serializable;

/**
 * Stand-in for the platform's city model: a city, with its airport or station where it stands for
 * one.
 */
public class CityModel implements Serializable {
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
}
