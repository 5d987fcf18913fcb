// Stand-in for the Play Billing library's PurchasesUpdatedListener, under the renamed name the code calls.
package com.android.billingclient.api;

import java.util.List;

public interface o {
    void f(f billingResult, List<m> purchases);
}
