/*
 * Bridges the activity's store calls to the shared billing singleton and the Play review API, and
 * sends results back to the Unity object "GameManager" as JSON through UnitySendMessage.
 * queryProducts must run before pay, because pay reads the product or SKU detail maps that the
 * query fills asynchronously. Both methods choose between the product details path and the older
 * SKU details path from the same feature check. Purchase and consume outcomes are sent later by
 * the billing singleton through sendPayResponse and sendConsumeResponse, while pay itself returns
 * only the code for launching the flow.
 */
package com.quanelio.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayManager {

    private Activity activity;
    private LudoBillingClientLifecycle billingLifecycle;
    private ReviewManager reviewManager;

    public GooglePlayManager(Activity activity){
        this.activity = activity;
        initBilling();
        initReviewManager();
    }

    public static void sendConsumeResponse(String response){
        UnityPlayer.UnitySendMessage("GameManager", "OnAndroidConsumeRespone", response);
    }

    public static void sendPayResponse(String response){
        UnityPlayer.UnitySendMessage("GameManager", "OnAndroidPayRespone", response);
    }

    public void initBilling(){
        // getInstance hands every manager the same lifecycle object, so the detail maps and
        // purchases are shared, and create builds a fresh client on it each time.
        billingLifecycle = LudoBillingClientLifecycle.getInstance(activity.getApplication(), activity);
        billingLifecycle.create();
    }

    public void destroy(){
        if(billingLifecycle != null){
            billingLifecycle.destroy();
        }
    }

    public void consume(String sku){
        if(billingLifecycle != null){
            billingLifecycle.consumePurchase(sku);
        }
    }

    /**
     * Return codes: 102 means no billing, 103 means an unknown product, 104 means no product
     * details yet, 106 means no SKU details. Any other value is the billing response
     * code.
     */
    public int pay(String orderId, String productId){
        if(billingLifecycle != null){
            int supportCode = billingLifecycle.getProductDetailsSupportCode();
            // Without product details support, the older SKU details path is used.
            if(supportCode != BillingResponseCode.FEATURE_NOT_SUPPORTED){
                return payInApp(orderId, productId);
            }
            else {
                return paySku(orderId, productId);
            }
        }
        return 102;
    }

    public int payInApp(String orderId, String productId){
        List<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
        // The map is null until the first successful product details response has been posted,
        // which gives 104; an ID missing from a loaded map gives 103.
        if(billingLifecycle.productDetailsLiveData.getValue() != null){
            BillingFlowParams.ProductDetailsParams productDetailsParams = billingLifecycle.productDetailsLiveData.getValue().get(productId);
            if(productDetailsParams == null){
                return 103;
            }
            paramsList.add(productDetailsParams);
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(paramsList)
                    .setObfuscatedAccountId(orderId)
                    .build();
            // Returns only the synchronous launch code; the purchase result arrives later through
            // onPurchasesUpdated.
            return billingLifecycle.launchBillingFlow(activity, params);
        }
        return 104;
    }

    public int paySku(String orderId, String productId){
        if(billingLifecycle != null){
            SkuDetails skuDetails = null;
            if(billingLifecycle.skuDetailsLiveData.getValue() != null){
                skuDetails = billingLifecycle.skuDetailsLiveData.getValue().get(productId);
            }
            // Covers both a map that is not loaded yet and an ID absent from it, unlike payInApp,
            // which tells those two cases apart.
            if(skuDetails == null){
                return 106;
            }
            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(orderId)
                    .build();

            return billingLifecycle.launchBillingFlow(activity, params);
        }
        return 102;
    }

    /**
     * Expects a JSON array of product IDs such as ["coins_100","gems_5"], which becomes both a
     * plain ID list for the SKU path and INAPP product entries for the product details path.
     */
    public void queryProducts(String productStr){
        if(billingLifecycle == null){
            return;
        }
        // Any failure, such as text that is not a JSON array, is swallowed by the empty catch, so
        // neither the detail query nor the purchase query runs.
        try {
            List<String> products = new ArrayList<>();
            List<QueryProductDetailsParams.Product> productIds = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(productStr);
            for(int i=0; i<jsonArray.length(); i++){
                String productId = jsonArray.getString(i);
                QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(ProductType.INAPP)
                        .build();
                products.add(productId);
                productIds.add(product);
            }
            // Uses the same product details check as pay, so queries and payments follow the same path.
            int supportCode = billingLifecycle.getProductDetailsSupportCode();
            if(supportCode != BillingResponseCode.FEATURE_NOT_SUPPORTED){
                billingLifecycle.queryProductDetails(productIds);
            }
            else {
                billingLifecycle.querySkuDetails(products);
            }

            // Runs on either path, so unacknowledged purchases are sent to Unity again whenever
            // products are queried.
            billingLifecycle.queryPurchases();

        } catch (Exception ex) {

        }
    }

    public void initReviewManager(){
        reviewManager = ReviewManagerFactory.create(activity);
    }

    public void sendReviewResponse(int code){
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            UnityPlayer.UnitySendMessage("GameManager", "OnGoogleReviewsResponse", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestReview(){
        // reviewManager is set in the constructor, so it is non-null here.
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    // 0 when the review flow completed, 1 otherwise
                    int code = task1.isSuccessful() ? 0 : 1;
                    // Sent as {"code":0} or {"code":1}; a successful flow task does not tell
                    // whether the user actually left a review.
                    sendReviewResponse(code);
                });
            } else {
                // Requesting the review flow failed
                sendReviewResponse(1);
            }
        });
    }
}
