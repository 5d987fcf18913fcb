// Stand-in for the Play Billing library's ProductDetailsResponseListener, under the renamed name the code calls.
package com.android.billingclient.api;

import java.util.List;

public interface l {
    void a(f billingResult, List<k> productDetails);
}
