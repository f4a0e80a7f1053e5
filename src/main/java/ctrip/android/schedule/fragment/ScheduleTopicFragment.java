/*
 * A panel with a mask, a title, a subtitle and a list of spots, all taken from its arguments. show
 * writes the arguments, including the container id, and adds the fragment through
 * ScheduleFragmentManager under the given tag. Tapping a spot opens ScheduleAddPoiDetaiDialog in
 * this fragment's child manager, and that dialog's add runs handleAdd with the host activity and
 * the saved container. Closing is guarded by the dismissing flag, and subclasses reuse show with
 * their own tag.
 */
package ctrip.android.schedule.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.DestinationTopicSummaryModel;
import ctrip.android.schedule.business.generate.model.DiscoveryPoiInformationModel;
import ctrip.android.schedule.jan.adapter.CardAdapter;
import ctrip.android.schedule.util.AnimHelper;
import ctrip.android.schedule.util.ScheduleFragmentManager;

/**
 * A panel that slides up in a screen's container with a topic of the suggestions: its title,
 * subtitle and scenic spots. A spot tapped opens the spot's panel, whose "add" asks for the day
 * in the screen's container and adds it as a card. Close or the mask takes it away.
 */
public class ScheduleTopicFragment extends Fragment {
    public static final String TAG = "ScheduleTopicFragment";
    private View maskView;
    private View panelView;
    /**
     * The flag is set once and never cleared, so an instance that has started leaving ignores
     * every later close.
     */
    private boolean dismissing;

    /**
     * The topic's subtitle fills the subtitle line, and its poiList becomes the spots.
     */
    public static void launch(DestinationTopicSummaryModel model, FragmentActivity activity, int containerId) {
        show(new ScheduleTopicFragment(), model.title, model.subtitle, model.poiList, activity, containerId, TAG);
    }

    /**
     * show is package-visible so that subclasses can pass their own instance and tag. The argument
     * keys written here are the ones onCreateView and showSpot read.
     */
    static void show(ScheduleTopicFragment fragment, String title, String subtitle, ArrayList<DiscoveryPoiInformationModel> spots,
                     FragmentActivity activity, int containerId, String tag) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subtitle", subtitle);
        args.putSerializable("spots", spots);
        // The container is saved so that a spot's add can use the screen's container, not the spot
        // container inside this panel.
        args.putInt("container", containerId);
        fragment.setArguments(args);
        ScheduleFragmentManager.showFragment(activity.getSupportFragmentManager(), fragment, tag, containerId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_topic_layout, container, false);
        maskView = view.findViewById(R.id.topic_mask);
        panelView = view.findViewById(R.id.topic_panel);
        ((TextView) view.findViewById(R.id.topic_title)).setText(getArguments().getString("title"));
        ((TextView) view.findViewById(R.id.topic_subtitle)).setText(getArguments().getString("subtitle"));
        final CardAdapter adapter = new CardAdapter(inflater);
        // The spots come back as a serialized ArrayList, and the unchecked cast fits it to the
        // adapter's List<Object>.
        adapter.setItemList((List<Object>) getArguments().getSerializable("spots"));
        ListView list = (ListView) view.findViewById(R.id.topic_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The cast assumes every row is a DiscoveryPoiInformationModel.
                showSpot((DiscoveryPoiInformationModel) adapter.getItem(position));
            }
        });
        // The mask and the close button share one listener, so both go through the same dismissing
        // guard.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSelfAnim();
            }
        };
        maskView.setOnClickListener(close);
        view.findViewById(R.id.topic_close).setOnClickListener(close);
        // A clickable panel consumes its own taps, so taps on it do not fall through to the mask
        // and close the panel.
        panelView.setClickable(true);
        AnimHelper.showAnim(maskView, panelView);
        return view;
    }

    private void showSpot(DiscoveryPoiInformationModel spot) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("poi_info_model", spot);
        final ScheduleAddPoiDetaiDialog dialog = ScheduleAddPoiDetaiDialog.newInstance(bundle);
        dialog.setOnButtonClick(new ScheduleAddPoiDetaiDialog.OnAddButtonClick() {
            @Override
            public void onAddClick() {
                // The host activity must be a CtripBaseActivityV2, or the cast throws. The
                // container id comes from the arguments written by show.
                dialog.handleAdd((CtripBaseActivityV2) getActivity(), getArguments().getInt("container"));
            }

            @Override
            public void onDetailClick() {
            }

            @Override
            public void onBookingClick() {
            }

            @Override
            public void onDetailImageClick() {
            }
        });
        // Because it uses the child manager, the spot panel sits inside this panel's
        // topic_spot_container and goes away with it.
        ScheduleFragmentManager.showFragment(getChildFragmentManager(), dialog, "ScheduleAddPoiDetailDialog", R.id.topic_spot_container);
    }

    /** The panel slides down and is taken away; a call while it is leaving is ignored. */
    public void dismissSelfAnim() {
        // A null view means the fragment has no mask or panel to animate, so the call is dropped.
        if (dismissing || getView() == null) {
            return;
        }
        dismissing = true;
        AnimHelper.dismissFragmentAnim(this, maskView, panelView);
    }
}
