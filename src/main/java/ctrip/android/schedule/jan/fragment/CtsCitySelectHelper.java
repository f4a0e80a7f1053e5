/*
 * Passes the outcome of an incremental city-data update to registered listeners. A listener
 * matches an update when toUpdateGroup puts the listener's type and the update's type in the same
 * group. A success that no listener matches makes the helper rebuild the data itself through
 * updateCityIncremental. A failure with no match is dropped.
 */
package ctrip.android.schedule.jan.fragment;

import ctrip.android.basebusiness.pagedata.LoadCacheBean;

import java.util.ArrayList;

public class CtsCitySelectHelper {

    /**
     * Listeners stay in the list until removed, so each caller should unregister when it goes
     * away.
     */
    private ArrayList<CityIncrementalUpdateListener> listeners = new ArrayList<>();
    private static CtsCitySelectHelper instance;

    public static CtsCitySelectHelper getInstance() {

        if (null == instance) {
            instance = new CtsCitySelectHelper();
        }

        return instance;
    }


    /**
     * 增量更新成功
     *
     * @param updateType 城市类型
     */
    public void incrementalUpdateSuccess(int updateType) {

        // With no listeners, or none in the matching group, the city list is rebuilt here rather
        // than left to a listener.
        if (listeners.size() > 0) {
            boolean isNeedUpdate = false;
            for (CityIncrementalUpdateListener updateListener : listeners) {
                // Types in one group share a listener, e.g. 4113 and 4118 both map to 1. Any two
                // unlisted types both map to -1 and so also match each other.
                if (toUpdateGroup(updateListener.getCityIncrementalUpdateType()) == toUpdateGroup(updateType)) {
                    updateListener.doShow(true);
                    isNeedUpdate = true;
                }
            }
            if (!isNeedUpdate) {
                updateCityIncremental(updateType);
            }
        } else {
            updateCityIncremental(updateType);
        }
    }

    /**
     * 增量更新失败
     *
     * @param updateType 城市类型
     */
    public void incrementalUpdateFailed(int updateType) {
        if (listeners.size() > 0) {
            for (CityIncrementalUpdateListener updateListener : listeners) {
                if (toUpdateGroup(updateListener.getCityIncrementalUpdateType()) == toUpdateGroup(updateType)) {
                    updateListener.doShow(false);
                }
            }
        }
    }


    /**
     * Maps each update type to a group number, returning -1 for types not listed.
     */
    private int toUpdateGroup(int value) {
        int group = -1;
        switch (value) {
            case 4113:
            case 4114:
            case 4117:
            case 4118:
                group = 1;
                break;
            case 4115:
            case 4116:
                group = 3;
                break;
            case 4119:
                group = 7;
                break;
            case 4120:
            case 4121:
                group = 4;
                break;
            case 4128:
                group = 2;
                break;
            case 4132:
            case 4133:
                group = 5;
                break;
            case 4167:
                group = 6;
                break;
            default:
                break;
        }

        return group;
    }

    /**
     * 增量更新
     */
    public void updateCityIncremental(int updateType) {
        LoadCacheBean mCacheBean = LoadCacheBean.getInstance();
        // Only 4128 has work: it rebuilds the cached hotel city list and sets ctripCityCount to
        // -1. Every other type is ignored.
        switch (updateType) {
            case 4128:
                CtsCitySelectCacheHelper.getInstance().updateCityList(4128);
                mCacheBean.ctripCityCount = -1;
                break;
            default:
                break;
        }
    }

    public void addCityIncrementalUpdateListener(CityIncrementalUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeCityIncrementalUpdateListener(CityIncrementalUpdateListener listener) {
        listeners.remove(listener);
    }

    public void removeAllListener() {
        listeners.clear();
    }

    /**
     * Implementations report which update type they care about, and receive doShow(true) on
     * success or doShow(false) on failure.
     */
    public interface CityIncrementalUpdateListener {
        void doShow(boolean isSuccess);

        int getCityIncrementalUpdateType();
    }

}
