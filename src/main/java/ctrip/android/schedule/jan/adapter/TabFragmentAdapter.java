/*
 * Pages a fixed list of fragments: the count is the list size and page n is element n.
 */
package ctrip.android.schedule.jan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabFragmentAdapter extends FragmentPagerAdapter
{

    /**
     * Held by reference; a change to the caller's list changes getCount and getItem.
     */
    private ArrayList<Fragment> fragments;


    public TabFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments)
    {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }
    
    /**
     * Only defers to the superclass.
     */
    @Override
    public int getItemPosition(Object object) {
    	return super.getItemPosition(object);
    }

}
