/*
 * A PopupWindow 220dp wide that shows a nearby place's name and address. Its content view is
 * tagged with the place, so the card listener can read the model from the clicked view.
 * showAtPosition puts the card's bottom middle at a point inside the parent.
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
import ctrip.android.schedule.business.generate.model.RecommendPoiModel;
import ctrip.business.util.DeviceInfoUtil;

/**
 * The small card over a nearby place's marker: its name and address. The card (view_poimarker,
 * tagged with the place) goes to the card click listener, which opens the place's detail.
 */
public class PoiCardPopup extends PopupWindow {

    public PoiCardPopup(Context context, RecommendPoiModel model) {
        super(LayoutInflater.from(context).inflate(R.layout.schedule_map_poi_card_popup, null),
                DeviceInfoUtil.getPixelFromDip(220), ViewGroup.LayoutParams.WRAP_CONTENT);
        View content = getContentView();
        ((TextView) content.findViewById(R.id.poi_card_name)).setText(model.name);
        ((TextView) content.findViewById(R.id.poi_card_address)).setText(model.address);
        // The tag is how the listener recovers the place.
        content.setTag(model);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnCardClickListener(View.OnClickListener listener) {
        getContentView().setOnClickListener(listener);
    }

    /** Shows the card with its bottom middle at the point (x, y) of the parent. */
    public void showAtPosition(View parent, int x, int y) {
        View content = getContentView();
        // The card is not laid out before it shows, so it is measured here to get its natural
        // size.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] origin = new int[2];
        parent.getLocationInWindow(origin);
        // x and y are relative to the parent, and origin turns them into window coordinates. For
        // example, with origin (0, 80), x 300, y 500 and a 200×120 card, the left edge is 200 and
        // the top is 460.
        showAtLocation(parent, Gravity.TOP | Gravity.START, origin[0] + x - content.getMeasuredWidth() / 2,
                origin[1] + y - content.getMeasuredHeight());
    }

    public void showCentered(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
