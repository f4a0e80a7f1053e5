package ctrip.business.bus;

import android.content.Context;

/**
 * Stand-in for the platform's bus object: a business's entry point, reached through Bus by its
 * host name (the part of a bus url before the first "/").
 */
public abstract class BusObject {
    private final String host;

    public interface AsyncCallResultListener {
        void asyncCallResult(String resultCode, Object... data);
    }

    public BusObject(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public abstract Object doDataJob(Context context, String url, Object... params);

    public abstract void doAsyncDataJob(Context context, String url, AsyncCallResultListener listener, Object... params);

    public abstract Object doURLJob(Context context, String url);

    public abstract void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener);
}
