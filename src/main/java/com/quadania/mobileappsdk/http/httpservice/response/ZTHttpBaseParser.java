package com.quadania.mobileappsdk.http.httpservice.response;

import okhttp3.Response;

public abstract class ZTHttpBaseParser {

    /**
     * @return the parsed answer, or null when the body can't be read or parsed
     */
    public abstract Object parse(Response response);

    protected static String body(Response response) {
        try {
            return response.body() == null ? "" : response.body().string();
        } catch (Exception e) {
            return null;
        }
    }
}
