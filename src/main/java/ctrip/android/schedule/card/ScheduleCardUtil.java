/*
 * Removes schedule cards and offers that removal in a list dialog. deleteScheduleCard turns
 * MyTravelListSender's delete request into a blocking, covered server call whose result goes to
 * the caller's listener. makeDeleteDialog puts title and items into fragment arguments and the
 * callback into a plain field. DeleteDialog builds its AlertDialog from those arguments and calls
 * the callback only when the first item is picked.
 */
package ctrip.android.schedule.card;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.business.sender.MyTravelListSender;
import ctrip.android.schedule.fragment.ScheduleBaseDialogFragment;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;

/**
 * What the cards share: removing a card from the schedule and the dialog that offers it.
 */
public class ScheduleCardUtil {
    private static final ScheduleCardUtil INSTANCE = new ScheduleCardUtil();

    public interface DeleteCardCallback {
        void delete();
    }

    public static ScheduleCardUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the server to remove the card (with a cover that can't be cancelled); the listener hears
     * the result.
     */
    public static void deleteScheduleCard(CtripBaseActivityV2 activity, TravelOrderInformationModel model, BaseServerInterface listener) {
        // The sender's result model becomes the payload of the exchange that CtripServerManager
        // runs.
        CtripBussinessExchangeModel.BussinessSendModelBuilder builder = new CtripBussinessExchangeModel.BussinessSendModelBuilder(
                MyTravelListSender.getInstance().sendDeleteMyTravelCard(model));
        // The request cannot be cancelled, shows errors and a progress text, and covers the screen
        // while it runs.
        builder.setbIsCancleable(false).setbIsShowErrorInfo(true).setProcessText("取消中").setbShowCover(true);
        CtripBussinessExchangeModel exchangeModel = builder.create();
        exchangeModel.addServerInterface(listener);
        // Starts the request at once on the given activity; the listener added above receives
        // success or failure.
        CtripServerManager.getTargetNow(exchangeModel, null, activity);
    }

    /** A dialog titled with the card that lists the items; the first item deletes. */
    public ScheduleBaseDialogFragment makeDeleteDialog(Context context, DeleteCardCallback callback, String title, String[] items) {
        DeleteDialog dialog = new DeleteDialog();
        // Title and items go into the fragment arguments, which Android keeps when it rebuilds the
        // fragment.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArray("items", items);
        dialog.setArguments(args);
        // The callback is only a field, so a fragment rebuilt by the system has none; onClick's
        // null check covers that case.
        dialog.callback = callback;
        return dialog;
    }

    /**
     * Public and static so the framework can recreate it without an outer instance.
     */
    public static class DeleteDialog extends ScheduleBaseDialogFragment {
        DeleteCardCallback callback;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getArguments().getString("title"))
                    .setItems(getArguments().getStringArray("items"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only index 0 deletes; picking any other item just closes the list.
                            if (which == 0 && callback != null) {
                                callback.delete();
                            }
                        }
                    })
                    .create();
        }
    }
}
