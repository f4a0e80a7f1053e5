/*
 * A dialog with a mask and a panel that animate in as soon as the view is built. "Take it"
 * notifies the OnCompleteListener and then starts the closing animation, while a tap on the mask
 * only closes. dismissSelfAnim calls the base class's dismissSelf when the animation ends, and it
 * relies on onCreateView having set mask and panel. The listener is not in the arguments.
 */
package ctrip.android.schedule.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import ctrip.android.schedule.R;
import ctrip.android.schedule.util.AnimHelper;

/**
 * Tells the user that a hotel comes with a coupon: "take it" completes (the caller then asks for
 * the coupon) and closes; a tap on the mask closes without it. Shown in a container of the screen.
 */
public class ScheduleCouponGiveDialog extends ScheduleBaseDialogFragment {

    public interface OnCompleteListener {
        void onComplete();
    }

    private OnCompleteListener onCompleteListener;
    private View mask;
    private View panel;

    /**
     * The caller's bundle becomes the arguments as it is.
     */
    public static ScheduleCouponGiveDialog newInstance(Bundle bundle) {
        ScheduleCouponGiveDialog dialog = new ScheduleCouponGiveDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_coupon_give_dialog, container, false);
        mask = view.findViewById(R.id.coupon_give_mask);
        panel = view.findViewById(R.id.coupon_give_panel);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSelfAnim();
            }
        });
        view.findViewById(R.id.coupon_give_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the closing animation, so the caller acts while the
                // panel is still on screen.
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete();
                }
                // The dialog closes whether or not a listener is set.
                dismissSelfAnim();
            }
        });
        AnimHelper.showAnim(mask, panel);
        return view;
    }

    /** The mask fades and the panel sinks, then the dialog is removed. */
    public void dismissSelfAnim() {
        AnimHelper.dismissSelfAnim(mask, panel, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal waits for the animation's end, so the user sees the panel sink before
                // the fragment goes.
                dismissSelf();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
