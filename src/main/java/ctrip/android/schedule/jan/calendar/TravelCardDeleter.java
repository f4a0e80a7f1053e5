/*
 * Deletes one travel card on the server behind a cancelable progress cover, or shows a toast when
 * offline. The SenderResultModel from TravelHistorySender.deleteTravelCard is wrapped in an
 * exchange model, serverInterface is attached to it, and it is dispatched against the given
 * activity. On success the sender's callback has already removed the card from the local history.
 */
package ctrip.android.schedule.jan.calendar;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.schedule.business.generate.model.TravelOrderInformationModel;
import ctrip.android.schedule.jan.business.sender.TravelHistorySender;
import ctrip.android.schedule.util.ScheduleWrapperApi;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.sender.SenderResultModel;

public class TravelCardDeleter{
    public static void deleteTravelCard(final CtripBaseActivityV2 activity, final TravelOrderInformationModel travelCardData,
                                        BaseServerInterface serverInterface){
        // Offline, no request is built at all and only the toast appears.
        if (ScheduleWrapperApi.isNetworkConnected()){
            SenderResultModel senderResultModel = TravelHistorySender.getInstance()
                    .deleteTravelCard(travelCardData);
            CtripBussinessExchangeModel.BussinessSendModelBuilder builder =
                    new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResultModel);
            // The cover and progress text are shown while the request runs, and the user can
            // cancel it.
            builder.setbIsCancleable(true)
                    .setJumpFirst(false)
                    .setbShowCover(true)
                    .setbShowProcess(true)
                    .setProcessText("删除中");
            CtripBussinessExchangeModel sendModel = builder.create();
            sendModel.addServerInterface(serverInterface);
            CtripServerManager.getTargetNow(sendModel, null, activity);
        }else{
            CommonUtil.showToast("当前未连接网络");
        }
    }
}
