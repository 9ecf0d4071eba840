/*
 * Stand-in for Google Play Billing's pending purchase setting; the stand-in never reports a
 * pending purchase.
 */
package com.android.billingclient.api;

public final class PendingPurchasesParams {
    public static PendingPurchasesParams newBuilder() {
        return new PendingPurchasesParams();
    }

    public PendingPurchasesParams enableOneTimeProducts() {
        return this;
    }

    public PendingPurchasesParams build() {
        return this;
    }
}
