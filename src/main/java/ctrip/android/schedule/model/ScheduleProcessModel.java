package ctrip.android.schedule.model;

/**
 * A list row that stands for the state of a load (e.g. the failed-load row that retries).
 */
public class ScheduleProcessModel {
}
