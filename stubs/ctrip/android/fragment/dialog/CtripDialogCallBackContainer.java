package ctrip.android.fragment.dialog;

/**
 * Stand-in for the platform's holder of a dialog's button actions.
 */
public class CtripDialogCallBackContainer {
    public ExcuteCallback positiveClickCallBack;
    public ExcuteCallback negativeClickCallBack;
}
