/*
 * Adapts OkHttp's Callback to typed lifecycle hooks that subclasses implement. The constructor
 * reads the subclass's generic type argument to choose a bean parser, falling back to a string
 * parser when none can be read. onFailure may report the error along with the call's event log,
 * while onResponse lets a subclass intercept the response, or else parses it and routes it to the
 * success or server-failure hooks. Each outcome that is not intercepted ends with onFinish, run on
 * the main thread through ZTHandler when isMainDo is true and otherwise on the thread OkHttp
 * delivers the callback on; the call's ZTEventListener log is cleared on every path.
 */
package com.quadania.mobileappsdk.http.httpservice.callback;

import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.http.httpservice.ZTHandler;
import com.quadania.mobileappsdk.http.httpservice.interceptor.ZTEventListener;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseParser;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBeanParser;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpStringParser;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求回调
 */
public abstract class ZTAsynCallback<T extends ZTHttpBaseBean> implements Callback{

    /**
     * 返回的类对象
     */
    private Type mClassType;
    /**
     * 解析类
     */
    private ZTHttpBaseParser mZtHttpBaseParser;
    /**
     * 是否在主线程回调
     */
    protected boolean isMainDo = true;
    /**
     * 请求开始时间
     */
    protected long startTime;

    public boolean isMainDo() {
        return isMainDo;
    }

    /**
     * Read when a response or failure arrives, so it must be set before the call completes to
     * choose the thread the hooks run on.
     */
    public void setMainDo(boolean mainDo) {
        isMainDo = mainDo;
    }

    /**
     * 请求之前回调
     */
    public abstract void onStart(Request request);

    /**
     * 请求成功回调
     *
     * @param t 需要被解析的类
     */
    public abstract void onSuccess(T t);

    /**
     * 请求成功回调
     *
     * @param response 请求结果
     * @param t 需要被解析的类
     */
    public abstract void onSuccess(Response response, T t);

    /**
     * 请求失败回调
     * 网络异常
     *
     * @param e 具体异常
     */
    public abstract void onNetFailure(Throwable e);

    /**
     * 请求失败回调
     * 服务器异常
     *
     * @param httpStatusCode 状态码
     * @param message 原因
     */
    public abstract void onServerFailure(int httpStatusCode, String message);

    /**
     * 请求结束之后回调
     */
    public abstract void onFinish(Request request, boolean requestSuccess);

    public abstract void onProgress(long curLen, long totalLen, boolean done);

    public ZTAsynCallback() {

        try {
            // Takes the first type argument of the runtime class's generic superclass, e.g. new
            // ZTAsynCallback<MyBean>(){...} yields MyBean; a non-parameterized superclass makes
            // the cast throw, and the catch switches to string mode.
            mClassType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            mZtHttpBaseParser = new ZTHttpBeanParser<T>(mClassType);
        } catch (Throwable throwable) {
            // A null mClassType is the flag onResponse uses to treat the body as a raw string.
            mClassType = null;
            mZtHttpBaseParser = new ZTHttpStringParser();
        }
    }
    /**
     * 网络错误
     *
     * @param call
     * @param e 具体异常
     */
    @Override
    public final void onFailure(final Call call, final IOException e) {
        // The report is wrapped so that any error while building or sending it cannot stop the
        // hooks below from running.
        try {
            Log.i(IZTLibBase.TAG, "onFailure: isReportThrowable--" + isReportThrowable());
            if (isReportThrowable()) {
                String url = "";
                // Nested so that a failure reading the URL still lets the report go out with an
                // empty url.
                try {
                    url = call.request().url().toString();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
                ZTBuriedPoint.clientErrorBuriedPoint2001(ZTGiantTools.getGameId(), "2001", ZTEventListener.getCallLog(call) + "|" + e.getLocalizedMessage(), 1, url);
            }
        } catch (Throwable exception) {
            // Logs the original IOException message, not the exception thrown while reporting.
            GiantSDKLog.getInstance().i("GiantSDKBase", ":ZTAsynCallback exception " + e.getMessage());
        }

        ZTEventListener.clearCallLog(call);
        if (isMainDo) {
            // Both hooks are posted as one Runnable, so onFinish always follows onNetFailure on
            // the same thread.
            ZTHandler.getMain().execute(new Runnable() {
                @Override
                public void run() {
                    onNetFailure(e);
                    onFinish(call.request(), false);
                }
            });
        } else {
            onNetFailure(e);
            onFinish(call.request(), false);
        }
    }

    /**
     * 请求之后回调函数
     * 如果是Http请求错误编码则错误编码统一编码到能提取到的类中
     *
     * @param call
     * @param response
     * response可以获取到headers
     */
    @Override
    public final void onResponse(final Call call, final Response response) {

        // A true return means the subclass has taken over the response, and no other hook,
        // including onFinish, is called.
        boolean intercepted = onInterceptResponse(call, response);
        if (intercepted) {
            ZTEventListener.clearCallLog(call);
            return;
        }
        //如果class 已传，并且服务器错误的话则按服务器失败回调
        if (mClassType == null || response.isSuccessful()) {
            // Reached for any 2xx status, or for any status in string mode; e.g. a 404 without a
            // bean type still goes to onSuccess with errorCode 404, while a 404 with a bean type
            // goes to onServerFailure.
            final ZTHttpBaseBean httpBaseBean;
            if (mClassType != null) {
                // If the parser returns null, the branch below calls onServerFailure even though
                // the status was 2xx.
                httpBaseBean = (ZTHttpBaseBean) mZtHttpBaseParser.parse(response);
            } else {
                String resultString = (String) mZtHttpBaseParser.parse(response);
                // In string mode the status code and reason phrase go into errorCode and errorMsg,
                // so callers must check errorCode themselves.
                httpBaseBean = new ZTHttpBaseBean();
                httpBaseBean.errorCode = response.code();
                httpBaseBean.errorMsg = response.message();
                httpBaseBean.rawResponse = resultString;

                Map<String, Object> headMap = new HashMap<>();

                Headers headers = response.headers();
                if (headers != null && headers.size() > 0) {

                    for (int i = 0; i < headers.size(); i++) {
                        // When a header name repeats, the later value overwrites the earlier one
                        // in the map.
                        headMap.put(headers.name(i), headers.value(i));
                    }
                }
                httpBaseBean.rawHeaders = headMap;

            }

            if (httpBaseBean != null) {
                // The cast is unchecked and erased, so in string mode the hooks receive a plain
                // ZTHttpBaseBean.
                final T t = (T) httpBaseBean;
                if (isMainDo) {
                    ZTHandler.getMain().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Both onSuccess overloads run in this order, followed by onFinish
                            // with true.
                            onSuccess(t);
                            onSuccess(response, t);
                            onFinish(call.request(), true);
                        }
                    });
                } else {
                    onSuccess(t);
                    onSuccess(response, t);
                    onFinish(call.request(), true);
                }
            } else {
                if (isMainDo) {
                    ZTHandler.getMain().execute(new Runnable() {
                        @Override
                        public void run() {
                            onServerFailure(response.code(), response.message());
                            onFinish(call.request(), false);
                        }
                    });
                } else {
                    onServerFailure(response.code(), response.message());
                    onFinish(call.request(), false);
                }
            }
        } else {
            if (isMainDo) {
                ZTHandler.getMain().execute(new Runnable() {
                    @Override
                    public void run() {
                        onServerFailure(response.code(), response.message());
                        onFinish(call.request(), false);
                    }
                });
            } else {
                onServerFailure(response.code(), response.message());
                onFinish(call.request(), false);
            }
        }

        // Runs after the hooks have been called directly or only posted, so on the main-thread
        // path the log may be cleared before they run.
        ZTEventListener.clearCallLog(call);
    }

    /**
     * Subclasses override this to return false and skip the 2001 report in onFailure.
     */
    public boolean isReportThrowable() {
        return true;
    }

    /**
     * Returning true from an override suppresses all further handling, leaving that override in
     * charge of the response.
     */
    public boolean onInterceptResponse(Call call, Response response) {
        return false;
    }
}
