/*
 * Gives the module's dialogs a dismiss that does nothing when not added and still works after
 * state is saved.
 */
package ctrip.android.schedule.fragment;

import android.support.v4.app.DialogFragment;

/**
 * Base of the module's dialogs: shown as a dialog when added without a container, inside the
 * container otherwise.
 */
public class ScheduleBaseDialogFragment extends DialogFragment {

    public void dismissSelf() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
