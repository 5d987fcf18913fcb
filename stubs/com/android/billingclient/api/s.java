// Stand-in for the Play Billing library's SkuDetailsParams, under the renamed name the code calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class s {
    final List<String> skus;

    s(List<String> skus) {
        this.skus = skus;
    }

    public static a c() {
        return new a();
    }

    public static class a {
        private List<String> skus = new ArrayList<>();

        public a c(String skuType) {
            return this;
        }

        public a b(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public s a() {
            return new s(skus);
        }
    }
}
