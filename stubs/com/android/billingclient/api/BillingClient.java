/*
 * Stand-in for Google Play Billing: the library and the Play service behind it, which cannot run
 * here. It answers unpaid: setup succeeds, nothing is owned, Play knows every product asked for,
 * and checkout opens, then reports the user's cancel. Only a test may set paid; checkout then
 * finishes with a purchase that later queries of its type find. Every answer comes on the main
 * thread, as Play's does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class BillingClient {
    /** Set by tests alone: checkout then finishes paid. */
    public static boolean paid;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Purchase> owned = new ArrayList<>();
    private PurchasesUpdatedListener listener;
    private volatile boolean ready;

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult result, ProductDetailsResult details);
    }

    public static final class ProductDetailsResult {
        private final List<ProductDetails> list;

        ProductDetailsResult(List<ProductDetails> list) {
            this.list = list;
        }

        public List<ProductDetails> getProductDetailsList() {
            return list;
        }
    }

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases(PendingPurchasesParams params) {
        return this;
    }

    public BillingClient enableAutoServiceReconnection() {
        return this;
    }

    public BillingClient build() {
        return this;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always succeeds here and onBillingServiceDisconnected is never called, while a real
     * connection to Play can fail or drop.
     */
    public void startConnection(BillingClientStateListener state) {
        main.post(() -> {
            ready = true;
            state.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener answer) {
        main.post(() -> {
            List<Purchase> found = new ArrayList<>();
            for (Purchase purchase : owned) if (purchase.type.equals(params.type)) found.add(purchase);
            answer.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found);
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener answer) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products)
            found.add(new ProductDetails(product.id, product.type, UUID.randomUUID().toString()));
        main.post(() -> answer.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new ProductDetailsResult(found)));
    }

    /**
     * Checkout completes at once, with no Play screen and no look at ready; the real method
     * returns an error result instead of OK when the client is not connected.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams flow) {
        if (paid) {
            ProductDetails item = flow.products.get(0).details;
            Purchase purchase = new Purchase(UUID.randomUUID().toString(), item.id, item.type, flow.account);
            owned.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), List.of(purchase)));
        } else {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return new BillingResult(BillingResponseCode.OK);
    }
}
