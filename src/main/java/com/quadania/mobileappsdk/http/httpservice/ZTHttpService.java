/*
 * Holds the single OkHttpClient the SDK sends requests through and hands out the three request
 * builders, whose enqueue fetches the client through getClient. The client is either one the app
 * supplies or a default with 15-second connect, read and write timeouts, the host fail-over
 * interceptor, the call event listener and the SDK's host-name verifier. Both client methods are
 * synchronized on the class, so setting the client and lazily creating it do not race.
 */
package com.quadania.mobileappsdk.http.httpservice;

import android.app.Application;

import com.quadania.mobileappsdk.http.httpservice.https.ZTSafeHostVerifier;
import com.quadania.mobileappsdk.http.httpservice.interceptor.ChangeIpDomainIntercepter;
import com.quadania.mobileappsdk.http.httpservice.interceptor.ZTEventListener;
import com.quadania.mobileappsdk.http.httpservice.request.ZTGetBuilder;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostFormBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The SDK's HTTP client: host fail-over, call logging and host checks, and the request builders.
 */
public class ZTHttpService {
    /**
     * Null until initZtHttpClient or the first getClient call; each initZtHttpClient call replaces
     * it.
     */
    private static OkHttpClient client;

    /**
     * @param okHttpClient a client to use as it is, or null for the SDK's own
     */
    public static synchronized void initZtHttpClient(OkHttpClient okHttpClient, Application application) {
        // A supplied client is used without adding the SDK's interceptor, event listener or
        // host-name verifier.
        if (okHttpClient != null) {
            client = okHttpClient;
            return;
        }
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new ChangeIpDomainIntercepter())
                .eventListenerFactory(ZTEventListener.FACTORY)
                .hostnameVerifier(new ZTSafeHostVerifier())
                .build();
    }

    public static synchronized OkHttpClient getClient() {
        // Requests sent before any init get the SDK's default client, built with no Application.
        if (client == null) {
            initZtHttpClient(null, null);
        }
        return client;
    }

    public static ZTGetBuilder get() {
        return new ZTGetBuilder();
    }

    public static ZTPostBuilder post() {
        return new ZTPostBuilder();
    }

    public static ZTPostFormBuilder postForm() {
        return new ZTPostFormBuilder();
    }
}
