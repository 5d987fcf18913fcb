/*
 * Wraps a single process-wide BillingClient and keeps the latest purchases, product details and
 * SKU details in LiveData that GooglePlayManager reads. create must run before any other method,
 * since every call goes through billingClient, which is built there and is null until then. Detail
 * and purchase queries are asynchronous, and their callbacks replace the whole stored list or map
 * with postValue. postValue applies later on the main thread, so getValue right after a query can
 * still return the old value. Purchase results go to Unity as JSON through
 * GooglePlayManager.sendPayResponse, and consume results through sendConsumeResponse.
 */
package com.quanelio.google;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.FeatureType;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LudoBillingClientLifecycle implements
        LifecycleObserver,
        PurchasesUpdatedListener,
        BillingClientStateListener,
        ProductDetailsResponseListener,
        SkuDetailsResponseListener {

    private BillingClient billingClient;

    public MutableLiveData<List<Purchase>> purchasesLiveData = new MutableLiveData<>();
    /**
     * Keyed by product ID; each value already wraps the ProductDetails as the flow parameter that
     * payInApp passes on.
     */
    public MutableLiveData<Map<String, BillingFlowParams.ProductDetailsParams>> productDetailsLiveData = new MutableLiveData<>();
    public MutableLiveData<Map<String, SkuDetails>> skuDetailsLiveData = new MutableLiveData<>();

    private final Application application;

    // For Singleton instantiation.
    private static volatile LudoBillingClientLifecycle instance = null;

    private LudoBillingClientLifecycle(Application application, Activity activity) {
        this.application = application;
    }

    /**
     * Double-checked locking on the volatile field builds one instance; only the first call's
     * application is kept, and later calls get that instance whatever they pass.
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

    /**
     * Sends {"response": code} with no purchase data, used when a purchase update brings no
     * purchases to report.
     */
    private void postResponse(int code) {
        JSONObject object = new JSONObject();
        try {
            object.put("response", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GooglePlayManager.sendPayResponse(object.toString());
    }

    /**
     * Reports only the first product of the purchase; if the purchase has no account identifiers,
     * requireNonNull throws a NullPointerException that the JSONException catch does not stop.
     */
    private void postPurchase(Purchase purchase, int code) {
        JSONObject object = new JSONObject();
        try {
            object.put("sku", purchase.getProducts().get(0));
            object.put("signature", purchase.getSignature());
            object.put("data", purchase.getOriginalJson());
            object.put("developerPayload", Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId());
            object.put("response", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GooglePlayManager.sendPayResponse(object.toString());
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
        // A failed response leaves the previous map in place; a successful one replaces it, so IDs
        // missing from the latest query disappear.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            Map<String, BillingFlowParams.ProductDetailsParams> newProductDetails = new HashMap<>();
            for (ProductDetails productDetails : list) {
                BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build();
                newProductDetails.put(productDetails.getProductId(), productDetailsParams);
            }
            productDetailsLiveData.postValue(newProductDetails);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        // Connecting is asynchronous and onBillingSetupFinished takes no action, so nothing waits
        // for setup to finish before the query methods run.
        billingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        // Ends the connection only when it is ready; a client that is still connecting is left as
        // it is.
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A null list is ignored before the response code is checked, so the stored SKU map stays
        // unchanged.
        if(skuDetailsList == null){
            return;
        }
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            Map<String, SkuDetails> newSkuDetails = new HashMap<>();
            for (SkuDetails skuDetails : skuDetailsList) {
                newSkuDetails.put(skuDetails.getSku(), skuDetails);
            }
            skuDetailsLiveData.postValue(newSkuDetails);
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // An OK result with purchases stores them for consumePurchase and reports each one with
        // code OK; any other result, such as a user cancel, sends a single response-only message.
        if (code == BillingResponseCode.OK && purchases != null) {
            purchasesLiveData.postValue(purchases);
            for (Purchase purchase : purchases) {
                postPurchase(purchase, code);
            }
        } else {
            postResponse(code);
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
    }

    /**
     * GooglePlayManager takes the older SKU details path when this is FEATURE_NOT_SUPPORTED.
     */
    public int getProductDetailsSupportCode() {
        return billingClient.isFeatureSupported(FeatureType.PRODUCT_DETAILS).getResponseCode();
    }

    /**
     * Searches the last stored purchase list; break leaves only the inner loop, so the last
     * purchase containing the SKU is the one consumed, and if none matches nothing is sent to
     * Unity.
     */
    public void consumePurchase(String sku) {
        Purchase purchase = null;
        if (purchasesLiveData.getValue() != null) {
            for (Purchase candidate : purchasesLiveData.getValue()) {
                for (String productId : candidate.getProducts()) {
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
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();


        Purchase finalPurchase = purchase;
        // Builds the report from the purchase found above rather than from purchaseToken; the
        // response code tells Unity whether consumption succeeded.
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {

            int code = billingResult.getResponseCode();
            JSONObject object = new JSONObject();
            try {
                object.put("sku", finalPurchase.getProducts().get(0));
                object.put("signature", finalPurchase.getSignature());
                object.put("data", finalPurchase.getOriginalJson());
                object.put("developerPayload", Objects.requireNonNull(finalPurchase.getAccountIdentifiers()).getObfuscatedAccountId());
                object.put("response", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GooglePlayManager.sendConsumeResponse(object.toString());
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        return billingClient.launchBillingFlow(activity, params).getResponseCode();
    }

    public void queryPurchases() {

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(ProductType.INAPP)
                .build();

        PurchasesResponseListener purchaseResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                // Replaces the stored purchases with the query result, so consumePurchase can find
                // purchases made in earlier sessions.
                purchasesLiveData.postValue(list);

                for (Purchase purchase : list) {
                    // Re-reports only unacknowledged purchases, so they reach Unity again after a
                    // restart.
                    if (!purchase.isAcknowledged()) {
                        // Code 0 equals BillingResponseCode.OK, so Unity sees these the same way
                        // as fresh purchases.
                        postPurchase(purchase, 0);
                    }
                }
            }
        };

        billingClient.queryPurchasesAsync(params, purchaseResponseListener);

    }
    public void queryProductDetails(List<QueryProductDetailsParams.Product> skuList) {

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(skuList)
                .build();

        // Results arrive in onProductDetailsResponse on this same object.
        billingClient.queryProductDetailsAsync(params, this);

    }

    public void querySkuDetails(List<String> skuList) {

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(SkuType.INAPP)
                .setSkusList(skuList)
                .build();

        // Results arrive in onSkuDetailsResponse; only INAPP SKUs are requested.
        billingClient.querySkuDetailsAsync(params, this);

    }
}
