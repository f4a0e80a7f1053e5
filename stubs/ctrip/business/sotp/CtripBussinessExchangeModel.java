package ctrip.business.sotp;

import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.business.viewmodel.ResponseModel;

/**
 * Stand-in for the newer platform's send description: the older platform's one
 * (ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel), whose transport also calls
 * back the newer platform's server callbacks. The send results of the module's senders are the
 * older platform's, which are also the newer's.
 */
public class CtripBussinessExchangeModel extends ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel {

    private CtripBussinessExchangeModel(BussinessSendModelBuilder builder) {
        super(builder);
    }

    public void addServerInterface(final BaseServerInterface serverInterface) {
        addServerInterface(new ctrip.android.activity.interfaces.BaseServerInterface() {
            @Override
            public void bussinessStar(ctrip.sender.SenderResultModel senderResultModel) {
                serverInterface.bussinessStar(senderResultModel);
            }

            @Override
            public void bussinessSuccess(String token, ResponseModel responseModel, boolean isLog) {
                serverInterface.bussinessSuccess(token, responseModel, isLog);
            }

            @Override
            public void bussinessFail(String token, ResponseModel responseModel, boolean isLog) {
                serverInterface.bussinessFail(token, responseModel, isLog);
            }

            @Override
            public void bussinessCancel(String token, ResponseModel responseModel) {
                serverInterface.bussinessCancel(token, responseModel);
            }
        });
    }

    public static class BussinessSendModelBuilder extends ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel.BussinessSendModelBuilder {

        public BussinessSendModelBuilder(SenderResultModel senderResultModel) {
            super((ctrip.sender.SenderResultModel) senderResultModel);
        }

        @Override
        public CtripBussinessExchangeModel create() {
            return new CtripBussinessExchangeModel(this);
        }
    }
}
