/*
 * Runs a payment by opening a web page whose URL comes from the order's JSON extra, and settles
 * the final result by querying the server for the order's status. doPay stores the order in
 * sCurrentPayInfo, records the screen orientation, and hands the URL under DEEPGROW_PAY_URL to
 * startIntentPay. queryOrderAndCallback builds an order-query GET from gameId, orderId and openid,
 * enqueues it, and each of its three reply handlers ends in finishQuery. finishQuery reports to
 * PayPlatformSdk only while the queried order is still the one in sCurrentPayInfo, and then clears
 * that field for the same order, so a late reply for an earlier order is dropped.
 */
package com.evvenia.gup.payment.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.evvenia.gup.payment.ui.WebPayActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import okhttp3.Response;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.utils.ActivityUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeepGrowPayStrategy extends BasePayStrategy {

    /**
     * Bundle key under which doPay passes the payment page URL to startIntentPay.
     */
    public static final String DEEPGROW_PAY_URL = "deepgrow_pay_url";
    /**
     * Order of the payment in progress. It is set by doPay or by a query, and cleared only
     * by finishQuery for the same order id. This lets late query replies be matched to the order
     * they belong to.
     */
    private static volatile ZTPayInfo sCurrentPayInfo;

    public DeepGrowPayStrategy(Map<String, String> params) {
        super(params);
    }

    @Override
    public void doPay(GiantPayReq giantPayReq) {
        // The order is stored before the URL is checked, so it stays current even when doPay ends
        // with the code 50 callback.
        if (giantPayReq != null && giantPayReq.getPayInfo() != null) {
            sCurrentPayInfo = giantPayReq.getPayInfo();
        }
        String url = "";
        // The orientation flag is set on every call, before the URL is validated.
        if (IZTLibBase.getInstance().isLandscape()) {
            PayPlatformSdk.getInstance().setmIsHorizontalScreen(true);
        } else {
            PayPlatformSdk.getInstance().setmIsHorizontalScreen(false);
        }
        try {
            if (giantPayReq != null && giantPayReq.getPayInfo() != null) {
                ZTPayInfo payInfo = giantPayReq.getPayInfo();
                JSONObject extra = payInfo.getJsonExtra();
                // Only an extra whose "type" is "url" supplies the page; for example
                // {"type":"url","data":X} gives url X, while any other type leaves url empty and
                // doPay stops with code 50.
                if (extra != null && "url".equals(extra.optString("type"))) {
                    url = extra.optString("data");
                }
            } else {
                url = "";
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        if (TextUtils.isEmpty(url)) {
            PayPlatformSdk.getInstance().callback("支付页面加载失败|url为空", 50);
            return;
        }
        Bundle payParams = new Bundle();
        payParams.putString(DEEPGROW_PAY_URL, url);
        // The URL reaches the page only through this Bundle, with the fixed argument "8" passed to
        // BasePayStrategy.
        startIntentPay("8", payParams);
    }

    /**
     * 尝试用查单兜底终态，并回调接入方。
     */
    public static boolean queryOrderAndCallback(final int fallbackState, final boolean closeWebPage, final String from) {
        // 任何内部异常都不影响支付主流程
        try {
            // If no pay info is stored yet, the one held by IZTLibBase is used for the query and
            // stored once the query is sent.
            ZTPayInfo payInfo = sCurrentPayInfo;
            if (payInfo == null) {
                payInfo = IZTLibBase.getInstance().getPayInfo();
            }
            // No order is available anywhere, so no request is sent and no callback is made.
            if (payInfo == null) {
                return false;
            }
            final String gameId = payInfo.getGameId();
            final String orderId = payInfo.getOrderId();
            final String openid = payInfo.getOpenid();
            try {
                // All three ids are needed to build the URL and the query parameter; if any is
                // empty, the tracking event records which ones, and the method returns false
                // without a callback.
                if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(orderId) || TextUtils.isEmpty(openid)) {
                    ZTBuriedPoint.clientBuriedPoint8001Now(
                            25, -1,
                            "deepgrow_query_skip|gameId_empty=" + TextUtils.isEmpty(gameId)
                                    + "|orderId_empty=" + TextUtils.isEmpty(orderId)
                                    + "|openid_empty=" + TextUtils.isEmpty(openid),
                            "256");
                    return false;
                }
                ZTBuriedPoint.clientBuriedPoint8001Now(
                        25, 0,
                        "开始查单|fallbackState=" + fallbackState + "|" + from + "|closePage=" + closeWebPage,
                        "256");
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                // With gameId "g1" and orderId "o9", this gives CONFIG_V4_CREATE_ORDER_URL +
                // "/service/game/g1/orders/o9/order-query", and openid is sent as a parameter.
                final String url = ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL
                        + "/service/game/" + gameId + "/orders/" + orderId + "/order-query";
                Map<String, Object> param = new HashMap<>(1);
                param.put("openid", openid);
                // Pins this order as current so that finishQuery accepts its reply; if doPay
                // stores another order before the reply arrives, this order's result is dropped.
                sCurrentPayInfo = payInfo;

                PayPlatformSdk.getInstance().setSendmessge(false);
                // The web page is closed before the request is sent, not after the result arrives.
                if (closeWebPage) {
                    ActivityUtils.finishActivity(WebPayActivity.class);
                }
                Log.i("GiantSdkPayBase", "queryOrderAndCallback fallbackState= " + fallbackState);
                ZTHttpService.get()
                        .url(url)
                        .addParams(param)
                        .addHeader(ZTDeviceUtil.requestHeader())
                        .enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
                            @Override
                            public void onServerFailure(int code, String message) {
                                super.onServerFailure(code, message);
                                // A server error reports fallbackState unchanged, with an error
                                // message.
                                finishQuery("查单服务端异常", fallbackState, orderId);
                            }

                            @Override
                            public void onNetFailure(Throwable e) {
                                super.onNetFailure(e);
                                // A network failure is handled the same way: fallbackState is
                                // reported with an error message.
                                finishQuery("查单网络异常", fallbackState, orderId);
                            }

                            @Override
                            public void onSuccess(Response response, ZTHttpBaseBean bean) {
                                super.onSuccess(response, bean);
                                // The reply starts from the fallback, and only a parsed status can
                                // override it.
                                int code = fallbackState;
                                String message = "查单支付结果解析异常";
                                try {
                                    JSONObject jsonObject = new JSONObject(bean.rawResponse);
                                    int responseCode = jsonObject.optInt("code", -1);
                                    JSONObject dataObject = jsonObject.optJSONObject("data");
                                    int status = dataObject != null ? dataObject.optInt("pay_status", -1) : -1;

                                    // A reply with code 0 maps pay_status 2 to 10 and 1 to 20,
                                    // while 0 keeps fallbackState; for example
                                    // {"code":0,"data":{"pay_status":1}} reports 20, and a missing
                                    // data object reads as status -1 and keeps the fallback.
                                    if (responseCode == 0 && status == 2) {
                                        message = "支付成功";
                                        code = 10;
                                    } else if (responseCode == 0 && status == 0) {
                                        message = "支付未完成";
                                        code = fallbackState;
                                    } else if (responseCode == 0 && status == 1) {
                                        message = "支付失败";
                                        code = 20;
                                    } else {
                                        message = "查单支付状态未知" + status;
                                    }
                                } catch (Throwable t) {
                                    code = fallbackState;
                                    message = "查单支付结果解析异常";
                                }
                                finishQuery(message, code, orderId);
                            }
                        });
                // true means only that the request was enqueued; the result arrives later through
                // finishQuery.
                return true;
            } catch (Throwable t) {
                // A failure while building or enqueuing the request returns false without a
                // callback.
                return false;
            }
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Delivers one query result to PayPlatformSdk, but only if orderId still matches the current
     * order, and resets the current order once that order's query is done.
     */
    private static void finishQuery(String message, int code, String orderId) {
        try {
            ZTPayInfo cur = sCurrentPayInfo;
            // A null here means another reply for this order has already finished and cleared the
            // field.
            if (cur == null) {
                GiantSDKLog.getInstance().d("GiantSdkPayBase", "DeepGrowPayStrategy:finishQuery-丢弃过期查单结果(sCurrentPayInfo已清空), queriedOrderId=" + orderId);
                ZTBuriedPoint.clientBuriedPoint8001Now(
                        25, -1,
                        "deepgrow_query_drop|reason=current_null|queriedOrderId=" + orderId,
                        "256");
                return;
            }
            // For example, if a reply for order A arrives after doPay stored order B, A does not
            // equal B, so the result is dropped and B stays current.
            if (!TextUtils.equals(orderId, cur.getOrderId())) {
                GiantSDKLog.getInstance().d("GiantSdkPayBase", "DeepGrowPayStrategy:finishQuery-丢弃过期查单结果(订单不匹配), queriedOrderId=" + orderId + ", currentOrderId=" + cur.getOrderId());
                ZTBuriedPoint.clientBuriedPoint8001Now(
                        25, -1,
                        "deepgrow_query_drop|reason=order_mismatch|queriedOrderId=" + orderId
                                + "|currentOrderId=" + cur.getOrderId(),
                        "256");
                return;
            }
            // This is the only place where a query result reaches the integrator's callback.
            PayPlatformSdk.getInstance().callback(message, code);
        } finally {
            // The finally block also runs after both early returns, but it clears the field only
            // when it still holds the queried order, so a newer order is never reset.
            ZTPayInfo cur = sCurrentPayInfo;
            if (cur != null && TextUtils.equals(orderId, cur.getOrderId())) {
                sCurrentPayInfo = null;
            }
        }
    }
}
