package ctrip.foundation;

import android.content.Context;

/**
 * Stand-in for the platform's holder of the application context, which the application sets when
 * it starts.
 */
public class FoundationContextHolder {
    public static Context context;
}
