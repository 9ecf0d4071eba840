/*
 * Stand-in for Google Play Billing's checkout request: the products, their offers and the
 * account id that the purchase carries.
 */
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    String account;
    List<ProductDetailsParams> products;

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setObfuscatedAccountId(String account) {
        this.account = account;
        return this;
    }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> products) {
        this.products = products;
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }

    public static final class ProductDetailsParams {
        final ProductDetails details;

        private ProductDetailsParams(ProductDetails details) {
            this.details = details;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails details;

            public Builder setProductDetails(ProductDetails details) {
                this.details = details;
                return this;
            }

            /**
             * The offer token is ignored here; in the real library it selects which offer or base
             * plan is bought.
             */
            public Builder setOfferToken(String offer) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(details);
            }
        }
    }
}
