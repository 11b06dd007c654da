/*
 * Connects a store billing client to the game SDK's channel interface. Init builds one shared
 * BillingClient with a purchase listener and starts its connection. Login converts the device id
 * into an account. Payment looks up the product's SKU details and then launches the billing flow.
 * Purchase results, SKU-detail queries and paid-list queries come back from asynchronous callbacks
 * and reach the game as ZTMessage objects through sendMessage: code 3 for payment outcomes, 81 for
 * query results. The static billingClient is shared by instance and static methods, so the query
 * helpers only reach the store after initEVVENIAChannelBack has set it.
 */
package com.galbevel.channel.hwxiaomi;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingFlowParams;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesResponseListener;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;
import com.xiaomi.billingclient.api.SkuDetails;
import com.xiaomi.billingclient.api.SkuDetailsParams;
import com.xiaomi.billingclient.api.SkuDetailsResponseListener;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.sdk.ZTConvertSimple;
import com.quadania.mobileappsdk.sdk.ZTSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Overrides the base library's lifecycle, login and pay hooks; the static methods are query entry
 * points that report through getInstance() because they have no instance of their own.
 */
public class ZTLibHWXiaomi extends IZTLibBase {
    /**
     * This is static so the static query helpers can reach it. It stays null until
     * initEVVENIAChannelBack builds it.
     */
    public static BillingClient billingClient;
    public static String tag = "ZTLibHWXiaomi";

    /**
     * Runs the base init first, then builds the client with purchasesUpdatedListener, sets
     * orientation, enables the float view and starts connecting. Any Throwable is printed and
     * swallowed. If the builder throws, billingClient keeps its earlier value, which is null on
     * the first run.
     */
    @Override
    public void initEVVENIAChannelBack(String gameId, String appName, boolean isLandscape) {
        super.initEVVENIAChannelBack(gameId, appName, isLandscape);
        // 创建对象
        try {
            //创建billingClient实例
            billingClient = BillingClient.newBuilder(mActivity).setListener(purchasesUpdatedListener).build();
            //设置方向
            if (IZTLibBase.getInstance().isLandscape()) {
                billingClient.setScreenOrientation(0);
            } else {
                billingClient.setScreenOrientation(1);
            }
            //开启悬浮客服窗口
            billingClient.enableFloatView(getActivity());
            Log.d(tag, "initEVVENIAChannelBack: enableFloatView");
            //开启连接
            billingClient.startConnection(billingClientStateListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void initQuadaNia(String gameId, String appName, boolean isLandscape, IZTListener gameListener) {
        super.initQuadaNia(gameId, appName, isLandscape, gameListener);
        // Reports code 8 with errcode 0 right after base init, without touching the billing
        // client.
        ZTMessage zTMessage = new ZTMessage();
        zTMessage.errcode = 0;
        sendMessage(8, zTMessage);

    }

    @Override
    public void destroyQuadaNia() {
        super.destroyQuadaNia();

    }

    /**
     * Only quit dismisses the float view; destroyQuadaNia only runs the base method. The null
     * check covers a quit that comes before init built the client.
     */
    @Override
    public void quitQuadaNia() {
        super.quitQuadaNia();
        try {
            if (null != billingClient) {
                Log.i(tag, "quitQuadaNia destroyQuadaNia: dismissFloatView");
                //销毁客服的悬浮窗口
                billingClient.dismissFloatView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public String getAdapter() {
        // The same string is the adapter segment of the verification URL built in
        // verifyPurchaseData, so changing it also changes that path.
        return "xiaomioverseas2";//服务器渠道固定为xiaomioverseas2
    }

    @Override
    public int getPlatform() {
        return 133;
    }

    //////////////////////////////////////////////////////////////////////////////
    //账号转换
    private void convertAccount(String openid, String sdkToken) {
        //绑定信息
        HashMap<String, Object> bindInfo = new HashMap<>();
        // The bind info carries the openid and token given by the caller. The actions map requests
        // only account conversion. Only onSuccess is overridden below, and it only logs.
        bindInfo.put("openid", openid);
        bindInfo.put("token", sdkToken);

        HashMap<String, Boolean> actions = new HashMap<>();
        actions.put("account", true);
        mGameListener.convertAccount(mActivity, this, bindInfo, actions, new ZTConvertSimple() {
            @Override
            public void onSuccess(ZTSDK sdk, IZTLibBase lib) {
                ZTGiantCommonUtils.ZTLog.d("gamelistener  convertAccount success...");
            }
        });
    }

    @Override
    public void loginQuadaNia(String gameId, String channelId, boolean isLandscape) {
        super.loginQuadaNia(gameId, channelId, isLandscape);
        // Uses the device UDID as openid with an empty token, so the converted account is tied to
        // the device rather than to a store sign-in.
        convertAccount(ZTDeviceUtil.getDeviceUdid(mActivity), "");

    }

    ///////////////////////////////////////

    /**
     * 补单入口，目前仅打印日志
     *
     * @param extra
     */
    public void makeUp(final Map<String, String> extra) {
        // The callers in this class pass null, and extra is not read here.
        Log.d(tag, "makeUp");
    }

    public static void getPaidListChannel(Map<String, String> params) {
        // Delegates unchanged; getPaidList does not read params.
        getPaidList(params);
    }

    /**
     * 查询历史购买列表
     */
    public static void getPaidList(final Map<String, String> params) {
        Log.d(tag, "getPaidList");
        try {
            // When billingClient is null, nothing is queried and no message is sent.
            if (billingClient != null) {
                // Queries only "inapp" purchases. The reply is
                // {"type":"paidList","msg":{"productId":[...]}}. For example, purchases with
                // states 1 and 0 and SKUs "a" and "b" give ["a"].
                billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {

                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        JSONArray productArr = new JSONArray();
                        JSONObject mObj = new JSONObject();
                        try {
                            if (list != null) {
                                int length = list.size();
                                for (int i = 0; i < length; i++) {
                                    Purchase cha = list.get(i);
                                    if (cha.getPurchaseState() == 1) {
                                        // Only the first SKU of each purchase is listed.
                                        productArr.put(cha.getSkus().get(0));
                                    }
                                }
                            }
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("productId", productArr);
                            mObj.put("type", "paidList");
                            mObj.put("msg", jsonObject);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                        // Sent with errcode 0 whatever the BillingResult says. The message still
                        // goes out when list is null (empty array) or when building the JSON threw
                        // (mObj may be partial).
                        ZTMessage _message = new ZTMessage();
                        _message.errcode = 0;
                        _message.setJson_obj(mObj);
                        getInstance().sendMessage(81, _message);
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 将商品ID集合批量发起查询异步
     */
    public static void querySkuDetailsAsyncChannel(Map<String, String> params) {
        querySkuDetailsAsync(params);
    }

    /**
     * 将商品ID集合批量发起查询异步
     */
    public static void querySkuDetailsAsync(final Map<String, String> params) {
        // params must hold "skus" as a JSON array string, such as ["gem_100","gem_500"];
        // productType "2" selects "subs" and anything else keeps "inapp". Null params returns with
        // no message.
        String mSkuType = "inapp";
        Log.d(tag, "querySkuDetailsAsync");
        if (null == params) {
            return;
        }
        String mSkuIdsString = params.get("skus");
        String mProductType;
        try {
            mProductType = params.get("productType");
            if (TextUtils.equals("2", mProductType)) {
                mSkuType = "subs";
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Log.d(tag, "querySkuDetailsAsync:skuIDS" + mSkuIdsString);
        Log.d(tag, "querySkuDetailsAsync:skuType" + mSkuType);
        try {
            // A missing or malformed "skus" value makes this constructor throw. The outer catch
            // prints the error and no message is sent.
            JSONArray skuIdsJson = new JSONArray(mSkuIdsString);
            //设置参数
            ArrayList<String> skuIdsList = new ArrayList<>();
            for (int i = 0; i < skuIdsJson.length(); i++) {
                // toString turns numeric entries into ids as well: 100 becomes "100".
                skuIdsList.add(skuIdsJson.get(i).toString());
            }

            SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
            skuDetailsParamsBuilder.setSkusList(skuIdsList).setType(mSkuType);
            //查询商品库存,并回调结果
            billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    Log.i(tag, "onSkuDetailsResponse");
                    // Only response code 0 produces a message; any other code is dropped after the
                    // log line.
                    if (billingResult.getResponseCode() == 0) {
                        try {
                            JSONObject mObj = new JSONObject();
                            JSONArray skuArr = new JSONArray();
                            // A null or empty list still sends code 81 with an empty "skus" array.
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    JSONObject goodsObj = new JSONObject();
                                    goodsObj.put("price_currency_code", skuDetails.getPriceCurrencyCode());
                                    goodsObj.put("original_price", skuDetails.getOriginalPrice());
                                    goodsObj.put("price", skuDetails.getPrice());
                                    goodsObj.put("priceType", skuDetails.getType());
                                    goodsObj.put("productDesc", skuDetails.getDescription());
                                    goodsObj.put("productId", skuDetails.getSku());
                                    goodsObj.put("productName", skuDetails.getTitle());
                                    // Micros fields pass through the library's long values
                                    // unchanged next to the formatted price strings.
                                    goodsObj.put("price_amount_micros", skuDetails.getPriceAmountMicros());
                                    goodsObj.put("original_price_micros", skuDetails.getOriginalPriceAmountMicros());
                                    skuArr.put(goodsObj);
                                }
                            }
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("skus", skuArr);
                            mObj.put("type", "skuDetails");
                            mObj.put("msg", jsonObject);

                            ZTMessage _message = new ZTMessage();
                            _message.errcode = 0;
                            _message.setJson_obj(mObj);
                            getInstance().sendMessage(81, _message);
                        } catch (Exception e) {
                            Log.d(tag, "querySkuDetailsAsync onSuccess,parse exception:" + e.getMessage());
                        }
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }


    /**
     * 发起购买
     */
    @Override
    protected void postPayQuadaNia() {
        try {

            // productType defaults to "inapp" and comes from the pay info's JSON extra; only "2"
            // switches the SKU type to "subs".
            final ZTPayInfo payInfo = getPayInfo();
            JSONObject extra = payInfo.getJsonExtra();
            String mSkuType = "inapp";
            String mProductType;
            try {
                mProductType = "inapp";
                if (extra != null && extra.has("productType")) {
                    mProductType = extra.optString("productType");
                }
                if (TextUtils.equals("2", mProductType)) {
                    mSkuType = "subs";
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                // notifyUrl is an instance field. A payment whose extra has no "notifyUrl" reuses
                // the value left by an earlier payment, or "" if none was ever set.
                if (extra != null && extra.has("notifyUrl")) {
                    notifyUrl = extra.optString("notifyUrl");
                }
            } catch (Throwable ignored) {
            }
            // When the client is not ready, a reconnect is started and errcode 11 is reported at
            // once. The payment is not retried automatically.
            if (billingClient.isReady()) {
                List<String> skuIdsList = new ArrayList<>();
                skuIdsList.add(payInfo.getProductId());
                SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                skuDetailsParamsBuilder.setSkusList(skuIdsList).setType(mSkuType);
                //查询商品库存,并回调结果
                billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        try {
                            boolean isExecute = false;
                            if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    // The first SKU whose id equals the requested product id
                                    // exactly launches the flow and ends the loop. The flow
                                    // carries the openid as account id, the order id as profile id
                                    // and notifyUrl as the webhook.
                                    if (payInfo.getProductId().equals(skuDetails.getSku())) {
                                        isExecute = true;
                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetails)
                                                .setObfuscatedAccountId(payInfo.getOpenid())
                                                .setObfuscatedProfileId(payInfo.getOrderId())
                                                .setWebHookUrl(notifyUrl)
                                                .build();
                                        //发起购买请求，返回结果是否为成功
                                        BillingResult result = billingClient.launchBillingFlow(mActivity, billingFlowParams);
                                        // The launch result is only logged; the purchase outcome
                                        // arrives later in purchasesUpdatedListener.
                                        Log.d("TAG", "result = " + result.getResponseCode());
                                        break;
                                    }
                                }
                            }
                            // Covers both a failed query and a successful query whose list lacks
                            // the product. For example, response 0 with no match reports errcode
                            // 23 with msgcode 0.
                            if (!isExecute) {
                                ZTMessage zTMessage = new ZTMessage();
                                zTMessage.errcode = 23;
                                zTMessage.put("msgcode", billingResult.getResponseCode());
                                sendMessage(3, zTMessage);
                            }
                        } catch (Throwable t) {
                            // An exception inside the callback is printed and the game receives no
                            // message for this payment.
                            t.printStackTrace();
                        }
                    }
                });
            } else {
                billingClient.startConnection(billingClientStateListener);

                ZTMessage zTMessage = new ZTMessage();
                zTMessage.errcode = 11;
                sendMessage(3, zTMessage);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 对接后端接口做订单校验.
     *
     * @param orderId 订单号
     */
    private void verifyPurchaseData(String orderId, String purchaseToken, String currency, final boolean showErrorDialog) {
        Log.d(tag, "verifyPurchaseData");
        // Builds the URL as CONFIG_V4_CREATE_ORDER_URL + "/service/notify/" + "xiaomioverseas2" +
        // "/" + game_id and posts the order id, token, package name, app version, device UDID and
        // currency as form parameters.
        String game_id = getUserInfo().get("game_id");
        String url = ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL + "/service/notify/" + getAdapter() + "/" + game_id;
        Log.d(tag, "verifyPurchaseData requestUrl:" + url);
        Map<String, Object> params = new HashMap<>(16);
        params.put("order_id", orderId);
        params.put("purchaseToken", purchaseToken);
        params.put("packageName", getActivity().getPackageName());
        params.put("game_version", ZTDeviceInfo.getInstance().getAppVersionName());
        params.put("device_udid", ZTDeviceUtil.getDeviceUdid(mActivity));
        params.put("currency", currency);

        ZTPostBuilder post = (ZTPostBuilder) ZTHttpService.post().url(url);
        post.addParams(params).enqueue(new ZTDefaultAsynCallback() {
            @Override
            public void onSuccess(ZTHttpBaseBean baseBean) {
                Log.d(tag, "verifyPurchaseData onSuccess");
                super.onSuccess(baseBean);
                int code;
                try {
                    String content = baseBean.rawResponse;
                    // rawResponse must be JSON with an integer "code". If it is missing or
                    // unparsable, the catch below logs it and no message is sent, even when
                    // showErrorDialog is true.
                    code = new JSONObject(content).getInt("code");
                    Log.d(tag, "verifyPurchaseData onSuccess,content:" + content);
                    ZTMessage message = new ZTMessage();
                    message.errcode = 0;
                    // Server codes 0 and 255 both count as success. For example, 255 gives errcode
                    // 0, while 3 gives -1.
                    if (code != 0 && code != 255) {
                        message.errcode = -1;
                    }
                    // With showErrorDialog false, a verified success is not reported either; the
                    // flag gates every message from this request.
                    if (showErrorDialog) {
                        sendMessage(3, message);
                    }
                } catch (Throwable e) {
                    Log.d(tag, "verifyPurchaseData onSuccess json error:" + e.getMessage());
                }

            }

            @Override
            public void onServerFailure(int code, String errorMessage) {
                super.onServerFailure(code, errorMessage);
                Log.d(tag, "verifyPurchaseData onServerFailure,code:" + code + ",error:" + errorMessage);
                // Server and network failures both map to errcode -1, and only when
                // showErrorDialog is true.
                if (showErrorDialog) {
                    ZTMessage message = new ZTMessage();
                    message.errcode = -1;
                    sendMessage(3, message);
                }
            }

            @Override
            public void onNetFailure(Throwable e) {
                super.onNetFailure(e);
                Log.d(tag, "verifyPurchaseData onNetFailure,e:");
                if (showErrorDialog) {
                    ZTMessage message = new ZTMessage();
                    message.errcode = -1;
                    sendMessage(3, message);
                }
            }
        });
    }

    /**
     * 支付结果通知地址
     */
    public String notifyUrl = "";
    /**
     * 购买成功监听
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        // Every update sends code 3 with the raw response code under "msgcode": 0 gives errcode 0,
        // 7 calls makeUp and gives 20, 10 gives -2, and any other code gives -1. purchaseList is
        // not read.
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
            Log.i(tag, "purchasesUpdatedListener:onPurchasesUpdated" + billingResult.getResponseCode());
            ZTMessage message = new ZTMessage();
            if (billingResult.getResponseCode() == 0) {
                message.errcode = 0;
            } else if (billingResult.getResponseCode() == 7) {
                makeUp(null);
                message.errcode = 20;
            } else if (billingResult.getResponseCode() == 10) {
                message.errcode = -2;
            } else {
                message.errcode = -1;
            }
            message.put("msgcode", billingResult.getResponseCode());
            sendMessage(3, message);
        }
    };

    /**
     * 建立连接监听
     */
    private final BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        // Field initializers run when the object is constructed, so both listeners exist before
        // initEVVENIAChannelBack passes them to the client.
        @Override
        public void onBillingServiceDisconnected() {
            // Disconnection is only logged. Reconnecting happens only in postPayQuadaNia when the
            // client is not ready.
            Log.i(tag, "BillingClientStateListener:onBillingServiceDisconnected");
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // makeUp runs on every setup result, before the code is logged. Readiness is later
            // judged by isReady() in postPayQuadaNia, not by this code.
            makeUp(null);
            Log.i(tag, "BillingClientStateListener:onBillingSetupFinished" + billingResult.getResponseCode());
        }
    };


}
