/*
 * Integer failure codes that FacebookManager turns into strings for the "error" field of results
 * sent to Unity.
 */
package com.je.sdks.facebook;

public class FacebookErrorCode {
    public static final int loginCancel = 190458;
    public static final int loginResultRequestError = 190461;
    public static final int loginError = 190460;
    public static final int loginGraphRequestError = 190462;
}
