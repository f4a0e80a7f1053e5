package ctrip.android.host;

import android.content.Context;

import ctrip.android.view.urihandle.IntentHandlerUtil;
import ctrip.business.bus.BusObject;

/**
 * The example host's own bus object (host "publicproduct"): GET_HOME_CLASSNAME answers the host's
 * home screen class. Its other modules' "order_detail" (flight, hotel, train; the order's id)
 * opens that order's detail page by its URL, as the host does; it answers whether it opened.
 */
public class HostBusObject extends BusObject {

    public HostBusObject() {
        super("publicproduct");
    }

    /** For the host's other modules' bus objects. */
    protected HostBusObject(String host) {
        super(host);
    }

    @Override
    public Object doDataJob(Context context, String url, Object... params) {
        if ("publicproduct/GET_HOME_CLASSNAME".equals(url)) {
            return HostActivity.class;
        } else if (url.equals(getHost() + "/order_detail")) {
            return IntentHandlerUtil.isJumpByUrl("https://example.com/" + getHost() + "/" + params[0]);
        }
        return null;
    }

    @Override
    public void doAsyncDataJob(Context context, String url, AsyncCallResultListener listener, Object... params) {
    }

    @Override
    public Object doURLJob(Context context, String url) {
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener) {
    }
}
