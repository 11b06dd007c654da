/*
 * Base of the three request builders. Callers chain url, addParams and addHeader, then call
 * enqueue, which asks the subclass for a Request.Builder and lays the headers over it. It then
 * calls the callback's onStart and hands the call to the shared OkHttp client, with the callback
 * serving as the OkHttp callback.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * Collects url, parameters and headers; enqueue sends the request and answers the callback.
 */
public abstract class ZTRequestBuilder {
    protected String url;
    /**
     * Insertion-ordered maps: putting a key again replaces its value but keeps its original place.
     */
    protected final Map<String, String> params = new LinkedHashMap<String, String>();
    protected final Map<String, String> headers = new LinkedHashMap<String, String>();

    public ZTRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public ZTRequestBuilder addParams(Map<String, ?> map) {
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                // Values become text through String.valueOf, so Integer 5 gives "5"; null values
                // become null here and are then dropped by the two-argument overload.
                addParams(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return this;
    }

    public ZTRequestBuilder addParams(String key, String value) {
        // A pair with a null key or null value is ignored rather than stored.
        if (key != null && value != null) {
            params.put(key, value);
        }
        return this;
    }

    public ZTRequestBuilder addHeader(Map<String, ?> map) {
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                if (e.getValue() != null) {
                    headers.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        return this;
    }

    protected abstract Request.Builder buildRequest();

    public void enqueue(ZTAsynCallback<?> callback) {
        Request.Builder builder = buildRequest();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            // header() replaces any header of the same name that the subclass already set.
            builder.header(e.getKey(), e.getValue());
        }
        Request request = builder.build();
        // onStart runs on the calling thread before the call is queued; OkHttp delivers the
        // outcome to the callback later, asynchronously.
        callback.onStart(request);
        ZTHttpService.getClient().newCall(request).enqueue(callback);
    }
}
