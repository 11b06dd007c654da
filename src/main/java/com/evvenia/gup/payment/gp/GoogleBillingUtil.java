/*
 * Keeps one Play Billing client in static fields and drives purchases through it. build creates or
 * recreates the client and starts an asynchronous connection. The outcome arrives in
 * onBillingSetupFinished or onBillingServiceDisconnected, which set billingSetupOk and notify the
 * setup listener. purchaseInApp and purchaseSubs first query product details, then launch the
 * billing flow from the query callback with the account and order ids attached. The final result
 * returns through onPurchasesUpdated, which maps response codes to SDK error codes for the
 * purchase listener; query failures go out as a ZTMessage through IZTLibBase instead. build must
 * run first, because purchases and queries return early or report an error while the client is
 * null.
 */
package com.evvenia.gup.payment.gp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The same instance is registered as the connection-state listener and as the purchases listener
 * of every client it builds, so all connection and purchase callbacks for the shared client arrive
 * here.
 */
public class GoogleBillingUtil implements BillingClientStateListener, PurchasesUpdatedListener {
    private static final String TAG = "GiantSdkPayGP";
    /**
     * volatile is what lets the double-checked locking in getInstance hand out a fully constructed
     * object to threads that skip the lock.
     */
    private volatile static GoogleBillingUtil mGoogleBillingUtil = null;
    /**
     * Null until build runs and again after endConnection; a rebuild replaces it, and the old
     * client keeps no link to these static listeners.
     */
    private static BillingClient mBillingClient;
    /**
     * Static and cleared by endConnection, so it must be set again after any endConnection before
     * a purchase result can be delivered.
     */
    private static OnPurchaseFinishedListener mOnPurchaseFinishedListener;
    private static OnStartSetupFinishedListener mOnStartSetupFinishedListener;
    private List<Purchase> purchaseList;
    /**
     * Holds only the order id of the most recent purchaseInApp or purchaseSubs call;
     * onPurchasesUpdated logs and reports with it, so overlapping purchases all report the latest
     * id.
     */
    private static volatile String mOrderId = "";
    /**
     * Written on each instantiation; nothing in the shown code reads it back.
     */
    private static Context mAppContext;
    /** 计费初始化是否成功（onBillingSetupFinished 返回 OK） */
    private static volatile boolean billingSetupOk = false;
    /** 发起 startConnection 到回调期间为 true */
    private static boolean isConnecting = false;
    /** startConnection 开始时间，用于计算连接耗时 */
    private static long connectingStartMs = 0;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private GoogleBillingUtil() {
    }

    public static GoogleBillingUtil getInstance() {
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // threads that both passed the outer check from creating two instances.
        if (mGoogleBillingUtil == null) {
            synchronized (GoogleBillingUtil.class) {
                if (mGoogleBillingUtil == null) {
                    mGoogleBillingUtil = new GoogleBillingUtil();
                }
            }
        }
        return mGoogleBillingUtil;
    }

    /**
     * Three cases: no client yet creates one; a ready client returns at once, without logging a
     * build reason; a client that exists but is not ready is ended and replaced, so a stalled
     * connection is restarted rather than waited on. Returns the singleton so setter calls can be
     * chained.
     */
    public GoogleBillingUtil build(Context context) {
        String buildReason = "";
        if (mBillingClient == null) {
            instantiateAndConnectToPlayBillingService(context);
            buildReason = "first_create";
        } else if (mBillingClient.isReady()) {
            logConnectionState("build|already_ready");
            return mGoogleBillingUtil;
        } else {
            GiantSDKLog.getInstance().i(TAG, "GoogleBillingUtil:build-rebuild, endConnection and create new BillingClient");
            // Reset before ending the old client so state logs don't show elapsed time from the
            // abandoned attempt; beginAsyncConnection sets fresh values right after.
            clearConnectingState();
            // Any error from ending the old client is logged and ignored so the rebuild still
            // proceeds.
            try {
                mBillingClient.endConnection();
            } catch (Throwable e) {
                GiantSDKLog.getInstance().i(TAG, "GoogleBillingUtil:build-endConnection: " + e.getMessage());
            }
            instantiateAndConnectToPlayBillingService(context);
            buildReason = "rebuild_not_ready";
        }
        logConnectionState("build|" + buildReason);
        return mGoogleBillingUtil;
    }

    /** 打印当前连接状态，便于 adb logcat 排查（GiantSdkPayGP:I *:S） */
    private static void logConnectionState(String reason) {
        // Reads the live client state rather than billingSetupOk, so the log can show a mismatch
        // between the two.
        boolean clientReady = mBillingClient != null && mBillingClient.isReady();
        // Example: connectingStartMs 1000 and current time 1350 log connectingMs=350; with
        // connectingStartMs 0 no attempt is pending and the field is left out.
        long waitedMs = connectingStartMs > 0 ? (System.currentTimeMillis() - connectingStartMs) : 0;
        GiantSDKLog.getInstance().i(TAG, "GoogleBillingUtil:" + reason
                + ", setupOk=" + billingSetupOk
                + ", isReady=" + clientReady
                + ", isConnecting=" + isConnecting
                + (connectingStartMs > 0 ? ", connectingMs=" + waitedMs : ""));
    }

    /** 判断发起购买前是否已完成初始化且连接正常 */
    public boolean isBillingReady() {
        // Combines the flag from the last setup callback with the client's live readiness; both
        // must hold, so a client that is ready before its setup callback has run still reports
        // false.
        return billingSetupOk && mBillingClient != null && mBillingClient.isReady();
    }

    /** 发起异步连接 */
    private void beginAsyncConnection(String reason) {
        // Set before startConnection so the setup or disconnect callback, which clears them,
        // always runs after they are set and leaves them reset.
        isConnecting = true;
        connectingStartMs = System.currentTimeMillis();
        GiantSDKLog.getInstance().i(TAG, "GoogleBillingUtil:beginConnection, reason=" + reason);
        mBillingClient.startConnection(this);
        // Logged right after starting, so it normally shows isConnecting=true and a connectingMs
        // close to zero.
        logConnectionState("after beginConnection|" + reason);
    }

    /**
     * Synchronized on the class because callbacks and build can both reset these two fields.
     */
    private static synchronized void clearConnectingState() {
        isConnecting = false;
        connectingStartMs = 0;
    }

    /**
     * Uses the application context so the client holds no Activity, registers this object for
     * purchase updates, accepts pending one-time purchases and turns on the library's automatic
     * service reconnection.
     */
    private BillingClient buildBillingClient(Context context) {
        return BillingClient.newBuilder(context.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .build()
                )
                .enableAutoServiceReconnection()
                .build();
    }

    /**
     * Clears billingSetupOk before swapping in the new client so isBillingReady stays false until
     * that client's own setup callback reports OK. It does not end any previous client; build does
     * that before calling here on a rebuild.
     */
    public void instantiateAndConnectToPlayBillingService(Context context) {
        mAppContext = context.getApplicationContext();
        billingSetupOk = false;
        mBillingClient = buildBillingClient(mAppContext);
        beginAsyncConnection("instantiate");
    }

    /**
     * After this, mBillingClient is null: purchase reports onPurchaseError, queries return false
     * and consumeAsync does nothing until build runs again. Both listeners are cleared as well and
     * must be set again.
     */
    public void endConnection() {
        GiantSDKLog.getInstance().i(TAG, "GoogleBillingUtil:endConnection");
        mOnPurchaseFinishedListener = null;
        mOnStartSetupFinishedListener = null;
        clearConnectingState();
        billingSetupOk = false;

        if (mBillingClient != null) {
            try {
                mBillingClient.endConnection();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mBillingClient = null;
        }
    }

    /**
     * 内置商品购买接口
     * @param activity
     * @param skuId 内置商品ID
     * @param orderId
     *
     */
    public void purchaseInApp(final Activity activity, final String skuId, String orderId, final String accountId) {
        // Stored before the asynchronous query so onPurchasesUpdated can tag its log and report
        // with this order.
        mOrderId = orderId;
        purchase(activity,skuId, BillingClient.ProductType.INAPP, orderId, accountId);
    }

    /**
     * 订阅商品购买接口
     * @param activity
     * @param skuId 订阅商品ID
     * @param orderId
     *
     */
    public void purchaseSubs(final Activity activity, final String skuId, String orderId, final String accountId) {
        mOrderId = orderId;
        // 发起前先检查订阅支持：不支持时发错误消息给客户端，避免静默无响应
        int code = getSubscriptionSupportCode();
        // Code -1 means no client or a failed check, and it does not block here; purchase then
        // handles the null client itself. Any other non-OK code sends errcode 24 and stops before
        // any product query.
        if (code != BillingClient.BillingResponseCode.OK && code != -1) {
            GiantSDKLog.getInstance().i(TAG, "GoogleBillingUtil:purchaseSubs-not supported, code=" + code + ", sku=" + skuId);
            ZTMessage ztMessage = new ZTMessage();
            ztMessage.errcode = 24;
            IZTLibBase.getInstance().sendMessage(3, ztMessage);
            return;
        }
        purchase(activity, skuId, BillingClient.ProductType.SUBS, orderId, accountId);
    }

    private void purchase(final Activity activity, final String skuId, final String skuType, final String orderId, final String accountId) {
        // The only failure path that uses the purchase listener; later failures are sent as
        // ZTMessage instead.
        if (mBillingClient == null)
        {
            if (mOnPurchaseFinishedListener != null)
                mOnPurchaseFinishedListener.onPurchaseError();
            return;
        }
        GiantSDKLog.getInstance().i(TAG, "GoogleBillingUtil:purchase-queryProduct, sku=" + skuId);
        QueryProductDetailsParams.Builder queryProductDetailsParamsBuilder = QueryProductDetailsParams.newBuilder();
        //订阅商品信息查询
        QueryProductDetailsParams.Product.Builder productListBuilder = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(skuId).setProductType(skuType);

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(productListBuilder.build());
        // Read once, before the asynchronous query; any failure yields an empty string, which
        // later fails JSON parsing and leaves every subscription field empty.
        String tradeInfo;
        try {
            tradeInfo = IZTLibBase.getPayInfo().getTradeInfo();
        } catch (Throwable e) {
            e.printStackTrace();
            tradeInfo = "";
        }
        // Copied into a final variable so the anonymous callback below can capture it.
        final String finalTradeInfo = tradeInfo;

        queryProductDetailsParamsBuilder.setProductList(productList);
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParamsBuilder.build(),
            new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                    List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();
                    JSONArray unfetchedProductList = GpMesgTools.toUnfetchedArray(queryProductDetailsResult.getUnfetchedProductList());
                    // Needs both an OK code and a non-empty list; anything else falls through to
                    // the error block below.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && productDetailsList != null && !productDetailsList.isEmpty()) {
                        GiantSDKLog.getInstance().d(TAG, "GpPaySdk:purchase-onProductDetailsResponse" + productDetailsList.toString());

                        //记录查询商品信息，用于后续支付使用
                        for (ProductDetails productDetails : productDetailsList) {
                            // Only the entry whose id equals skuId is used. If none matches, the
                            // loop ends and the error block runs with errcode 23 even though the
                            // response code was OK.
                            if (skuId.equals(productDetails.getProductId()))
                            {
                                // Kept as the current product so getCurrSkuDetails can return it;
                                // it is set before the flow is launched, whatever the flow's
                                // outcome.
                                currSkuDetails = productDetails;
                                // Subscriptions that have offer details go through
                                // launchSubsBillingFlow; in-app products, and subscriptions whose
                                // offer details are null, launch without an offer token.
                                if (BillingClient.ProductType.SUBS.equals(skuType)
                                        && productDetails.getSubscriptionOfferDetails() != null) {
                                    String offerToken = "";
                                    String replacementMode = "";
                                    String oldPurchaseToken = "";
                                    String oldProductId = "";
                                    try {
                                        // optString gives an empty string for a missing key; if
                                        // parsing fails, all four stay empty and the result is a
                                        // plain subscription purchase using the first offer.
                                        final JSONObject subsInfo = new JSONObject(finalTradeInfo);
                                        offerToken = subsInfo.optString("offerToken");
                                        replacementMode = subsInfo.optString("replacementMode");
                                        oldPurchaseToken = subsInfo.optString("oldPurchaseToken");
                                        oldProductId = subsInfo.optString("oldProductId");
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    launchSubsBillingFlow(activity, skuId, skuType, orderId, accountId, productDetails,
                                            offerToken, oldPurchaseToken, oldProductId, replacementMode,
                                            billingResult, unfetchedProductList, productDetailsList.size());
                                } else {
                                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build());
                                    launchBillingFlow(activity, skuId, skuType, orderId, accountId,
                                            productDetailsParamsList, null,
                                            billingResult, unfetchedProductList, productDetailsList.size());
                                }
                                // Returns after the first matching product so neither a second
                                // launch nor the error block runs.
                                return;
                            }
                        }
                    }
                    //回调信息给开发者client,未查询到商品信息错误，无法发起支付，未发起支付
                    if (unfetchedProductList.length() > 0) {
                        GiantSDKLog.getInstance().i(TAG, "purchase queryProductDetails unfetched: " + unfetchedProductList);
                    }
                    // Errcode 23 is sent with the billing response code as msgcode; the unfetched
                    // list is attached only when it has entries.
                    ZTMessage ztMessage = new ZTMessage();
                    ztMessage.errcode = 23;
                    ztMessage.put("msgcode", billingResult.getResponseCode());
                    if (unfetchedProductList.length() > 0) {
                        ztMessage.put("unfetched", unfetchedProductList.toString());
                    }
                    IZTLibBase.getInstance().sendMessage(3, ztMessage);
                    // Reporting is wrapped so a JSON or reporting failure cannot throw out of the
                    // billing callback.
                    try {
                        JSONObject body = new JSONObject();
                        body.put("product_type", skuType);
                        body.put("product_id", skuId);
                        GpMesgTools.putBillingResult(body, billingResult);
                        if (unfetchedProductList.length() > 0) {
                            body.put("unfetched", unfetchedProductList);
                        }
                        GpMesgTools.clientBuriedPoint8001(-1, GpMesgTools.buriedMsg("google支付查询商品", "失败",
                                GpMesgTools.queryProductFailDetail(billingResult, unfetchedProductList)), "queryProductDetailsAsync", orderId, body);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    /** 订阅支付（支持替换/升降级）。replacementMode 为客户端传入的模式值，需映射为计费库使用的值 */
    private void launchSubsBillingFlow(Activity activity, String skuId, String skuType, String orderId, String accountId,
                                       ProductDetails productDetails,
                                       String offerToken, String oldPurchaseToken, String oldProductId, String replacementMode,
                                       BillingResult billingResult, JSONArray unfetchedProductList, int productCount) {
        // Example: trade info without offerToken uses the token of offer index 0; this throws if
        // the offer list is empty.
        if (TextUtils.isEmpty(offerToken)) {
            // 未传 offerToken 时使用首个方案
            offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        }
        // Replacement needs all three values. replacementMode "5" with an old token but an empty
        // oldProductId gives an ordinary new-subscription purchase instead.
        boolean isUpDown = !TextUtils.isEmpty(replacementMode)
                && !TextUtils.isEmpty(oldPurchaseToken)
                && !TextUtils.isEmpty(oldProductId);
        BillingFlowParams.ProductDetailsParams.Builder pdBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        BillingFlowParams.SubscriptionUpdateParams updateParams = null;
        if (isUpDown) {
            try {
                // A non-numeric mode makes parseInt throw; the catch below sends errcode 23 and no
                // flow is launched. Example: "5" maps to 4, "2" stays 2.
                int mode = mapLegacyReplacementMode(Integer.parseInt(replacementMode));
                if (mode != 6) {
                    pdBuilder.setOfferToken(offerToken);
                }
                // The old product id and mapped mode go on the product entry, while the old
                // purchase token travels separately in updateParams, which launchBillingFlow
                // attaches to the whole request.
                pdBuilder.setSubscriptionProductReplacementParams(
                        BillingFlowParams.ProductDetailsParams.SubscriptionProductReplacementParams.newBuilder()
                                .setOldProductId(oldProductId)
                                .setReplacementMode(mode)
                                .build());
                updateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(oldPurchaseToken)
                        .build();
            } catch (Throwable e) {
                GiantSDKLog.getInstance().i(TAG, "GoogleBillingUtil:invalid replacementMode=" + replacementMode);
                notifyPurchaseError(23, billingResult.getResponseCode(), unfetchedProductList);
                return;
            }
        } else {
            pdBuilder.setOfferToken(offerToken);
        }
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(pdBuilder.build());
        launchBillingFlow(activity, skuId, skuType, orderId, accountId,
                productDetailsParamsList, updateParams,
                billingResult, unfetchedProductList, productCount);
    }

    private void launchBillingFlow(Activity activity, String skuId, String skuType, String orderId, String accountId,
                                   List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList,
                                   BillingFlowParams.SubscriptionUpdateParams updateParams,
                                   BillingResult billingResult, JSONArray unfetchedProductList, int productCount) {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId(orderId);
        if (updateParams != null) {
            builder.setSubscriptionUpdateParams(updateParams);
        }
        // The immediate result is only logged; nothing from it reaches the purchase listener or
        // the client here.
        BillingResult flowResult = mBillingClient.launchBillingFlow(activity, builder.build());
        GiantSDKLog.getInstance().i(TAG, "launchBillingFlow return "
                + (flowResult != null ? flowResult.getResponseCode() : -1));
        try {
            JSONObject body = new JSONObject();
            body.put("product_type", skuType);
            body.put("product_id", skuId);
            GpMesgTools.putBillingResult(body, billingResult);
            if (unfetchedProductList.length() > 0) {
                body.put("unfetched", unfetchedProductList);
            }
            GpMesgTools.clientBuriedPoint8001(0, GpMesgTools.buriedMsg("google支付查询商品", "完成",
                    String.valueOf(productCount)), "queryProductDetailsAsync", orderId, body);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same message shape as the inline query-failure path in purchase: errcode,
     * msgcode, and unfetched only when non-empty.
     */
    private void notifyPurchaseError(int errCode, int responseCode, JSONArray unfetched) {
        ZTMessage ztMessage = new ZTMessage();
        ztMessage.errcode = errCode;
        ztMessage.put("msgcode", responseCode);
        if (unfetched != null && unfetched.length() > 0) {
            ztMessage.put("unfetched", unfetched.toString());
        }
        IZTLibBase.getInstance().sendMessage(3, ztMessage);
    }

    /**
     * 消耗商品
     * @param purchaseToken
     */
    public void consumeAsync(String purchaseToken) {
        GiantSDKLog.getInstance().d(TAG, "GoogleBillingUtil:consumeAsync token=" + purchaseToken);
        if (mBillingClient == null || TextUtils.isEmpty(purchaseToken))
            return;
        try {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            mBillingClient.consumeAsync(consumeParams, new MyConsumeResponseListener());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs through android.util.Log rather than GiantSDKLog, so consume results appear in logcat
     * only.
     */
    private class MyConsumeResponseListener implements ConsumeResponseListener {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "GoogleBillingUtil:onConsumeResponse-suss");
            } else {
                Log.i(TAG, "GoogleBillingUtil:onConsumeResponse" +
                        billingResult.getDebugMessage());
            }
        }
    }

    /**
     * 查询商品已购列表结果
     * @param queryType
     * @param fruitPurchaseListener
     */
    public synchronized boolean getPaidList(String queryType, PurchasesResponseListener fruitPurchaseListener) {
        // True means the query was started, not that it succeeded; results go only to the caller's
        // listener.
        return queryPurchases(queryType, fruitPurchaseListener);
    }

    private synchronized boolean queryPurchases(String queryType, PurchasesResponseListener fruitPurchaseListener) {
        if (mBillingClient == null)
            return false;
        // Replaced by a new empty list on each call; the asynchronous results are not stored in it
        // here.
        purchaseList = new ArrayList<>();

        GiantSDKLog.getInstance().i(TAG, "GoogleBillingUtil:queryPurchases-start, productType=" + queryType);
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(queryType).build();

        mBillingClient.queryPurchasesAsync(queryPurchasesParams, fruitPurchaseListener);

        return true;
    }

    /**
     * 查询商品列表信息
     * @param ProductIdList
     * @param skuDetailsResponseListener
     */
    public boolean querySkuDetailsAsync(List<QueryProductDetailsParams.Product> ProductIdList, ProductDetailsResponseListener skuDetailsResponseListener) {
        // Returns false without a client; otherwise the list is passed straight to the library and
        // results go to the caller's listener.
        if (mBillingClient == null)
            return false;

        QueryProductDetailsParams.Builder queryProductDetailsParamsBuilder = QueryProductDetailsParams.newBuilder();

        queryProductDetailsParamsBuilder.setProductList(ProductIdList);
        GiantSDKLog.getInstance().i(TAG, "GoogleBillingUtil:querySkuDetailsAsync-start, skuCount=" + ProductIdList.size());
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParamsBuilder.build(), skuDetailsResponseListener);
        return true;
    }

    /**
     * onSetupSuccess follows an OK setup result, onSetupFail carries any other code except 5, and
     * onSetupError follows a service disconnect.
     */
    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();
        void onSetupError();
        /** 初始化失败，携带错误码，便于客户端排查（如 SERVICE_UNAVAILABLE=2） */
        void onSetupFail(int responseCode);
    }
    /**
     * onPurchaseSuccess needs an OK code with a non-null list, onPurchaseFail carries the mapped
     * error code, and onPurchaseError is raised only when purchase runs with no client.
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseSuccess(List<Purchase> purchases);
        void onPurchaseError();
        /** 购买失败，responseCode 为由 Google 响应码映射后的 SDK 错误码，便于上层给用户更准提示 */
        void onPurchaseFail(int responseCode);
    }

    /**
     * 设置支付结果回调
     * @param onPurchaseFinishedListener
     * @return
     */
    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener onPurchaseFinishedListener) {
        // Returns the singleton so calls can be chained after build.
        mOnPurchaseFinishedListener = onPurchaseFinishedListener;
        return mGoogleBillingUtil;
    }

    /**
     * 获取初始化结果回调
     * @return
     */
    public OnStartSetupFinishedListener getOnStartSetupFinishedListener() {
        return mOnStartSetupFinishedListener;
    }

    /**
     * 设置初始化结果回调
     * @param onStartSetupFinishedListener
     * @return
     */
    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener onStartSetupFinishedListener) {
        // Must be set before the connection finishes to receive its result, since
        // onBillingSetupFinished reads the field at callback time.
        mOnStartSetupFinishedListener = onStartSetupFinishedListener;
        return mGoogleBillingUtil;
    }

    /**
     * 获取支付成功的商品列表
     * @return
     */
    public List<Purchase> getPurchaseList() {
        // Null before any query has run, and an empty list after one.
        return purchaseList;
    }

    /**
     * Written from the product-query callback and not volatile, so other threads may briefly see
     * an older value.
     */
    private ProductDetails currSkuDetails;

    /**
     * 获取当前支付的商品。该商品为临时变量，随着购买更新
     * @return
     */
    public ProductDetails getCurrSkuDetails() {
        return currSkuDetails;
    }

    /** 将客户端传入的替换模式映射为计费库使用的值：5 -> 4，6 -> 5，其余原样返回 */
    private static int mapLegacyReplacementMode(int legacyMode) {
        if (legacyMode == 5) {
            return 4;
        }
        if (legacyMode == 6) {
            return 5;
        }
        return legacyMode;
    }

    /**
     * 查询订阅功能支持情况。
     * @return isFeatureSupported 的响应码；未连接或查询异常时返回 -1
     */
    private int getSubscriptionSupportCode() {
        // Both a missing client and any exception from the check give -1, which callers treat as
        // "not known" rather than "not supported".
        try {
            if (mBillingClient == null) {
                return -1;
            }
            BillingResult br = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            int code = br.getResponseCode();
            GiantSDKLog.getInstance().i(TAG, "GoogleBillingUtil:getSubscriptionSupportCode-code=" + code
                    + "(" + GpMesgTools.billingCodeName(code) + "), msg=" + br.getDebugMessage());
            return code;
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 检查设备是否支持订阅。
     * @return code 为 OK 或 -1（未连接/查询异常）时返回 true，其余返回 false
     */
    public boolean isSubscriptionSupported() {
        int code = getSubscriptionSupportCode();
        // Only an OK code or -1 returns true; every other code from the library returns false.
        return code == BillingClient.BillingResponseCode.OK || code == -1;
    }

    /**
     * Clears the connecting state first, so logs made by the listeners see it reset, then sets
     * billingSetupOk from the code, notifies the listener and reports the result.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        clearConnectingState();
        int responseCode = billingResult.getResponseCode();
        // Used only in the log line; the readiness flag set here comes from the response code
        // alone.
        boolean clientReady = mBillingClient != null && mBillingClient.isReady();
        boolean ok = (responseCode == BillingClient.BillingResponseCode.OK);
        billingSetupOk = ok;
        GiantSDKLog.getInstance().i(TAG, "GoogleBillingUtil:onBillingSetupFinished, code=" + responseCode
                + "(" + GpMesgTools.billingCodeName(responseCode) + ")"
                + ", isReady=" + clientReady
                + ", setupOk=" + ok
                + ", msg=" + billingResult.getDebugMessage());
        if (ok) {
            if (mOnStartSetupFinishedListener != null)
                mOnStartSetupFinishedListener.onSetupSuccess();
        } else {
            GiantSDKLog.getInstance().i(TAG, "GoogleBillingUtil:onBillingSetupFinished-setupFail, code=" + responseCode
                    + ", msg=" + billingResult.getDebugMessage());
            // For response code 5 the setup listener hears neither success nor failure for this
            // attempt; only the log and the report record it.
            if (responseCode == 5) {
                GiantSDKLog.getInstance().i(TAG, "GoogleBillingUtil:onBillingSetupFinished-skip notify, auto reconnect in progress");
                // 不向客户端发失败回调
            } else {
                if (mOnStartSetupFinishedListener != null)
                    mOnStartSetupFinishedListener.onSetupFail(responseCode);
            }
        }
        try {
            JSONObject body = new JSONObject();
            GpMesgTools.putBillingResult(body, billingResult);
            GpMesgTools.clientBuriedPoint8001(ok ? 0 : -1,
                    ok ? GpMesgTools.buriedMsg("Billing初始化", "完成")
                       : GpMesgTools.buriedMsg("Billing初始化", "失败", GpMesgTools.billingFailDetail(billingResult)),
                    "onBillingSetupFinished", "", body);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks setup as failed and notifies onSetupError, but keeps the client object; a later build
     * call replaces it if isReady is false at that point.
     */
    @Override
    public void onBillingServiceDisconnected() {
        clearConnectingState();
        billingSetupOk = false;
        logConnectionState("onBillingServiceDisconnected");
        if (mOnStartSetupFinishedListener != null)
            mOnStartSetupFinishedListener.onSetupError();
        try {
            GpMesgTools.clientBuriedPoint8001(-1, GpMesgTools.buriedMsg("Billing初始化", "失败", "服务断开"),
                    "onBillingServiceDisconnected", "", new JSONObject());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for every purchase update on the shared client, including updates not started by
     * purchaseInApp or purchaseSubs, and tags them with the latest mOrderId.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        GiantSDKLog.getInstance().i(TAG, "GoogleBillingUtil:onPurchasesUpdated, code=" + code
                + "(" + GpMesgTools.billingCodeName(code) + ")"
                + ", purchases=" + (purchases != null ? purchases.size() : 0)
                + ", orderId=" + mOrderId);

        // Returns before the reporting block, so an update arriving without a listener is neither
        // delivered nor reported.
        if (mOnPurchaseFinishedListener == null) {
            GiantSDKLog.getInstance().i(TAG, "GoogleBillingUtil:onPurchasesUpdated-警告:接收到购买回调，但购买商品接口为Null，请设置购买接口。eg:setOnPurchaseFinishedListener()");
            return;
        }
        // An OK code with a null list falls into the error branch; code 0 has no mapping, so the
        // listener gets -1 unless a sub-response code applies.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
            mOnPurchaseFinishedListener.onPurchaseSuccess(purchases);
        else {
            // 将 Google responseCode 映射为开发者错误码，传给客户端便于展示
            int errCode;
            // Each listed response code maps to a fixed SDK code: for example 1 gives 14 and 12
            // gives 25, while an unlisted code such as 9 gives -1.
            if (-3 == code)
                errCode = 22;
            else if (-2 == code)
                errCode = 12;
            else if (-1 == code) {
                GiantSDKLog.getInstance().i(TAG, "GoogleBillingUtil:onPurchasesUpdated-wait auto reconnect");
                errCode = 13;
            } else if (1 == code)
                errCode = 14;
            else if (2 == code)
                errCode = 15;
            else if (3 == code)
                errCode = 16;
            else if (4 == code)
                errCode = 17;
            else if (5 == code)
                errCode = 18;
            else if (6 == code)
                errCode = 19;
            else if (7 == code)
                errCode = 20;
            else if (8 == code)
                errCode = 21;
            else if (12 == code)
                errCode = 25;
            else
                errCode = -1;
            // 子响应码优先：1 -> 26，2 -> 27
            try {
                // The sub-response code overrides the mapping: for example response code 6 with
                // sub-response code 1 yields 26 instead of 19, and any other sub code keeps the
                // mapped value.
                int sub = billingResult.getOnPurchasesUpdatedSubResponseCode();
                if (sub == 1)
                    errCode = 26;
                else if (sub == 2)
                    errCode = 27;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mOnPurchaseFinishedListener.onPurchaseFail(errCode);
        }
        try {
            JSONObject body = new JSONObject();
            GpMesgTools.putBillingResult(body, billingResult);
            int errCodeBury = -1;
            String buryMsg;
            // The report's status depends only on the response code, so it can differ from the
            // listener call; code 1 gets a fixed cancel description instead of the library's
            // detail text.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                errCodeBury = 0;
                buryMsg = GpMesgTools.buriedMsg("google支付", "完成", "支付成功");
            } else {
                String failDetail = (1 == code) ? "用户取消支付" : GpMesgTools.billingFailDetail(billingResult);
                buryMsg = GpMesgTools.buriedMsg("google支付", "失败", failDetail);
            }
            GpMesgTools.clientBuriedPoint8001(errCodeBury, buryMsg, "onPurchasesUpdated", mOrderId, body);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
