/*
 * Stand-in for Google Play Billing's product details query: the ids and types to load.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Keeps the product list and each product's id and type as set, with no checks; newBuilder and
 * build return the object itself, unlike Google Play Billing's separate Builder classes.
 */
public final class QueryProductDetailsParams {
    List<Product> products;

    public static QueryProductDetailsParams newBuilder() {
        return new QueryProductDetailsParams();
    }

    public QueryProductDetailsParams setProductList(List<Product> products) {
        this.products = products;
        return this;
    }

    public QueryProductDetailsParams build() {
        return this;
    }

    public static final class Product {
        String id;
        String type;

        public static Product newBuilder() {
            return new Product();
        }

        public Product setProductId(String id) {
            this.id = id;
            return this;
        }

        public Product setProductType(String type) {
            this.type = type;
            return this;
        }

        public Product build() {
            return this;
        }
    }
}
