package ctrip.android.location;

import java.util.ArrayList;

/**
 * Stand-in for the platform's answer to "which of the app's cities is this": the app's cities at
 * the located coordinate, nearest first, each with its numeric id (as a String) and its name.
 */
public class CTCtripCity {
    public ArrayList<CityEntity> CityEntities = new ArrayList<CityEntity>();

    public static class CityEntity {
        public String CityID;
        public String CityName;

        public CityEntity(String cityId, String cityName) {
            CityID = cityId;
            CityName = cityName;
        }
    }
}
