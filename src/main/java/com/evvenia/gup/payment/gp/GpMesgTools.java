/*
 * Converts Google Play Billing results into JSON messages and analytics events for the host SDK.
 * The send methods build a JSON object with a type and a msg body from purchases, history records
 * or product details, then hand it to IZTLibBase.getInstance().sendMessage with id 81 and errcode
 * 0. The subscription branch of sendSkuDetatilsMsg is delegated to doGetSubDetails. The other
 * helpers turn BillingResult codes, sub-codes and unfetched product statuses into names or
 * reasons. clientBuriedPoint8001 assembles an event, merges optional fields without touching
 * reserved keys, and fires it through reflection. All members are static, and the class keeps no
 * mutable state.
 */
package com.evvenia.gup.payment.gp;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.UnfetchedProduct;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpMesgTools {

    /**
     * Step labels (start, done, fail) that buriedMsg can place in its second segment after an
     * action label.
     */
    public final static String MSG_START = "开始";
    public final static String MSG_DONE = "完成";
    public final static String MSG_FAIL = "失败";

    /**
     * Action labels naming each billing stage, suitable as the first segment of a buriedMsg
     * string.
     */
    public final static String MSG_ACTION_BILLING_INIT = "Billing初始化";
    public final static String MSG_ACTION_QUERY_PRODUCT = "查询商品";
    public final static String MSG_ACTION_PAY = "google支付";
    public final static String MSG_ACTION_CALL_RESTORE = "调用恢复购买";
    public final static String MSG_ACTION_RESTORE = "平台服务端恢复购买";
    public final static String MSG_ACTION_QUERY_PURCHASES = "查询购买交易";
    public final static String MSG_ACTION_PAY_QUERY_PRODUCT = "google支付查询商品";

    /**
     * These match the code values that the clientBuriedPoint8001 Javadoc documents: 0 for start or
     * success, -1 for failure.
     */
    public final static int BURIED_CODE_OK = 0;
    public final static int BURIED_CODE_FAIL = -1;

    /**
     * 保留字段名，避免被 mergeFields 覆盖（platform/position/type/code/func_name/order_id/msg）
     */
    private final static Set<String> RESERVED_KEYS = new HashSet<>(
            Arrays.asList("platform", "position", "type", "code", "func_name", "order_id", "msg"));


    /**
     * Unlike the other send methods, this one lets a JSONException reach the caller. Only the
     * first product id of each purchase is taken, and the two arrays are filled in step, so
     * productId[i] and purchaseTokens[i] describe the same purchase. A null or empty list still
     * sends a message with two empty arrays.
     */
    protected static void sendQueryPurchasesMsg(List<Purchase> purchases) throws JSONException {
        JSONObject js = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONArray tokenArray = new JSONArray();
        if(purchases != null && purchases.size()>0){
            for (Purchase purchase : purchases) {
                jsonArray.put(purchase.getProducts().get(0));
                tokenArray.put(purchase.getPurchaseToken());
            }
        }
        JSONObject msgBody = new JSONObject();
        msgBody.put("productId",jsonArray);
        msgBody.put("purchaseTokens",tokenArray);
        js.put("type","paidList");
        js.put("msg",msgBody);
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        msg.setJson_obj(js);
        IZTLibBase.getInstance().sendMessage(81,msg);
    }


    /**
     * Sends the same paidList message type as sendQueryPurchasesMsg, but built from history
     * records and without a purchaseTokens array. Any exception stops the send and is not
     * reported.
     */
    protected static void sendGetPaidListMsg(List<PurchaseHistoryRecord> records) {
        JSONObject js = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            if(records != null && records.size()>0){
                for (PurchaseHistoryRecord purchase : records) {
                    jsonArray.put(purchase.getProducts().get(0));
                }
            }
            JSONObject msgBody = new JSONObject();
            msgBody.put("productId", jsonArray);
            js.put("type", "paidList");
            js.put("msg", msgBody);
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            msg.setJson_obj(js);
            IZTLibBase.getInstance().sendMessage(81, msg);
       }catch (Exception e){

        }

    }


    /**
     * Only the exact iapType "subs" takes the subscription path; any other value, including null,
     * is treated as one-time products. The caller's code is echoed inside the msg body, while the
     * message errcode stays 0.
     */
    protected static void sendSkuDetatilsMsg(List<ProductDetails> skuDetailsList,String iapType,int code){
        if(TextUtils.equals("subs",iapType)){
            doGetSubDetails(skuDetailsList,code);
        }else{
            JSONObject js = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                if(skuDetailsList != null && skuDetailsList.size()>0){
                    for (ProductDetails skuDetails : skuDetailsList) {
                        JSONObject skuObj = new JSONObject();
                        skuObj.put("productId", skuDetails.getProductId());
                        // Price fields are added only for inapp products that carry one-time offer
                        // details, so other entries hold just the id, title and description.
                        // price_amount_micros is in millionths of the currency unit: a price of
                        // 0.99 arrives as 990000.
                        if("inapp".equals(skuDetails.getProductType()) && skuDetails.getOneTimePurchaseOfferDetails() != null) {
                            skuObj.put("price", skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            skuObj.put("original_price", skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            skuObj.put("price_currency_code", skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                            skuObj.put("price_amount_micros", skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                        }
                        skuObj.put("localizedTitle", skuDetails.getName());
                        skuObj.put("localizedDescription", skuDetails.getDescription());
                        jsonArray.put(skuObj);
                    }
                }
                JSONObject msgBody = new JSONObject();
                msgBody.put("skus",jsonArray);
                msgBody.put("code",code);
                js.put("type","skuDetails");
                js.put("msg",msgBody);

                ZTMessage msg = new ZTMessage();
                msg.errcode = 0;
                msg.setJson_obj(js);
                IZTLibBase.getInstance().sendMessage(81,msg);
             }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Emits one entry per product and offer pair, so a product with two offers yields two entries
     * that repeat the product fields. The result goes under the key "subs" rather than "skus",
     * with the same "skuDetails" type as the one-time path.
     */
    private static void doGetSubDetails(List<ProductDetails> skuDetailsList,int code) {
        JSONObject js = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        Gson gson = new Gson();
        try {
            if(skuDetailsList != null && skuDetailsList.size()>0){
                for (ProductDetails skuDetails : skuDetailsList) {

                    for(ProductDetails.SubscriptionOfferDetails offerDetails : skuDetails.getSubscriptionOfferDetails()){
                    JSONObject skuObj = new JSONObject();
                    skuObj.put("productId", skuDetails.getProductId());
                    skuObj.put("localizedTitle", skuDetails.getTitle());
                    skuObj.put("localizedDescription", skuDetails.getDescription());
                    skuObj.put("type", skuDetails.getProductType());
                    skuObj.put("name", skuDetails.getName());
                        // The same offer token is written under both offerIdToken and offerToken.
                        skuObj.put("offerIdToken", offerDetails.getOfferToken());
                        skuObj.put("offerToken", offerDetails.getOfferToken());
                        skuObj.put("basePlanId", offerDetails.getBasePlanId());
                        skuObj.put("offerId", offerDetails.getOfferId());
                        // The offer tags go through Gson and back into a JSONArray. If that fails,
                        // only offerTags is left out and the entry is still added.
                        try {
                            skuObj.put("offerTags", new JSONArray(gson.toJson(offerDetails.getOfferTags())));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        // The pricing phases are copied in the order the library returns them.
                        // Each phase keeps its own price, billing period, recurrence mode and
                        // cycle count.
                        List<ProductDetails.PricingPhase> pricingPhases = offerDetails.getPricingPhases().getPricingPhaseList();
                        JSONArray pricingPhaseArray = new JSONArray();
                        for(ProductDetails.PricingPhase phase : pricingPhases){
                            JSONObject phaseObj = new JSONObject();
                            phaseObj.put("priceAmountMicros",phase.getPriceAmountMicros());
                            phaseObj.put("priceCurrencyCode",phase.getPriceCurrencyCode());
                            phaseObj.put("formattedPrice",phase.getFormattedPrice());
                            phaseObj.put("billingPeriod",phase.getBillingPeriod());
                            phaseObj.put("recurrenceMode",phase.getRecurrenceMode());
                            phaseObj.put("billingCycleCount",phase.getBillingCycleCount());
                            pricingPhaseArray.put(phaseObj);
                        }
                        skuObj.put("pricingPhases",pricingPhaseArray);
                        jsonArray.put(skuObj);
                    }
                }
            }
            JSONObject msgBody = new JSONObject();
            msgBody.put("subs",jsonArray);
            msgBody.put("code",code);
            js.put("type","skuDetails");
            js.put("msg",msgBody);

            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            msg.setJson_obj(js);
            IZTLibBase.getInstance().sendMessage(81,msg);
        }catch (Exception e){
            e.printStackTrace();
        }

    }



    //----------------------------- 统一打点辅助方法 -----------------------------
    // 说明：用"|"拼接关键信息。

    public static String buriedMsg(String action, String step) {
        return buriedMsg(action, step, null);
    }

    /**
     * A null or empty detail drops the third segment. For example, ("A", "B", null) gives "A|B"
     * and ("A", "B", "x") gives "A|B|x".
     */
    public static String buriedMsg(String action, String step, String detail) {
        if (TextUtils.isEmpty(detail)) {
            return action + "|" + step;
        }
        return action + "|" + step + "|" + detail;
    }

    /**
     * 由 BillingResult 生成失败详情：取 debugMessage，空则取响应码名称
     */
    public static String billingFailDetail(BillingResult billingResult) {
        // A null result gives null, so queryProductFailDetail can fall through to its fixed
        // fallback message.
        if (billingResult == null) {
            return null;
        }
        String debugMessage = billingResult.getDebugMessage();
        if (!TextUtils.isEmpty(debugMessage)) {
            return debugMessage;
        }
        return billingCodeName(billingResult.getResponseCode());
    }

    /**
     * Null arguments and empty strings are skipped, so optional values never appear as empty keys.
     * Non-string values such as 0 are always written.
     */
    public static void putOpt(JSONObject json, String key, Object value) {
        if (json == null || key == null || value == null) {
            return;
        }
        try {
            if (value instanceof String && TextUtils.isEmpty((String) value)) {
                return;
            }
            json.put(key, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void putBillingResult(JSONObject json, BillingResult billingResult) {
        if (json == null || billingResult == null) {
            return;
        }
        try {
            int code = billingResult.getResponseCode();
            putOpt(json, "billing_code", code);
            putOpt(json, "billing_code_name", billingCodeName(code));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike putBillingResult, this writes directly with json.put, so a sub-code of 0 still
     * produces its entry together with NO_APPLICABLE_SUB_RESPONSE_CODE.
     */
    public static void putPurchaseSubCode(JSONObject json, BillingResult billingResult) {
        if (json == null || billingResult == null) {
            return;
        }
        try {
            int subCode = billingResult.getOnPurchasesUpdatedSubResponseCode();
            json.put("sub_code", subCode);
            json.put("sub_code_name", purchaseSubCodeName(subCode));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the code against each BillingResponseCode constant in turn. Any code not listed
     * falls back to a generated name, for example 99 gives "UNKNOWN_99".
     */
    public static String billingCodeName(int code) {
        if (code == BillingClient.BillingResponseCode.OK) {
            return "OK";
        }
        if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            return "USER_CANCELED";
        }
        if (code == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            return "SERVICE_DISCONNECTED";
        }
        if (code == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
            return "SERVICE_UNAVAILABLE";
        }
        if (code == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            return "BILLING_UNAVAILABLE";
        }
        if (code == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            return "ITEM_UNAVAILABLE";
        }
        if (code == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            return "DEVELOPER_ERROR";
        }
        if (code == BillingClient.BillingResponseCode.ERROR) {
            return "ERROR";
        }
        if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            return "ITEM_ALREADY_OWNED";
        }
        if (code == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            return "ITEM_NOT_OWNED";
        }
        if (code == BillingClient.BillingResponseCode.NETWORK_ERROR) {
            return "NETWORK_ERROR";
        }
        if (code == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            return "FEATURE_NOT_SUPPORTED";
        }
        if (code == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
            return "SERVICE_TIMEOUT";
        }
        return "UNKNOWN_" + code;
    }

    /**
     * Only statuses 2, 3 and 4 have fixed explanations; any other status returns a generic
     * unknown-status message with the number appended.
     */
    public static String unfetchedStatusMsg(int status) {
        if (status == 2) {
            return "商品ID格式不合法：ID 为空、含非法字符、不符合 Play 命名规则";
        }
        if (status == 3) {
            return "Play 上找不到该商品：Console 未配置、ID 写错、包名/签名与上架包不一致、测试包未上传、商品未激活";
        }
        if (status == 4) {
            return "商品存在但没有可用 offer：未配 base plan 或 offer、当前账号/地区不符合优惠条件、offer 已过期或未发布";
        }
        return "未知商品状态：" + status;
    }

    /**
     * Uses the same status numbers as unfetchedStatusMsg but returns constant-style names, for
     * example 3 gives PRODUCT_NOT_FOUND and 7 gives UNKNOWN_7.
     */
    public static String unfetchedStatusName(int status) {
        if (status == 2) {
            return "INVALID_PRODUCT_ID_FORMAT";
        }
        if (status == 3) {
            return "PRODUCT_NOT_FOUND";
        }
        if (status == 4) {
            return "NO_ELIGIBLE_OFFER";
        }
        return "UNKNOWN_" + status;
    }

    public static String purchaseSubCodeName(int subCode) {
        if (subCode == 1) {
            return "PAYMENT_DECLINED_DUE_TO_INSUFFICIENT_FUNDS";
        }
        if (subCode == 2) {
            return "USER_INELIGIBLE";
        }
        if (subCode == 0) {
            return "NO_APPLICABLE_SUB_RESPONSE_CODE";
        }
        return "UNKNOWN_" + subCode;
    }

    /**
     * Always returns an array, empty for null or empty input. If an item throws partway through,
     * the items converted before it are kept and the rest are dropped.
     */
    public static JSONArray toUnfetchedArray(List<UnfetchedProduct> items) {
        JSONArray array = new JSONArray();
        if (items == null || items.isEmpty()) {
            return array;
        }
        try {
            for (UnfetchedProduct item : items) {
                JSONObject obj = new JSONObject();
                obj.put("product_id", item.getProductId());
                obj.put("status", item.getStatusCode());
                obj.put("status_name", unfetchedStatusName(item.getStatusCode()));
                obj.put("type", item.getProductType());
                array.put(obj);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Despite its name, this returns the descriptive message from unfetchedStatusMsg for the first
     * entry only. If that entry has no status, optInt gives -1, which yields the unknown-status
     * message ending in -1.
     */
    public static String unfetchedFirstStatusName(JSONArray unfetchedArray) {
        if (unfetchedArray == null || unfetchedArray.length() == 0) {
            return null;
        }
        try {
            JSONObject obj = unfetchedArray.getJSONObject(0);
            return unfetchedStatusMsg(obj.optInt("status", -1));
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Because unfetchedFirstStatusName returns text for any first entry that is a JSON object, the
     * BillingResult reason is used only when the array is null, empty or unreadable. The fixed
     * "product not found" text is used only when both sources give nothing.
     */
    public static String queryProductFailDetail(BillingResult result, JSONArray unfetchedArray) {
        // 优先给出最准确的原因：商品本身 unfetched 状态
        String unfetchedReason = unfetchedFirstStatusName(unfetchedArray);
        if (!TextUtils.isEmpty(unfetchedReason)) {
            return unfetchedReason;
        }
        String billingReason = billingFailDetail(result);
        if (!TextUtils.isEmpty(billingReason)) {
            return billingReason;
        }
        return "未查到商品";
    }

    /**
     * Copies every non-reserved key from fields into json, replacing any value already stored
     * under the same key. If an exception occurs mid-loop, the keys copied so far stay in place.
     */
    private static void mergeFields(JSONObject json, JSONObject fields) {
        if (json == null || fields == null) {
            return;
        }
        try {
            for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
                String key = keys.next();
                if (RESERVED_KEYS.contains(key)) {
                    continue;
                }
                json.put(key, fields.get(key));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报 pt.8001 埋点事件：platform=1（Android）、position=25、type=2。
     * 异常内部吞掉，不影响外层流程。
     *
     * @param code     结果码，0=开始/成功，-1=失败
     * @param msg      关键信息，用 buriedMsg 拼接
     * @param funcName 所在方法名
     * @param orderId  订单号
     * @param fields   可选额外字段，保留字段不会被覆盖；为 null 只发上述字段
     */
    public static void clientBuriedPoint8001(final int code, final String msg, final String funcName,
                                             final String orderId, JSONObject fields) {
        // platform and code are written as numbers, while position and type are written as
        // strings, so consumers see mixed JSON types.
        try {
            JSONObject json = new JSONObject();
            json.put("platform", 1); // 1表示Android
            json.put("position", "25");
            json.put("type", "2");
            json.put("code", code); // 0:开始/成功，-1:失败
            // Null strings become "", so the three text keys are always present in the event.
            json.put("func_name", funcName == null ? "" : funcName); // 方法名
            json.put("order_id", orderId == null ? "" : orderId); // 订单号
            json.put("msg", msg == null ? "" : msg); // 关键信息
            // 合并可选额外字段；保留字段不被覆盖
            mergeFields(json, fields);
            // The event API is reached by reflection, first calling instance with the current
            // activity and then calling event with the event name, the JSON text, 0 and false. If
            // the class or method is missing, the Throwable is caught and only logged at info
            // level.
            ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                    .method("instance", IZTLibBase.getInstance().getActivity())
                    .method("event", "pt.8001", json.toString(), 0, false);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().i(IZTLibBase.TAG, "ZTBuriedPoint:clientBuriedPoint8001|Excepiton:" + e.getMessage());
        }
    }

    /**
     * clientBuriedPoint8001 的便捷重载（不带额外字段）
     */
    public static void clientBuriedPoint8001(final int code, final String msg, final String funcName,
                                             final String orderId) {
        // Passing null fields means mergeFields returns immediately and only the reserved keys are
        // sent.
        clientBuriedPoint8001(code, msg, funcName, orderId, null);
    }
}
