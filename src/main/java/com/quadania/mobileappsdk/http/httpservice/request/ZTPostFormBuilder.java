/*
 * Builds a multipart/form-data POST in which every parameter becomes a text part, followed by one
 * part per addFile call, sent under that call's key with the file's own name and type
 * application/octet-stream.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST as multipart/form-data: the parameters and any files.
 */
public class ZTPostFormBuilder extends ZTRequestBuilder {
    /**
     * Parallel lists in which index i pairs a key with its file. A key may repeat, which gives
     * several parts under one name.
     */
    private final List<String> fileKeys = new ArrayList<String>();
    private final List<File> files = new ArrayList<File>();

    public ZTPostFormBuilder addFile(String key, File file) {
        fileKeys.add(key);
        files.add(file);
        return this;
    }

    @Override
    protected Request.Builder buildRequest() {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue());
        }
        for (int i = 0; i < files.size(); i++) {
            // OkHttp reads the file only when it writes the body, so the file must still exist
            // when the request is sent.
            body.addFormDataPart(fileKeys.get(i), files.get(i).getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), files.get(i)));
        }
        return new Request.Builder().url(url).post(body.build());
    }
}
