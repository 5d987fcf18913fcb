// Stand-in for the Play Billing library's BillingResult: a response code and a debug message, under the renamed name the code calls.
package com.android.billingclient.api;

public class f {
    private final int responseCode;
    private final String debugMessage;

    f(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int b() {
        return responseCode;
    }

    public String a() {
        return debugMessage;
    }
}
