/*
 * Stand-in for Google Play Billing's purchase: one product, bought and paid, with the account id
 * given at checkout.
 */
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final String token;
    private final String product;
    final String type;
    private final AccountIdentifiers account;

    Purchase(String token, String product, String type, String account) {
        this.token = token;
        this.product = product;
        this.type = type;
        this.account = new AccountIdentifiers(account);
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static final class AccountIdentifiers {
        private final String account;

        AccountIdentifiers(String account) {
            this.account = account;
        }

        public String getObfuscatedAccountId() {
            return account;
        }
    }

    /**
     * Always PURCHASED here; the real class can also report PENDING or UNSPECIFIED_STATE.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return account;
    }

    public List<String> getProducts() {
        return List.of(product);
    }

    public String getPurchaseToken() {
        return token;
    }
}
