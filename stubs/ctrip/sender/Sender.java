package ctrip.sender;

import java.util.concurrent.atomic.AtomicLong;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;

/**
 * Stand-in for the platform's sender base. A send is checked and gets a fresh token; its request
 * entities and callback are bound to that token; CtripServerManager.getTargetNow sends them.
 */
public abstract class Sender {
    private static final AtomicLong TOKENS = new AtomicLong();

    public interface CheckValueInterface {
        boolean checkValue(String businessName, StringBuilder errorInfo);
    }

    /**
     * A new result with its own token, or null when the check refuses the send.
     */
    protected SenderResultModel checkValueAndGetSenderResul(CheckValueInterface checkValue, String businessName) {
        if (checkValue != null && !checkValue.checkValue(businessName, new StringBuilder())) {
            return null;
        }
        return new SenderResultModel(businessName + "_" + TOKENS.incrementAndGet());
    }

    protected void senderService(SenderResultModel senderResult, SenderCallBack callBack,
                                 BusinessRequestEntity[] requestEntities) {
        senderResult.setSenderTask(new SenderTask(callBack, requestEntities));
    }
}
