/*
 * Payment callbacks: payStart at the start, payEnd with an error code.
 */
package com.quadania.mobileappsdk.sdk;

public interface ZTPayIntf {
    void payStart();

    void payEnd(int errorCode);
}
