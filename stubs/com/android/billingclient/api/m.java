// Stand-in for the Play Billing library's Purchase, under the renamed name the code calls;
// a() gives its AccountIdentifiers (m.a).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class m {
    private final String productId;
    private final String purchaseToken;
    private final a accountIdentifiers;

    m(String productId, String purchaseToken, String obfuscatedAccountId) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.accountIdentifiers = new a(obfuscatedAccountId);
    }

    public a a() {
        return accountIdentifiers;
    }

    public String b() {
        try {
            return new JSONObject().put("productId", productId).put("purchaseToken", purchaseToken)
                    .put("obfuscatedAccountId", accountIdentifiers.a()).put("acknowledged", f()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<String> c() {
        return Collections.singletonList(productId);
    }

    public String d() {
        return purchaseToken;
    }

    public String e() {
        return "";
    }

    public boolean f() {
        return false;
    }

    public static class a {
        private final String obfuscatedAccountId;

        a(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
        }

        public String a() {
            return obfuscatedAccountId;
        }
    }
}
