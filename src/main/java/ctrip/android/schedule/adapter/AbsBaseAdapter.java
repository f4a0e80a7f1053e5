/*
 * Backs an Android list with a List of T held by reference. getCount, getItem and getData read
 * that list directly, and notifyDataSetChanged(List) swaps it and redraws; subclasses still supply
 * getView.
 */
package ctrip.android.schedule.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of T; subclasses make the rows.
 */
public abstract class AbsBaseAdapter<T> extends BaseAdapter {
    private List<T> data;

    public AbsBaseAdapter(List<T> data) {
        // A null list becomes an empty one, so getCount never has to check for null.
        this.data = data != null ? data : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public T getData(int position) {
        return data.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getData(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is swapped.
        return position;
    }

    /** Shows the given list; null shows none. */
    public void notifyDataSetChanged(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }
}
