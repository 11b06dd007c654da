/*
 * Process-wide singleton that loads payment pages into a WebView and decides in handleWebUrl how
 * each navigated URL is handled. Install URLs carry a Base64 argument that names a native payment
 * channel, which is then called by reflection. Exit URLs become a result code sent through
 * PayPlatformSdk.callback. Plain http(s) URLs are left to the WebView, and other schemes are
 * launched as browsable intents. onPageFinished sends one check page on to the pay list built from
 * ConstantsUtil.URL.BASIC_URL_NOW, and getNativePayResult tells the page that a native step has
 * started.
 */
package com.evvenia.gup.payment.ui.web;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BaseWeb;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.evvenia.gup.payment.utils.ConstantsUtil;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.utils.ParseOrderUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.utils.SchemeUtil;

import java.net.URI;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

public class Router {

    private static final String TAG = "Router";
    private CookieManager cookieManager;

    public static Router getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Class-initialisation holder: the instance is created on the first getInstance call, and the
     * JVM's class loading makes that one-time.
     */
    private static class Holder {
        private static final Router INSTANCE = new Router();
    }

    private Router() {
    }

    private void loadLocalPage(WebView webView) {
    }

    /**
     * When the user-info key config.payment.method is "2", all cookies are cleared and a
     * client-info cookie and a language cookie are set for the URL's host before loading.
     * Otherwise the URL loads directly. A null WebView does nothing.
     */
    private void loadWebPage(WebView webView, String url) {
        if (webView ==null) return;
        try{
            if("2".equals(IZTLibBase.getUserInfo().get("config.payment.method"))){
                Uri originUri = Uri.parse(url);
                String domain = originUri.getHost();
                cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.removeSessionCookie();//移除
                cookieManager.removeAllCookie();
                String clientInfo = ZTDeviceUtil.getClientInfo();
                cookieManager.setCookie(domain,"X-CLIENT-INFO="+clientInfo);
                String language = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), "evvenia_base_Language");
                // The stored language is sent unless it is empty or equals the Chinese constant;
                // both of those cases send "zh-CN".
                if(!TextUtils.isEmpty(language) && !ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH.equals(language)){
                    cookieManager.setCookie(domain,"X-Lang="+language);
                }else{
                    cookieManager.setCookie(domain,"X-Lang="+"zh-CN");
                }
            }
            webView.loadUrl(url);
        }catch (Throwable t){
            Log.e("giant","web loadurl："+ t.getMessage());
        }
    }

    private void loadPage(WebView webView, String url) {
        GiantSDKLog.getInstance().d("GiantSdkPayBase", "Router:loadPage-" + url);
        loadWebPage(webView, url);
    }

    public final void loadPage(BaseWeb view, String url) {
        loadPage(view.getWebView(), url);
    }

    /**
     * Returns true when the router has dealt with the URL and the WebView must not load it, and
     * false to let it load. The custom prefixes are tested before the generic http(s) check so
     * that the cashier URL can be intercepted first.
     */
    public boolean handleWebUrl(BaseWeb baseWeb, WebView webView, String url) {

        if (url.startsWith("pay://install.vendor-pay.example/?arg=")) {
            // Takes the text after the first "=", decodes it from Base64 and parses the result as
            // URL parameters; schemename picks the channel.
            String encodeUrl = url.split("=")[1];
            String decodedUrl = new String(Base64.decode(encodeUrl, Base64.DEFAULT));
            GiantSDKLog.getInstance().d("GiantSdkPayBase", "Router:handleWebUrl-" + decodedUrl);
            Map<String, String> param = ParseOrderUtils.parseUrl(decodedUrl);
            try {
                if ("alipay.dut".equals(param.get("schemename"))) {
                    ReflectUtils.reflect("com.evvenia.gup.payment.ali.AliPaySdk").newInstance(param, baseWeb.getContext()).method("doPay", new GiantPayReq(), webView);
                } else if ("wxpay".equals(param.get("schemename"))) {
                    ReflectUtils.reflect("com.evvenia.gup.payment.wx.WxPaySdk").newInstance(param, baseWeb.getContext()).method("doPay", new GiantPayReq(), webView);
                } else if ("wxppay".equals(param.get("schemename"))) {
                    ReflectUtils.reflect("com.evvenia.gup.payment.wx.WxPPaySdk").newInstance(param, baseWeb.getContext()).method("doPay", new GiantPayReq(), webView);
                }  else if ("qpay.app".equals(param.get("schemename"))) {
                    ReflectUtils.reflect("com.evvenia.gup.payment.qq.QQPaySdk").newInstance(param, baseWeb.getContext()).method("doPay", new GiantPayReq(), webView);
                }  else if ("lakala".equals(param.get("schemename"))) {
                    try {
                        ReflectUtils.reflect("com.evvenia.gup.payment.lakala.LKLPaySdk").newInstance(param, baseWeb.getContext()).method("doPay", webView, null, new GiantPayReq());
                        // After the pay call, the page is notified and the decoded counter_url is
                        // loaded, whether or not the pay call threw.
                        getNativePayResult(webView, "1");
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    String returnUrl = new String(Base64.decode(param.get("counter_url"), Base64.DEFAULT));
                    webView.loadUrl(returnUrl);
                } else if ("upacp".equals(param.get("schemename"))) {
                    ReflectUtils.reflect("com.evvenia.gup.payment.uppay.UPPaySdk").newInstance(param, baseWeb.getContext()).method("doPay", new GiantPayReq());
                } else if ("wxpayums".equals(param.get("schemename"))) {
                    ReflectUtils.reflect("com.evvenia.gup.payment.uppay.UPPaySdk").newInstance(param, baseWeb.getContext()).method("doPayWX", new GiantPayReq());
                }
            } catch (Throwable throwable) {
                GiantSDKLog.getInstance().d("GiantSdkPayBase", "handleWebUrl" + throwable.getMessage());
            }
            // True even when schemename matches no channel, so install URLs are never loaded.
            return true;
        } else if (url.startsWith("pay://exit.vendor-pay.example")) {
            try {
                Map<String, String> param = ParseOrderUtils.parseUrl(url);
                String order = param.get("order_id");
                if (!TextUtils.isEmpty(order)) {
                    // The order_id is stored only when the SDK has no order id yet.
                    if(TextUtils.isEmpty(IZTLibBase.getInstance().getPayInfo().getOrderId())){
                        IZTLibBase.getInstance().getPayInfo().setOrderId(order);
                    }
                }
            } catch (Throwable throwable) {
            }
            if (url.contains("result=check")) {
                PayPlatformSdk.getInstance().callback("等待支付结果确认",60);
            } else if (url.contains("result=success") || "0000".equals(ParseOrderUtils.parseUrl(url).get("respCode")) || "0".equals(ParseOrderUtils.parseUrl(url).get("hret"))) {
                PayPlatformSdk.getInstance().callback("支付成功",10);
            } else if (url.contains("result=cancel") || url.trim().equals("pay://exit.vendor-pay.example") || url.trim().equals("pay://exit.vendor-pay.example/")) {
                PayPlatformSdk.getInstance().callback("退出支付",50);
            } else {
                PayPlatformSdk.getInstance().callback("支付失败",20);
            }
            return true;
        }else if (url.startsWith("https://mclient.alipay.com/cashier/mobilepay.htm")) {
            try{
                Object intercepted = ReflectUtils.reflect("com.evvenia.gup.payment.ali.AliPayInterceptor").method("payInterceptorWithUrl", baseWeb, webView, url).get();
                // Only a Boolean true counts as intercepted. Anything else falls through to the
                // http(s) check, which returns false so that the WebView loads the page.
                if(intercepted instanceof Boolean && (boolean)intercepted){
                    return true;
                }
            }catch (Throwable t){
                GiantSDKLog.getInstance().d("GiantSdkPayBase", "handleWebUrl" + t.getMessage());
            }
        }

        if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        }

        // Schemes that SchemeUtil accepts are launched as intents. Schemes it rejects also return
        // true, so the WebView never loads any non-http(s) URL.
        if (SchemeUtil.isValidForScheme(baseWeb.getContext(), url)) {
            Intent intent;
            try {
                GiantSDKLog.getInstance().d("GiantSdkPayBase", "Router:handleWebUrl-Scheme Scheme");
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory("android.intent.category.BROWSABLE");
                // Clearing the component and selector makes the intent resolve by its action and
                // data alone, among activities that accept BROWSABLE.
                intent.setComponent(null);
                intent.setSelector(null);
                baseWeb.getActivity().startActivityIfNeeded(intent, -1);
                getNativePayResult(webView, "1");
            } catch (Throwable e) {
                e.printStackTrace();
                // A failed launch is recorded as buried point 8001 with the error text.
                ZTBuriedPoint.clientBuriedPoint8001Now(25,-1,"startActivity|" + e.getLocalizedMessage(),"1");
            }

            return true;
        } else {
            return true;
        }
    }

    public void onPageFinished(final WebView view, String url) {
        // 微信支付检查页：跳转到支付列表页并清除历史记录
        try{
            if (url.contains("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                // The redirect_url is URL-decoded and its query is parsed for out_trade_no.
                // Example: out_trade_no=A1 loads BASIC_URL_NOW + "/paylist?out_trade_no=A1" after
                // 200 ms. History is cleared later, at 1000 ms, so the pay list has started
                // loading first.
                Map<String, String> params = ParseOrderUtils.parseUrl(url);
                if(params.containsKey("redirect_url")){
                    String redirectUrl = params.get("redirect_url");
                    String decodeRedirectUrl = URLDecoder.decode(redirectUrl, "UTF-8");
                    URI uri = URI.create(decodeRedirectUrl);
                    String query = uri.getQuery();
                    final Map<String, String> inMap = ParseOrderUtils.parseUrl(query);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(ConstantsUtil.URL.BASIC_URL_NOW + "/paylist?out_trade_no=" + inMap.get("out_trade_no"));
                        }
                    },200);

                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                if(view != null){
                                    view.clearHistory();
                                }
                            }catch (Throwable t){

                            }
                        }
                    },1000);
                }
            }
        }catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Wraps the argument as {"callback": value} and passes that JSON to the page's
     * getNativePayResult function. Example: "1" becomes
     * javascript:getNativePayResult('{"callback":"1"}').
     */
    public static void getNativePayResult(WebView webView, String orderId) {
        if (webView != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("callback", orderId);
                webView.loadUrl("javascript:getNativePayResult('" + object.toString() + "')");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
}
