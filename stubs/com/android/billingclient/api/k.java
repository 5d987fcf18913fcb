// Stand-in for the Play Billing library's ProductDetails, under the renamed name the code calls.
package com.android.billingclient.api;

public class k {
    final String productId;

    k(String productId) {
        this.productId = productId;
    }

    public String b() {
        return productId;
    }
}
