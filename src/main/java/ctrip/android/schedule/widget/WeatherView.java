/*
 * Stacks four children in a centered column, in the order the constructor adds them: date name,
 * icon, day temperature, night temperature. setTemper fills the three texts, and the caller sets
 * the icon's image through getImageView.
 */
package ctrip.android.schedule.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.business.util.DeviceInfoUtil;

/**
 * One forecast day: the day's name, the weather icon, the day and the night temperature.
 */
public class WeatherView extends LinearLayout {
    private final TextView dateView;
    private final ImageView imageView;
    private final TextView dayView;
    private final TextView nightView;

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // text() adds each view as it is made, so the call order here is the order on screen.
        dateView = text(context, 12);
        imageView = new ImageView(context);
        // The icon is a square whose side is getPixelFromDip(24).
        int size = DeviceInfoUtil.getPixelFromDip(24);
        addView(imageView, new LayoutParams(size, size));
        dayView = text(context, 14);
        nightView = text(context, 12);
    }

    /**
     * The size goes to TextView.setTextSize, which reads it as scaled pixels.
     */
    private TextView text(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sp);
        view.setGravity(Gravity.CENTER);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setTemper(String dateName, String dayTemperature, String nightTemperature) {
        dateView.setText(dateName);
        dayView.setText(dayTemperature);
        nightView.setText(nightTemperature);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
