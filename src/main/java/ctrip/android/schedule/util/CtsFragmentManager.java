package ctrip.android.schedule.util;

/**
 * The module's overlay fragments, as the newer version names them: ScheduleFragmentManager.
 */
public class CtsFragmentManager extends ScheduleFragmentManager {
}
