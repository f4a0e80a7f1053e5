package ctrip.base.logical.model.exchangeModel;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.sender.SenderResultModel;
import ctrip.viewdata.PageCacheBean;

/**
 * Stand-in for the platform's send description: the send, how its wait is shown (a progress
 * cover with a text, cancelable or not), whether a failure's error is shown, and who is called
 * back. The transport always calls back once the answer is in (what setJumpFirst(false) asks),
 * and the senders fill the cache bean that they were given (what setViewData names).
 */
public class CtripBussinessExchangeModel {
    private final SenderResultModel senderResultModel;
    private final boolean cancelable;
    private final boolean showCover;
    private final boolean showErrorInfo;
    private final String processText;
    private final List<BaseServerInterface> serverInterfaces = new ArrayList<BaseServerInterface>();

    protected CtripBussinessExchangeModel(BussinessSendModelBuilder builder) {
        senderResultModel = builder.senderResultModel;
        cancelable = builder.cancelable;
        showCover = builder.showCover || builder.showProcess;
        showErrorInfo = builder.showErrorInfo;
        processText = builder.processText;
        serverInterfaces.addAll(builder.serverInterfaces);
    }

    public void addServerInterface(BaseServerInterface serverInterface) {
        serverInterfaces.add(serverInterface);
    }

    public SenderResultModel getSenderResultModel() {
        return senderResultModel;
    }

    public List<BaseServerInterface> getServerInterfaces() {
        return serverInterfaces;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isShowCover() {
        return showCover;
    }

    public boolean isShowErrorInfo() {
        return showErrorInfo;
    }

    public String getProcessText() {
        return processText;
    }

    public static class BussinessSendModelBuilder {
        private final SenderResultModel senderResultModel;
        private boolean cancelable;
        private boolean showCover;
        private boolean showProcess;
        private boolean showErrorInfo;
        private String processText = "";
        private final List<BaseServerInterface> serverInterfaces = new ArrayList<BaseServerInterface>();

        public BussinessSendModelBuilder(SenderResultModel senderResultModel) {
            this.senderResultModel = senderResultModel;
        }

        public BussinessSendModelBuilder setbIsCancleable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public BussinessSendModelBuilder setbShowCover(boolean showCover) {
            this.showCover = showCover;
            return this;
        }

        public BussinessSendModelBuilder setbShowProcess(boolean showProcess) {
            this.showProcess = showProcess;
            return this;
        }

        public BussinessSendModelBuilder setbIsShowErrorInfo(boolean showErrorInfo) {
            this.showErrorInfo = showErrorInfo;
            return this;
        }

        public BussinessSendModelBuilder setProcessText(String processText) {
            this.processText = processText;
            return this;
        }

        /**
         * Whether the screen goes on before the answer; the module always waits (false), which is
         * all this stand-in does.
         */
        public BussinessSendModelBuilder setJumpFirst(boolean jumpFirst) {
            return this;
        }

        public BussinessSendModelBuilder setViewData(PageCacheBean viewData) {
            return this;
        }

        public BussinessSendModelBuilder addServerInterface(BaseServerInterface serverInterface) {
            serverInterfaces.add(serverInterface);
            return this;
        }

        /** Whether the back key may leave the screen while waiting; the stand-in's cover decides by cancelable alone. */
        public BussinessSendModelBuilder setbGoBack(boolean goBack) {
            return this;
        }

        public CtripBussinessExchangeModel create() {
            return new CtripBussinessExchangeModel(this);
        }
    }
}
