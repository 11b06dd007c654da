package com.xiaomi.billingclient.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.xiaomi.billingclient.g.b;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A thin facade: every method forwards to b.d(), and this class keeps no fields of its own.
 */
public class BillingClient {

    /**
     * A new instance of a Builder object is returned. Use that chain to add additional configurations before
     * calling {@link Builder#build()} to generate a new BillingClient.
     */
    public static Builder newBuilder(Context context) {
        // The context is passed on before the Builder exists, so it is registered even if build()
        // is never called.
        b.d().b(context);
        return new Builder();
    }

    /**
     * Initiates the billing flow for the given params.
     *
     * @param params the {@link BillingFlowParams} for the purchase.
     * @return the billing result.
     */
    public BillingResult launchBillingFlow(Activity activity,
                                           BillingFlowParams params) {
        return b.d().a(activity, params);
    }

    /**
     * Consumes a given in-app product.
     *
     * @param order the purchase to consume.
     * @param listener Listens to the consume purchase. You must implement this method to get the result of
     * this consume operation.
     */
    public void consumeAsync(String order, ConsumeResponseListener listener) {
        b.d().a(order, listener);
    }

    /**
     * Acknowledge purchase by a given product.
     *
     * @param orderId the purchase to acknowledge.
     * @param listener Listens to the acknowledge purchase. You must implement this method to get the
     * result of
     * this operation.
     */
    public void acknowledgePurchase(String orderId, AcknowledgePurchaseResponseListener listener) {
        b.d().a(orderId, listener);
    }

    /**
     * @return whether the client is ready
     */
    public boolean isReady() {
        return b.d().e();
    }

    /**
     * Closes the connection.
     */
    public void endConnection() {
        b.d().b();
    }

    /**
     * Takes an OrientationType value: 0 for landscape, 1 for portrait.
     */
    public void setScreenOrientation(int orientation) {
        b.d().a(orientation);
    }

    /**
     * Activity.registerActivityLifecycleCallbacks exists only from API 29 (Q). On those versions
     * the float view is dismissed automatically when this activity is destroyed. On older
     * versions, call dismissFloatView yourself.
     */
    public void enableFloatView(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // Callbacks registered on the activity itself fire only for that activity, so other
            // activities closing do not dismiss the view. Only the destroy callback does any work.
            activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // dismiss the float view when the activity goes away
                    b.d().a();
                }
            });
        }

        // Runs on every API level. On Q and later the cleanup callback is already in place when
        // the view is shown.
        b.d().a(activity);
    }

    /**
     * Makes the same call as the destroy callback, for dismissing the view by hand.
     */
    public void dismissFloatView() {
        b.d().a();
    }

    /**
     * Starts up BillingClient setup process asynchronously. You will be notified through the
     * {@link BillingClientStateListener} listener when the setup process is complete.
     *
     * @param listener The listener to notify when the setup process is finished.
     */
    public void startConnection(BillingClientStateListener listener) {
        b.d().c(listener);
    }

    /**
     * Reachable only through Builder.build(). The listener is handed over here, before any flow
     * can be launched; it is null if setListener was never called.
     */
    private BillingClient(Builder builder) {
        b.d().a(builder.purchasesUpdatedListener);
    }

    /**
     * Can only be obtained from newBuilder, so the context is always registered before build().
     */
    public static final class Builder {
        private PurchasesUpdatedListener purchasesUpdatedListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            purchasesUpdatedListener = listener;
            return this;
        }

        /**
         * Creates a {@link BillingClient} object with the configured listener.
         *
         * @return {@link BillingClient} object with the given parameters used.
         */
        public BillingClient build() {
            return new BillingClient(this);
        }

        /**
         * Private so that newBuilder's context step cannot be skipped.
         */
        private Builder() {
        }
    }

    /**
     * Response codes returned by the billing APIs.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        /**
         * Success.
         */
        int OK = 0;
        /**
         * User canceled.
         */
        int USER_CANCELED = 1;
        /**
         * Service is unavailable at the moment.
         */
        int SERVICE_UNAVAILABLE = 2;
        /**
         * Billing is unavailable.
         */
        int BILLING_UNAVAILABLE = 3;
        /**
         * Requested product is not available for purchase.
         */
        int ITEM_UNAVAILABLE = 4;
        /**
         * Error resulting from incorrect usage of APIs.
         */
        int DEVELOPER_ERROR = 5;
        /**
         * Fatal error during API action.
         */
        int ERROR = 6;
        /**
         * Failure to purchase since item is already owned.
         */
        int ITEM_ALREADY_OWNED = 7;
        /**
         * Failure to consume since item is not owned.
         */
        int ITEM_NOT_OWNED = 8;
        /**
         * Payment state is unknown.
         */
        int PAYMENT_UNKNOWN = 9;
        /**
         * Payment dialog is shown.
         */
        int PAYMENT_SHOW_DIALOG = 10;

        /**
         * service not work
         **/
        int SERVICE_DISCONNECTED = -1;

        /**
         * feature not supported.
         **/
        int FEATURE_NOT_SUPPORTED = -2;

        /**
         * service timeout
         **/
        int SERVICE_TIMEOUT = -3;
        /**
         * net not work
         **/
        int NET_NOT_WORK = -4;
    }

    /**
     * SOURCE retention means these annotations exist only at compile time. Any String passed to
     * queryPurchasesAsync compiles and is forwarded unchecked; only INAPP and SUBS are defined
     * here.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        /**
         * A type of SKU for in-app products.
         */
        String INAPP = "inapp";
        /**
         * A type of SKU for subscriptions.
         */
        String SUBS = "subs";
    }

    /**
     * Constants that describe the type of screen orientation
     **/
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrientationType {

        /**
         * Screen horizontal display
         **/
        int LANDSCAPE = 0;

        /**
         * Screen vertical display
         **/
        int PORTRAIT = 1;
    }

    /**
     * Query SkuDetails by a given {@link SkuDetailsParams}.
     * After SkuDetails been obtained, the result will be delivered through
     * {@link SkuDetailsResponseListener}.
     *
     * @param params SkuDetails query params.
     * @param listener Will be invoked when query request completed.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params,
                                     SkuDetailsResponseListener listener) {
        // The result comes through the listener, not a return value.
        b.d().a(params, listener);
    }

    /**
     * Query the user purchase for one type of the in-app products.
     *
     * @param skuType The type of the sku in {@link BillingClient.SkuType}.
     * @param listener Will be invoked when query request completed. This will get the purchases
     * and response code.
     */
    public void queryPurchasesAsync(@BillingClient.SkuType String skuType,
                                    PurchasesResponseListener listener) {
        b.d().a(skuType, listener);
    }
}
