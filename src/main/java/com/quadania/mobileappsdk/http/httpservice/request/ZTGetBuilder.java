/*
 * Builds a GET request that appends every parameter, in insertion order, as an OkHttp-encoded
 * query pair after any query the url already carries.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET with the parameters in the query.
 */
public class ZTGetBuilder extends ZTRequestBuilder {

    @Override
    protected Request.Builder buildRequest() {
        // Throws IllegalArgumentException when url is not a valid http or https URL.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        }
        return new Request.Builder().url(urlBuilder.build()).get();
    }
}
