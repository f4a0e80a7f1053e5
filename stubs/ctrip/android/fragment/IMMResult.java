package ctrip.android.fragment;

import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Stand-in for the platform's receiver of the soft keyboard's answer: the result code that
 * InputMethodManager sends (RESULT_SHOWN...), or -1 until it has sent one.
 */
public class IMMResult extends ResultReceiver {
    private volatile int result = -1;

    public IMMResult() {
        super(null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        result = resultCode;
    }

    public int getResult() {
        return result;
    }
}
