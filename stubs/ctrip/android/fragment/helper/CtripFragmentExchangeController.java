package ctrip.android.fragment.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the platform's fragment helper: adds, replaces and removes fragments by tag
 * (committed for the main thread's next pass, state loss allowed).
 */
public class CtripFragmentExchangeController {

    public static void replaceFragment(FragmentManager fm, Fragment fragment, String tag, int containerId) {
        fm.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
    }

    public static void addWithoutAnimFragment(FragmentManager fm, Fragment fragment, String tag) {
        addWithoutAnimFragment(fm, fragment, android.R.id.content, tag);
    }

    public static void addWithoutAnimFragment(FragmentManager fm, Fragment fragment, int containerId, String tag) {
        fm.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    public static void removeFragment(FragmentManager fm, String tag) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
