package ctrip.base.component;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ctrip.foundation.FoundationContextHolder;

/**
 * Stand-in for the platform's application base: one instance, and the activity in front (the one
 * last resumed, or set, and not yet destroyed), and the context that the platform's helpers use.
 */
public class CtripBaseApplication extends Application {
    private static CtripBaseApplication instance;
    private Activity currentActivity;

    public static CtripBaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FoundationContextHolder.context = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
