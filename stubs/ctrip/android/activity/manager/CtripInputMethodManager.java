package ctrip.android.activity.manager;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Stand-in for the platform's older soft keyboard helper: the same as
 * ctrip.foundation.imm.CtripInputMethodManager, and the keyboard of a fragment hidden (from the
 * focused view of its activity, or else from its own view).
 */
public class CtripInputMethodManager extends ctrip.foundation.imm.CtripInputMethodManager {

    public static void hideSoftInput(Fragment fragment) {
        View focused = fragment.getActivity() != null ? fragment.getActivity().getCurrentFocus() : null;
        hideSoftInput(focused != null ? focused : fragment.getView());
    }
}
