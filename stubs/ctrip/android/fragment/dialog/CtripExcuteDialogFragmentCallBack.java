package ctrip.android.fragment.dialog;

/**
 * Stand-in for the platform's dialog button callbacks of a host fragment or activity, told the
 * dialog's tag.
 */
public interface CtripExcuteDialogFragmentCallBack {
    void onPositiveBtnClick(String tag);

    void onNegtiveBtnClick(String tag);
}
