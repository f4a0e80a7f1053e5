/*
 * Builds one trip's card from the TravelOrderInformationModel in its arguments. A tap on the route
 * button goes to cardHost, provided cardHost also implements View.OnClickListener; any other tap
 * on the card calls tryInterceptOpen. cardHost is set only in newInstance and is not kept in the
 * arguments, so an instance the system recreates has a null host and ignores every click.
 */
package ctrip.android.schedule.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.map.TravelMapItem;

/**
 * One trip's card in the day map's pager: its name, time, city and address, and a route button
 * (iv_btn_navigation, tagged with the trip's TravelMapItem) that goes to the map's click listener.
 * A tap on the card first asks the map to open the card; offline data is marked.
 */
public class ScheduleMapCardFragment extends Fragment implements View.OnClickListener {
    private static final String KEY_MODEL = "travel_model";
    private static final String KEY_OFFLINE = "is_offline_data";
    private TryInterpectMapCardOpen cardHost;

    public interface TryInterpectMapCardOpen {
        boolean tryInterceptOpen();
    }

    public static ScheduleMapCardFragment newInstance(TravelOrderInformationModel model, boolean offline, TryInterpectMapCardOpen cardHost) {
        ScheduleMapCardFragment fragment = new ScheduleMapCardFragment();
        Bundle args = new Bundle();
        // The model is carried by serialization in the arguments, so onCreateView reads a copy of
        // it.
        args.putSerializable(KEY_MODEL, model);
        args.putBoolean(KEY_OFFLINE, offline);
        fragment.setArguments(args);
        fragment.cardHost = cardHost;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_map_card_fragment, container, false);
        // getArguments is assumed non-null, which holds only for instances made by newInstance.
        TravelOrderInformationModel model = (TravelOrderInformationModel) getArguments().getSerializable(KEY_MODEL);
        TravelMapItem item = new TravelMapItem(model);
        ((TextView) view.findViewById(R.id.map_card_name)).setText(model.itemName);
        // Characters 8–9 and 10–11 of departDate become hh:mm. For a value whose characters 8 to
        // 11 are 1430, the line reads "14:30", two spaces, then the city. A value shorter than 12
        // characters shows the city alone.
        String date = model.departDate;
        ((TextView) view.findViewById(R.id.map_card_time)).setText(date.length() >= 12
                ? date.substring(8, 10) + ":" + date.substring(10, 12) + "  " + item.getCityName() : item.getCityName());
        ((TextView) view.findViewById(R.id.map_card_address)).setText(item.getCityAddress());
        ((TextView) view.findViewById(R.id.map_card_memo)).setText(model.memo);
        view.findViewById(R.id.map_card_offline).setVisibility(getArguments().getBoolean(KEY_OFFLINE) ? View.VISIBLE : View.GONE);
        View route = view.findViewById(R.id.iv_btn_navigation);
        // The tag carries the TravelMapItem, so the host's listener can read the trip from the
        // clicked view.
        route.setTag(item);
        route.setOnClickListener(this);
        // The whole card is clickable, and its clicks take the else branch of onClick.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // With no host, every click is dropped.
        if (cardHost == null) {
            return;
        }
        if (v.getId() == R.id.iv_btn_navigation) {
            // The route view itself is passed on, so the listener can read its TravelMapItem tag.
            if (cardHost instanceof View.OnClickListener) {
                ((View.OnClickListener) cardHost).onClick(v);
            }
        } else {
            // The result of tryInterceptOpen is not used here.
            cardHost.tryInterceptOpen();
        }
    }
}
