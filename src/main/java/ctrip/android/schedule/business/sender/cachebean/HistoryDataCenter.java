/*
 * Keeps one user's trip history in memory, lazily paged from an offline table until server pages
 * take over. The soft reference lets the garbage collector drop the whole center, which is then
 * rebuilt from the offline copy. All state is guarded by the instance lock. dbOffset and dbCount
 * track how far the offline rows have been read, and listFromDB switches to false for good once a
 * server page arrives.
 */
package ctrip.android.schedule.business.sender.cachebean;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.activity.task.TaskController;
import ctrip.android.schedule.business.database.ScheduleDBUtils;
import ctrip.android.schedule.business.generate.model.PagingParametersModel;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;

/**
 * The signed-in user's trip history as the history screen shows it. Until the first server page
 * arrives, the list is the offline copy (the offline cache table), read a page at a time; server
 * pages replace (first page) or extend it, with the paging cursor and whether the server has
 * more. Each change can be kept offline again.
 */
public class HistoryDataCenter {
    public static final String OFFLINE_KEY_HISTORY = "schedule_history_list";
    private static final int DB_PAGE_SIZE = 10;
    /**
     * Held softly, so memory pressure can clear it; getSoftReferInstance rebuilds it when that
     * happens.
     */
    private static SoftReference<HistoryDataCenter> softInstance = new SoftReference<HistoryDataCenter>(null);

    private final String userId;
    private final List<TravelOrderInformationModel> historyList = new ArrayList<TravelOrderInformationModel>();
    /**
     * Null until a server page has been stored, which makes the next request ask for the first
     * page.
     */
    private PagingParametersModel pagingModel;
    /**
     * Whether the server reported further pages; this is separate from isDBListHasMore, which
     * covers offline rows.
     */
    private boolean more;
    /**
     * True while historyList holds only offline rows; putHistoryList clears it.
     */
    private boolean listFromDB = true;
    /**
     * Set once the first offline page has been read or a server page has arrived, so
     * getHistoryList never mixes offline rows into server data.
     */
    private boolean dbRead;
    /**
     * Number of offline rows already appended to historyList; it is also the read position for the
     * next page.
     */
    private int dbOffset;
    /**
     * Total offline rows known; isDBListHasMore compares dbOffset with it.
     */
    private int dbCount;

    private HistoryDataCenter(String userId) {
        this.userId = userId;
    }

    /** The data center of the signed-in user; a new one (from the offline copy) once dropped. */
    public static synchronized HistoryDataCenter getSoftReferInstance() {
        String userId = String.valueOf(ScheduleDBUtils.getUserID());
        HistoryDataCenter center = softInstance.get();
        // A new user id also forces a fresh center, so one user's history is never shown to
        // another.
        if (center == null || !center.userId.equals(userId)) {
            center = new HistoryDataCenter(userId);
            softInstance = new SoftReference<HistoryDataCenter>(center);
        }
        return center;
    }

    /** A copy of the list; the first offline page is read on the first call. */
    public synchronized List<TravelOrderInformationModel> getHistoryList() {
        if (!dbRead) {
            dbRead = true;
            // Counting before the first read lets isDBListHasMore answer right away, for example
            // 23 rows gives pages of 10, 10 and 3.
            dbCount = ScheduleDBUtils.countOfflineCacheList(userId, OFFLINE_KEY_HISTORY);
            getListFromDBByOffset();
        }
        return new ArrayList<TravelOrderInformationModel>(historyList);
    }

    /** The next offline page, added to the list. */
    public synchronized List<TravelOrderInformationModel> getListFromDBByOffset() {
        List<TravelOrderInformationModel> page = readDB(DB_PAGE_SIZE);
        // Advancing by the real page size keeps dbOffset right on a short last page, for example
        // 20 + 3 = 23.
        dbOffset += page.size();
        if (page.isEmpty()) {
            // An empty page means the table has fewer rows than counted, so dbCount is lowered to
            // the offset and isDBListHasMore becomes false.
            dbCount = dbOffset;
        }
        historyList.addAll(page);
        return page;
    }

    public synchronized boolean isListFromDB() {
        return listFromDB;
    }

    public synchronized boolean isDBListHasMore() {
        return dbOffset < dbCount;
    }

    public synchronized boolean hasMore() {
        return more;
    }

    public synchronized void setMore(boolean more) {
        this.more = more;
    }

    public synchronized boolean isEmpty() {
        return historyList.isEmpty();
    }

    /** The cursor of the last server page; null asks for the first page. */
    public synchronized PagingParametersModel getPagingModel() {
        return pagingModel;
    }

    public synchronized void setPagingModel(PagingParametersModel pagingModel) {
        this.pagingModel = pagingModel;
    }

    /** A server page: replaces the list (first page) or is added to it. */
    public synchronized void putHistoryList(List<TravelOrderInformationModel> list, boolean replace) {
        // After this the list counts as server data; postSaveOfflineCache no longer merges unread
        // offline rows into it.
        listFromDB = false;
        dbRead = true;
        if (replace) {
            historyList.clear();
        }
        historyList.addAll(list);
    }

    /** Drops the card from the list; keeps the list offline when asked. */
    public synchronized void deleteHistoryCard(long smartTripID, boolean save) {
        // Walking backwards keeps indices valid while removing, and every entry with the same id
        // is dropped.
        for (int i = historyList.size() - 1; i >= 0; i--) {
            if (historyList.get(i).smartTripID == smartTripID) {
                historyList.remove(i);
            }
        }
        if (save) {
            postSaveOfflineCache();
        }
    }

    /**
     * Keeps the whole list offline on a worker thread: what is shown and, while the list is the
     * offline copy, the offline pages not read yet.
     */
    public synchronized void postSaveOfflineCache() {
        // The snapshot is taken under the lock, so the worker thread writes a fixed list that
        // later changes cannot alter.
        final List<TravelOrderInformationModel> all = new ArrayList<TravelOrderInformationModel>(historyList);
        if (listFromDB && isDBListHasMore()) {
            // Unread offline rows are appended so the save does not cut them off. For example,
            // with 20 shown, 35 stored and one deleted, 19 + 15 = 34 rows are saved.
            all.addAll(readDB(Integer.MAX_VALUE));
        }
        // Offsets are set to match the saved list: in the example dbOffset becomes 19 and dbCount
        // 34, so paging resumes at the first unshown row.
        dbOffset = historyList.size();
        dbCount = all.size();
        TaskController.get().executeRunnableOnThread(new Runnable() {
            @Override
            public void run() {
                ScheduleDBUtils.saveOfflineCacheList(userId, OFFLINE_KEY_HISTORY, all);
            }
        });
    }

    /**
     * Reads up to limit rows starting at dbOffset without moving it; Integer.MAX_VALUE reads all
     * remaining rows.
     */
    private List<TravelOrderInformationModel> readDB(int limit) {
        List<TravelOrderInformationModel> page = new ArrayList<TravelOrderInformationModel>();
        for (Object item : ScheduleDBUtils.readOfflineCacheList(userId, OFFLINE_KEY_HISTORY, dbOffset, limit)) {
            page.add((TravelOrderInformationModel) item);
        }
        return page;
    }
}
