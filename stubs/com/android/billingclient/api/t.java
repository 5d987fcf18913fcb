// Stand-in for the Play Billing library's SkuDetailsResponseListener, under the renamed name the code calls.
package com.android.billingclient.api;

import java.util.List;

public interface t {
    void e(f billingResult, List<r> skuDetails);
}
