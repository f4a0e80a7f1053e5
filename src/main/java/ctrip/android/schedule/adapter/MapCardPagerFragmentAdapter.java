/*
 * Feeds a ViewPager with one ScheduleMapCardFragment per trip, from a list that the caller keeps
 * and may change; the offline flag and card host given at construction go to every page.
 */
package ctrip.android.schedule.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.fragment.ScheduleMapCardFragment;

/**
 * The day map's card pager: one card per trip of the list, which it shares with the map (after a
 * card is put into the list, notifyDataSetChanged binds the pages again).
 */
public class MapCardPagerFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference, so changes made by the owner show once notifyDataSetChanged runs.
     */
    private final ArrayList<TravelOrderInformationModel> travelList;
    private final ScheduleMapCardFragment.TryInterpectMapCardOpen cardHost;
    private final boolean offline;

    public MapCardPagerFragmentAdapter(FragmentManager fm, ArrayList<TravelOrderInformationModel> travelList,
                                       ScheduleMapCardFragment.TryInterpectMapCardOpen cardHost, boolean offline) {
        super(fm);
        this.travelList = travelList;
        this.cardHost = cardHost;
        this.offline = offline;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call makes a new fragment from the trip at that position, so a page always reflects
        // the list's current content.
        return ScheduleMapCardFragment.newInstance(travelList.get(position), offline, cardHost);
    }

    @Override
    public int getCount() {
        return travelList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop every page on notifyDataSetChanged and rebuild it
        // through getItem, so a card put into the middle of the list moves the later pages along.
        return POSITION_NONE;
    }
}
