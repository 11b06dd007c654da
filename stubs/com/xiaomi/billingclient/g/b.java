// Stand-in for the store's billing engine behind com.xiaomi.billingclient.api.BillingClient
// (obfuscated name kept). No store service here: it answers unpaid, so no purchase completes and
// the owned list stays empty. Product details come from the catalogue asset iap_products.json.
// Tests may switch it to paid with setPaid(true).
package com.xiaomi.billingclient.g;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.billingclient.api.AcknowledgePurchaseResponseListener;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingFlowParams;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.ConsumeResponseListener;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesResponseListener;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;
import com.xiaomi.billingclient.api.SkuDetails;
import com.xiaomi.billingclient.api.SkuDetailsParams;
import com.xiaomi.billingclient.api.SkuDetailsResponseListener;
import com.xiaomi.billingclient.core.AppInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class b {

    private static final String TAG = "IapEngine";
    public static final String CATALOGUE = "iap_products.json";
    private static final b INSTANCE = new b();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Purchase> owned = new LinkedHashMap<>();
    private final Map<String, String> ownedTypes = new LinkedHashMap<>();
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;
    private boolean paid;

    public static b d() {
        return INSTANCE;
    }

    /** For tests only: a paid engine completes each billing flow. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void b(Context context) {
        AppInfo.getInstance().init(context);
    }

    public void a(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public void a(int orientation) {
        AppInfo.getInstance().setOrientation(orientation);
    }

    public void c(BillingClientStateListener listener) {
        ready = true;
        handler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingClient.BillingResponseCode.OK)));
    }

    public boolean e() {
        return ready;
    }

    public void b() {
        ready = false;
    }

    public void a(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            post(listener, BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        try {
            JSONArray catalogue = readCatalogue();
            List<String> skus = params.getSkusList() == null ? Collections.emptyList() : params.getSkusList();
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject item = catalogue.getJSONObject(i);
                if (skus.contains(item.optString("productId"))
                        && item.optString("type").equals(params.getSkuType())) {
                    found.add(new SkuDetails(item.toString()));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "catalogue", e);
            post(listener, BillingClient.BillingResponseCode.ERROR, null);
            return;
        }
        post(listener, BillingClient.BillingResponseCode.OK, found);
    }

    private void post(SkuDetailsResponseListener listener, int code, List<SkuDetails> list) {
        handler.post(() -> listener.onSkuDetailsResponse(new BillingResult(code), list));
    }

    private JSONArray readCatalogue() throws Exception {
        try (InputStream in = AppInfo.getInstance().getContext().getAssets().open(CATALOGUE)) {
            return new JSONArray(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    public void a(String skuType, PurchasesResponseListener listener) {
        if (!ready) {
            handler.post(() -> listener.onQueryPurchasesResponse(
                    new BillingResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        List<Purchase> list = new ArrayList<>();
        for (Map.Entry<String, Purchase> entry : owned.entrySet()) {
            if (ownedTypes.get(entry.getKey()).equals(skuType)) {
                list.add(entry.getValue());
            }
        }
        handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingClient.BillingResponseCode.OK), list));
    }

    /**
     * The flow is shown and its outcome goes to the PurchasesUpdatedListener: unpaid, the buyer
     * leaves without paying (USER_CANCELED); paid, the product becomes owned (OK).
     */
    public BillingResult a(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
        }
        SkuDetails sku = params.getSkuDetails();
        if (sku == null) {
            return new BillingResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR);
        }
        for (Purchase purchase : owned.values()) {
            if (purchase.getSkus().contains(sku.getSku())) {
                return new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
            }
        }
        final int code;
        final List<Purchase> purchases;
        if (paid) {
            Purchase purchase = new Purchase(UUID.randomUUID().toString(),
                    Collections.singletonList(sku.getSku()), 1);
            owned.put(purchase.getOrderId(), purchase);
            ownedTypes.put(purchase.getOrderId(), sku.getType());
            code = BillingClient.BillingResponseCode.OK;
            purchases = Collections.singletonList(purchase);
        } else {
            code = BillingClient.BillingResponseCode.USER_CANCELED;
            purchases = null;
        }
        if (purchasesUpdatedListener != null) {
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(code), purchases));
        }
        return new BillingResult(BillingClient.BillingResponseCode.OK);
    }

    public void a(String orderId, ConsumeResponseListener listener) {
        boolean had = owned.remove(orderId) != null;
        ownedTypes.remove(orderId);
        int code = had ? BillingClient.BillingResponseCode.OK : BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        handler.post(() -> listener.onConsumeResponse(new BillingResult(code), orderId));
    }

    public void a(String orderId, AcknowledgePurchaseResponseListener listener) {
        int code = owned.containsKey(orderId) ? BillingClient.BillingResponseCode.OK
                : BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        handler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    /** Shows the floating ball on the activity. */
    public void a(Activity activity) {
        com.xiaomi.billingclient.e.a.f().show(activity);
    }

    /** Dismisses the floating ball. */
    public void a() {
        com.xiaomi.billingclient.e.a.f().dismiss();
    }

    /** Analytics event from the store's views: logged only, there is no store server. */
    public void a(String eventName, JSONObject params) {
        Log.d(TAG, eventName + " " + params);
    }
}
