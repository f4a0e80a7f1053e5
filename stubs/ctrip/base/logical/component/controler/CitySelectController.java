package ctrip.base.logical.component.controler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ctrip.viewcache.system.LoadCacheBean;

/**
 * Stand-in for the platform's city-data updater. After start the app fetches increments of its
 * city tables (hotel 4128, train 4120/4121, destination 4134/4135); while one runs,
 * CtripAppController says so. When it ends, the lists listening for that table are told (doShow),
 * with the count of new cities in LoadCacheBean; updateCityIncremental applies a finished
 * increment (its count goes back to -1). The cities of an increment are not modelled.
 */
public class CitySelectController {
    private static final CitySelectController INSTANCE = new CitySelectController();
    private final List<CityIncrementalUpdateListener> listeners = new ArrayList<CityIncrementalUpdateListener>();
    private final Set<Integer> running = new HashSet<Integer>();

    public interface CityIncrementalUpdateListener {
        void doShow(boolean success);

        int getCityIncrementalUpdateType();
    }

    public static CitySelectController getInstance() {
        return INSTANCE;
    }

    public void addCityIncrementalUpdateListener(CityIncrementalUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeCityIncrementalUpdateListener(CityIncrementalUpdateListener listener) {
        listeners.remove(listener);
    }

    /** An increment of the type's table starts. */
    public void startIncrementalUpdate(int type) {
        running.add(table(type));
    }

    public boolean isUpdating(int type) {
        return running.contains(table(type));
    }

    /** The increment of the type's table ended with that many new cities. */
    public void incrementalUpdateSuccess(int type, int cityCount) {
        running.remove(table(type));
        setCount(type, cityCount);
        notifyListeners(type, true);
    }

    public void incrementalUpdateFailed(int type) {
        running.remove(table(type));
        notifyListeners(type, false);
    }

    public void updateCityIncremental(int type) {
        setCount(type, -1);
    }

    private void notifyListeners(int type, boolean success) {
        for (CityIncrementalUpdateListener listener : new ArrayList<CityIncrementalUpdateListener>(listeners)) {
            if (table(listener.getCityIncrementalUpdateType()) == table(type)) {
                listener.doShow(success);
            }
        }
    }

    private static void setCount(int type, int count) {
        LoadCacheBean cacheBean = LoadCacheBean.getInstance();
        switch (table(type)) {
            case 4128:
                cacheBean.ctripCityCount = count;
                break;
            case 4120:
                cacheBean.railCityCount = count;
                break;
            case 4134:
                cacheBean.destCityCount = count;
                break;
            default:
                break;
        }
    }

    /** The table of a list type: both train types are 4120, both destination types 4134. */
    private static int table(int type) {
        return type == 4121 ? 4120 : type == 4135 ? 4134 : type;
    }
}
