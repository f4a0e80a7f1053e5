package ctrip.android.activity.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.android.fragment.CtripServiceFragment;
import ctrip.base.core.util.CommonUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripBussinessExchangeModel;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.server.ScheduleServer;
import ctrip.business.server.ServerException;
import ctrip.business.util.SenderTask;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

/**
 * Stand-in for the platform's transport. getTargetNow calls bussinessStar, shows a progress cover
 * when asked, hands each request bean to the in-process backend (ScheduleServer) on a worker
 * thread with the signed-in user as the session, then on the main thread runs the sender's
 * senderSuccess/senderFail per entity and calls bussinessSuccess, bussinessFail or, when the user
 * cancels the cover, bussinessCancel. Without a network connection the send fails. A send made
 * for a CtripServiceFragment also calls back the fragment's own server interfaces. A running send
 * can be cancelled by its token or by its business name; a cancelled send reports nothing.
 */
public class CtripServerManager {
    public static final String NETWORK_ERROR = "网络不给力，请稍后重试";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Send> LIVE = new HashMap<String, Send>();
    private static Handler workerHandler;

    /** A running send (touched on the main thread only). */
    private static class Send {
        ProgressDialog cover;
        boolean cancelled;
    }

    public static void getTargetNow(final CtripBussinessExchangeModel model, Fragment fragment, Activity activity) {
        final SenderResultModel senderResult = model.getSenderResultModel();
        final String token = senderResult.getToken();
        if (fragment instanceof CtripServiceFragment) {
            CtripServiceFragment page = (CtripServiceFragment) fragment;
            model.getServerInterfaces().addAll(page.getServerInterfaces(page.PageCode));
        }
        for (BaseServerInterface serverInterface : model.getServerInterfaces()) {
            serverInterface.bussinessStar(senderResult);
        }
        Activity host = activity != null ? activity : fragment != null ? fragment.getActivity() : null;
        final Send send = new Send();
        LIVE.put(token, send);
        // The user's cancel takes effect at once, before an answer already on its way is handled.
        final ProgressDialog cover = model.isShowCover() && host != null && !host.isFinishing()
                ? new ProgressDialog(host) {
                    @Override
                    public void cancel() {
                        super.cancel();
                        CtripServerManager.cancel(token);
                    }
                } : null;
        send.cover = cover;
        if (cover != null) {
            cover.setMessage(model.getProcessText());
            cover.setCancelable(model.isCancelable());
            cover.setCanceledOnTouchOutside(false);
            cover.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    for (BaseServerInterface serverInterface : model.getServerInterfaces()) {
                        serverInterface.bussinessCancel(token, new ResponseModel(""));
                    }
                }
            });
            cover.show();
        }
        final SenderTask task = senderResult.getSenderTask();
        final String userId = BusinessController.getAttribute(CacheKeyEnum.user_id);
        final boolean connected = isNetworkConnected();
        post(new Runnable() {
            @Override
            public void run() {
                final Object[] responses = new Object[task.getRequestEntityArr().length];
                String error = connected ? null : NETWORK_ERROR;
                for (int i = 0; error == null && i < responses.length; i++) {
                    BusinessRequestEntity entity = task.getRequestEntityArr()[i];
                    try {
                        responses[i] = ScheduleServer.getInstance().handle(userId, entity.getRequestBean());
                    } catch (ServerException e) {
                        error = e.getMessage();
                    }
                }
                final String errorInfo = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (send.cancelled) {
                            return;
                        }
                        LIVE.remove(token);
                        if (cover != null && cover.isShowing()) {
                            cover.dismiss();
                        }
                        finish(model, task, responses, errorInfo);
                    }
                });
            }
        });
    }

    /**
     * Cancels the sends of the business that are still running, all but keepToken's: they report
     * nothing. A send's token is its business name, "_" and a number (see Sender).
     */
    public static void cancelOtherSession(String businessName, String keepToken) {
        for (String token : new ArrayList<String>(LIVE.keySet())) {
            if (token.substring(0, Math.max(0, token.lastIndexOf('_'))).equals(businessName) && !token.equals(keepToken)) {
                cancel(token);
            }
        }
    }

    /** Cancels the send of the token if it is still running: it reports nothing. */
    public static void cancel(String token) {
        Send send = token != null ? LIVE.remove(token) : null;
        if (send != null) {
            send.cancelled = true;
            if (send.cover != null && send.cover.isShowing()) {
                send.cover.dismiss();
            }
        }
    }

    private static void finish(CtripBussinessExchangeModel model, SenderTask task, Object[] responses, String errorInfo) {
        boolean success = errorInfo == null;
        for (int i = 0; i < responses.length; i++) {
            if (errorInfo == null) {
                task.getResponseEntityArr()[i] = new BusinessResponseEntity(responses[i]);
                success &= task.getCallBack().senderSuccess(task, i);
            } else {
                task.getCallBack().senderFail(task, i);
            }
        }
        String token = model.getSenderResultModel().getToken();
        ResponseModel responseModel = new ResponseModel(errorInfo != null ? errorInfo : "");
        for (BaseServerInterface serverInterface : model.getServerInterfaces()) {
            if (success) {
                serverInterface.bussinessSuccess(token, responseModel, false);
            } else {
                serverInterface.bussinessFail(token, responseModel, false);
            }
        }
        if (!success && model.isShowErrorInfo() && !TextUtils.isEmpty(errorInfo)) {
            CommonUtil.showToast(errorInfo);
        }
    }

    private static synchronized void post(Runnable request) {
        if (workerHandler == null || !workerHandler.post(request)) {
            HandlerThread worker = new HandlerThread("CtripServerManager");
            worker.start();
            workerHandler = new Handler(worker.getLooper());
            workerHandler.post(request);
        }
    }

    private static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) CtripBaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
