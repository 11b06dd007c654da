/*
 * Sends two requests to a version-4 backend and handles their replies: an account login
 * (convertAccount) and an order creation (payQuadaNia). Each public entry point builds a
 * RequestParams from the caller's arguments, the shared IZTLibBase user info, device info and
 * promoter data, then hands it to a private overload that adds Host and X-CLIENT-INFO headers and
 * enqueues an asynchronous request. The callbacks parse the JSON reply, write results such as
 * accid, token, entity and order id back into shared user or pay info, and report through a
 * listener or IZTLibBase.sendMessage. Both flows share one loading dialog in mProgress, which
 * showLoading opens and dismiss/hideLoading close.
 */
package com.quadania.mobileappsdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTBaseUtils;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.sdk.view.ConfirmDialog;
import com.quadania.mobileappsdk.sdk.view.LoadingDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class QuadaNia4 implements QuadaNiaListener {
    /**
     * Loading dialog shared by the login and order flows; showLoading creates it lazily on the UI
     * thread and hideLoading sets it back to null, so the next show builds a new dialog for the
     * activity passed then.
     */
    private LoadingDialog mProgress;

    @Override
    public String getPayUrl() {
        // Order-creation endpoint, used both for the request and for the parameter dump logged
        // before sending.
        return ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL + "/service/create";
    }

    @Override
    public int getCurrentVersion() {
        // Fixed at 4, matching the V4 login and order URLs and hosts this class uses.
        return 4;
    }

    @Override
    public String getConvertUrl() {
        // Login endpoint read by the private convertAccount overload when it enqueues the request.
        return ZTConsts.Config.CONFIG_V4_LOGIN_URL + "/service/v2/login";
    }

    @Override
    public void convertAccount(final Activity activity, final IZTLibBase ztBase, HashMap<String, Object> extra, HashMap<String, Boolean> controlSuccess, final ZTConvertSimple listener) {
        ZTLog.d("convertAccount", "开始登陆。。。");
        RequestParams params = new RequestParams();
        // The adapter is only sent when non-empty; channel_id is always sent, turned into a string
        // by concatenation.
        if (!TextUtils.isEmpty(IZTLibBase.getInstance().getAdapter())) {
            params.put("adapter", IZTLibBase.getInstance().getAdapter());
        }
        params.put("channel_id", IZTLibBase.getInstance().getPlatform() + "");
        params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        //支持的登录方式，用逗号隔开的字符串
        params.put("verify_type", "offline_sign,http_token");
        params.put("os_type", "android");
        params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
        params.put("device_udid", ZTDeviceUtil.getDeviceUdid(activity));
        params.put("os_version", ZTDeviceUtil.getOsVersion());
        params.put("sdk_version", IZTLibBase.getInstance().getFrameworkVersion());
        // Read here but added after the promoter id, and only when non-null, so an empty string is
        // still sent.
        String adId = IZTLibBase.getUserInfo().get("config.ad_id");

        // The promoter lookup is wrapped so any Throwable from it only drops promoter_id instead
        // of stopping the login.
        try {
            ZTPromoterUtils.init();
            String promoterId = ZTPromoterUtils.getPromoterId();
            if (!TextUtils.isEmpty(promoterId)) {
                params.put("promoter_id", promoterId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (null != adId) {
            params.put("ad_id", adId);
        }
        // Caller extras are added after the fixed fields, each value turned into text with "" +,
        // so a null value becomes the text "null" and passes the emptiness check; only values
        // whose string form is empty are skipped. Example: {"zone": 7} adds zone="7".
        if (extra != null && extra.size() > 0) {
            Set<String> set = extra.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty("" + extra.get(key))) {
                    params.put(key, "" + extra.get(key));
                }
            }
        }
        ZTLog.d("convertAccount", "请求参数：" + params.toString());
        // The dialog is shown only when controlSuccess is non-null and lacks "isVisiableProgress";
        // a null controlSuccess therefore means no dialog.
        boolean needShowSwitchAccountLoadingDialog = false;
        if (null != controlSuccess) {
            if (!controlSuccess.containsKey("isVisiableProgress")) {
                needShowSwitchAccountLoadingDialog = true;
            }
        }
        if (needShowSwitchAccountLoadingDialog) {
            try {
                // Logs whether this runs on the main thread; showLoading posts to the UI thread
                // either way.
                ZTLog.d("convertAccount ", " mProgress 是否在主线程： " + (Thread.currentThread() == Looper.getMainLooper().getThread()));
                showLoading(activity);
                ZTLog.d("convertAccount ", " mProgress success ");
            } catch (Exception e) {
                ZTLog.d("convertAccount ", " mProgress exception");
            }
        }
        // Hands the finished params to the private overload, which does the network work.
        convertAccount(activity, ztBase, extra, controlSuccess, listener, params);
    }

    /**
     * Sends the login request and turns the reply into listener calls, user-info updates and a
     * type-1 message. The dialog is dismissed on every path of the callback before any result is
     * reported.
     */
    private void convertAccount(final Activity activity, final IZTLibBase ztBase, HashMap<String, Object> extra, final HashMap<String, Boolean> controlSuccess, final ZTConvertSimple listener, RequestParams params) {
        final String url = getConvertUrl();
        ZTLog.d("convertAccount", "url: " + url);
        Map<String, Object> requestHeader = new HashMap<>();
        // Host comes from config; X-CLIENT-INFO is optional, so if getClientInfo throws, the
        // request still goes out without that header.
        requestHeader.put("Host", ZTConsts.Config.CONFIG_V4_LOGIN_HOST);
        try {
            String xClientInfo = ZTDeviceUtil.getClientInfo();
            requestHeader.put("X-CLIENT-INFO", xClientInfo);
        } catch (Throwable throwable) {
            Log.e("giant", "convertAccount：" + throwable.getMessage());
        }

        // The request is asynchronous; everything below runs later in the callbacks, after this
        // method has returned.
        ZTHttpService.get().url(url).addParams(params).addHeader(requestHeader).enqueue(new ZTDefaultAsynCallback() {
            @Override
            public void onSuccess(ZTHttpBaseBean bean) {
                super.onSuccess(bean);
                String response = bean.rawResponse;
                int errorCode = bean.errorCode;
                // For errorCode 412 the text comes from the string resource, replaced by the
                // body's "detail" when present, then wrapped by ZTException.ServerFail with the
                // code and shown in a ConfirmDialog. The listener is not called here, and a body
                // that is not valid JSON means no dialog at all.
                if (errorCode == 412) {
                    dismiss(activity);
                    String errorMsg = null;
                    try {
                        errorMsg = ResourceUtil.getStringForResName(activity, "evvenia_base_check_support_tips");
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonObject = new JSONObject(response);
                            String detail = jsonObject.optString("detail");
                            if (!TextUtils.isEmpty(detail)) {
                                errorMsg = detail;
                            }
                        }
                        errorMsg = ZTException.ServerFail(errorMsg, errorCode);
                        showSupportDialog(activity, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // All other codes dismiss the dialog first, then parse the body.
                dismiss(activity);
                try {
                    ZTLog.i("convertAccount", "网络返回数据：" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // The body's own "code" decides the outcome; a missing field reads as -1 and
                    // goes to default.
                    int code = jsonObject.optInt("code", -1);
                    switch (code) {
                        case 0:
                            //防沉迷中间方法
                            if (!GAAntiAddictionApi.getInstance().loginAntiAddictionResponse(jsonObject)) {
                                return;
                            }
                            // openid and token are stored as accid and token in shared user info
                            // before the message is built, so later calls can read them.
                            ZTSDK ztsdk = ParseJson.parseJson4(jsonObject);
                            IZTLibBase.getUserInfo().set("accid", ztsdk.openid);
                            IZTLibBase.getUserInfo().set("token", ztsdk.token);
                            // The account name is saved to shared prefs unless the caller passed
                            // an "account" key.
                            if (null == controlSuccess || !controlSuccess.containsKey("account")) {
                                ZTLog.d("convertAccount", "convertAccount accout put value...");
                                ZTSharedPrefs.putPair(activity, "account", ztsdk.account);
                            }
                            ZTMessage msg = new ZTMessage();
                            msg.errcode = 0;
                            msg.put("action", "login");
                            msg.put("channel", IZTLibBase.getInstance().getPlatform());
                            msg.put("accid", ztsdk.openid);
                            // The account field carries this fixed literal, not ztsdk.account; the
                            // real account name is only sent as viewName when gaplaySign is
                            // present.
                            msg.put("account", "默认账号");
                            msg.put("token", ztsdk.token);
                            // entity, sign and extra_data are copied only when present; entity is
                            // also stored as a string in user info, where payQuadaNia later reads
                            // account_type from it.
                            JSONObject entity = jsonObject.optJSONObject("entity");
                            if (entity != null) {
                                IZTLibBase.getUserInfo().set("entity", entity.toString());
                                msg.put("entity", entity);
                            }

                            String sign = jsonObject.optString("sign");
                            if (!TextUtils.isEmpty(sign)) {
                                IZTLibBase.getUserInfo().set("sign", sign);
                                msg.put("sign", sign);
                            }

                            JSONObject extra_data = jsonObject.optJSONObject("extra_data");
                            if (null != extra_data) {
                                msg.put("extra_data", extra_data);
                            }

                            // gaplaySign handling is wrapped so a failure there leaves the rest of
                            // the message intact.
                            try {
                                String gaplaySign = jsonObject.optString("gaplaySign");
                                if (!TextUtils.isEmpty(gaplaySign)) {
                                    IZTLibBase.getUserInfo().set("gaplaySign", gaplaySign);
                                    msg.put("gaplaySign", gaplaySign);
                                    msg.put("viewName", ztsdk.account);
                                }
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                            // Only mobile_type is guarded; an exception from the imei, ip or mac
                            // lookups reaches the outer catch and becomes listener.onFailure.
                            try {
                                msg.put("mobile_type", ZTDeviceInfo.getInstance().getDeviceModel());
                            } catch (Exception e) {
                            }
                            msg.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
                            msg.put("ip", ZTDeviceInfo.getInstance().getAppIp());
                            msg.put("mac", ZTDeviceInfo.getInstance().getAppMac());

                            // Without "send_message" the listener is told first, then the message
                            // goes out as type 1. With it, the message is attached to
                            // ztsdk.message so the caller decides when to send it.
                            if (null == controlSuccess || !controlSuccess.containsKey("send_message")) {
                                if (null != listener) {
                                    listener.onSuccess(ztsdk, ztBase);
                                }
                                ztBase.sendMessage(1, msg);
                            } else {
                                ztsdk.message = msg;
                                if (null != listener) {
                                    listener.onSuccess(ztsdk, ztBase);
                                }
                            }
                            // The account is bound in both branches once the success has been
                            // reported.
                            ZTBaseUtils.bindAccount(ztsdk.openid);
                            ZTLog.d("convertAccount", "登陆成功，发送ZTGAME_LOGIN成功信息 ");
                            break;
                        default:
                            // A non-zero code goes to the int overload of onSuccess, carrying the
                            // code; no message is sent.
                            if (null != listener) {
                                listener.onSuccess(code, ztBase);
                            }
                            ZTLog.e("convertAccount", "登陆失败，发送ZTGAME_LOGIN失败信息： " + jsonObject.toString());
                            break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    String error = "登陆异常";
                    ZTLog.e("convertAccount", error + "： " + e.getMessage());
                    if (null != listener) {
                        listener.onFailure(e, error, ztBase);
                    }
                }
            }

            // Server failures pass the response text to the listener both as the Throwable message
            // and as the error string.
            public void onServerFailure(int errorCode, String responseString) {
                super.onServerFailure(errorCode, responseString);
                dismiss(activity);
                if (null != listener) {
                    listener.onFailure(new Throwable(responseString), responseString, ztBase);
                }
                ZTLog.e("convertAccount", "登陆失败");
            }

            // Network failures pass the original Throwable and its message to the listener.
            public void onNetFailure(Throwable t) {
                super.onNetFailure(t);
                dismiss(activity);
                if (null != listener) {
                    listener.onFailure(t, t.getMessage(), ztBase);
                }
            }
        });
    }

    @Override
    public void payQuadaNia(final Activity mActivity, ZTPayInfo payInfo, final IZTLibBase libBase, final ZTPayIntf payIntf) {
        RequestParams params = new RequestParams();
        params.put("adapter", payInfo.getAdapter());
        params.put("channel_id", payInfo.getChannelId());
        params.put("openid", payInfo.getOpenid());
        params.put("os_type", "android");
        params.put("server_name", payInfo.getServerName());
        params.put("character", payInfo.getCharName());
        params.put("char_id", payInfo.getCharId());
        params.put("order_type", payInfo.getOrderType());
        // vendor_access_token is only sent when the token is non-null.
        if (payInfo.getToken() != null) {
            params.put("vendor_access_token", payInfo.getToken());
        }
        // Every top-level key of the tradeInfo JSON is sent as a string via optString, so {"a":1}
        // adds a="1". A parse error is caught and no tradeInfo key is added.
        try{
            if(!TextUtils.isEmpty(payInfo.getTradeInfo())){
                JSONObject obj=new JSONObject(payInfo.getTradeInfo());
                Iterator<String>keys=obj.keys();
                while(keys.hasNext()){
                    String key=keys.next().toString();
                    String var=obj.optString(key,"");
                    params.put(key,var);
                }
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
        // Only when config.payment.method is "0" is vendor_params added, holding page_type. It
        // defaults to "2", but once mpayrecomm parses its page_type replaces the default even when
        // absent, which gives "". Example: mpayrecomm {"page_type":"1"} sends vendor_params
        // {"page_type":"1"}.
        String paylimit = IZTLibBase.getUserInfo().get("config.payment.method");
        if ("0".equals(paylimit)) {
            String page_type = "2";
            try {
                if (!TextUtils.isEmpty(payInfo.getMpayrecomm())) {
                    JSONObject jsonObject = new JSONObject(payInfo.getMpayrecomm());
                    page_type = jsonObject.optString("page_type");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                JSONObject vendorParams = new JSONObject();
                vendorParams.put("page_type", page_type);
                params.put("vendor_params", vendorParams.toString());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        params.put("game_id", payInfo.getGameId());
        params.put("zone_id", payInfo.getZoneId());

        // uid repeats openid under a second name.
        params.put("uid", payInfo.getOpenid());
        params.put("account", payInfo.getAccount());
        // The amount is divided by 100 as a float and sent as text, e.g. 650 becomes "6.5" and 100
        // becomes "1.0". The same expression feeds the signature below, so the two must stay
        // identical.
        params.put("amount", String.valueOf(payInfo.getAmount()/100f));
        params.put("product_name", payInfo.getProductName());
        params.put("product_id", payInfo.getProductId());
        params.put("extra", payInfo.getExtra());
        params.put("currency", payInfo.getCurrency());
        // entity is the JSON string stored by the login flow; if it is missing or not JSON the
        // exception is swallowed and account_type is left out.
        String entity = IZTLibBase.getUserInfo().get("entity");
        try {
            JSONObject object = new JSONObject(entity);
            if (object.has("account_type")) {
                params.put("account_type", object.optInt("account_type"));
            }
        } catch (Throwable throwable) {

        }

        params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
        params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());


        // Unlike the login flow, the promoter lookup here is not wrapped; promoter_id is added
        // only when non-null and non-empty.
        ZTPromoterUtils.getInstance().init();
        String hasPromoterId = ZTPromoterUtils.getPromoterId();
        if (hasPromoterId != null && !"".equals(hasPromoterId)) {
            params.put("promoter_id", hasPromoterId);
        }
        String adId = IZTLibBase.getUserInfo().get("config.ad_id");
        if (null != adId) {
            params.put("ad_id", adId);
        }

        try {
            String deviceId = ZTDeviceUtil.getDeviceUdid(mActivity);
            // The time is in whole seconds. The same time and device id that go into the signature
            // input are sent as gtime and device_udid, and gsign is the MD5 of the string built
            // from those fields in the listed order. Any exception omits these four fields,
            // reports code "10007" and lets the order continue.
            Long time = System.currentTimeMillis() / 1000;
            StringBuilder arg = ZTGiantTools.getStringBuilder(payInfo.getGameId(), payInfo.getAdapter(),
                    payInfo.getChannelId(), payInfo.getOpenid(), payInfo.getZoneId(), payInfo.getProductId()
                    , String.valueOf(payInfo.getAmount()/100f), payInfo.getExtra(), deviceId, payInfo.getCurrency(),payInfo.getOrderType(),payInfo.getCharId(),time);

            params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
            params.put("device_udid", deviceId);
            params.put("gtime", time + "");
            params.put("gsign", Md5Util.strMD5(arg.toString()));
        } catch (Exception e) {
            Log.e("giant", "下单验签：" + e.getMessage());
            ZTBuriedPoint.clientErrorBuriedPoint(IZTLibBase.getUserInfo().get("game_id"), "10007", "创建订单下单验签异常|" + e.getMessage());
        }

        ZTLog.out("preOrderMethod ", "preOrderMethod ");
        // The PreOrder hook is looked up by reflection on the runtime class of the IZTLibBase
        // instance, and only a public method taking RequestParams is found. When missing, the
        // order proceeds unchanged.
        Method preOrderMethod = null;
        try {
            preOrderMethod = IZTLibBase.getInstance().getClass().getMethod("PreOrder", RequestParams.class);
        } catch (NoSuchMethodException e) {
            ZTLog.out("preOrderMethod ", "NoSuchMethodException  =" + e.getMessage());
        }
        if (null != preOrderMethod) {
            try {
                // The hook receives the same params object that is sent afterwards; exceptions it
                // throws arrive wrapped in InvocationTargetException and are only printed.
                preOrderMethod.invoke(IZTLibBase.getInstance(), params);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // payStart is called before the request is enqueued, so the caller is notified even if the
        // request then fails.
        payIntf.payStart();
        payQuadaNia(mActivity, libBase, payIntf, params);
    }

    /**
     * Sends the order request and maps the reply onto pay info updates and messages of type 3 or
     * 19.
     */
    private void payQuadaNia(final Activity mActivity, final IZTLibBase libBase, final ZTPayIntf payIntf, final RequestParams params) {
        // The dialog is always shown here, unlike login, where controlSuccess decides.
        showLoading(mActivity);
        ZTLog.out("payQuadaNia(ZTPayInfo payInfo)", "支付参数: " + getPayUrl() + "?" + params.toString());

        Map<String, Object> requestHeader = new HashMap<>();
        requestHeader.put("Host", ZTConsts.Config.CONFIG_V4_CREATE_ORDER_HOST);
        try {
            String xClientInfo = ZTDeviceUtil.getClientInfo();
            requestHeader.put("X-CLIENT-INFO", xClientInfo);
        } catch (Throwable throwable) {
            Log.e("giant", "下单验签：" + throwable.getMessage());
            ZTBuriedPoint.clientErrorBuriedPoint(IZTLibBase.getUserInfo().get("game_id"), "10007", "创建订单下单验签异常|" + throwable.getMessage());
        }

        // Asynchronous; the callbacks below run after this method returns.
        ZTHttpService.get().url(getPayUrl()).addParams(params).addHeader(requestHeader).enqueue(new ZTDefaultAsynCallback() {
            @Override
            public void onSuccess(ZTHttpBaseBean bean) {
                super.onSuccess(bean);
                String response = bean.rawResponse;
                // The paying state is cleared as soon as any HTTP success arrives, before the body
                // is inspected; failure() clears it again.
                dismiss(mActivity);
                IZTLibBase.getInstance().clearPaying();
                ZTLog.i("payQuadaNia(ZTPayInfo payInfo)", "网络返回数据: " + response);
                try {

                    // The body is parsed before errorCode is checked, so a non-JSON body goes to
                    // the catch even for 412 or 420.
                    JSONObject jsonObject = new JSONObject(response);
                    int errorCode = bean.errorCode;
                    // For 412 the body goes to the anti-addiction handler, failure reports its
                    // "detail", and "10004" is recorded.
                    if (412 == errorCode) {
                        GAAntiAddictionApi.getInstance().payAntiAddictionResponse(jsonObject);
                        failure(jsonObject);
                        ZTBuriedPoint.clientErrorBuriedPoint(IZTLibBase.getUserInfo().get("game_id"), "10004", "创建订单支付限制不允许下单|" + errorCode);
                        return;
                    } else if (420 == errorCode) {
                        String order_id = jsonObject.optString("order_id", "");
                        if (!TextUtils.isEmpty(order_id)) {
                            IZTLibBase.getPayInfo().setOrderId(order_id);
                            ZTMessage msg = new ZTMessage();
                            msg.errcode = 20;
                            libBase.sendMessage(3, msg);
                        } else {
                            Log.e("giant", "创建订单失败");
                            failure(jsonObject);
                        }
                        ZTBuriedPoint.clientErrorBuriedPoint(IZTLibBase.getUserInfo().get("game_id"), "10004", "创建订单商品已经购买|" + errorCode);
                        return;
                    }
                    // Other HTTP results are decided by the body's "code", -1 when missing.
                    int responseCode = jsonObject.optInt("code", -1);
                    switch (responseCode) {
                        case 0:
                            // A code of 0 needs a non-empty order_id. The optional "extra" object
                            // and the id are saved to pay info first, then the message is posted
                            // to the base handler, where the product, order type and character are
                            // read from pay info when the runnable runs, each defaulting to "".
                            JSONObject jsonExtra = jsonObject.optJSONObject("extra");
                            if (jsonExtra != null) {
                                IZTLibBase.getPayInfo().setJsonExtra(jsonExtra);
                            }
                            final String order_id = jsonObject.optString("order_id", "");
                            if (!TextUtils.isEmpty(order_id)) {
                                IZTLibBase.getPayInfo().setOrderId(order_id);
                                libBase.getBaseHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ZTMessage msg = new ZTMessage();
                                        msg.errcode = 0;
                                        msg.put("order_id", order_id);
                                        msg.put("product_id", TextUtils.isEmpty(IZTLibBase.getPayInfo().getProductId()) ? "" : IZTLibBase.getPayInfo().getProductId());
                                        msg.put("order_type", TextUtils.isEmpty(IZTLibBase.getPayInfo().getOrderType()) ? "" : IZTLibBase.getPayInfo().getOrderType());
                                        msg.put("character", TextUtils.isEmpty(IZTLibBase.getPayInfo().getCharName()) ? "" : IZTLibBase.getPayInfo().getCharName());
                                        libBase.sendMessage(19, msg);
                                        // payEnd(0) runs on the handler after the type-19 message
                                        // has been sent.
                                        payIntf.payEnd(0);
                                    }
                                });
                            } else {
                                Log.e("giant", "创建订单失败");
                                failure(jsonObject);
                            }
                            break;
                        // A code of 301 with an order_id stores it and sends a type-3 message with
                        // errcode 0 directly, not through the handler.
                        case 301:
                            String order2_id = jsonObject.optString("order_id", "");
                            if (!TextUtils.isEmpty(order2_id)) {
                                IZTLibBase.getPayInfo().setOrderId(order2_id);
                                ZTMessage msg = new ZTMessage();
                                msg.errcode = 0;
                                libBase.sendMessage(3, msg);
                            } else {
                                Log.e("giant", "创建订单失败");
                                failure(jsonObject);
                            }
                            break;
                        // Any other code uses failure(null), so the body's detail is not shown and
                        // the fixed text is used.
                        default:
                            failure(null);
                            break;
                    }
                    // Recorded only on the non-returning paths, with the HTTP error code and the
                    // body code joined by "|".
                    try {
                        ZTBuriedPoint.clientErrorBuriedPoint(IZTLibBase.getUserInfo().get("game_id"), "10004", "创建订单完成|" + errorCode + "|" + responseCode);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e("giant", "Json解析失败");
                    ZTBuriedPoint.clientErrorBuriedPoint(IZTLibBase.getUserInfo().get("game_id"), "10003", "Json解析失败|" + bean.errorCode + "|" + bean.errorMsg);
                    failure(null);
                }
            }

            @Override
            public void onServerFailure(int httpStatusCode, String responseString) {
                super.onServerFailure(httpStatusCode, responseString);
                dismiss(mActivity);
                failure(null);
                try {
                    ZTBuriedPoint.clientErrorBuriedPoint(IZTLibBase.getUserInfo().get("game_id"), "10005", httpStatusCode + "|" + responseString);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onNetFailure(Throwable t) {
                super.onNetFailure(t);
                dismiss(mActivity);
                failure(null);
                ZTLog.e("payQuadaNia onNetErrorResponse", "支付失败");
                try {
                    ZTBuriedPoint.clientErrorBuriedPoint(IZTLibBase.getUserInfo().get("game_id"), "10006", "onNetFailure|" + t.getLocalizedMessage());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            // Uses the body's "detail" when present, otherwise the fixed order-failure text. It
            // then clears the paying state and sends a type-3 message with errcode 5 and the
            // current order_type, or "" when that is empty.
            private void failure(JSONObject jsonObject) {
                String errorMessage = "";
                try {
                    if (null != jsonObject && jsonObject.has("detail")) {
                        errorMessage = jsonObject.optString("detail");

                    }
                } catch (Throwable throwable) {
                }
                libBase.clearPaying();
                ZTMessage msg = new ZTMessage();
                msg.errcode = 5;
                msg.put("error", TextUtils.isEmpty(errorMessage) ? "创建订单失败" : errorMessage);
                msg.put("order_type", TextUtils.isEmpty(IZTLibBase.getPayInfo().getOrderType()) ? "" : IZTLibBase.getPayInfo().getOrderType());
                libBase.sendMessage(3, msg);
            }

        });
    }

    /**
     * Closes the dialog only when one exists and the activity is not finishing. It calls
     * hideLoading on the current thread, and if the activity is finishing mProgress stays set, so
     * the next showLoading reuses it.
     */
    private void dismiss(Activity activity) {
        if (mProgress != null && activity != null) {
            if (!activity.isFinishing()) {
                try {
                    hideLoading();
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Shows the given text in a ConfirmDialog whose click callback does nothing.
     */
    private void showSupportDialog(Context context, String errorMsg) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, errorMsg);
        confirmDialog.setDialogCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onClick(View view) {

            }
        });
        confirmDialog.show();
    }

    /**
     * Posts to the UI thread, creates the dialog on first use for the given activity and shows it
     * if hidden; every Throwable is swallowed, so a failure just means no dialog.
     */
    private void showLoading(final Activity activity) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mProgress == null) {
                            mProgress = new LoadingDialog(activity);
                        }
                        if (!mProgress.isShowing()) {
                            mProgress.show();
                        }
                    } catch (Throwable e) {
                    }
                }
            });
        } catch (Throwable t) {
        }
    }

    /**
     * Dismisses the dialog if showing and then clears the field, so the next showLoading builds a
     * new dialog; errors are swallowed.
     */
    private void hideLoading() {
        try {
            if (mProgress != null) {
                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }

                mProgress = null;
            }
        } catch (Throwable tr) {
        }
    }
}
