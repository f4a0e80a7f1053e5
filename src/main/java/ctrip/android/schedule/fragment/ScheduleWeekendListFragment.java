/*
 * The topic panel reused for a weekend trip: the trip's title becomes the title and its city name
 * the subtitle. It is added under its own TAG, so it can be found apart from
 * ScheduleTopicFragment.
 */
package ctrip.android.schedule.fragment;

import android.support.v4.app.FragmentActivity;

import ctrip.android.schedule.business.generate.model.WeekendTravelSummaryModel;

/**
 * The topic panel with a weekend trip of a city's suggestions: its title, its city and the scenic
 * spots it visits, each to be added as a card.
 */
public class ScheduleWeekendListFragment extends ScheduleTopicFragment {
    public static final String TAG = "ScheduleWeekendListFragment";

    /** cityId is the city whose suggestions hold the trip; the trip names its own spots. */
    public static void launch(WeekendTravelSummaryModel model, int cityId, FragmentActivity activity, int containerId) {
        // The spots come from the trip's own poiList.
        show(new ScheduleWeekendListFragment(), model.title, model.cityName, model.poiList, activity, containerId, TAG);
    }
}
