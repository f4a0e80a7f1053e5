package ctrip.viewcache.system;

/**
 * Stand-in for the platform's start-up cache: how many cities the last finished increment of each
 * city table brought and that are not applied yet (-1 for none).
 */
public class LoadCacheBean {
    private static final LoadCacheBean INSTANCE = new LoadCacheBean();

    public int ctripCityCount = -1;
    public int destCityCount = -1;
    public int flightCityCount = -1;
    public int globalFlightCityCount = -1;
    public int railCityCount = -1;

    public static LoadCacheBean getInstance() {
        return INSTANCE;
    }
}
