/*
 * Plain holder of a city's id and names; unlike most neighbouring models it is not Serializable.
 */
package ctrip.android.schedule.business.generate.model;

/**
 * A hotel city that the server knows: its id, Chinese and English names and country.
 */
public class HotelCityInformationModel {
    public int cityId = 0;
    public String cityName = "";
    public String cityNameEn = "";
    public String countryName = "";
}
