package ctrip.android.basebusiness.sotp.models;

/**
 * Stand-in for the newer platform's response model. The older platform's response model
 * (ctrip.business.viewmodel.ResponseModel), which the transport hands back, is one.
 */
public abstract class ResponseModel {
    public abstract String getErrorInfo();
}
