package ctrip.android.schedule.jan.history;

/**
 * 行程归档卡片, 对外的事件通知
 */
public interface HistoryCardListener {

}
