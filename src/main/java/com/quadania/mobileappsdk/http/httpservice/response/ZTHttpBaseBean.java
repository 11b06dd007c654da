package com.quadania.mobileappsdk.http.httpservice.response;

import java.util.Map;

/**
 * An answer: the HTTP status and message, the body text and the headers.
 */
public class ZTHttpBaseBean {
    public String rawResponse;
    public int errorCode;
    public String errorMsg;
    public Map<String, Object> rawHeaders;
}
