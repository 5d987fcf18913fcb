/*
 * Tests the Play billing path between LudoMainActivity and LudoBillingClientLifecycle on a host
 * without the Play Store, where the billing client never connects. Each test launches the
 * activity, fetches the lifecycle instance for it and clears both LiveData values so results left
 * by an earlier test don't carry over. Product details and purchase updates are pushed straight
 * into the lifecycle's listener methods. Results are read from the lines messagesToUnity returns,
 * shaped "GameManager.<method> <json>", after idling the main looper.
 */
package com.quanelio.google;

import static com.quanelio.UnityHostExample.launch;
import static com.quanelio.UnityHostExample.messagesToUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.quanelio.activity.LudoMainActivity;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host has no Play Store, so the real billing client answers as on such a device; what Play
 * would deliver is handed to the code's own listeners, as the billing client does.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayManagerTest {

    private LudoMainActivity activity;
    private LudoBillingClientLifecycle billing;

    @Before
    public void start() throws Exception {
        activity = (LudoMainActivity) launch().get();
        // getInstance is given both the application and the activity.
        billing = LudoBillingClientLifecycle.getInstance(activity.getApplication(), activity);
        billing.productDetailsLiveData.setValue(null);
        billing.purchasesLiveData.setValue(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the response code is set; the rest of the result keeps the builder's defaults.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** The JSON of the only message that reached the game's method. */
    private static JSONObject onlyMessage(String method) throws Exception {
        // The trailing space keeps a method whose name merely begins with the given one from
        // matching and leaves the JSON after the prefix.
        String prefix = "GameManager." + method + " ";
        List<String> messages = messagesToUnity();
        messages.removeIf(message -> !message.startsWith(prefix));
        // More than one matching line, or none, fails the test.
        assertEquals(1, messages.size());
        return new JSONObject(messages.get(0).substring(prefix.length()));
    }

    private void deliverProductDetails(int code, String productId) throws Exception {
        // ProductDetails is built from its String constructor, which parses the JSON below;
        // setAccessible lets the test call it whatever its access.
        Constructor<ProductDetails> fromJson = ProductDetails.class.getDeclaredConstructor(String.class);
        fromJson.setAccessible(true);
        // 990000 micros is 0.99 USD, matching the formatted price.
        ProductDetails details = fromJson.newInstance(new JSONObject().put("productId", productId).put("type", "inapp")
                .put("title", "Gems").put("name", "Gems").put("description", "Gems").put("skuDetailsToken", "details-token")
                .put("oneTimePurchaseOfferDetails", new JSONObject().put("priceAmountMicros", 990000)
                        .put("priceCurrencyCode", "USD").put("formattedPrice", "$0.99")).toString());
        // The response code decides whether the lifecycle keeps the product, as the next test
        // shows.
        billing.onProductDetailsResponse(result(code), Collections.singletonList(details));
        idle();
    }

    @Test
    public void withoutPlayStoreQueryLoadsNothingAndPayReturns104() throws Exception {
        activity.requestGooglePlayQuery("[\"gem_small\",\"gem_big\"]");
        idle();
        // Nothing loaded, so paying gives 104, and no flow starts, so no pay message reaches the
        // game.
        assertEquals(104, activity.requestGooglePlayPay("order-7", "gem_big"));
        assertFalse(messagesToUnity().stream().anyMatch(message -> message.contains("OnAndroidPayRespone")));
    }

    @Test
    public void payLaunchesTheFlowOnlyForLoadedProducts() throws Exception {
        deliverProductDetails(BillingResponseCode.ERROR, "gem_small");
        // Details delivered with ERROR are not kept, so the product still counts as not loaded.
        assertEquals(104, activity.requestGooglePlayPay("order-8", "gem_small"));
        deliverProductDetails(BillingResponseCode.OK, "gem_small");
        // Products are loaded now, but "gem_none" is not among them, which gives 103.
        assertEquals(103, activity.requestGooglePlayPay("order-8", "gem_none"));
        // For a loaded product the flow is launched and the billing client's own code comes back,
        // SERVICE_DISCONNECTED because it never connected.
        assertEquals(BillingResponseCode.SERVICE_DISCONNECTED, activity.requestGooglePlayPay("order-8", "gem_small"));
        idle();
        // After idling, the same code also reaches the game as the pay response.
        assertEquals(BillingResponseCode.SERVICE_DISCONNECTED, onlyMessage("OnAndroidPayRespone").getInt("response"));
    }

    @Test
    public void purchaseReachesUnityAndIsConsumed() throws Exception {
        String json = new JSONObject().put("productId", "coin_small").put("purchaseToken", "token-1")
                .put("obfuscatedAccountId", "order-9").put("acknowledged", false).toString();
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(new Purchase(json, "signed")));
        // The pay message is checked before any idle, so it is sent while onPurchasesUpdated runs.
        JSONObject purchase = onlyMessage("OnAndroidPayRespone");
        assertEquals("coin_small", purchase.getString("sku"));
        assertEquals("signed", purchase.getString("signature"));
        // data is the purchase JSON exactly as given.
        assertEquals(json, purchase.getString("data"));
        assertEquals("order-9", purchase.getString("developerPayload"));
        assertEquals(0, purchase.getInt("response"));

        // Idling first lets work posted by the purchase update finish before the consume request.
        idle();
        activity.requestGooglePlayConsume("coin_small");
        idle();
        JSONObject consumed = onlyMessage("OnAndroidConsumeRespone");
        assertEquals("coin_small", consumed.getString("sku"));
        // The purchased product is consumed, and the disconnected client's code is what the game
        // receives.
        assertEquals(BillingResponseCode.SERVICE_DISCONNECTED, consumed.getInt("response"));
    }

    @Test
    public void failedFlowSendsOnlyTheCode() throws Exception {
        billing.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        // With USER_CANCELED (1) and no purchases, the message holds only the response code.
        assertEquals("{\"response\":1}", onlyMessage("OnAndroidPayRespone").toString());
    }

    @Test
    public void consumingWhatIsNotOwnedSendsNothing() throws Exception {
        activity.requestGooglePlayConsume("gem_never_bought");
        idle();
        // A product never bought is not consumed, so the game gets no consume response.
        assertFalse(messagesToUnity().stream().anyMatch(message -> message.contains("OnAndroidConsumeRespone")));
    }
}
