/*
 * The model reaches the dialog only as its argument bundle, which onCreate and onCreateDialog read
 * back. The button actions and the host travel in plain fields that are set before the fragment is
 * added.
 */
package ctrip.android.activity.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripDialogCallBackContainer;
import ctrip.android.fragment.dialog.CtripExcuteDialogFragmentCallBack;
import ctrip.android.fragment.dialog.ExcuteCallback;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;

import static ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel.*;

/**
 * Stand-in for the platform's dialog manager. Shows the described dialog as a DialogFragment
 * added under the model's tag (so that it can be removed by that tag): a progress wait, a question
 * with positive and negative buttons, or a notice with one button. A button runs the container's
 * action for it, or else tells the callback fragment (or else the activity) that implements
 * CtripExcuteDialogFragmentCallBack, with the tag; then the dialog closes.
 */
public class CtripDialogManager {

    public static void showDialogFragment(FragmentManager fragmentManager, CtripDialogExchangeModel model,
                                          Fragment callbackFragment, CtripBaseActivityV2 activity) {
        showDialogFragment(fragmentManager, model, null, callbackFragment, activity);
    }

    public static void showDialogFragment(FragmentManager fragmentManager, CtripDialogExchangeModel model,
                                          CtripDialogCallBackContainer callBacks, Fragment callbackFragment,
                                          CtripBaseActivityV2 activity) {
        ExchangeDialogFragment dialog = new ExchangeDialogFragment();
        dialog.setArguments(model.toBundle());
        dialog.callBacks = callBacks;
        if (callbackFragment instanceof CtripExcuteDialogFragmentCallBack) {
            dialog.host = (CtripExcuteDialogFragmentCallBack) callbackFragment;
        } else if (activity instanceof CtripExcuteDialogFragmentCallBack) {
            dialog.host = (CtripExcuteDialogFragmentCallBack) activity;
        }
        fragmentManager.beginTransaction().add(dialog, model.getTag()).commitAllowingStateLoss();
    }

    public static class ExchangeDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
        CtripDialogCallBackContainer callBacks;
        CtripExcuteDialogFragmentCallBack host;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCancelable(getArguments().getBoolean(BACKABLE));
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            CtripDialogType type = CtripDialogType.valueOf(args.getString(TYPE));
            AlertDialog dialog = type == CtripDialogType.PROGRESS ? new ProgressDialog(getActivity())
                    : new AlertDialog.Builder(getActivity()).create();
            dialog.setMessage(args.getString(CONTENT));
            if (!TextUtils.isEmpty(args.getString(TITLE))) {
                dialog.setTitle(args.getString(TITLE));
            }
            if (type != CtripDialogType.PROGRESS) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, args.getString(POSITIVE), this);
            }
            // && binds tighter than ||, so a question always gets the negative button, a progress
            // wait gets it only when BUSSINESS_CANCLEABLE is set, and a notice never does.
            if (type == CtripDialogType.EXCUTE || type == CtripDialogType.PROGRESS && args.getBoolean(BUSSINESS_CANCLEABLE)) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, args.getString(NEGATIVE), this);
            }
            dialog.setCanceledOnTouchOutside(args.getBoolean(SPACEABLE));
            return dialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            boolean positive = which == DialogInterface.BUTTON_POSITIVE;
            // A container action for the pressed button wins, and the host hears of the click only
            // when that action is null.
            ExcuteCallback action = callBacks == null ? null
                    : positive ? callBacks.positiveClickCallBack : callBacks.negativeClickCallBack;
            if (action != null) {
                action.callBack();
            } else if (host != null && positive) {
                host.onPositiveBtnClick(getTag());
            } else if (host != null) {
                host.onNegtiveBtnClick(getTag());
            }
        }
    }
}
