package ctrip.business.viewmodel;

/**
 * Stand-in for the platform's response model: the error of a failed send, if the server gave one.
 */
public class ResponseModel {
    private final String errorInfo;

    public ResponseModel(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
