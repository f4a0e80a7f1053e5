package ctrip.base.core.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * Stand-in for the platform's event bus: the app-wide default EventBus of greenrobot.
 */
public class CtripEventBus {

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
