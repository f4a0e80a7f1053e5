/*
 * Shows a bar after a card is added, whose text is built from the info argument and whose "go
 * look" button runs the GotoLookCallback. Callers put it in a container with showAnim and take it
 * off with hideAnim under the same tag. hideAnim looks the fragment up by tag, runs the hide
 * animation on its panel, and removes it when the animation ends. The callback lives only in a
 * field and not in the arguments, so an instance the framework recreates has none until
 * setGotoLook is called again.
 */
package ctrip.android.schedule.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import ctrip.android.schedule.R;
import ctrip.android.schedule.util.AnimHelper;

/**
 * The bar that says a card was added (with the given day or text) and offers "go look".
 */
public class ScheduleCardAddCompleteFragment extends Fragment {
    public static final String TAG = "ScheduleCardAddCompleteFragment";
    private static final String KEY_INFO = "info";

    public interface GotoLookCallback {
        void gotoLook();
    }

    private GotoLookCallback gotoLook;
    private View panelView;

    public ScheduleCardAddCompleteFragment() {
    }

    /**
     * The info text goes into the arguments rather than a field, so it outlives recreation of the
     * fragment.
     */
    public ScheduleCardAddCompleteFragment(String info) {
        Bundle args = new Bundle();
        args.putString(KEY_INFO, info);
        setArguments(args);
    }

    public void setGotoLook(GotoLookCallback gotoLook) {
        this.gotoLook = gotoLook;
    }

    /** Adds the bar to the container; it slides up when shown. */
    public static void showAnim(FragmentManager fm, Fragment fragment, int containerId, String tag) {
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, at the price of the add being lost on restore.
        fm.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    /** The bar with this tag slides down and is taken away. */
    public static void hideAnim(final FragmentManager fm, String tag) {
        final Fragment fragment = fm.findFragmentByTag(tag);
        // This does nothing when the tag finds no fragment, finds another fragment type, or finds
        // one whose view is not yet built, because panelView would then be null.
        if (!(fragment instanceof ScheduleCardAddCompleteFragment) || fragment.getView() == null) {
            return;
        }
        AnimHelper.dismissSelfAnim(null, ((ScheduleCardAddCompleteFragment) fragment).panelView, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fragment may already have been removed while the animation ran, so it is
                // removed only if it is still added.
                if (fragment.isAdded()) {
                    fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_card_add_complete_layout, container, false);
        panelView = view.findViewById(R.id.add_complete_panel);
        // With the no-argument constructor there are no arguments, and info falls back to the
        // empty string.
        String info = getArguments() != null ? getArguments().getString(KEY_INFO) : "";
        ((TextView) view.findViewById(R.id.add_complete_text)).setText(getString(R.string.schedule_card_add_complete, info));
        view.findViewById(R.id.add_complete_goto_look).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback, a tap on "go look" does nothing.
                if (gotoLook != null) {
                    gotoLook.gotoLook();
                }
            }
        });
        // The slide-in starts whenever the view is built, and null is passed because the bar has
        // no mask.
        AnimHelper.showAnim(null, panelView);
        return view;
    }
}
