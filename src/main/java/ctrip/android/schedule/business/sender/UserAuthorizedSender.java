/*
 * Fetches the signed-in user's identity authorization state and keeps the last good answer in a
 * single shared instance. sendGetUserAuthorizedInfo builds the request and registers a callback,
 * then returns the result model for the caller to send, as ScheduleCardUtil does with another
 * sender's result. Only the success callback changes authorizedInfo, so readers see the previous
 * state until a non-null answer arrives.
 */
package ctrip.android.schedule.business.sender;

import ctrip.android.schedule.business.generate.UserAuthorizedInfoSearchRequest;
import ctrip.android.schedule.business.generate.UserAuthorizedInfoSearchResponse;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/**
 * The signed-in user's identity authorization state.
 */
public class UserAuthorizedSender extends Sender {
    private static UserAuthorizedSender sharedInstance = null;
    /** The state that the last successful request got. */
    public UserAuthorizedInfoSearchResponse authorizedInfo = new UserAuthorizedInfoSearchResponse();

    private UserAuthorizedSender() {
    }

    /**
     * Created on first use and then reused, so every caller reads the same authorizedInfo.
     */
    public static UserAuthorizedSender getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new UserAuthorizedSender();
        }
        return sharedInstance;
    }

    public SenderResultModel sendGetUserAuthorizedInfo() {
        // The request takes no input, so the check always passes.
        SenderResultModel senderResult = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String s, StringBuilder sb) {
                return true;
            }
        }, "sendGetUserAuthorizedInfo");
        final BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
        // The request bean is sent with no fields set; the server works out the user itself.
        requestEntity.setRequestBean(new UserAuthorizedInfoSearchRequest());
        senderService(senderResult, new SenderCallBack() {
            @Override
            public boolean senderSuccess(SenderTask senderTask, int position) {
                UserAuthorizedInfoSearchResponse response = (UserAuthorizedInfoSearchResponse) senderTask.getResponseEntityArr()[position].getResponseBean();
                // A missing body counts as a failure and keeps the previous authorizedInfo instead
                // of replacing it with null.
                if (response == null) {
                    return false;
                }
                authorizedInfo = response;
                return true;
            }

            @Override
            public boolean senderFail(SenderTask senderTask, int position) {
                return false;
            }
        }, new BusinessRequestEntity[]{requestEntity});
        return senderResult;
    }
}
