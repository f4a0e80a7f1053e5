/*
 * A PopupWindow 260dp wide that shows the trip's title and address. Its four category buttons
 * share one listener, set by setOnCardClickListener. showStatus shows a searching line and
 * disables the buttons, and resetStatusViews hides the line and enables them again. The window is
 * placed relative to the parent's centre and raised 90dp above the given marker height.
 */
package ctrip.android.schedule.jan.map;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import ctrip.android.schedule.R;
import ctrip.android.schedule.map.TravelMapHelper;
import ctrip.android.schedule.map.TravelMapItem;
import ctrip.business.util.DeviceInfoUtil;

/**
 * The window over the selected trip's marker: the trip's name and address and the four nearby
 * searches (ly_btn_sight 1, ly_btn_hotel 2, ly_btn_entertainment 3, ly_btn_inflight 4), which go
 * to the card click listener. While a search runs its status line shows.
 */
public class MarkerInfoWindow extends PopupWindow {
    /**
     * Every button loop runs over these ids, and the shared listener tells the buttons apart by
     * view id.
     */
    private static final int[] CATEGORY_BUTTONS = {R.id.ly_btn_sight, R.id.ly_btn_hotel, R.id.ly_btn_entertainment, R.id.ly_btn_inflight};
    private final TextView statusView;

    public MarkerInfoWindow(Context context, TravelMapItem item) {
        super(LayoutInflater.from(context).inflate(R.layout.schedule_map_marker_info_window, null),
                DeviceInfoUtil.getPixelFromDip(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        View content = getContentView();
        ((TextView) content.findViewById(R.id.marker_info_title)).setText(TravelMapHelper.getMarkerInfoWinTitle(item));
        ((TextView) content.findViewById(R.id.marker_info_address)).setText(item.getCityAddress());
        statusView = (TextView) content.findViewById(R.id.marker_info_status);
        // A transparent ColorDrawable means only the layout's own look shows.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnCardClickListener(View.OnClickListener listener) {
        for (int id : CATEGORY_BUTTONS) {
            getContentView().findViewById(id).setOnClickListener(listener);
        }
    }

    /** Shows the window above a marker in the middle of the parent. */
    public void showCentered(View parent) {
        showWithOffset(parent, 0);
    }

    /** Shows the window above a marker that is offsetY pixels above the parent's middle. */
    public void showWithOffset(View parent, int offsetY) {
        // With Gravity.CENTER a negative y moves the window up. For offsetY 100px at a density
        // where 90dp is 270px, y is -370, so the window's centre sits 370px above the parent's
        // middle.
        showAtLocation(parent, Gravity.CENTER, 0, -offsetY - DeviceInfoUtil.getPixelFromDip(90));
    }

    /** The search of the category is running: the buttons wait. */
    public void showStatus(int category) {
        // The text names the category through TravelMapHelper.getPromiptNameByType.
        statusView.setText("正在查找附近的" + TravelMapHelper.getPromiptNameByType(category) + "…");
        statusView.setVisibility(View.VISIBLE);
        // The buttons stay disabled until resetStatusViews runs, so no second search can start
        // meanwhile.
        setButtonsEnabled(false);
    }

    public void resetStatusViews() {
        statusView.setVisibility(View.GONE);
        setButtonsEnabled(true);
    }

    private void setButtonsEnabled(boolean enabled) {
        for (int id : CATEGORY_BUTTONS) {
            getContentView().findViewById(id).setEnabled(enabled);
        }
    }
}
