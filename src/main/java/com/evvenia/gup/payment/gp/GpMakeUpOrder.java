/*
 * Restores a Google Play purchase with the platform server, the "make-up order" flow. The public
 * `payQuadaNia` builds `RequestParams` from the goods map. Missing role fields fall back to
 * `IZTLibBase` user info. It converts the price, merges optional `tradeInfo`, adds device data and
 * an MD5 signature, and lets a `PreOrder` method see the params through reflection if one exists.
 * It then calls the private overload. That overload shows a loading dialog and sends the params to
 * `/service/recovery`. Each callback hides the dialog, reports to the game through `sendMsg`, and
 * logs a buried point. The dialog lives in `mProgress`, which is shared by `showLoading`,
 * `dismiss` and `hideLoading`.
 */
package com.evvenia.gup.payment.gp;

import android.app.Activity;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.Md5Util;
import com.quadania.mobileappsdk.sdk.view.LoadingDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 向平台服务端恢复Google购买（补单），相关逻辑由此类集中管理
 */
public class GpMakeUpOrder {

    /**
     * 组装补单参数并向平台服务端发起恢复购买
     *
     * @param activity               上下文对象
     * @param curGoodMap             商品信息map，结构如下
     *                               curGoodMap.put("productId", productId);
     *                               curGoodMap.put("productType", productType);
     *                               curGoodMap.put("productName", productName);
     *                               curGoodMap.put("productPrice", productPrice);
     *                               curGoodMap.put("extra", extra);
     *                               curGoodMap.put("openId", openId);
     *                               curGoodMap.put("charName", charName);
     *                               curGoodMap.put("charId", charId);
     *                               curGoodMap.put("account", account);
     *                               curGoodMap.put("zoneId", zoneId);
     *                               curGoodMap.put("serverName", serverName);
     *                               curGoodMap.put("orderType", orderType);
     *                               curGoodMap.put("currency", currency);
     * @param pIZTLibBase            SDK对象
     * @param signature              支付签名
     * @param signatureData          支付原始数据
     * @param purchaseToken          购买令牌
     */
    public void payQuadaNia(Activity activity, Map<String, String> curGoodMap, IZTLibBase pIZTLibBase, String signature, String signatureData,
                          String purchaseToken) {
        // `productId` is read first so the "start" buried point can carry it. Any error while
        // reporting is caught, so reporting never stops the restore.
        String productId = curGoodMap.get("productId");
        try {
            JSONObject js = new JSONObject();
            GpMesgTools.putOpt(js, "product_id", productId);
            GpMesgTools.putOpt(js, "product_type", curGoodMap.get("productType"));
            GpMesgTools.clientBuriedPoint8001(0, GpMesgTools.buriedMsg("平台服务端恢复购买", "开始"), "GpMakeUpOrder", "", js);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        String productName = curGoodMap.get("productName");
        String productPrice = curGoodMap.get("productPrice");
        String extra = curGoodMap.get("extra");
        String charname = curGoodMap.get("charName");
        String charid = curGoodMap.get("charId");
        String zoneName = curGoodMap.get("serverName");
        String openid = curGoodMap.get("openId");
        String account = curGoodMap.get("account");
        String currency = curGoodMap.get("currency");
        String zoneId = curGoodMap.get("zoneId");
        // The game id always comes from user info, never from the goods map.
        String gameID = IZTLibBase.getUserInfo().get("game_id");
        String orderType = curGoodMap.get("orderType");

        // Empty or absent map values for server name, zone id, character name, open id and
        // character id are replaced from user info. Open id falls back to the `accid` key.
        // `account`, `currency`, `extra` and `orderType` have no fallback.
        if (TextUtils.isEmpty(zoneName)) {
            zoneName = IZTLibBase.getUserInfo().get("zoneName");
        }
        if (TextUtils.isEmpty(zoneId)) {
            zoneId = IZTLibBase.getUserInfo().get("zoneId");
        }
        if (TextUtils.isEmpty(charname)) {
            charname = IZTLibBase.getUserInfo().get("charname");
        }
        if (TextUtils.isEmpty(openid)) {
            openid = IZTLibBase.getUserInfo().get("accid");
        }
        if (TextUtils.isEmpty(charid)) {
            charid = IZTLibBase.getUserInfo().get("charid");
        }

        RequestParams requestParams = new RequestParams();
        // The adapter `"google"` and channel `"84"` are also written literally into the signature
        // string below. Changing one place without the other breaks `gsign`.
        requestParams.put("adapter", "google");
        requestParams.put("channel_id", "84");
        requestParams.put("openid", openid);
        requestParams.put("os_type", "android");
        requestParams.put("server_name", zoneName);
        requestParams.put("character", charname);
        requestParams.put("game_id", gameID);
        requestParams.put("zone_id", zoneId);
        // The same open id is sent as both `openid` and `uid`.
        requestParams.put("uid", openid);
        requestParams.put("account", account);
        requestParams.put("char_id", charid);

        // `params_amount` stays `""` when the price cannot be parsed. In that case no `amount`
        // parameter is added, and the signature is built with `""` in its place.
        String params_amount = "";
        // 价格单位为分，换算为元
        try {
            // The price is in fen. For example, `"600"` becomes 600/100f, which is `"6.0"`, and
            // `"99"` becomes `"0.99"`. A null or non-integer string such as `"6.00"` makes
            // `parseInt` throw, which leads to the failure buried point below.
            int price = Integer.parseInt(productPrice);
            params_amount = String.valueOf(((float) price) / 100);
            requestParams.put("amount", params_amount);
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                JSONObject js = new JSONObject();
                js.put("product_id", productId);
                GpMesgTools.clientBuriedPoint8001(-1, GpMesgTools.buriedMsg("平台服务端恢复购买",
                        "失败", "productPrice invalid"), "GpMakeUpOrder", "", js);
            } catch (Throwable ee) {
                ee.printStackTrace();
            }
        }
        requestParams.put("product_name", productName);
        requestParams.put("product_id", productId);
        requestParams.put("extra", extra);
        requestParams.put("order_type", orderType);

        try {
            // Each key of the `tradeInfo` JSON is copied as a string parameter after the fixed
            // fields above. Invalid JSON is caught, and any keys copied before the failure remain
            // in the params.
            if (curGoodMap.containsKey("tradeInfo")) {
                JSONObject tradeInfoJS = new JSONObject(curGoodMap.get("tradeInfo"));
                Iterator<String> it = tradeInfoJS.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    requestParams.put(key, tradeInfoJS.getString(key));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        requestParams.put("currency", currency);
        requestParams.put("ip", ZTDeviceInfo.getInstance().getAppIp());
        requestParams.put("mac", ZTDeviceInfo.getInstance().getAppMac());
        requestParams.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
        requestParams.put("signture", signature);
        requestParams.put("signtureData", signatureData);
        // `ad_id` is added only when user info holds `config.ad_id`.
        String ad_id = IZTLibBase.getUserInfo().get("config.ad_id");
        if (ad_id != null) {
            requestParams.put("ad_id", ad_id);
        }
        try {
            String udid = ZTDeviceUtil.getDeviceUdid(activity);
            // The timestamp is in seconds. The same value goes into both `gtime` and the signature
            // string, so the two always match.
            Long giantTime = System.currentTimeMillis() / 1000;
            // The signature covers, in this order: game id, adapter, channel, open id, zone id,
            // product id, amount, extra, udid, currency, order type, character id and time. Any
            // change to the order or to a value changes the MD5 sent as `gsign`.
            String giantSign = ZTGiantTools.getStringBuilder(gameID, "google", "84", openid, zoneId, productId, params_amount, extra, udid, currency, orderType, charid, giantTime).toString();
            requestParams.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
            requestParams.put("device_udid", udid);
            requestParams.put("gtime", "" + giantTime);
            requestParams.put("gsign", Md5Util.strMD5(giantSign));
        } catch (Exception e) {
            GiantSDKLog.getInstance().e("GiantSdkPayGP", "GpMakeUpOrder:payQuadaNia-下单验签" + e.getMessage());
            // 异常埋点上报
            try {
                JSONObject js = new JSONObject();
                js.put("product_id", productId);
                GpMesgTools.clientBuriedPoint8001(-1, GpMesgTools.buriedMsg("平台服务端恢复购买",
                        "失败", TextUtils.isEmpty(e.getMessage()) ? "验签失败" : e.getMessage()), "GpMakeUpOrder", "", js);
            } catch (Throwable ee) {
                ee.printStackTrace();
            }
        }
        // 若SDK对象提供PreOrder方法，则通过反射调用
        GiantSDKLog.getInstance().i("GiantSdkPayGP", "GpMakeUpOrder:payQuadaNia-preOrderMethod");
        Method preOrderMethod = null;
        try {
            // `getMethod` finds only a public `PreOrder(RequestParams)` on the runtime class of
            // the SDK singleton, including inherited ones. When no such method exists, the lookup
            // failure is only logged.
            preOrderMethod = IZTLibBase.getInstance().getClass().getMethod("PreOrder", new Class[]{RequestParams.class});
        } catch (NoSuchMethodException e) {
            GiantSDKLog.getInstance().e("GiantSdkPayGP", "GpMakeUpOrder:preOrderMethod-NoSuchMethodException" + e.getMessage());
        }
        if (preOrderMethod != null) {
            try {
                // `PreOrder` receives the same `RequestParams` object that is sent next, before
                // the request goes out.
                preOrderMethod.invoke(IZTLibBase.getInstance(), new Object[]{requestParams});
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Control always reaches the request step, whatever the reporting, parsing or signing
        // steps above did.
        payQuadaNia(activity, pIZTLibBase, requestParams, signature, signatureData, purchaseToken);
    }

    /**
     * 请求平台服务端恢复购买
     *
     * @param pIZTLibBase   SDK对象
     * @param requestParams 请求参数对象
     * @param signature     支付签名
     * @param sData         支付原始数据
     * @param purchaseToken 购买令牌
     */
    private void payQuadaNia(final Activity mActivity, IZTLibBase pIZTLibBase, RequestParams requestParams, final String signature,
                           String sData, final String purchaseToken) {
        // The dialog is shown through `runOnUiThread`, so its creation and display happen on the
        // UI thread whichever thread calls this method.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(mActivity);
            }
        });
        Map<String, String> headers = new HashMap<String, String>();
        // `Host` is always set from config. `X-CLIENT-INFO` is added only when `getClientInfo`
        // succeeds.
        headers.put("Host", ZTConsts.Config.CONFIG_V4_CREATE_ORDER_HOST);
        String x_client_info = "";
        try {
            x_client_info = ZTDeviceUtil.getClientInfo();
            headers.put("X-CLIENT-INFO", x_client_info);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().i("GiantSdkPayGP", "GpMakeUpOrder:payQuadaNia-下单验签" + e.getMessage());
        }

        ZTHttpService.get()
                .url(ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL + "/service/recovery")
                .addParams(requestParams)
                .addHeader(headers)
                .enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {

                    @Override
                    public void onSuccess(final ZTHttpBaseBean bean) {
                        super.onSuccess(bean);
                        String TAG = "GpMakeUpOrder:onSuccess-payQuadaNia(ZTPayInfo payInfo)";
                        String rawRet = bean.rawResponse;
                        String info = "网络返回数据: " + rawRet;
                        GiantSDKLog.getInstance().d("GiantSdkPayGP", TAG, info);
                        // The dialog is dismissed before parsing, so it closes even when the
                        // response is not valid JSON.
                        dismiss(mActivity);
                        try {
                            JSONObject jsonObj = new JSONObject(rawRet);
                            // 解析Json处理业务
                            int code = -1;
                            if (jsonObj.has("code")) {
                                code = jsonObj.optInt("code");
                            }
                            String order_id = "";
                            if (jsonObj.has("order_id")) {
                                order_id = jsonObj.optString("order_id");
                            }
                            // Both 0 and 255 count as success. For example, code 255 sends `"0"`
                            // to the game along with the order id, while code 1 or a missing code
                            // sends `"-1"`.
                            if (code != 0 && 255 != code) {
                                JSONObject callbackJSON = new JSONObject();
                                callbackJSON.put("info", "恢复失败请重试");
                                callbackJSON.put("code", "-1");
                                sendMsg(callbackJSON);
                                // 业务异常或失败埋点上报
                                try {
                                    GpMesgTools.clientBuriedPoint8001(-1, GpMesgTools.buriedMsg("平台服务端恢复购买",
                                            "失败", jsonObj.has("msg") ? jsonObj.optString("msg") : "code=" + code), "GpMakeUpOrder", order_id);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            } else {
                                JSONObject callbackJSON = new JSONObject();
                                callbackJSON.put("info", "恢复成功");
                                callbackJSON.put("code", "0");
                                callbackJSON.put("orderId", order_id);
                                callbackJSON.put("transaction_id", jsonObj.has("transaction_id") ? jsonObj.optString("transaction_id") : "");
                                callbackJSON.put("product_id", jsonObj.has("product_id") ? jsonObj.optString("product_id") : "");
                                sendMsg(callbackJSON);
                                // 消耗购买凭证
                                if (jsonObj.has("product_type") && jsonObj.optInt("product_type") == 1) {
                                    GoogleBillingUtil.getInstance().consumeAsync(purchaseToken);
                                }
                                try {
                                    GpMesgTools.clientBuriedPoint8001(0, GpMesgTools.buriedMsg("平台服务端恢复购买",
                                            "完成", "恢复成功"), "GpMakeUpOrder", order_id);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            GiantSDKLog.getInstance().e("GiantSdkPayGP", "GpPaySdk:onPurchaseFail-Json解析失败");
                            // 异常埋点上报
                            try {
                                GpMesgTools.clientBuriedPoint8001(-1, GpMesgTools.buriedMsg("平台服务端恢复购买",
                                        "失败", TextUtils.isEmpty(e.getMessage()) ? "JSON解析失败" : e.getMessage()), "GpMakeUpOrder", "");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onServerFailure(int code, String reason) {
                        super.onServerFailure(code, reason);
                        dismiss(mActivity);
                        try {
                            JSONObject callbackJSON = new JSONObject();
                            callbackJSON.put("info", "恢复失败请重试");
                            callbackJSON.put("code", "-1");
                            sendMsg(callbackJSON);
                        } catch (Exception e) {
                        }
                        try {
                            JSONObject js = new JSONObject();
                            js.put("server_code", code);
                            GpMesgTools.clientBuriedPoint8001(-1, GpMesgTools.buriedMsg("平台服务端恢复购买",
                                    "失败", reason), "GpMakeUpOrder", "", js);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNetFailure(Throwable t) {
                        super.onNetFailure(t);
                        dismiss(mActivity);
                        try {
                            JSONObject callbackJSON = new JSONObject();
                            callbackJSON.put("info", "恢复失败请重试");
                            callbackJSON.put("code", "-1");
                            sendMsg(callbackJSON);
                        } catch (Exception e) {
                        }
                        try {
                            GpMesgTools.clientBuriedPoint8001(-1, GpMesgTools.buriedMsg("平台服务端恢复购买",
                                    "失败", t.getMessage()), "GpMakeUpOrder", "");
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The result is wrapped under `type` `"restore"` and sent as message 81 with `errcode` 0 in
     * every case. The real outcome is the `"0"` or `"-1"` code inside `msg`.
     */
    public static void sendMsg(JSONObject jsonObject) {
        try {
            JSONObject restore_js = new JSONObject();
            restore_js.put("type", "restore");
            restore_js.put("msg", jsonObject);
            ZTMessage message = new ZTMessage();
            message.errcode = 0;
            message.setJson_obj(restore_js);
            IZTLibBase.getInstance().sendMessage(81, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily by `showLoading` and set back to null by `hideLoading`, so each request that
     * finds it null builds a new dialog for the activity it was given.
     */
    private LoadingDialog mProgress;

    /**
     * 取消等待对话框
     */
    private void dismiss(Activity activity) {
        // `hideLoading` is posted only when a dialog exists and the activity is not finishing.
        // Otherwise nothing happens.
        if (mProgress != null) {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }
        }
    }

    /**
     * 显示等待对话框
     */
    private void showLoading(Activity activity) {
        try {
            // An existing dialog is reused, and the `isShowing` check prevents a second `show`.
            // All errors are swallowed, so a dialog that fails to show never blocks the request.
            if (null == mProgress) {
                mProgress = new LoadingDialog(activity);
            }
            if (!mProgress.isShowing()) {
                mProgress.show();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 隐藏进度条
     */
    private void hideLoading() {
        try {
            if (null != mProgress) {
                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // Clearing the field after dismissal means a later `showLoading` builds a new
                // dialog instead of reusing one tied to an earlier activity.
                mProgress = null;
            }
        } catch (Throwable e) {
        }
    }
}
