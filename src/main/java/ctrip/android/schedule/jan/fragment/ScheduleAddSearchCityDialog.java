/*
 * Bottom panel fragment that shows one suggested hotel over a mask: its name, an optional address
 * and a large image, plus one action button. The hotel comes from the constructor or, when that
 * gives none, from the serializable "suggest_hotel_model" argument read in onCreate. onCreateView
 * then binds the hotel and starts the entry animation. Tapping the root view, dragging the panel
 * away, or pressing the button with no listener plays the exit animation and then removes the
 * fragment. The dismissing flag stops a second exit from starting while one is running.
 */
package ctrip.android.schedule.jan.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.fragment.CtripServiceFragment;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.SugHotelModel;
import ctrip.android.schedule.util.AnimHelper;
import ctrip.android.schedule.util.ScheduleUtil;
import ctrip.android.schedule.widget.CtsOuterVerticalDragView;
import ctrip.base.logical.component.controler.CtripAppController;
import ctrip.business.util.DeviceInfoUtil;

public class ScheduleAddSearchCityDialog extends CtripServiceFragment {

    public static final String TAG = "ScheduleAddSearchCityDialog";

    private CtsOuterVerticalDragView dragView;
    private View maskView;
    private View panelView;

    private ImageView hotelImage;
    private TextView nameText;
    private TextView addressText;
    private TextView actionButton;

    /**
     * True from the start of an exit animation until the default listener's end callback. A custom
     * listener passed to dismissSelfAnim(listener) never resets it, so later exits are then
     * ignored.
     */
    private boolean dismissing = false;

    private SugHotelModel hotel;

    /**
     * Run by the action button. Only the two-argument constructor or setOnAddButtonClick sets it,
     * so it stays null after the no-argument constructor until setOnAddButtonClick is called.
     */
    private OnClearListener listener;

    /**
     * The hotel and listener are kept only in fields, not in the fragment arguments.
     */
    public ScheduleAddSearchCityDialog(SugHotelModel hotel, OnClearListener l) {
        this.hotel = hotel;
        this.listener = l;
    }

    /** The newer version's form: the hotel in the arguments ("suggest_hotel_model"). */
    public ScheduleAddSearchCityDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the argument only when the constructor gave no hotel, so a constructor value takes
        // precedence.
        if (hotel == null && getArguments() != null) {
            hotel = (SugHotelModel) getArguments().getSerializable("suggest_hotel_model");
        }
    }

    /**
     * Replaces any earlier listener by wrapping l, so the button calls onAddButtonClick. l must
     * not be null, because the wrapper calls it without a check.
     */
    public void setOnAddButtonClick(final OnAddButtonClickListener l) {
        this.listener = new OnClearListener() {
            @Override
            public void onClear() {
                l.onAddButtonClick();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dragView = (CtsOuterVerticalDragView) inflater.inflate(R.layout.cts_schedule_add_search_city_dialog, container, false);
        maskView = dragView.findViewById(R.id.maskView);
        panelView = dragView.findViewById(R.id.panelView);
        hotelImage = (ImageView) dragView.findViewById(R.id.hotel_image);
        nameText = (TextView) dragView.findViewById(R.id.hotel_name);
        addressText = (TextView) dragView.findViewById(R.id.hotel_address);
        actionButton = (TextView) dragView.findViewById(R.id.hotel_clear);

        dragView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSelfAnim();
            }
        });

        dragView.setOnVerticalDragListener(new CtsOuterVerticalDragView.OnVerticalDragListener() {
            @Override
            public void onVerticalDragExit() {
                dismissSelfAnim();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog does not close itself here; the listener decides what happens. A
                // panel that the system re-created has lost its listener, and closes.
                if (listener != null) {
                    listener.onClear();
                } else {
                    dismissSelfAnim();
                }
            }
        });

        bindHotel();
        showEntryAnim();
        return dragView;
    }


    private void showEntryAnim() {
        AnimHelper.showAnim(maskView, panelView);
    }

    /**
     * Default exit: when the animation ends, it clears the flag and then removes the fragment with
     * dismissSelf.
     */
    public void dismissSelfAnim() {
        dismissSelfAnim(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissing = false;
                dismissSelf();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void dismissSelfAnim(Animation.AnimationListener listener) {
        if(!dismissing) {
            dismissing = true;
            AnimHelper.dismissSelfAnim(maskView, panelView, listener);
        }
    }

    /**
     * Does nothing when there is no hotel, leaving the layout's default texts. The image slot is
     * the window width minus 40 dp wide and 187 dp high. For example, if 40 dp is 120 px and 187
     * dp is 561 px, a 1080 px wide window gets a 960 by 561 placeholder bitmap while the real
     * image loads.
     */
    private void bindHotel() {
        if(hotel != null) {
            nameText.setText(hotel.hotelName);
            addressText.setText(hotel.address);
            // An address that is null or only whitespace hides the address row.
            if(hotel.address != null && !"".equals(hotel.address.trim())) {
                addressText.setVisibility(View.VISIBLE);
            } else {
                addressText.setVisibility(View.GONE);
            }

            int width = CtripAppController.getWindowWidth() - DeviceInfoUtil.getPixelFromDip(40.0F);
            int height = DeviceInfoUtil.getPixelFromDip(187.0F);
            ViewGroup.LayoutParams lp = hotelImage.getLayoutParams();
            // Only the height is set on the layout params; the width comes from the layout.
            lp.height = height;
            hotelImage.setLayoutParams(lp);
            // Without an attached activity, neither the placeholder nor the real image is loaded.
            if(getActivity() != null) {
                String bigImage = hotel.bigImage;
                Bitmap bitmap = ScheduleUtil.creatDefaultBitmap(getActivity(), width, height);
                hotelImage.setImageBitmap(bitmap);
                ScheduleUtil.loadImage(bigImage, hotelImage, new ScheduleUtil.LoadImageCallBack() {
                    @Override
                    public void startLoad(String url) {
                    }

                    @Override
                    public void loadSuccess(String url, Bitmap bitmap) {
                        // Shows the bitmap only if it belongs to the URL this binding requested
                        // and has not been recycled.
                        if(bitmap != null && !bitmap.isRecycled() && bigImage.equals(url)) {
                            hotelImage.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void loadFail(String url) {
                    }
                });
            }
        }
    }

    public interface OnClearListener {
        void onClear();
    }

    /** The newer version's name of the button's listener. */
    public interface OnAddButtonClickListener {
        void onAddButtonClick();
    }

}
