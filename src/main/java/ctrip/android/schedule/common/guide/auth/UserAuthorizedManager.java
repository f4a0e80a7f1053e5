/*
 * Holds one shared copy of the user's authorization state. sendGetUserNameAuthorizedInfo starts a
 * server request, and its callbacks copy the sender's result into authorizedInfo. They then call
 * done, which clears the busy flag, records whether the fetch failed and posts the completion
 * event, so listeners should read the getters only after that event. Per-user flags for the
 * settings red point and the guide dialog live in a private preferences file, keyed by flag name
 * plus user id. showUserAuthGuide opens the authorization URL from the latest fetched state, going
 * through an explaining dialog first when asked.
 */
package ctrip.android.schedule.common.guide.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.activity.manager.CtripServerManager;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.eventmodel.UserAuthorizedEvent;
import ctrip.android.schedule.business.generate.UserAuthorizedInfoSearchResponse;
import ctrip.android.schedule.business.sender.UserAuthorizedSender;
import ctrip.android.view.urihandle.IntentHandlerUtil;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.sender.SenderResultModel;

/**
 * The user's identity authorization: the state that the server gives (fetched in the background;
 * each fetch ends with a UserAuthorizedEvent "getUserAuthorizedInfoDone" on the event bus), and,
 * kept on the phone for each user, whether the settings' red point is still due and whether the
 * guide dialog was shown. The guide leads to the server's authorization page.
 */
public class UserAuthorizedManager {
    public static final String MSG_GET_INFO_DONE = "getUserAuthorizedInfoDone";
    private static final String PREFERENCE = "schedule_user_authorized";
    private static UserAuthorizedManager instance;
    /**
     * True from the start of a fetch until one of its callbacks ends it through done.
     */
    private boolean geting;
    /**
     * Holds the outcome of the last finished fetch only; starting a new fetch does not clear it
     * until that fetch ends.
     */
    private boolean fetchFail;
    /**
     * Starts as a freshly built response, so the getters read its defaults until the first
     * successful fetch; a failed or cancelled fetch keeps the last good copy.
     */
    private UserAuthorizedInfoSearchResponse authorizedInfo = new UserAuthorizedInfoSearchResponse();

    public static synchronized UserAuthorizedManager getInstance() {
        if (instance == null) {
            instance = new UserAuthorizedManager();
        }
        return instance;
    }

    public boolean isGetingUserAuthorizedInfo() {
        return geting;
    }

    /**
     * Each call starts a new request even while one is running; geting only reports the state and
     * does not block a second request.
     */
    public void sendGetUserNameAuthorizedInfo() {
        geting = true;
        SenderResultModel senderResult = UserAuthorizedSender.getInstance().sendGetUserAuthorizedInfo();
        CtripBussinessExchangeModel model = new CtripBussinessExchangeModel.BussinessSendModelBuilder(senderResult).create();
        model.addServerInterface(new BaseServerInterface() {
            @Override
            public void bussinessStar(SenderResultModel senderResultModel) {
            }

            @Override
            public void bussinessSuccess(String token, ResponseModel responseModel, boolean isLog) {
                // Takes the sender's authorizedInfo as the new state before done announces it.
                authorizedInfo = UserAuthorizedSender.getInstance().authorizedInfo;
                done(false);
            }

            @Override
            public void bussinessFail(String token, ResponseModel responseModel, boolean isLog) {
                done(true);
            }

            @Override
            public void bussinessCancel(String token, ResponseModel responseModel) {
                done(true);
            }
        });
        CtripServerManager.getTargetNow(model, null, null);
    }

    private void done(boolean fail) {
        // The flags are set before the event is posted, so a listener reading
        // isGetingUserAuthorizedInfo or isFetchUserAuthorizedInfoFail sees the finished fetch.
        geting = false;
        fetchFail = fail;
        CtripEventBus.post(new UserAuthorizedEvent(MSG_GET_INFO_DONE));
    }

    public boolean isEnableAuthFeature() {
        return authorizedInfo.authFeatureOpen;
    }

    public boolean isFetchUserAuthorizedInfoFail() {
        return fetchFail;
    }

    public boolean hasAuthorized() {
        return authorizedInfo.authorized;
    }

    public boolean hasCertified() {
        return authorizedInfo.certified;
    }

    /** Due until the user has authorized or has opened the guide from the settings. */
    public boolean shouldShowRedPointInSetting() {
        // With nothing stored the flag defaults to true, so a new user sees the red point until it
        // is turned off or the server reports them authorized.
        return !hasAuthorized() && preferences().getBoolean(userKey("red_point"), true);
    }

    public void setRedPointShowInSetting(boolean show) {
        preferences().edit().putBoolean(userKey("red_point"), show).apply();
    }

    public boolean hasShowedGuideDialog() {
        return preferences().getBoolean(userKey("guide_showed"), false);
    }

    /**
     * The first time, a dialog tells what authorizing does and leads to the authorization page;
     * after that the page opens at once.
     */
    public static void showUserAuthGuide(final Activity activity, boolean firstTime) {
        final UserAuthorizedManager manager = getInstance();
        if (!firstTime) {
            // Opens the authorization URL from the last fetched state; the result of the jump is
            // ignored.
            IntentHandlerUtil.isJumpByUrl(manager.authorizedInfo.authUrl);
            return;
        }
        // The flag is written before the dialog shows, so the guide counts as shown even if the
        // user taps "later" or leaves.
        manager.preferences().edit().putBoolean(manager.userKey("guide_showed"), true).apply();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.trip_auth_guide_title)
                .setMessage(R.string.trip_auth_guide_message)
                .setPositiveButton(R.string.trip_auth_guide_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads authUrl at tap time, so a fetch finishing while the dialog is open
                        // supplies the newer URL.
                        IntentHandlerUtil.isJumpByUrl(manager.authorizedInfo.authUrl);
                    }
                })
                .setNegativeButton(R.string.trip_auth_guide_later, null)
                .show();
    }

    private SharedPreferences preferences() {
        return FoundationContextHolder.context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    private String userKey(String name) {
        // Appends the user id from the business cache, so red_point for id 42 becomes
        // red_point_42; a missing id is joined as the text null.
        return name + "_" + BusinessController.getAttribute(CacheKeyEnum.user_id);
    }
}
