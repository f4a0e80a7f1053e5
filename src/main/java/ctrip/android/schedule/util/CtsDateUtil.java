package ctrip.android.schedule.util;

/**
 * The module's dates, as the newer version names them: ScheduleDateUtil.
 */
public class CtsDateUtil extends ScheduleDateUtil {
}
