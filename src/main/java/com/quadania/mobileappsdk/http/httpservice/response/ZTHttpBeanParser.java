/*
 * Turns a response into a ZTHttpBaseBean subclass of the given Gson type, then overwrites its
 * status, message, body text and headers from the response. Returns null when the body can't be
 * read or the bean can't be built.
 */
package com.quadania.mobileappsdk.http.httpservice.response;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * The JSON body as the bean type, with the status, message, body text and headers filled in.
 */
public class ZTHttpBeanParser<T> extends ZTHttpBaseParser {
    private final Type type;

    public ZTHttpBeanParser(Type type) {
        this.type = type;
    }

    @Override
    public Object parse(Response response) {
        String text = body(response);
        if (text == null) {
            return null;
        }
        try {
            // Only text whose first non-blank character is '{' is sent to Gson; anything else,
            // such as "[1]" or "OK", gets the empty bean parsed from "{}".
            ZTHttpBaseBean bean = text.trim().startsWith("{") ? (ZTHttpBaseBean) new Gson().fromJson(text, type) : null;
            if (bean == null) {
                bean = (ZTHttpBaseBean) new Gson().fromJson("{}", type);
            }
            bean.rawResponse = text;
            bean.errorCode = response.code();
            bean.errorMsg = response.message();
            Map<String, Object> headers = new HashMap<String, Object>();
            // A header name that repeats keeps only its last value in the map.
            for (int i = 0; i < response.headers().size(); i++) {
                headers.put(response.headers().name(i), response.headers().value(i));
            }
            bean.rawHeaders = headers;
            return bean;
        } catch (Exception e) {
            return null;
        }
    }
}
