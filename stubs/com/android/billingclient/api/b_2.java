// Stand-in for Play Billing (not served; Google Play cannot run here), under the renamed names the app uses:
// b_2 = BillingClient. It answers unpaid: the one item on sale shows its price, and a purchase flow ends
// USER_CANCELED unless a test's own call to setNextPurchasePaid() has set the next purchase to go through.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class b_2 {
    // the store's catalogue: sku -> formatted price
    private static final Map<String, String> CATALOGUE = new HashMap<>();
    // purchases made and not yet consumed, kept for the process as the store keeps them
    private static final List<i> OWNED = new ArrayList<>();
    private static boolean nextPurchasePaid = false;

    static {
        CATALOGUE.put("com.js.guide.firenze.support3a", "3,00 €");
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final j purchasesListener;
    private boolean ready = false;

    private b_2(j purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** For tests only: the next purchase flow is paid instead of cancelled. */
    public static synchronized void setNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    private static synchronized boolean takeNextPurchasePaid() {
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        return paid;
    }

    public static a_2 e(Context context) {
        return new a_2();
    }

    public void h(final d_2 listener) {
        ready = true;
        main.post(() -> listener.a(new f_2(0, "")));
    }

    public void g(l params, final m listener) {
        if (!ready) {
            listener.a(new f_2(-1, "Service disconnected."), null);
            return;
        }
        final List<k> details = new ArrayList<>();
        for (String sku : params.skus)
            if ("inapp".equals(params.skuType) && CATALOGUE.containsKey(sku)) details.add(new k(sku, CATALOGUE.get(sku)));
        main.post(() -> listener.a(new f_2(0, ""), details));
    }

    public f_2 d(Activity activity, e_2 params) {
        if (!ready) return new f_2(-1, "Service disconnected.");
        if (takeNextPurchasePaid()) {
            final i purchase = new i(params.skuDetails.c() + "." + System.nanoTime());
            synchronized (OWNED) {
                OWNED.add(purchase);
            }
            final List<i> list = new ArrayList<>();
            list.add(purchase);
            main.post(() -> purchasesListener.a(new f_2(0, ""), list));
        } else {
            main.post(() -> purchasesListener.a(new f_2(1, "User canceled."), null));
        }
        return new f_2(0, "");
    }

    public boolean c() {
        return ready;
    }

    public i.a_2 f(String skuType) {
        synchronized (OWNED) {
            return new i.a_2("inapp".equals(skuType) ? new ArrayList<>(OWNED) : new ArrayList<i>());
        }
    }

    public void a(g_2 params, final h listener) {
        final String token = params.purchaseToken;
        boolean found = false;
        synchronized (OWNED) {
            for (i purchase : OWNED)
                if (purchase.b().equals(token)) {
                    OWNED.remove(purchase);
                    found = true;
                    break;
                }
        }
        final f_2 result = found ? new f_2(0, "") : new f_2(8, "Item not owned.");
        main.post(() -> listener.a(result, token));
    }

    public void b() {
        ready = false;
    }

    /** BillingClient.Builder */
    public static class a_2 {
        private j listener;

        public a_2 b() {
            return this;
        }

        public a_2 c(j listener) {
            this.listener = listener;
            return this;
        }

        public b_2 a() {
            return new b_2(listener);
        }
    }
}
