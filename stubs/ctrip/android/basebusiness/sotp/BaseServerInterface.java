package ctrip.android.basebusiness.sotp;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;

/**
 * Stand-in for the newer platform's server callbacks of one send, called on the main thread (see
 * ctrip.business.sotp.CtripBussinessExchangeModel, which hands them the older transport's calls).
 */
public interface BaseServerInterface {
    void bussinessStar(SenderResultModel senderResultModel);

    void bussinessSuccess(String token, ResponseModel responseModel, boolean isLog);

    void bussinessFail(String token, ResponseModel responseModel, boolean isLog);

    void bussinessCancel(String token, ResponseModel responseModel);
}
