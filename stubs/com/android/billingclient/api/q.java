// Stand-in for the Play Billing library's QueryPurchasesParams, under the renamed name the code calls.
package com.android.billingclient.api;

public class q {
    public static a a() {
        return new a();
    }

    public static class a {
        public a b(String productType) {
            return this;
        }

        public q a() {
            return new q();
        }
    }
}
