package com.quanelio.google;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f;
import com.android.billingclient.api.h;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.n;
import com.android.billingclient.api.o;
import com.android.billingclient.api.p;
import com.android.billingclient.api.q;
import com.android.billingclient.api.r;
import com.android.billingclient.api.s;
import com.android.billingclient.api.t;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide billing wrapper that reports results to Unity as JSON through GooglePlayManager.
 */
public class LudoBillingClientLifecycle implements
        LifecycleObserver,
        o,
        com.android.billingclient.api.d_2,
        l,
        t {

    private b_2 billingClient;

    /**
     * Holds the latest purchase list; consumePurchase searches it, so a purchase has to be queried
     * or delivered before it can be consumed.
     */
    public MutableLiveData<List<com.android.billingclient.api.m>> purchasesLiveData = new MutableLiveData<>();
    public MutableLiveData<Map<String, e_2.b_2>> productDetailsLiveData = new MutableLiveData<>();
    public MutableLiveData<Map<String, r>> subscriptionDetailsLiveData = new MutableLiveData<>();

    private final Application application;

    // For Singleton instantiation.
    private static volatile LudoBillingClientLifecycle instance = null;

    /**
     * The activity argument is ignored and no reference to it is kept.
     */
    private LudoBillingClientLifecycle(Application application, Activity activity) {
        this.application = application;
    }

    /**
     * Double-checked singleton: only the first caller's Application is used, and later arguments
     * are ignored.
     */
    public static LudoBillingClientLifecycle getInstance(Application application, Activity activity) {
        if (instance == null) {
            synchronized (LudoBillingClientLifecycle.class) {
                if (instance == null) {
                    instance = new LudoBillingClientLifecycle(application, activity);
                }
            }
        }
        return instance;
    }

    private void postResponse(int code) {
        JSONObject object = new JSONObject();
        try {
            object.put("response", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GooglePlayManager.sendPayResponse(object.toString());
    }

    private void postPurchase(com.android.billingclient.api.m purchase, int code) {
        JSONObject object = new JSONObject();
        try {
            // Reports only the first product id of a purchase.
            object.put("sku", purchase.c().get(0));
            object.put("signature", purchase.e());
            object.put("data", purchase.b());
            // Throws NullPointerException, not JSONException, when the purchase has no account
            // identifiers, so the message is never sent.
            object.put("developerPayload", Objects.requireNonNull(purchase.a()).a());
            object.put("response", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GooglePlayManager.sendPayResponse(object.toString());
    }

    /**
     * Product details callback, keyed by product id; any non-zero response leaves the previous map
     * in place.
     */
    @Override
    public void a(@NonNull f billingResult, @NonNull List<k> list) {
        if (billingResult.b() == 0) {
            Map<String, e_2.b_2> newProductDetails = new HashMap<>();
            for (k skuDetails : list) {
                e_2.b_2.a paramsBuilder = e_2.b_2.a();
                paramsBuilder.b(skuDetails);
                e_2.b_2 productDetailsParamsList = paramsBuilder.a();
                newProductDetails.put(skuDetails.b(), productDetailsParamsList);
            }
            productDetailsLiveData.postValue(newProductDetails);
        }
    }

    @Override
    public void j() {
    }

    /**
     * Also called directly by GooglePlayManager, so each new manager builds a fresh client on the
     * shared singleton.
     */
    @androidx.lifecycle.OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_CREATE)
    public void create() {
        b_2.a builder = b_2.f(application);
        builder.d(this);
        builder.b();
        billingClient = builder.a();
        if (!billingClient.d()) {
            billingClient.j(this);
        }
    }

    @androidx.lifecycle.OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        // Throws NullPointerException if create never ran.
        if (billingClient.d()) {
            billingClient.b();
        }
    }

    @Override
    public void e(@NonNull f billingResult, List<r> skuDetailsList) {
        if(skuDetailsList == null){
            return;
        }
        if (billingResult.b() == 0) {
            Map<String, r> newSkuDetails = new HashMap<>();
            for (r skuDetails : skuDetailsList) {
                String sku = skuDetails.a();
                newSkuDetails.put(sku, skuDetails);
            }
            subscriptionDetailsLiveData.postValue(newSkuDetails);
        }
    }

    /**
     * Purchase update callback: each purchase is sent on its own, and any failure or null list
     * sends only the response code.
     */
    @Override
    public void f(@NonNull f billingResult, List<com.android.billingclient.api.m> purchases) {
        int code = billingResult.b();
        if (code == 0 && purchases != null) {
            purchasesLiveData.postValue(purchases);
            for (com.android.billingclient.api.m purchase : purchases) {
                postPurchase(purchase, code);
            }
        } else {
            postResponse(code);
        }
    }

    @Override
    public void l(f billingResult) {
    }

    /**
     * Feature query on a string key; GooglePlayManager treats a result of -2 as the switch to the
     * subscription path.
     */
    public int getSubscriptionSupportCode() {
        return billingClient.c("fff").b();
    }

    public void consumePurchase(String sku) {
        com.android.billingclient.api.m purchase = null;
        if (purchasesLiveData.getValue() != null) {
            // Without an outer break, a later matching purchase overrides an earlier one.
            for (com.android.billingclient.api.m candidate : purchasesLiveData.getValue()) {
                for (String productId : candidate.c()) {
                    if (productId.equals(sku)) {
                        purchase = candidate;
                        break;
                    }
                }
            }
        }
        if (purchase == null) {
            return;
        }
        com.android.billingclient.api.g.a consumeParamsBuilder = com.android.billingclient.api.g.b();
        consumeParamsBuilder.b(purchase.d());
        com.android.billingclient.api.g consumeParams = consumeParamsBuilder.a();


        com.android.billingclient.api.m finalPurchase = purchase;
        // Echoes the consumed purchase back to Unity with the consume result code.
        h listener = (billingResult, objToken) -> {

            int code = billingResult.b();
            String debugMessage = billingResult.a();
            JSONObject object = new JSONObject();
            try {
                object.put("sku", finalPurchase.c().get(0));
                object.put("signature", finalPurchase.e());
                object.put("data", finalPurchase.b());
                object.put("developerPayload", Objects.requireNonNull(finalPurchase.a()).a());
                object.put("response", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GooglePlayManager.sendConsumeResponse(object.toString());
        };
        billingClient.a(consumeParams, listener);
    }

    /**
     * The returned value is the billing response code, with 0 meaning the flow launched.
     */
    public int launchBillingFlow(Activity activity, e_2 params) {
        billingClient.d();

        f response = billingClient.e(activity, params);

        return response.b();
    }

    public void queryPurchases() {

        q.a builder = q.a();
        builder.b("inapp");
        q params = builder.a();

        n purchaseResponseListener = new n() {
            @Override
            public void a(@NonNull f billingResult, @NonNull List<com.android.billingclient.api.m> list) {
                purchasesLiveData.postValue(list);

                for (com.android.billingclient.api.m purchase : list) {
                    // Re-reports only purchases for which f() is false, so pending ones reach
                    // Unity again after a restart.
                    if (!purchase.f()) {
                        postPurchase(purchase, 0);
                    }
                }
            }
        };

        billingClient.h(params, purchaseResponseListener);

    }
    public void queryProductDetails(List<p.b_2> skuList) {

        p.a builder = p.a();
        builder.b(skuList);
        p params = builder.a();

        billingClient.g(params, this);

    }

    /**
     * Despite the name, it queries "inapp" type details.
     */
    public void querySubscriptionDetails(List<String> skuList) {

        s.a builder = s.c();
        builder.c("inapp");
        builder.b(skuList);
        s params = builder.a();

        billingClient.i(params, this);

    }
}
