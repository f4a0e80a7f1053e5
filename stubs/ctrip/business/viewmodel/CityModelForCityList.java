package ctrip.business.viewmodel;

import java.io.Serializable;

/**
 * Stand-in for the platform's city-list row: the city it shows.
 */
public class CityModelForCityList implements Serializable {
    public CityModel cityModel = new CityModel();
}
