/*
 * Adapts a mixed list in which SugHotelModel rows and AddCardItem header rows are followed by an
 * optional load-state row. getCount adds that row only when showLoadState is on and loadState is
 * not 2. getItem returns null at that position, and getView shows any item that is neither a hotel
 * nor a header as the state row, with text chosen by loadState. Each getView call builds a new
 * TextView with 14dp padding.
 */
package ctrip.android.schedule.jan.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.SugHotelModel;
import ctrip.android.schedule.util.ScheduleUtil;

/**
 * The rows of an add-card tab's list: headers (AddCardItem: -5 the city of a trip card, -7 a
 * section, with a red dot while it has news), hotels (name, then address), and after them, when
 * the list shows its load, the load's row: loading (state 0), failed with a tap to retry (1),
 * none once loaded (2).
 */
public class AddCardItemAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final boolean showLoadState;
    private List<Object> itemList = new ArrayList<Object>();
    /**
     * The state starts at 2, so no state row shows until setLoadState changes it.
     */
    private int loadState = 2;
    private View.OnClickListener retryListener;

    /** A header row of the list; two are one when their type and name are. */
    public static class AddCardItem {
        public int type;
        public String name = "";
        public long cityId;
        public boolean showRedDot;

        /**
         * Equality looks only at type and name; cityId and showRedDot are ignored, so two headers
         * that differ only in the red dot are equal.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof AddCardItem && ((AddCardItem) o).type == type && ((AddCardItem) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            // The hash agrees with equals. For example, type -7 with name "A" (hash 65) gives
            // -7*31+65 = -152.
            return type * 31 + name.hashCode();
        }
    }

    public AddCardItemAdapter(LayoutInflater inflater, boolean showLoadState) {
        this.inflater = inflater;
        this.showLoadState = showLoadState;
    }

    public void setOnRetryClickListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * This does not call notifyDataSetChanged, so the caller must call it for the state row to
     * appear or vanish.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public List<Object> getItemList() {
        return itemList;
    }

    public void setItemList(List<Object> itemList) {
        // The list reference is kept as given, and getItemList returns the same list, so outside
        // edits show after the next notify.
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    private boolean hasStateRow() {
        return showLoadState && loadState != 2;
    }

    @Override
    public int getCount() {
        // For example, 3 items with loadState 1 give 4 rows, and position 3 is the retry row.
        return itemList.size() + (hasStateRow() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // Positions past the list, meaning the state row, yield null.
        return position < itemList.size() ? itemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = new TextView(inflater.getContext());
        int pad = ScheduleUtil.dip2px(inflater.getContext(), 14);
        row.setPadding(pad, pad, pad, pad);
        row.setTextColor(inflater.getContext().getResources().getColor(R.color.schedule_way_text_main));
        Object item = getItem(position);
        if (item instanceof SugHotelModel) {
            SugHotelModel hotel = (SugHotelModel) item;
            // The address is assumed non-null. An empty address shows the name alone, and any
            // other address goes on a second line.
            row.setText(hotel.address.length() > 0 ? hotel.hotelName + "\n" + hotel.address : hotel.hotelName);
        } else if (item instanceof AddCardItem) {
            row.setText(((AddCardItem) item).name);
            row.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.schedule_voucher_section));
            if (((AddCardItem) item).showRedDot) {
                Drawable dot = inflater.getContext().getResources().getDrawable(R.drawable.schedule_set_red_point);
                // setCompoundDrawables draws the drawable at the bounds it is given, so the dot is
                // sized here to half the padding.
                dot.setBounds(0, 0, pad / 2, pad / 2);
                row.setCompoundDrawablePadding(pad / 2);
                row.setCompoundDrawables(null, null, dot, null);
            }
        } else if (loadState == 0) {
            row.setText(R.string.schedule_loading);
        } else {
            row.setText(R.string.schedule_load_failed_retry);
            row.setTextColor(Color.GRAY);
            // Only the failed row gets a click listener, and a null retryListener leaves it inert.
            row.setOnClickListener(retryListener);
        }
        return row;
    }
}
