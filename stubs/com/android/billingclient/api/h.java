// Stand-in for the Play Billing library's ConsumeResponseListener, under the renamed name the code calls.
package com.android.billingclient.api;

public interface h {
    void a(f billingResult, String purchaseToken);
}
