/*
 * Shows one search entry card for an add-card type and opens the matching search screen when its
 * button is tapped. The type starts as POI and is replaced through setCurrentCardType.
 * onCreateView binds the views, fills the icon, SVG icon and title for the current type, then
 * wires the button to onClick. The display and the click route both switch on the same cardType
 * field, with branches for HOTEL, FLIGHT and TRAIN only, so any other type keeps the layout's
 * defaults and ignores taps.
 */
package ctrip.android.schedule.jan.fragment.addcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.fragment.CtripServiceFragment;
import ctrip.android.schedule.R;
import ctrip.android.schedule.jan.activity.ScheduleHotelSearchActivity;
import ctrip.android.schedule.jan.activity.addcard.ScheduleAddCardActivity;
import ctrip.android.schedule.jan.activity.addcard.ScheduleAddCardFlightInquireActivity;
import ctrip.android.schedule.jan.activity.addcard.ScheduleAddCardTrainInquireActivity;
import ctrip.android.schedule.util.CheckFastClick;
import ctrip.android.schedule.widget.AddCardScrollLayout;
import ctrip.android.view.svg.SVGImageView;
import ctrip.base.logical.util.CtripActionLogUtil;

/**
 * 添加卡片  卡片内容页面
 */
public class ScheduleAddCardItemFragment extends CtripServiceFragment
        implements View.OnClickListener {

    private View rootView;
    private ImageView typeIcon;
    private SVGImageView typeSvgIcon;
    private TextView typeTitle;
    private View searchButton;

    /**
     * Drives both the labels chosen in updateCardContent and the screen opened in onClick; it
     * stays POI until setCurrentCardType runs.
     */
    private ScheduleAddCardActivity.AddType cardType;
    final String errorTag = "sendParseError";

    private ScheduleAddCardActivity.OnAddTypeSelectedListener typeSelectedListener = null;

    /**
     * The default type POI matches no branch in updateCardContent or onClick, so the card stays
     * blank and inert until another type is set.
     */
    public ScheduleAddCardItemFragment() {
        cardType = ScheduleAddCardActivity.AddType.POI;
        typeSelectedListener = null;
    }

    /**
     * The listener is stored through setTypeSelectedListener after the field is cleared, so the
     * last assignment is the one passed in.
     */
    public ScheduleAddCardItemFragment(ScheduleAddCardActivity.OnAddTypeSelectedListener typeSelectedListener) {
        cardType = ScheduleAddCardActivity.AddType.POI;
        this.typeSelectedListener = null;
        setTypeSelectedListener(typeSelectedListener);
    }

    private AddCardScrollLayout.OnDispatchTouchEventListener touchListener = new AddCardScrollLayout.OnDispatchTouchEventListener() {
        @Override
        public boolean isNeedTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public void isOpen(boolean isCardAnim) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the view comes back detached and the fragment manager
        // attaches it to the container.
        rootView = inflater.inflate(R.layout.schedule_jan_add_card_item_view, null);

        // bindViews must run first, because setupViews reads the bound fields through
        // updateCardContent.
        bindViews();
        setupViews();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Taps inside the global fast-click window are dropped, so a double tap cannot start two
        // search screens.
        if (CheckFastClick.isFastDoubleClickGlobal()) {
            return;
        }
        if (vId == R.id.add_card_search_button) {
            Intent intent;
            // Only HOTEL, FLIGHT and TRAIN are handled, and each logs its own action code before
            // opening its search activity. Any other type leaves the tap without effect. The
            // fragment must be attached, since getActivity() is dereferenced.
            switch (cardType) {
                case HOTEL:
                    CtripActionLogUtil.logCode("c_click_into_search_poi");
                    intent = new Intent(getActivity(), ScheduleHotelSearchActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case FLIGHT:
                    CtripActionLogUtil.logCode("c_click_into_search_flight");
                    intent = new Intent(getActivity(), ScheduleAddCardFlightInquireActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case TRAIN:
                    CtripActionLogUtil.logCode("c_click_into_search_train");
                    intent = new Intent(getActivity(), ScheduleAddCardTrainInquireActivity.class);
                    getActivity().startActivity(intent);
                    break;
            }
        }
    }

    private void bindViews() {
        typeIcon = (ImageView) rootView.findViewById(R.id.add_card_search_icon);
        typeSvgIcon = (SVGImageView) rootView.findViewById(R.id.add_card_search_svg_icon);
        typeTitle = (TextView) rootView.findViewById(R.id.add_card_search_title);
        searchButton = rootView.findViewById(R.id.add_card_search_button);

    }

    private void setupViews() {
        updateCardContent();
        searchButton.setOnClickListener(this);

    }

    /**
     * Picks the bitmap icon, SVG icon and title string for the current type. It runs only from
     * setupViews, so a type set after the view exists is not shown until the view is created
     * again.
     */
    private void updateCardContent() {
        switch (cardType) {
            case HOTEL:
                typeIcon.setImageResource(R.drawable.icon_schedule_add_card_poi_ex);
                typeTitle.setText(R.string.Schedule_search_card_poi);
                typeSvgIcon.setSvgSrc(R.raw.icon_one_way, rootView.getContext());
                break;
            case FLIGHT:
                typeIcon.setImageResource(R.drawable.icon_schedule_add_card_flight_ex);
                typeTitle.setText(R.string.Schedule_search_card_flight);
                typeSvgIcon.setSvgSrc(R.raw.icon_airplane, rootView.getContext());
                break;
            case TRAIN:
                typeIcon.setImageResource(R.drawable.icon_schedule_add_card_train_ex);
                typeTitle.setText(R.string.Schedule_search_card_train);
                typeSvgIcon.setSvgSrc(R.raw.icon_train_schedule, rootView.getContext());
                break;
        }
    }

    /**
     * Stores the type for the next view creation and the next click. onClick reads it at once, but
     * the card's icons and title change only when onCreateView runs again.
     */
    public void setCurrentCardType(ScheduleAddCardActivity.AddType type) {
        this.cardType = type;
    }

    public void setTypeSelectedListener(ScheduleAddCardActivity.OnAddTypeSelectedListener typeSelectedListener){
        this.typeSelectedListener=typeSelectedListener;
    }

}
