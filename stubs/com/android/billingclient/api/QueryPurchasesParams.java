/*
 * Stand-in for Google Play Billing's owned purchases query: the product type to list.
 */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    String type;

    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String type) {
        this.type = type;
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
