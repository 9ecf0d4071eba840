/*
 * The start: launches MainActivity under Robolectric, the app's host here, with the store server
 * stand-in on a loopback port, and plays the game's part. Each call in the calls setting
 * ("buy PRODUCT TICKET" or "resume", separated by commas) goes through the bridge to PlayStore;
 * it prints each call's answer and each toast the app shows. Run it with -Dtest=Start.
 */
package com.raltalin.titanswords;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import example.store.StoreServer;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public final class Start {
    @Test
    public void start() throws Exception {
        StoreServer store = new StoreServer();
        System.setProperty("titan.store", store.url());
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        int toasts = 0;
        for (String call : (System.getProperty("calls", "") + ",").split(",")) {
            String[] words = call.trim().split(" +");
            if (words[0].equals("buy"))
                System.out.println(call.trim() + ": " + buy(app.get(), words.length > 1 ? words[1] : "", words.length > 2 ? words[2] : ""));
            else if (words[0].equals("resume")) app.pause().resume();
            else if (!words[0].isEmpty()) System.out.println(call.trim() + ": unknown call");
            // Lets deliveries and toasts finish, printing each new toast.
            for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(5)) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                if (ShadowToast.shownToastCount() > toasts) System.out.println("toast " + ++toasts + ": " + ShadowToast.getTextOfLatestToast());
            }
        }
        store.stop();
    }

    /** The game's buy through the bridge: "resolved", or the rejection's message. */
    static String buy(MainActivity app, String product, String ticket) throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        app.call("PlayStore", "buy", new JSONObject().put("product", product).put("ticket", ticket),
            message -> answer.set(message == null ? "resolved" : "rejected: " + message));
        await(() -> answer.get() != null);
        return answer.get();
    }

    /** Runs the main thread's tasks until done holds, for ten seconds at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(5))
            shadowOf(Looper.getMainLooper()).idle();
    }
}
