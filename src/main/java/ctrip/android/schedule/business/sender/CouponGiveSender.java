/*
 * Asks the server to give a coupon for a token id and coupon type, and counts the send as
 * successful only when the reply's result code is 0. Nothing is cached, so the outcome lives only
 * in the returned SenderResultModel. The sender is a lazily created singleton with no state of its
 * own.
 */
package ctrip.android.schedule.business.sender;

import ctrip.android.schedule.business.generate.CouponGiveRequest;
import ctrip.android.schedule.business.generate.CouponGiveResponse;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/**
 * Gives the user a recommendation item's coupon.
 */
public class CouponGiveSender extends Sender {
    private static CouponGiveSender sharedInstance = null;

    private CouponGiveSender() {
    }

    public static CouponGiveSender getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new CouponGiveSender();
        }
        return sharedInstance;
    }

    /**
     * Both arguments go into the request as given; no range check is done here, since the value
     * check returns true for everything.
     */
    public SenderResultModel sendGetCouponGive(long tokenId, int couponType) {
        SenderResultModel senderResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "sendGetCouponGive");
        CouponGiveRequest request = new CouponGiveRequest();
        request.tokenId = tokenId;
        request.couponType = couponType;
        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        requestEntity.setRequestBean(request);
        senderService(senderResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                CouponGiveResponse response = (CouponGiveResponse) senderTask.getResponseEntityArr()[position].getResponseBean();
                // A null reply or any non-zero result, for example 1, fails the send.
                return response != null && response.result == 0;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int position) {
                return false;
            }
        }, new BusinessRequestEntity[]{requestEntity});
        return senderResult;
    }
}
