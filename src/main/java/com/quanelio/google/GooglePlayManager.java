package com.quanelio.google;

import android.app.Activity;

import com.android.billingclient.api.e_2;
import com.android.billingclient.api.p;
import com.android.billingclient.api.r;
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

/**
 * Bridges Play billing and in-app review to Unity's "GameManager" object by sending JSON strings.
 */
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
        // The misspelled method names must match the Unity side exactly, or messages are dropped
        // without error.
        UnityPlayer.UnitySendMessage("GameManager", "OnAndroidConsumeRespone", response);
    }

    public static void sendPayResponse(String response){
        UnityPlayer.UnitySendMessage("GameManager", "OnAndroidPayRespone", response);
    }

    public void initBilling(){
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
     * details yet, 106 means no subscription details. Any other value is the billing response
     * code.
     */
    public int pay(String orderId, String productId){
        if(billingLifecycle != null){
            int subscrpition = billingLifecycle.getSubscriptionSupportCode();
            // -2 appears to mean the feature is unsupported, so the legacy details path is used.
            if(subscrpition != -2){
                return payInApp(orderId, productId);
            }
            else {
                return paySubscription(orderId, productId);
            }
        }
        return 102;
    }

    public int payInApp(String orderId, String productId){
        List<e_2.b_2> paramsList = new ArrayList<>();
        // Details must already be loaded by queryProducts; otherwise this returns 104.
        if(billingLifecycle.productDetailsLiveData.getValue() != null){
            e_2.b_2 productDetailsParamsList = billingLifecycle.productDetailsLiveData.getValue().get(productId);
            if(productDetailsParamsList == null){
                return 103;
            }
            paramsList.add(productDetailsParamsList);
            e_2.a builder = e_2.a();
            builder.c(paramsList);
            // The order id is attached to the billing flow params so the purchase can be matched
            // back to the order.
            builder.b(orderId);

            e_2 params = builder.a();
            return billingLifecycle.launchBillingFlow(activity, params);
        }
        return 104;
    }

    public int paySubscription(String orderId, String productId){
        if(billingLifecycle != null){
            r skuDetailsParamsList = null;
            if(billingLifecycle.subscriptionDetailsLiveData.getValue() != null){
                skuDetailsParamsList = billingLifecycle.subscriptionDetailsLiveData.getValue().get(productId);
            }
            if(skuDetailsParamsList == null){
                return 106;
            }
            e_2.a builder = e_2.a();
            builder.d(skuDetailsParamsList);
            builder.b(orderId);

            e_2 params = builder.a();

            return billingLifecycle.launchBillingFlow(activity, params);
        }
        return 102;
    }

    /**
     * Expects a JSON array of product id strings. Parse errors and billing errors are ignored
     * without any message.
     */
    public void queryProducts(String productStr){
        if(billingLifecycle == null){
            return;
        }
        try {
            List<String> products = new ArrayList<>();
            List<p.b_2> productIds = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(productStr);
            for(int i=0; i<jsonArray.length(); i++){
                String productId = jsonArray.getString(i);
                p.b_2.a productBuilder = p.b_2.a();
                productBuilder.b(productId);
                productBuilder.c("inapp");
                p.b_2 product = productBuilder.a();
                products.add(jsonArray.getString(i));
                productIds.add(product);
            }
            // Uses the same -2 check as pay, so queries and payments follow the same path.
            int supportCode = billingLifecycle.getSubscriptionSupportCode();
            if(supportCode != -2){
                billingLifecycle.queryProductDetails(productIds);
            }
            else {
                billingLifecycle.querySubscriptionDetails(products);
            }

            // Also re-delivers unfinished purchases to Unity.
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

    /**
     * Unity always gets a code: 0 when the flow completes, 1 when the request or the launch fails.
     */
    public void requestReview(){
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    // 0 when the review flow completed, 1 otherwise
                    int code = task1.isSuccessful() ? 0 : 1;
                    sendReviewResponse(code);
                });
            } else {
                // Requesting the review flow failed
                sendReviewResponse(1);
            }
        });
    }
}
