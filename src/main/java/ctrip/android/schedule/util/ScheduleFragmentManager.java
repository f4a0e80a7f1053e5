/*
 * Adds a fragment in a single transaction, either with no view or into a container view.
 * commitAllowingStateLoss means a call made after the host has saved its state does not throw,
 * though the add can be lost if the host is later restored.
 */
package ctrip.android.schedule.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Shows the module's overlay fragments: a dialog fragment without a container shows as a dialog;
 * with a container the fragment goes into that view, above what is there.
 */
public class ScheduleFragmentManager {

    public static void showFragment(FragmentManager fm, Fragment fragment, String tag) {
        fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    public static void showFragment(FragmentManager fm, Fragment fragment, String tag, int containerId) {
        fm.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }
}
