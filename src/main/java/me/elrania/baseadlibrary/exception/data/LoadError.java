/*
 * Pairs each load failure with a fixed code from 1001 to 1005 and a message. The codes don't
 * overlap the 2001 to 2004 range of PlayError.
 */
package me.elrania.baseadlibrary.exception.data;

/** Why an ad did not load. */
public enum LoadError {
    AD_IS_NOT_INIT(1001, "ad is not init"),
    AD_IS_LOADING(1002, "ad is loading"),
    AD_LOAD_FAILED(1003, "ad load failed"),
    AD_LOAD_TIMEOUT(1004, "ad load timeout"),
    AD_LOAD_EXCEED_LIMIT_TIMES(1005, "ad load exceeds limit times");

    private final int errorCode;
    private final String errorMsg;

    LoadError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
