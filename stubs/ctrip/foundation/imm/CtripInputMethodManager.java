package ctrip.foundation.imm;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Stand-in for the platform's soft keyboard helper, on Android's InputMethodManager: shows the
 * keyboard for a view (which takes the focus) or hides it from the view's window.
 */
public class CtripInputMethodManager {

    public static void showSoftInput(View view) {
        if (view != null) {
            view.requestFocus();
            manager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(View view) {
        if (view != null) {
            manager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static InputMethodManager manager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
