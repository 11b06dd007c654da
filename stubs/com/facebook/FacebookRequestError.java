/*
 * Unlike the public class, holds only codes and a message.
 */
package com.facebook;

/*
 * Stand-in for the Facebook SDK's Graph error (com.facebook.FacebookRequestError).
 */

public final class FacebookRequestError {
    private final int errorCode;
    private final int subErrorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, int subErrorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSubErrorCode() {
        return subErrorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
