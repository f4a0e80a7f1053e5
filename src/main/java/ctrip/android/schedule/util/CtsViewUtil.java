package ctrip.android.schedule.util;

/**
 * The module's view helpers, as the newer version names them: ScheduleViewUtil.
 */
public class CtsViewUtil extends ScheduleViewUtil {
}
