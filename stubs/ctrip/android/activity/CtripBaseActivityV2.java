package ctrip.android.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the platform's activity base: a FragmentActivity with the page code that its
 * screens set for the action log.
 */
public class CtripBaseActivityV2 extends FragmentActivity {
    public String PageCode = "";
}
