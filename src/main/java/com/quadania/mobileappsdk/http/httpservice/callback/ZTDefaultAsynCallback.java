/*
 * Logging base for request callbacks: each event goes to the SDK log under the tag ZTHttp, with
 * failures at error level. onStart records the time that onFinish subtracts to report the call's
 * duration. The Response-taking onSuccess and onProgress do nothing.
 */
package com.quadania.mobileappsdk.http.httpservice.callback;

import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import okhttp3.Request;
import okhttp3.Response;

/**
 * ZTAsynCallback with every callback given a body that only logs; override the ones wanted.
 */
public class ZTDefaultAsynCallback<T extends ZTHttpBaseBean> extends ZTAsynCallback<T> {
    private static final String TAG = "ZTHttp";

    @Override
    public void onStart(Request request) {
        // startTime is inherited from ZTAsynCallback, and onFinish measures from it, so an
        // override of onStart should call super to keep the logged duration.
        startTime = System.currentTimeMillis();
        GiantSDKLog.getInstance().d(TAG, "start " + request.url());
    }

    @Override
    public void onSuccess(T t) {
        // When the bean comes from ZTHttpBeanParser, errorCode holds the HTTP status, so a 200
        // answer logs as "success 200" followed by the body.
        GiantSDKLog.getInstance().d(TAG, "success " + t.errorCode + " " + t.rawResponse);
    }

    @Override
    public void onSuccess(Response response, T t) {
    }

    @Override
    public void onNetFailure(Throwable e) {
        GiantSDKLog.getInstance().e(TAG, "net failure " + e);
    }

    @Override
    public void onServerFailure(int httpStatusCode, String message) {
        GiantSDKLog.getInstance().e(TAG, "server failure " + httpStatusCode + " " + message);
    }

    @Override
    public void onFinish(Request request, boolean requestSuccess) {
        GiantSDKLog.getInstance().d(TAG, "finish " + request.url() + " " + requestSuccess + " in "
                + (System.currentTimeMillis() - startTime) + " ms");
    }

    @Override
    public void onProgress(long curLen, long totalLen, boolean done) {
    }
}
