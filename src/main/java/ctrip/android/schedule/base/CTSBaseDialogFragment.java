/*
 * A support DialogFragment that hides its title bar and can close itself even after its state has
 * been saved.
 */
package ctrip.android.schedule.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The module's dialog base of the newer version: a support DialogFragment without a title bar
 * that closes itself.
 */
public class CTSBaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it runs here in
        // onCreate.
        setStyle(STYLE_NO_TITLE, 0);
    }

    public void dismissSelf() {
        dismissAllowingStateLoss();
    }
}
