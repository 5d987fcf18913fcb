// Stand-in for the Play Billing library's QueryProductDetailsParams and its Product (b_2), under the renamed name the code calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class p {
    final List<b_2> products;

    p(List<b_2> products) {
        this.products = products;
    }

    public static a a() {
        return new a();
    }

    public static class a {
        private List<b_2> products = new ArrayList<>();

        public a b(List<b_2> products) {
            this.products = new ArrayList<>(products);
            return this;
        }

        public p a() {
            return new p(products);
        }
    }

    public static class b_2 {
        final String productId;

        b_2(String productId) {
            this.productId = productId;
        }

        public static a a() {
            return new a();
        }

        public static class a {
            private String productId;

            public a b(String productId) {
                this.productId = productId;
                return this;
            }

            public a c(String productType) {
                return this;
            }

            public b_2 a() {
                return new b_2(productId);
            }
        }
    }
}
