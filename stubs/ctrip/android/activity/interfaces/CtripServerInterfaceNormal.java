/*
 * All four callbacks have empty bodies here.
 */
package ctrip.android.activity.interfaces;

import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

/**
 * Stand-in for the platform's server callbacks that do nothing unless overridden.
 */
public abstract class CtripServerInterfaceNormal implements BaseServerInterface {

    @Override
    public void bussinessStar(SenderResultModel senderResultModel) {
    }

    @Override
    public void bussinessSuccess(String token, ResponseModel responseModel, boolean isLog) {
    }

    @Override
    public void bussinessFail(String token, ResponseModel responseModel, boolean isLog) {
    }

    @Override
    public void bussinessCancel(String token, ResponseModel responseModel) {
    }
}
