/*
 * A fragment for the tour entry page: a fixed header, a search entry that opens
 * ScheduleTourSearchActivity, and up to six history entries. onCreateView looks up the views and
 * sets the header and the search click. Each onResume reloads the history list from
 * CityHistoryManager and rebuilds the six entry views through showHistory. Clicking a history
 * entry reads the ItemRow stored as that view's tag and passes its subtitle to
 * ScheduleWrapperApi.isJumpByUrl.
 */
package ctrip.android.schedule.jan.fragment.addcard;

import android.annotation.SuppressLint;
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
import ctrip.android.schedule.jan.activity.addcard.CityHistoryManager;
import ctrip.android.schedule.jan.activity.addcard.ScheduleAddCardActivity;
import ctrip.android.schedule.jan.activity.addcard.ScheduleTourSearchActivity;
import ctrip.android.schedule.jan.adapter.DistrictListAdapter;
import ctrip.android.schedule.util.CheckFastClick;
import ctrip.android.schedule.util.ScheduleWrapperApi;
import ctrip.android.schedule.widget.AddCardScrollLayout;
import ctrip.android.view.svg.SVGImageView;
import ctrip.base.logical.util.CtripActionLogUtil;

import java.util.List;

@SuppressLint("ValidFragment")
public class ScheduleAddCardTourItemFragment extends CtripServiceFragment implements View.OnClickListener {

    private View rootView;
    private View contentView;

    //标题图片
    private ImageView headerImage;
    private SVGImageView svgIcon;
    private TextView titleText;

    //跟团游搜索历史
    private View historyContainer;
    /**
     * There are six fixed slots, and slot i shows entry i of the loaded history list.
     */
    private TextView[] historyItems;

    //跟团游入口搜索框
    private View searchButton;

    final String parseErrorTag = "sendParseError";

    private ScheduleAddCardActivity.AddType currentCardType = ScheduleAddCardActivity.AddType.POI;

    //添加卡片顶部滑动布局的触摸分发监听，不拦截事件
    private AddCardScrollLayout.OnDispatchTouchEventListener touchListener = new AddCardScrollLayout.OnDispatchTouchEventListener() {
        @Override
        public boolean isNeedTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public void isOpen(boolean isOpen) {
        }
    };

    public ScheduleAddCardTourItemFragment() {
        super();
    }

    /**
     * When the system recreates a fragment it uses the no-arg constructor, so typeSelectedListener
     * is then null.
     */
    public ScheduleAddCardTourItemFragment(ScheduleAddCardActivity.OnAddTypeSelectedListener typeSelectedListener) {
        setTypeSelectedListener(typeSelectedListener);
    }

    private ScheduleAddCardActivity.OnAddTypeSelectedListener typeSelectedListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment machinery attaches the returned view.
        rootView = inflater.inflate(R.layout.item_layout_schedule_add_card_content_tour, null);
        initViews();
        bindListeners();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Fast double clicks are dropped before any branch, for the search entry and the history
        // entries alike.
        if (CheckFastClick.isFastDoubleClickGlobal()) return;
        if (viewId == R.id.tv_to_search) {
            CtripActionLogUtil.logCode("c_trip_search_click");
            // Opens the search screen from the host activity. The history is refreshed by onResume
            // when the user comes back.
            Intent intent = new Intent(getActivity(), ScheduleTourSearchActivity.class);
            getActivity().startActivity(intent);
        } else {
            // Every click other than search logs the history code before the id is checked. If a
            // view's tag is not an ItemRow, nothing further happens.
            CtripActionLogUtil.logCode("c_trip_history_search_click");
            if (viewId == R.id.first_tv) {
                // 历史浏览 1
                if (v.getTag() instanceof DistrictListAdapter.ItemRow) {
                    String suffixPostUrl = ((DistrictListAdapter.ItemRow) v.getTag()).subtitle;
                    ScheduleWrapperApi.isJumpByUrl(suffixPostUrl);
                }
            } else if (viewId == R.id.second_tv) {
                if (v.getTag() instanceof DistrictListAdapter.ItemRow) {
                    String suffixPostUrl = ((DistrictListAdapter.ItemRow) v.getTag()).subtitle;
                    ScheduleWrapperApi.isJumpByUrl(suffixPostUrl);
                }
            } else if (viewId == R.id.third_tv) {
                if (v.getTag() instanceof DistrictListAdapter.ItemRow) {
                    String suffixPostUrl = ((DistrictListAdapter.ItemRow) v.getTag()).subtitle;
                    ScheduleWrapperApi.isJumpByUrl(suffixPostUrl);
                }
            } else if (viewId == R.id.fourth_tv) {
                if (v.getTag() instanceof DistrictListAdapter.ItemRow) {
                    String suffixPostUrl = ((DistrictListAdapter.ItemRow) v.getTag()).subtitle;
                    ScheduleWrapperApi.isJumpByUrl(suffixPostUrl);
                }
            } else if (viewId == R.id.fifth_tv) {
                if (v.getTag() instanceof DistrictListAdapter.ItemRow) {
                    String suffixPostUrl = ((DistrictListAdapter.ItemRow) v.getTag()).subtitle;
                    ScheduleWrapperApi.isJumpByUrl(suffixPostUrl);
                }
            } else if (viewId == R.id.sixth_tv) {
                if (v.getTag() instanceof DistrictListAdapter.ItemRow) {
                    String suffixPostUrl = ((DistrictListAdapter.ItemRow) v.getTag()).subtitle;
                    ScheduleWrapperApi.isJumpByUrl(suffixPostUrl);
                }
            }
        }
    }

    private void initViews() {
        contentView = rootView.findViewById(R.id.sms_add_view);
        headerImage = (ImageView) rootView.findViewById(R.id.iv_icon);
        svgIcon = rootView.findViewById(R.id.tv_text);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);

        historyContainer = rootView.findViewById(R.id.ll_history);
        // The array always has six slots, one per history view in the layout.
        historyItems = new TextView[6];
        historyItems[0] = (TextView) rootView.findViewById(R.id.first_tv);
        historyItems[1] = (TextView) rootView.findViewById(R.id.second_tv);
        historyItems[2] = (TextView) rootView.findViewById(R.id.third_tv);
        historyItems[3] = (TextView) rootView.findViewById(R.id.fourth_tv);
        historyItems[4] = (TextView) rootView.findViewById(R.id.fifth_tv);
        historyItems[5] = (TextView) rootView.findViewById(R.id.sixth_tv);

        searchButton = rootView.findViewById(R.id.tv_to_search);
    }

    private void bindListeners() {
        // Only the header and the search entry are wired here. History views get their click
        // listener in showHistory, and only when they hold an entry.
        bindStaticViews();
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // The history is reloaded on every resume, so entries added from the search screen appear
        // when the user returns.
        super.onResume();
        //刷新搜索历史
        requestTourData();
    }

    public void requestTourData() {
        // Any exception from loading or showing is caught and printed. The views keep whatever
        // state they had reached when it was thrown.
        try {
            List<DistrictListAdapter.ItemRow> cities = CityHistoryManager.getInstance().loadCities();
            showHistory(cities);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showHistory(List<DistrictListAdapter.ItemRow> cities) {
        if (historyItems == null) {
            return;
        }
        // All six slots are first made invisible and unclickable, so entries from an earlier,
        // longer list do not remain. INVISIBLE keeps their space in the layout.
        for (TextView city : historyItems) {
            if (city == null) {
                continue;
            }
            city.setVisibility(View.INVISIBLE);
            city.setOnClickListener(null);
        }
        // A null or empty list hides the whole history container.
        if (cities == null || cities.size() == 0) {
            historyContainer.setVisibility(View.GONE);
            return;
        }
        historyContainer.setVisibility(View.VISIBLE);
        // i indexes the six-slot array directly, so the loaded list must hold at most six entries.
        // For example, three entries fill slots 0 to 2, and slots 3 to 5 stay invisible.
        for (int i = 0; i < cities.size(); i++) {
            if (historyItems[i] == null) {
                continue;
            }
            historyItems[i].setVisibility(View.VISIBLE);
            historyItems[i].setText(cities.get(i).title);
            // The tag holds the ItemRow, whose subtitle onClick passes to
            // ScheduleWrapperApi.isJumpByUrl.
            historyItems[i].setTag(cities.get(i));
            historyItems[i].setOnClickListener(this);
        }
    }

    private void bindStaticViews() {
        // Sets the fixed icon, title and SVG search icon. Called once from bindListeners after
        // initViews has found these views.
        headerImage.setImageResource(R.drawable.schedule_tour_icon);
        titleText.setText(R.string.text_tour_add);
        svgIcon.setSvgSrc(R.raw.schedule_tour_search_icon, rootView.getContext());
    }

    /**
     * Also called from the listener constructor. When the system recreates the fragment, the field
     * stays null.
     */
    public void setTypeSelectedListener(ScheduleAddCardActivity.OnAddTypeSelectedListener typeSelectedListener) {
        this.typeSelectedListener = typeSelectedListener;
    }
}
