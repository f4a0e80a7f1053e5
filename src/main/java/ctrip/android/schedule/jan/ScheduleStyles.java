package ctrip.android.schedule.jan;

import ctrip.android.schedule.R;

/**
 * The module's styleable attribute sets, for views that read their own attributes.
 */
public class ScheduleStyles {
    public static class ViewStyleable {
        /** The corner radii: 0 cornerRadiusX, 1 cornerRadiusY. */
        public static final int[] RoundAngleImageView = R.styleable.RoundAngleImageView;
    }
}
