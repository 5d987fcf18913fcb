// Stand-in for the Play Billing library's PurchasesResponseListener, under the renamed name the code calls.
package com.android.billingclient.api;

import java.util.List;

public interface n {
    void a(f billingResult, List<m> purchases);
}
