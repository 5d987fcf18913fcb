// Stand-in for the Play Billing library's BillingClient, under the renamed names the code calls.
// Billing is a service that is not rebuilt: this answers unpaid, and a launched purchase flow ends
// cancelled by the user unless a test sets payForTests. The store's record of owned purchases is
// shared by every client in the process.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class b_2 {
    /** Only a test sets this: the next flows end paid instead of cancelled. */
    public static boolean payForTests = false;
    /** Only a test sets this: feature "fff" (product details) answers -2, FEATURE_NOT_SUPPORTED. */
    public static boolean productDetailsOffForTests = false;

    /** Owned purchases by token. */
    private static final Map<String, m> OWNED = new LinkedHashMap<>();

    private final o purchasesUpdatedListener;
    private boolean ready;

    private b_2(o purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static a f(Context context) {
        return new a();
    }

    private static f result(int responseCode) {
        return new f(responseCode, "");
    }

    public boolean d() {
        return ready;
    }

    public void j(d_2 listener) {
        ready = true;
        listener.l(result(0));
    }

    public void b() {
        ready = false;
    }

    public f c(String feature) {
        return result("fff".equals(feature) && productDetailsOffForTests ? -2 : 0);
    }

    public void g(p params, l listener) {
        List<k> details = new ArrayList<>();
        for (p.b_2 product : params.products) {
            details.add(new k(product.productId));
        }
        listener.a(result(0), details);
    }

    public void i(s params, t listener) {
        List<r> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new r(sku));
        }
        listener.e(result(0), details);
    }

    public void h(q params, n listener) {
        listener.a(result(0), new ArrayList<>(OWNED.values()));
    }

    public f e(Activity activity, e_2 params) {
        if (!ready) {
            return result(-1);
        }
        String productId = params.skuDetails != null ? params.skuDetails.a()
                : params.productDetailsParams.isEmpty() ? null : params.productDetailsParams.get(0).productDetails.b();
        if (productId == null) {
            return result(5);
        }
        boolean paid = payForTests;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!paid) {
                purchasesUpdatedListener.f(result(1), null);
                return;
            }
            m purchase = new m(productId, UUID.randomUUID().toString(), params.obfuscatedAccountId);
            OWNED.put(purchase.d(), purchase);
            purchasesUpdatedListener.f(result(0), Collections.singletonList(purchase));
        });
        return result(0);
    }

    public void a(g params, h listener) {
        listener.a(result(OWNED.remove(params.purchaseToken) != null ? 0 : 8), params.purchaseToken);
    }

    public static class a {
        private o purchasesUpdatedListener;

        public a d(o purchasesUpdatedListener) {
            this.purchasesUpdatedListener = purchasesUpdatedListener;
            return this;
        }

        public a b() {
            return this;
        }

        public b_2 a() {
            return new b_2(purchasesUpdatedListener);
        }
    }
}
