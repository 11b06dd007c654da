/*
 * Builds a POST whose body is an application/x-www-form-urlencoded form of the parameters in
 * insertion order; enqueue adds the headers afterwards.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * POST with the parameters as a url-encoded form.
 */
public class ZTPostBuilder extends ZTRequestBuilder {

    @Override
    protected Request.Builder buildRequest() {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.add(e.getKey(), e.getValue());
        }
        return new Request.Builder().url(url).post(body.build());
    }
}
