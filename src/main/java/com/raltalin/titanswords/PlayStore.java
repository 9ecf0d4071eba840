/*
 * Sells Google Play products to the game and reports each finished purchase to a store server.
 * load builds a single BillingClient with a purchase listener and connects it. Each resume
 * connects again, or if already ready runs recover, which re-reads owned INAPP and SUBS purchases.
 * buy validates the ids, sends a "ready" request, loads product details, picks an offer and opens
 * checkout with the ticket attached. The listener and recover both pass purchases to deliver,
 * which posts a "deliver" request with the purchase token.
 */
package com.raltalin.titanswords;

import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

@CapacitorPlugin(name = "PlayStore")
public final class PlayStore extends Plugin {
    /**
     * One thread runs every blocking HTTP request in submission order, off the UI thread and off
     * the billing callbacks.
     */
    private final ExecutorService network = Executors.newSingleThreadExecutor();
    /**
     * Tokens whose delivery is in flight. It is a concurrent set because billing callbacks add to
     * it while the network thread removes from it.
     */
    private final Set<String> delivering = ConcurrentHashMap.newKeySet();
    private BillingClient billing;
    /**
     * Read and written only under this object's lock. It stays true from startConnection until a
     * setup or disconnect callback, so repeated connect calls don't start a second connection.
     */
    private boolean connecting;

    @Override
    public void load() {
        billing = BillingClient.newBuilder(getContext()).setListener((result, purchases) -> {
            // An OK result with purchases delivers each one. A user cancel stays silent. Any other
            // code, or OK with a null list, shows the checkout error toast.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
                for (Purchase purchase : purchases) deliver(purchase);
            else if (result.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED)
                message("Google Play could not finish checkout. Reopen the game to check your purchases.");
        }).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).enableAutoServiceReconnection().build();
        // Pending one-time purchases are enabled. They arrive as PENDING and deliver ignores them
        // until a later listener call or recover reports them as PURCHASED.
        connect();
    }

    private void message(String text) {
        // Callers run on billing or network threads, so the toast is posted to the UI thread.
        getActivity().runOnUiThread(() -> Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show());
    }

    private synchronized void connect() {
        // When already connected, connect skips setup and rescans purchases, so every resume
        // retries undelivered ones.
        if (billing.isReady()) {
            recover();
            return;
        }
        if (connecting) return;
        connecting = true;
        billing.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // The flag is cleared under the same lock connect reads it with, so a failed setup
                // lets the next connect try again.
                synchronized (PlayStore.this) {
                    connecting = false;
                }
                // Only a successful setup triggers recovery. A failed setup leaves billing not
                // ready, and buy then calls connect again.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) recover();
            }

            @Override
            public void onBillingServiceDisconnected() {
                synchronized (PlayStore.this) {
                    connecting = false;
                }
            }
        });
    }

    @Override
    protected void handleOnResume() {
        // billing is still null if load has not run yet.
        if (billing != null) connect();
    }

    @Override
    protected void handleOnDestroy() {
        // A recreated activity loads a new plugin, so this one ends its billing connection and
        // its network thread; requests already queued still run.
        billing.endConnection();
        network.shutdown();
    }

    private void recover() {
        for (String type : new String[]{BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS}) {
            billing.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(),
                (result, purchases) -> {
                    // A non-OK result is dropped without a message; the next connect queries
                    // again.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        for (Purchase purchase : purchases) deliver(purchase);
                });
        }
    }

    /**
     * Blocks the calling thread until the server answers, and any failure surfaces as an
     * exception. The "ready" call passes an empty token.
     */
    private static void request(String action, String ticket, String product, String token) throws Exception {
        HttpsRequest.send(new JSONObject()
            .put("playAction", action)
            .put("ticket", ticket)
            .put("product", product)
            .put("purchaseToken", token));
    }

    @PluginMethod
    public void buy(PluginCall call) {
        // A missing argument becomes "", which fails the checks below, so the call is rejected
        // instead of hitting null.
        String product = call.getString("product", "");
        String ticket = call.getString("ticket", "");
        // While billing is not ready, buy starts a connection and rejects the call; the game has
        // to call buy again.
        if (!billing.isReady()) {
            connect();
            call.reject("Google Play is connecting. Try again shortly.");
            return;
        }
        if (!PlayProducts194.ticket(ticket) || !PlayProducts194.known(product)) {
            call.reject("Unknown Google Play package.");
            return;
        }
        network.execute(() -> {
            try {
                // No billing flow has started yet, so a failure here can truthfully tell the
                // player they were not charged.
                request("ready", ticket, product, "");
            } catch (Exception error) {
                call.reject("Google Play purchases are currently unavailable. You have not been charged.");
                return;
            }
            boolean subscription = PlayProducts194.subscription(product);
            QueryProductDetailsParams.Product detail = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(product).setProductType(subscription ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP).build();
            billing.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(detail)).build(),
                (result, details) -> {
                    // Exactly one product was requested, so an empty list means Play does not know
                    // the id.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details.getProductDetailsList().size() != 1) {
                        call.reject("This package is unavailable on Google Play.");
                        return;
                    }
                    ProductDetails item = details.getProductDetailsList().get(0);
                    BillingFlowParams.ProductDetailsParams.Builder parameters = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(item);
                    if (subscription) {
                        // Use the first monthly base plan without an extra offer.
                        String offer = null;
                        if (item.getSubscriptionOfferDetails() != null)
                            for (ProductDetails.SubscriptionOfferDetails candidate : item.getSubscriptionOfferDetails())
                                if ("monthly".equals(candidate.getBasePlanId()) && candidate.getOfferId() == null) {
                                    offer = candidate.getOfferToken();
                                    break;
                                }
                        if (offer == null) {
                            call.reject("Monthly subscription unavailable.");
                            return;
                        }
                        parameters.setOfferToken(offer);
                    } else {
                        List<ProductDetails.OneTimePurchaseOfferDetails> offers = item.getOneTimePurchaseOfferDetailsList();
                        if (offers == null || offers.isEmpty()) {
                            call.reject("No purchase option is available.");
                            return;
                        }
                        // Only the first one-time offer is used; any others are ignored.
                        parameters.setOfferToken(offers.get(0).getOfferToken());
                    }
                    BillingFlowParams flow = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(ticket)
                        .setProductDetailsParamsList(Collections.singletonList(parameters.build())).build();
                    // launchBillingFlow takes the activity and is called on the UI thread. resolve
                    // only means the sheet opened; the outcome arrives through the listener set in
                    // load.
                    getActivity().runOnUiThread(() -> {
                        BillingResult launched = billing.launchBillingFlow(getActivity(), flow);
                        if (launched.getResponseCode() == BillingClient.BillingResponseCode.OK) call.resolve();
                        else call.reject("Google Play could not open this purchase.");
                    });
                });
        });
    }

    private void deliver(Purchase purchase) {
        // Skips pending purchases, purchases without account identifiers (no ticket to report) and
        // multi-product purchases.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.getAccountIdentifiers() == null || purchase.getProducts().size() != 1) return;
        String token = purchase.getPurchaseToken();
        String ticket = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        // If the listener and recover report the same token while it is still being sent, add
        // returns false and only one request goes out.
        if (!delivering.add(token)) return;
        network.execute(() -> {
            try {
                request("deliver", ticket, purchase.getProducts().get(0), token);
                message("Google Play purchase delivered.");
            } catch (Exception error) {
                message("Your purchase is awaiting verification. Reopen the game to retry.");
            } finally {
                // The token is removed on success and on failure, so a later recover can send it
                // again; nothing records a successful delivery locally.
                delivering.remove(token);
            }
        });
    }

    private static final class HttpsRequest {
        static void send(JSONObject body) throws Exception {
            // The titan.store setting points the app at another store server.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("titan.store", "https://store.example/api/info")).openConnection();
            try {
                // With redirects off, a 3xx answer is not 200 and makes send throw.
                connection.setInstanceFollowRedirects(false);
                // The timeouts are in milliseconds: 8 s to connect and 20 s per read.
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(20000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("X-Titan-Play", "1");
                try (OutputStream output = connection.getOutputStream()) {
                    output.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new Exception("Store unavailable");
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    // Only the first response line is parsed. A missing or false playVerified flag
                    // throws, and so does a line that is not a JSON object.
                    if (!new JSONObject(reader.readLine()).optBoolean("playVerified")) throw new Exception("Store not configured");
                }
            } finally {
                // Runs on every path, including when send throws.
                connection.disconnect();
            }
        }
    }
}
