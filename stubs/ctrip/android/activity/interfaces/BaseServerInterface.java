package ctrip.android.activity.interfaces;

import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

/**
 * Stand-in for the platform's server callbacks of one send, called on the main thread.
 */
public interface BaseServerInterface {
    void bussinessStar(SenderResultModel senderResultModel);

    void bussinessSuccess(String token, ResponseModel responseModel, boolean isLog);

    void bussinessFail(String token, ResponseModel responseModel, boolean isLog);

    void bussinessCancel(String token, ResponseModel responseModel);
}
