package ctrip.sender;

import ctrip.business.util.SenderTask;

/**
 * Stand-in for the platform's send result: the token of one send, and the task that
 * Sender.senderService bound to it for CtripServerManager.getTargetNow to run. It is also the newer
 * platform's send result.
 */
public class SenderResultModel extends ctrip.android.basebusiness.sotp.models.SenderResultModel {
    private final String token;
    private SenderTask senderTask;

    public SenderResultModel(String token) {
        this.token = token;
    }

    @Override
    public String getToken() {
        return token;
    }

    public SenderTask getSenderTask() {
        return senderTask;
    }

    void setSenderTask(SenderTask senderTask) {
        this.senderTask = senderTask;
    }
}
