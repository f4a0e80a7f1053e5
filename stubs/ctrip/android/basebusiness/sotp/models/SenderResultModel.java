package ctrip.android.basebusiness.sotp.models;

/**
 * Stand-in for the newer platform's send result. The older platform's send result
 * (ctrip.sender.SenderResultModel) is one, so a send made by the module's senders serves the code
 * of both platforms.
 */
public abstract class SenderResultModel {
    public abstract String getToken();
}
