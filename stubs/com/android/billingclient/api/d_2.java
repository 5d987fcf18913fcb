// Stand-in for the Play Billing library's BillingClientStateListener, under the renamed name the code calls.
package com.android.billingclient.api;

public interface d_2 {
    void l(f billingResult);

    void j();
}
