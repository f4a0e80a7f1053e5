package ctrip.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;

/**
 * Stand-in for the platform's fragment base: a support Fragment with its page code, its extra
 * data (its arguments), the tag it is added under (its class name unless it says otherwise), the
 * server interfaces of its page that the transport also calls back for its sends (none unless it
 * says otherwise), removal of itself, and cancelling of earlier sends.
 */
public class CtripServiceFragment extends Fragment {
    public String PageCode = "";
    public Bundle mExtraData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mExtraData = getArguments();
    }

    public String getTagName() {
        return getClass().getName();
    }

    public ArrayList<BaseServerInterface> getServerInterfaces(String pageCode) {
        return new ArrayList<BaseServerInterface>();
    }

    public void dismissSelf() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /** Cancels the running sends of the business, all but keepToken's (see CtripServerManager). */
    public void cancelOtherSession(String businessName, String keepToken) {
        CtripServerManager.cancelOtherSession(businessName, keepToken);
    }
}
