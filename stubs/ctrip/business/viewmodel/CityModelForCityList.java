package ctrip.business.viewmodel;

import java.io.Serializable;

/**
 * Stand-in for the platform's city-list row: the city it shows, whether it is the located city,
 * and the tab that a picker remembers for it.
 */
public class CityModelForCityList implements Serializable {
    public CityModel cityModel = new CityModel();
    public boolean isFromPositionLocation = false;
    public int selectTab = 0;
}
