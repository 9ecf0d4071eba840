/*
 * Stand-in for Google Play Billing's product details: a subscription has one "monthly" base plan
 * without an offer id, a one-time product one offer, each offer with its own token.
 */
package com.android.billingclient.api;

import java.util.List;

public final class ProductDetails {
    final String id;
    final String type;
    private final String offer;

    ProductDetails(String id, String type, String offer) {
        this.id = id;
        this.type = type;
        this.offer = offer;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return type.equals(BillingClient.ProductType.SUBS) ? List.of(new SubscriptionOfferDetails(offer)) : null;
    }

    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
        return type.equals(BillingClient.ProductType.INAPP) ? List.of(new OneTimePurchaseOfferDetails(offer)) : null;
    }

    public static final class SubscriptionOfferDetails {
        private final String token;

        SubscriptionOfferDetails(String token) {
            this.token = token;
        }

        /**
         * The base plan id is fixed here; real details carry the plan ids set up for the product.
         */
        public String getBasePlanId() {
            return "monthly";
        }

        public String getOfferId() {
            return null;
        }

        public String getOfferToken() {
            return token;
        }
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String token;

        OneTimePurchaseOfferDetails(String token) {
            this.token = token;
        }

        public String getOfferToken() {
            return token;
        }
    }
}
