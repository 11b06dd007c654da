/*
 * OkHttp interceptor that retries a request once on a backup host when the first attempt throws an
 * IOException or answers with status 500 or above. Data-collection hosts are mapped by
 * ZTDataHostSwitch, and the chosen host is also written to GADCUploader.DATA_COLLECT_HOST for
 * later uploads. The order-creation host is mapped by ZTPayHostSwitch, but only when not overseas.
 * Each retry rewrites the URL through switchServer and sets the Host header to match, and the last
 * IOException is rethrown when no response is left.
 */
package com.quadania.mobileappsdk.http.httpservice.interceptor;

import android.text.TextUtils;

import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.datasdk.internal.GADCUploader;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.io.IOException;

public class ChangeIpDomainIntercepter implements Interceptor {

    private static final String HOST_HEAD_KEY = "Host";
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        String originalHost = request.url().host();
        // Starts as an empty IOException so the final throw still has a value if response ends up
        // null without any IOException being caught, as when the pay branch closes the 5xx
        // response and then fails with a non-IO error.
        IOException bizException = new IOException();
        Response response = null;
        boolean hasException = false;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            bizException = e;
            hasException = true;
        }

        //执行异常或返回5xx时，切换到备用域名重试
        if (hasException || response.code() >= 500) {
            //如果是数据收集域名，切换到备用数据域名
            try {
                if (ZTDataHostSwitch.getInstance().isDataCollectHost(originalHost)) {
                    String originalUrl = request.url().toString();
                    String switchDataHost = ZTDataHostSwitch.getInstance().getDataCollectHost(originalHost);
                    //后续上报使用切换后的域名
                    GADCUploader.DATA_COLLECT_HOST = switchDataHost;
                    String newUrl = switchServer(originalUrl, originalHost, switchDataHost);
                    Request newRequest = request.newBuilder()
                            .url(newUrl)
                            .header(HOST_HEAD_KEY, switchDataHost)
                            .build();
                    // If the retry fails, response keeps its earlier value: null after an
                    // exception, or the 5xx response. A retry that answers closes the 5xx one.
                    try {
                        GiantSDKLog.getInstance().i("ChangeIpDomainIntercepter:intercept-" + switchDataHost);
                        Response retry = chain.proceed(newRequest);
                        if (response != null) {
                            response.close();
                        }
                        response = retry;
                    } catch (IOException e) {
                        bizException = e;
                    }

                }
            } catch (Throwable e) {
                // Any Throwable from the host lookup or the retry is only logged; the request
                // keeps whatever response or exception it had at that point.
                GiantSDKLog.getInstance().i("ChangeIpDomainIntercepter:data-switch-error-" + e.getMessage());
            }

            //下单域名切换，仅限国内
            try {
                // Tests originalHost and rebuilds from the original request rather than from the
                // data retry, so a host matching both checks would be retried a second time here.
                if (ZTPayHostSwitch.getInstance().isPayHost(originalHost) && !ZTGiantTools.isOverseas()) {
                    String originalUrl = request.url().toString();
                    String switchPayHost = ZTPayHostSwitch.getInstance().getPayHost(originalHost);
                    // Skips the retry when the mapping gives back the same host, so a host is
                    // never resent to itself.
                    if (!TextUtils.equals(originalHost, switchPayHost)) {
                        // Close the previous response before replacing it so its body and
                        // connection are released; a failed retry then throws its exception.
                        if (response != null) {
                            response.close();
                            response = null;
                        }
                        String newUrl = switchServer(originalUrl, originalHost, switchPayHost);
                        Request newRequest = request.newBuilder()
                                .url(newUrl)
                                .header(HOST_HEAD_KEY, switchPayHost)
                                .build();

                        try {
                            GiantSDKLog.getInstance().i("ChangeIpDomainIntercepter:intercept-pay-" + switchPayHost);
                            response = chain.proceed(newRequest);
                        } catch (IOException e) {
                            bizException = e;
                        }

                    }
                }
            } catch (Throwable e) {
                GiantSDKLog.getInstance().i("ChangeIpDomainIntercepter:pay-switch-error-" + e.getMessage());
            }
        }

        // Null when every attempt threw, or when the pay retry threw after the 5xx answer was
        // closed. The last IOException is rethrown.
        if (response == null) {
            throw bizException;
        }
        return response;
    }

    /**
     * 如果包含原域名，则替换成新的域名
     */
    private String switchServer(String originalUrl, String originalHost, String newHost) {
        String newUrl = originalUrl;
        if (originalUrl.contains(originalHost))
            newUrl = originalUrl.replace(originalHost, newHost);
        return newUrl;
    }

}
