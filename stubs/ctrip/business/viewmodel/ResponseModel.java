package ctrip.business.viewmodel;

/**
 * Stand-in for the platform's response model: the error of a failed send, if the server gave one.
 * It is also the newer platform's response model.
 */
public class ResponseModel extends ctrip.android.basebusiness.sotp.models.ResponseModel {
    private final String errorInfo;

    public ResponseModel(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    @Override
    public String getErrorInfo() {
        return errorInfo;
    }
}
