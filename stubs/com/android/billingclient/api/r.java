// Stand-in for the Play Billing library's SkuDetails, under the renamed name the code calls.
package com.android.billingclient.api;

public class r {
    final String sku;

    r(String sku) {
        this.sku = sku;
    }

    public String a() {
        return sku;
    }
}
