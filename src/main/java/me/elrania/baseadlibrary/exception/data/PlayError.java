/*
 * Pairs each play failure with a fixed code from 2001 to 2004 and a message, which the getters
 * expose.
 */
package me.elrania.baseadlibrary.exception.data;

/** Why an ad did not play. */
public enum PlayError {
    AD_IS_NOT_INIT(2001, "ad is not init"),
    AD_DO_NOT_LOADED(2002, "ad is not loaded"),
    AD_PLAY_FAILED(2003, "ad play failed"),
    AD_PLAY_EXCEED_LIMIT_TIMES(2004, "ad play exceeds limit times");

    private final int errorCode;
    private final String errorMsg;

    PlayError(int errorCode, String errorMsg) {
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
