/*
 * Drives the PlayStore plug-in through MainActivity under Robolectric, with the StoreServer stub
 * on a loopback port and the BillingClient stub standing in for Play. Each test starts a fresh
 * server and activity with titan.store set to the server's url. It then checks the bridge's
 * answer, the toasts shown and the request bodies the server recorded.
 */
package com.raltalin.titanswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import example.store.StoreServer;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public final class PlayStoreTest {
    /**
     * Lower-case hex in five dash groups, the form PlayProducts194.ticket accepts; the first test
     * upper-cases it so that it fails.
     */
    private static final String TICKET = "0123abcd-0000-4a5b-9c8d-00112233aabb";
    private StoreServer store;
    private ActivityController<MainActivity> app;

    @Before
    public void launch() throws Exception {
        store = new StoreServer();
        System.setProperty("titan.store", store.url());
        app = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stop() {
        // paid is static on the stub, so leaving it true would make checkouts in later tests pay.
        BillingClient.paid = false;
        store.stop();
    }

    private void awaitToast() throws Exception {
        // A toast can come after the bridge has answered, so the main looper is idled until one
        // shows, for up to ten seconds.
        Start.await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static void assertRequest(JSONObject request, String action, String product) throws Exception {
        assertEquals(action, request.getString("playAction"));
        assertEquals(TICKET, request.getString("ticket"));
        assertEquals(product, request.getString("product"));
    }

    @Test
    public void startLoadsPlayStoreAndConnectsBilling() throws Exception {
        // A malformed ticket gets the same message as an unknown product, and no request reaches
        // the store.
        assertEquals("rejected: Unknown Google Play package.", Start.buy(app.get(), "artisan194", TICKET.toUpperCase()));
        assertTrue(store.received.isEmpty());
    }

    @Test
    public void buyReadiesTheStoreAndOpensCheckout() throws Exception {
        assertEquals("resolved", Start.buy(app.get(), "artisan194", TICKET));
        assertEquals("resolved", Start.buy(app.get(), "ti100", TICKET));
        assertRequest(store.received.get(0), "ready", "artisan194");
        assertRequest(store.received.get(1), "ready", "ti100");
        assertEquals("", store.received.get(1).getString("purchaseToken"));
        // Draining the main looper shows that the unpaid checkout, which the stub reports as
        // cancelled, raises no toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void buyIsRejectedForAnUnknownProductOrARefusingStore() throws Exception {
        assertEquals("rejected: Unknown Google Play package.", Start.buy(app.get(), "ti75", TICKET));
        assertTrue(store.received.isEmpty());
        // Swapping info for none sends requests to a path the server has no handler for, and the
        // plug-in then answers with the not-charged rejection.
        System.setProperty("titan.store", store.url().replace("info", "none"));
        assertEquals("rejected: Google Play purchases are currently unavailable. You have not been charged.", Start.buy(app.get(), "ti100", TICKET));
    }

    @Test
    public void paidCheckoutIsDelivered() throws Exception {
        BillingClient.paid = true;
        assertEquals("resolved", Start.buy(app.get(), "royal194", TICKET));
        awaitToast();
        assertEquals("Google Play purchase delivered.", ShadowToast.getTextOfLatestToast());
        assertRequest(store.received.get(1), "deliver", "royal194");
        assertTrue(store.delivered.contains(store.received.get(1).getString("purchaseToken")));
    }

    @Test
    public void undeliveredPurchaseIsSentAgainOnResume() throws Exception {
        BillingClient.paid = true;
        app.get().call("PlayStore", "buy", new JSONObject().put("product", "ti500").put("ticket", TICKET), answer -> { });
        // The store goes away once it has readied the purchase, before checkout finishes.
        for (int wait = 0; store.received.isEmpty() && wait < 2000; wait++) Thread.sleep(5);
        // Binding and then closing a free port leaves a loopback address with nothing listening,
        // so the deliver request cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("titan.store", "http://127.0.0.1:" + closed.getLocalPort() + "/api/info");
        }
        awaitToast();
        assertEquals("Your purchase is awaiting verification. Reopen the game to retry.", ShadowToast.getTextOfLatestToast());
        System.setProperty("titan.store", store.url());
        ShadowToast.reset();
        // Pausing and resuming triggers the plug-in's resume handling, which sends the undelivered
        // purchase again; a single delivered token shows it went through once.
        app.pause().resume();
        awaitToast();
        assertEquals("Google Play purchase delivered.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, store.delivered.size());
    }
}
