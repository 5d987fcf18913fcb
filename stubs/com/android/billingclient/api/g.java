// Stand-in for the Play Billing library's ConsumeParams, under the renamed name the code calls.
package com.android.billingclient.api;

public class g {
    final String purchaseToken;

    g(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static a b() {
        return new a();
    }

    public static class a {
        private String purchaseToken;

        public a b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public g a() {
            return new g(purchaseToken);
        }
    }
}
