/*
 * Backs an Android list with a List of T. setItemList swaps the list in by reference and clear
 * swaps in a fresh empty one, each followed by a redraw. Every row comes from the subclass's
 * getRowView, and processType is a value the subclass can read there.
 */
package ctrip.android.schedule.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The module's list adapter: it shows the list last given to setItemList, and the rows are made
 * by the subclass in getRowView. processType tells the subclass what a state row stands for
 * (1 load failed, tap to retry; 3 nothing found).
 */
public abstract class MyAdapter<T> extends BaseAdapter {
    /**
     * Starts empty, so getCount works before the first setItemList.
     */
    protected List<T> itemList = new ArrayList<T>();
    protected int processType = 0;

    public MyAdapter() {
    }

    /** Shows this list (the adapter reads it as given) and redraws. */
    public void setItemList(List<T> list) {
        itemList = list != null ? list : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void setProcessType(int processType) {
        // This only stores the value and does not redraw, so the change shows on the next
        // notifyDataSetChanged.
        this.processType = processType;
    }

    /** Shows nothing; the list last given is left as it was. */
    public void clear() {
        itemList = new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    protected abstract View getRowView(int position, View view, ViewGroup parent);
}
