// Stand-in for the Play Billing library's BillingFlowParams and its ProductDetailsParams (b_2), under the renamed name the code calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class e_2 {
    final List<b_2> productDetailsParams;
    final r skuDetails;
    final String obfuscatedAccountId;

    e_2(List<b_2> productDetailsParams, r skuDetails, String obfuscatedAccountId) {
        this.productDetailsParams = productDetailsParams;
        this.skuDetails = skuDetails;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public static a a() {
        return new a();
    }

    public static class a {
        private List<b_2> productDetailsParams = new ArrayList<>();
        private r skuDetails;
        private String obfuscatedAccountId;

        public a c(List<b_2> productDetailsParams) {
            this.productDetailsParams = new ArrayList<>(productDetailsParams);
            return this;
        }

        public a d(r skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public a b(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public e_2 a() {
            return new e_2(productDetailsParams, skuDetails, obfuscatedAccountId);
        }
    }

    public static class b_2 {
        final k productDetails;

        b_2(k productDetails) {
            this.productDetails = productDetails;
        }

        public static a a() {
            return new a();
        }

        public static class a {
            private k productDetails;

            public a b(k productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public b_2 a() {
                return new b_2(productDetails);
            }
        }
    }
}
