/*
 * Adds nothing to ScheduleCityView; every behavior comes from the parent class.
 */
package ctrip.android.schedule.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The station list of the train search screen: a city view of stations.
 */
public class ScheduleTrainCityView extends ScheduleCityView {

    public ScheduleTrainCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
