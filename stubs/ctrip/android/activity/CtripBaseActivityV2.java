package ctrip.android.activity;

import android.support.v4.app.FragmentActivity;

import ctrip.android.activity.manager.CtripServerManager;
import ctrip.base.core.util.permission.PermissionsDispatcher;

/**
 * Stand-in for the platform's activity base: a FragmentActivity with the page code that its
 * screens set for the action log, leaving the screen, cancelling of earlier sends, and the results
 * of permission requests handed to the permission dispatcher.
 */
public class CtripBaseActivityV2 extends FragmentActivity {
    public String PageCode = "";

    public void finishCurrentActivity() {
        finish();
    }

    /** Cancels the running sends of the business, all but keepToken's (see CtripServerManager). */
    public void cancelOtherSession(String businessName, String keepToken) {
        CtripServerManager.cancelOtherSession(businessName, keepToken);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults, null);
    }
}
