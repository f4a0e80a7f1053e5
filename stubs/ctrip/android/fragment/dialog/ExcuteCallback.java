package ctrip.android.fragment.dialog;

/**
 * Stand-in for the platform's dialog button action.
 */
public interface ExcuteCallback {
    void callBack();
}
