/*
 * Plays the module's show and hide animations on views, all lasting 300 ms: slides measured in the
 * view's own height, fades, and both together. Every animation goes through run, which makes the
 * view visible and starts it, or calls the end callback at once when there is no view. hideAtEnd
 * wraps a listener so that the view turns invisible when a leave animation ends, before the
 * caller's own end callback. dismissFragmentAnim chains on that end to remove the fragment.
 */
package ctrip.android.schedule.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * The module's enter and exit animations: bars slide in from the top, contents and panels from
 * the bottom, and leave the same ways.
 */
public class AnimHelper {
    /**
     * Milliseconds, applied by run to every animation.
     */
    private static final long DURATION = 300;

    public interface OnAnimEndListener {
        void onEnd();
    }

    /** A bar slides down into place. */
    public void startAnimInDown(View view) {
        // Moves from -1 (one full height above) to 0 (its place).
        run(view, slide(-1f, 0f), null);
    }

    /** A content slides up into place. */
    public void startAnimInUp(View view) {
        startAnimInUp(view, null);
    }

    public void startAnimInUp(View view, Animation.AnimationListener listener) {
        run(view, slide(1f, 0f), listener);
    }

    /** A panel rises from 30% below its place, fading in. */
    public void startAnim30InUp(View view) {
        run(view, fadeSlide(0.3f, 0f, 0f, 1f), null);
    }

    /** A panel sinks 30% and fades out; it is hidden at the end. */
    public void startAnim30Out(final View view, Animation.AnimationListener listener) {
        // The 0.3 is a share of the panel's own height; the caller's listener still gets the start
        // and end callbacks, the end one after the panel is hidden.
        run(view, fadeSlide(0f, 0.3f, 1f, 0f), hideAtEnd(view, listener));
    }

    /**
     * The bar slides up out and the content down out, both hidden at the end; then onEnd.
     */
    public void startAnimaOut(View top, View content, final OnAnimEndListener listener) {
        // Both start together with the same duration; onEnd follows the end of the content only,
        // not of the bar.
        run(top, slide(0f, -1f), hideAtEnd(top, null));
        run(content, slide(0f, 1f), hideAtEnd(content, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }));
    }

    /** A dialog: the mask fades in and the panel slides up. */
    public static void showAnim(View mask, View panel) {
        // Both start at once, so the mask and the panel move together.
        run(mask, fade(0f, 1f), null);
        run(panel, slide(1f, 0f), null);
    }

    /** A dialog leaves: the mask fades out and the panel slides down; then the listener. */
    public static void dismissSelfAnim(View mask, View panel, Animation.AnimationListener listener) {
        run(mask, fade(1f, 0f), hideAtEnd(mask, null));
        run(panel, slide(0f, 1f), hideAtEnd(panel, listener));
    }

    /** A panel fragment leaves as a dialog does, then it is taken away. */
    public static void dismissFragmentAnim(final Fragment fragment, View mask, View panel) {
        dismissSelfAnim(mask, panel, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fragment may already be detached by the end; then it has no manager and
                // nothing is removed.
                FragmentManager fm = fragment.getFragmentManager();
                if (fm != null) {
                    // Allows the removal even after the activity has saved its state, when a
                    // normal commit would throw.
                    fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private static Animation slide(float fromY, float toY) {
        // Only Y moves; the values are fractions of the view's own height, so 1 is one full height
        // below its place.
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
    }

    private static Animation fade(float from, float to) {
        return new AlphaAnimation(from, to);
    }

    private static Animation fadeSlide(float fromY, float toY, float fromAlpha, float toAlpha) {
        // true makes the parts share the set's interpolator, so the slide and the fade keep step.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(slide(fromY, toY));
        set.addAnimation(fade(fromAlpha, toAlpha));
        return set;
    }

    private static Animation.AnimationListener hideAtEnd(final View view, final Animation.AnimationListener listener) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (view != null) {
                    // INVISIBLE keeps the view's layout space, so the layout does not jump when a
                    // leaving view is hidden.
                    view.setVisibility(View.INVISIBLE);
                }
                // The caller is told only after the view is hidden.
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    private static void run(View view, Animation animation, Animation.AnimationListener listener) {
        if (view == null) {
            // With no view the chain still finishes: the end callback runs at once, without a
            // start callback, so hiding, fragment removal and onEnd still happen.
            if (listener != null) {
                listener.onAnimationEnd(animation);
            }
            return;
        }
        animation.setDuration(DURATION);
        animation.setAnimationListener(listener);
        // A view hidden by an earlier leave animation must be made visible again, or its enter
        // animation would not be seen.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
}
