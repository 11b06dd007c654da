/*
 * Exposes native billing functions to JavaScript on the payment pages. Each @JavascriptInterface
 * method logs its name and either answers synchronously with a string or boolean, or calls into
 * the hosting activity, the SDK singletons or SpHelper storage. Asynchronous answers go back by
 * loading javascript: URLs that call window.userInfoCallback or window.loginResult with a quoted
 * JSON string. Bridge methods run off the main thread, so work that touches the WebView or starts
 * UI is posted to a main-looper handler or to the view itself. Several methods cast the view's
 * context to a specific activity class, so they assume the page is shown inside that activity.
 */
package com.xiaomi.billingclient.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.xiaomi.billingclient.callback.UserInfoCallback;
import com.xiaomi.billingclient.config.LogUtil;
import com.xiaomi.billingclient.core.AppInfo;
import com.xiaomi.billingclient.core.BillingController;
import com.xiaomi.billingclient.floating.WebActivity;
import com.xiaomi.billingclient.manager.SpStorage;
import com.xiaomi.billingclient.manager.pay.PaymentManager;
import com.xiaomi.billingclient.ui.ClientExtraWebActivity;
import com.xiaomi.billingclient.ui.ClientPaymentWebActivity;
import com.xiaomi.billingclient.util.ActivityUtils;
import com.xiaomi.billingclient.util.DeviceUtil;
import com.xiaomi.billingclient.util.SpHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkWebBridgeJS {

    private static final String TAG = SdkWebBridgeJS.class.getSimpleName();

    private static final String SCHEME_IAP = "IAP";
    private static final String SCHEME_KACHISHOP = "kachishop";
    private static final String HOST_FINISH_PAGE = "finishPage";
    private static final String HOST_CLOSE_WEB_VIEW = "closeWebView";

    private final WebView webView;
    /**
     * Bound to the main looper; moves callbacks and UI work from the JavaScript bridge thread onto
     * the UI thread.
     */
    private final Handler handler;

    public SdkWebBridgeJS(WebView webView) {
        this.webView = webView;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Finishes the hosting activity with result code 300 and the extra type set to "2", posted
     * through webView.post so it runs on the UI thread. Skipped when the activity is already
     * finishing or destroyed.
     */
    @JavascriptInterface
    public void closeWebView() {
        ActivityUtils.i(TAG, "closeWebView");
        webView.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = (Activity) webView.getContext();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.setResult(300, new Intent().putExtra("type", "2"));
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void closeFloatCoupon() {
        ActivityUtils.i(TAG, "closeFloatCoupon()");
        SpStorage.getInstance().hideFloatCoupon();
    }

    /**
     * Builds the device description synchronously and returns it to the calling script as a JSON
     * string. If a put fails, the fields added up to that point are still returned.
     */
    @JavascriptInterface
    public String deviceInfo() {
        ActivityUtils.i(TAG, "deviceInfo");
        JSONObject info = new JSONObject();
        try {
            info.put("model", DeviceUtil.model());
            info.put("device_name", Build.DEVICE);
            info.put("device", DeviceUtil.deviceId(webView.getContext()));
            info.put("netType", DeviceUtil.networkType(webView.getContext()));
            info.put("language", DeviceUtil.language());
            info.put("region", DeviceUtil.region());
            info.put("packageName", AppInfo.getInstance().getPackageName());
            info.put("sdkVersionCode", 108);
            info.put("sdkVersionName", "1.0.8");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    /**
     * Counterpart of setJsSpInfo: reads a page-chosen key from SpHelper storage, returning an
     * empty string only when there is no view.
     */
    @JavascriptInterface
    public String getJsSpInfo(String key) {
        ActivityUtils.i(TAG, "getJsSpInfo.key = " + key);
        if (webView == null) return "";
        return SpHelper.getString(webView.getContext(), key);
    }

    @JavascriptInterface
    public String getSourceType() {
        ActivityUtils.i(TAG, "getSourceType");
        return "1";
    }

    /**
     * Stores an opaque page string in the AppInfo instance for later retrieval through getJsInfo.
     */
    @JavascriptInterface
    public void setJsInfo(String jsInfo) {
        ActivityUtils.i(TAG, "setJsInfo");
        AppInfo.getInstance().setJsInfo(jsInfo);
    }

    @JavascriptInterface
    public String getJsInfo() {
        ActivityUtils.i(TAG, "getJsInfo");
        return AppInfo.getInstance().getJsInfo();
    }

    /**
     * Writes a page-chosen key and value that getJsSpInfo can read back under the same key.
     */
    @JavascriptInterface
    public void setJsSpInfo(String key, String value) {
        ActivityUtils.i(TAG, "setJsSpInfo.key = " + key);
        if (webView == null) return;
        SpHelper.putString(webView.getContext(), key, value);
    }

    /**
     * Asks BillingController for user info and answers asynchronously through
     * window.userInfoCallback rather than through a return value.
     */
    @JavascriptInterface
    public void getUserInfo() {
        ActivityUtils.i(TAG, "getUserInfo()");
        BillingController.getInstance().requestUserInfo(new UserInfoCallback() {
            private void handleSuccess(String originalJson) {
                try {
                    // Adds result true to the received fields. JSONObject.quote turns the object
                    // into one JavaScript string literal, so the page receives text to parse; e.g.
                    // {"uid":"1"} arrives as the string {"uid":"1","result":true}. Invalid
                    // originalJson means the page gets no callback.
                    JSONObject jsonObject = new JSONObject(originalJson);
                    jsonObject.put("result", true);
                    webView.loadUrl("javascript:window.userInfoCallback(" + JSONObject.quote(jsonObject.toString()) + ")");
                    ActivityUtils.d(TAG, "javascript:window.userInfoCallback(" + JSONObject.quote(jsonObject.toString()) + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private void handleFailure() {
                // The failure answer carries no data, only the string {"result":false}.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", false);
                    webView.loadUrl("javascript:window.userInfoCallback(" + JSONObject.quote(jsonObject.toString()) + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String originalJson) {
                // Both outcomes are posted to the main handler because loadUrl must run on the
                // WebView's thread.
                handler.post(() -> handleSuccess(originalJson));
            }

            @Override
            public void onFailure() {
                handler.post(() -> handleFailure());
            }
        });
    }

    /**
     * Steps the page history back one entry; with no history it does nothing.
     */
    @JavascriptInterface
    public void goBack() {
        ActivityUtils.i(TAG, "goBack");
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * Starting the activity is posted to the main thread, and the URL is passed to
     * WebActivity.start as given.
     */
    @JavascriptInterface
    public void openWebActivity(String url) {
        ActivityUtils.i(TAG, "openWebActivity");
        handler.post(() -> openWebPage(url));
    }

    /**
     * Requires the view to be hosted by ClientExtraWebActivity; skipped while that activity is
     * finishing or destroyed.
     */
    @JavascriptInterface
    public void saveBindInfo(String bindInfo) {
        ActivityUtils.i(TAG, "saveBindInfo");
        ClientExtraWebActivity activity = (ClientExtraWebActivity) webView.getContext();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.saveBindInfo(bindInfo);
        }
    }

    /**
     * Like userCancel, openWebView and payResult, this requires a ClientPaymentWebActivity host
     * and runs only while it is alive.
     */
    @JavascriptInterface
    public void setCancelable(boolean enabled) {
        ActivityUtils.i(TAG, "setCancelable");
        ClientPaymentWebActivity activity = (ClientPaymentWebActivity) webView.getContext();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.setCancelable(enabled);
        }
    }

    @JavascriptInterface
    public void openFloatPanel(String orderId) {
        ActivityUtils.i(TAG, "openFloatPanel");
        handler.post(() -> showFloatPanel(orderId));
    }

    /**
     * Returns false when float_ball_status has never been stored.
     */
    @JavascriptInterface
    public boolean getFloatBallStatus() {
        ActivityUtils.i(TAG, "getFloatBallStatus()");
        return SpHelper.getBoolean(webView.getContext(), "float_ball_status", false);
    }

    @JavascriptInterface
    public boolean isScreenHorizontal() {
        ActivityUtils.i(TAG, "isScreenHorizontal()");
        return DeviceUtil.isLandscape(webView.getContext());
    }

    /**
     * Marks login as in progress before the request. On either outcome it answers
     * window.loginResult on the main thread, and scheduleLoginEnd clears the flag 2000 ms later.
     */
    @JavascriptInterface
    public void login() {
        ActivityUtils.i(TAG, "login()");
        PaymentManager.getInstance().setLoginState(true);
        BillingController.getInstance().requestLogin(new UserInfoCallback() {
            @Override
            public void onSuccess(String originalJson) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same encoding as getUserInfo: the original fields plus result true,
                            // passed as one quoted string.
                            JSONObject jsonObject = new JSONObject(originalJson);
                            jsonObject.put("result", true);
                            webView.loadUrl("javascript:window.loginResult(" + JSONObject.quote(jsonObject.toString()) + ")");
                            ActivityUtils.d(TAG, "javascript:window.loginResult(" + JSONObject.quote(jsonObject.toString()) + ")");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Posted after the answer on the same handler and delayed, so the page callback
                // runs before the login flag is reset.
                scheduleLoginEnd();
            }

            @Override
            public void onFailure() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("result", false);
                            webView.loadUrl("javascript:window.loginResult(" + JSONObject.quote(jsonObject.toString()) + ")");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                scheduleLoginEnd();
            }
        });
    }

    @JavascriptInterface
    public void openOrderList(String listType) {
        ActivityUtils.i(TAG, "openOrderList()");
        PaymentManager.getInstance().openOrderList(listType);
    }

    @JavascriptInterface
    public void userCancel() {
        ActivityUtils.i(TAG, "userCancel");
        ClientPaymentWebActivity activity = (ClientPaymentWebActivity) webView.getContext();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.onUserCancel();
        }
    }

    /**
     * Records the given string as the orderId of a new unknown_orders entry in this context's
     * storage.
     */
    @JavascriptInterface
    public void doPayment(String url) {
        ActivityUtils.i(TAG, "doPayment");
        saveUnknownOrder(webView.getContext(), url);
    }

    @JavascriptInterface
    public void openPayMethod(String url) {
        ActivityUtils.i(TAG, "openPayMethod()");
        PaymentManager.getInstance().openPayMethod(url);
    }

    @JavascriptInterface
    public void openWebView(String url, String data) {
        ActivityUtils.i(TAG, "openWebView");
        ClientPaymentWebActivity activity = (ClientPaymentWebActivity) webView.getContext();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.openWebView(url, data);
        }
    }

    /**
     * Assumes the view is a BaseWebView and forwards to its load listener.
     */
    @JavascriptInterface
    public void pageLoadFinish() {
        ActivityUtils.i(TAG, "pageLoadFinish");
        ((BaseWebView) webView).notifyLoadFinished();
    }

    /**
     * The result string and order id reach the hosting activity only while it is alive.
     */
    @JavascriptInterface
    public void payResult(String resultJson, String orderId) {
        ActivityUtils.i(TAG, "payResult");
        ClientPaymentWebActivity activity = (ClientPaymentWebActivity) webView.getContext();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        activity.handlePayResult(resultJson, orderId);
    }

    @JavascriptInterface
    public void postMessage(String uri) {
        ActivityUtils.d(TAG, "postMessage = " + uri);
        try {
            Uri parsedUri = Uri.parse(uri);
            String scheme = parsedUri.getScheme();
            String host = parsedUri.getHost();
            if ((SCHEME_IAP.equals(scheme) || SCHEME_KACHISHOP.equals(scheme)) &&
                    (HOST_FINISH_PAGE.equals(host) || HOST_CLOSE_WEB_VIEW.equals(host))) {
                closeWebView();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Final result path: BaseWebView.deliverResult forwards the data and then schedules the view's
     * destruction. The JSON body is logged only in debug builds.
     */
    @JavascriptInterface
    public void valueCallBack(final String data) {
        ActivityUtils.i(TAG, "valueCallBack" + (LogUtil.DEBUG ? "\tjson = " + data : ""));
        ((BaseWebView) webView).deliverResult(data);
    }

    /**
     * Runs on the main handler whichever thread delivered the login answer.
     */
    private void scheduleLoginEnd() {
        handler.postDelayed(() -> endLoginDelay(), 2000L);
    }

    private static void endLoginDelay() {
        ActivityUtils.d(TAG, "login().delay");
        PaymentManager.getInstance().setLoginState(false);
    }

    private static void showFloatPanel(String entry) {
        PaymentManager.getInstance().showFloatPanel(entry);
    }

    private void openWebPage(String url) {
        WebActivity.start(webView.getContext(), url);
    }

    // Appends the order to the stored "unknown_orders" list unless it is already recorded.
    private void saveUnknownOrder(Context ctx, String orderId) {
        // The duplicate test is a substring match on the stored JSON text, so any occurrence of
        // the id skips the write.
        String json = SpHelper.getString(ctx, "unknown_orders");
        if (json.contains(orderId)) {
            ActivityUtils.i(TAG, "has contains");
            return;
        }

        JSONObject order = new JSONObject();
        try {
            // Each entry holds the current epoch milliseconds, the order id and the app package.
            // With nothing stored, the list becomes a one-element array of that object.
            order.put("orderTime", new Date().getTime());
            order.put("orderId", orderId);
            order.put("pkg", AppInfo.getInstance().getPackageName());
            // Empty storage starts a new array. A stored value that is not a JSON array throws,
            // and storage is left unchanged.
            JSONArray array = new JSONArray(TextUtils.isEmpty(json) ? "[]" : json);
            array.put(order);
            SpHelper.putString(ctx, "unknown_orders", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
