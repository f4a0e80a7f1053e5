package ctrip.base.logical.component.widget.loadinglayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.activity.interfaces.BaseServerInterface;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.sender.SenderResultModel;

/**
 * Stand-in for the platform's loading layout: a cover over a page's content that shows while a
 * send of the page runs, goes on success or cancel, and shows the error of a failed send.
 */
public class CtripLoadingLayout extends FrameLayout implements BaseServerInterface {
    private final TextView message;

    public CtripLoadingLayout(Context context) {
        this(context, null);
    }

    public CtripLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        message = new TextView(context);
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);
    }

    @Override
    public void bussinessStar(SenderResultModel senderResultModel) {
        message.setText("加载中…");
        setVisibility(VISIBLE);
    }

    @Override
    public void bussinessSuccess(String token, ResponseModel responseModel, boolean isLog) {
        setVisibility(GONE);
    }

    @Override
    public void bussinessFail(String token, ResponseModel responseModel, boolean isLog) {
        String error = responseModel != null ? responseModel.getErrorInfo() : null;
        message.setText(error != null && error.length() > 0 ? error : "加载失败");
        setVisibility(VISIBLE);
    }

    @Override
    public void bussinessCancel(String token, ResponseModel responseModel) {
        setVisibility(View.GONE);
    }
}
