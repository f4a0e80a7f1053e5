package ctrip.business.util;

/**
 * Stand-in for the platform's sender callback: per request entity, whether its answer counts as
 * a success (true leads to bussinessSuccess, false to bussinessFail).
 */
public interface SenderCallBack {
    boolean senderSuccess(SenderTask senderTask, int position);

    boolean senderFail(SenderTask senderTask, int position);
}
