/*
 * Returns the body text: "" when there is no body, null when reading fails.
 */
package com.quadania.mobileappsdk.http.httpservice.response;

import okhttp3.Response;

/**
 * The body as text.
 */
public class ZTHttpStringParser extends ZTHttpBaseParser {

    @Override
    public Object parse(Response response) {
        return body(response);
    }
}
