package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.ZTMessage;

/**
 * A converted login: the vendor account's openid, token and account name.
 */
public class ZTSDK {
    public String openid;
    public String token;
    public String account;
    public ZTMessage message;
}
