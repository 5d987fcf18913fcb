package com.quanelio.google;

import static com.quanelio.UnityHostExample.launch;
import static com.quanelio.UnityHostExample.messagesToUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.b_2;
import com.quanelio.activity.LudoMainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayManagerTest {

    @After
    public void resetSwitches() {
        b_2.payForTests = false;
        b_2.productDetailsOffForTests = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LudoMainActivity startAndQuery(String productIds) throws Exception {
        LudoMainActivity activity = (LudoMainActivity) launch().get();
        activity.requestGooglePlayQuery(productIds);
        idle();
        return activity;
    }

    /** The JSON of the only message that reached the game's method. */
    private static JSONObject onlyMessage(String method) throws Exception {
        String prefix = "GameManager." + method + " ";
        List<String> messages = messagesToUnity();
        messages.removeIf(message -> !message.startsWith(prefix));
        assertEquals(1, messages.size());
        return new JSONObject(messages.get(0).substring(prefix.length()));
    }

    @Test
    public void unpaidFlowSendsUserCanceled() throws Exception {
        LudoMainActivity activity = startAndQuery("[\"gem_small\",\"gem_big\"]");
        assertEquals(0, activity.requestGooglePlayPay("order-7", "gem_big"));
        idle();
        assertEquals(1, onlyMessage("OnAndroidPayRespone").getInt("response"));
    }

    @Test
    public void paidPurchaseIsSentAgainUntilConsumed() throws Exception {
        b_2.payForTests = true;
        LudoMainActivity activity = startAndQuery("[\"coin_small\",\"coin_big\"]");
        assertEquals(0, activity.requestGooglePlayPay("order-8", "coin_small"));
        idle();
        JSONObject purchase = onlyMessage("OnAndroidPayRespone");
        assertEquals("coin_small", purchase.getString("sku"));
        assertEquals("order-8", purchase.getString("developerPayload"));
        assertEquals("", purchase.getString("signature"));
        assertEquals("coin_small", new JSONObject(purchase.getString("data")).getString("productId"));
        assertEquals(0, purchase.getInt("response"));

        ShadowLog.clear();
        activity.requestGooglePlayQuery("[\"coin_small\"]");
        idle();
        assertEquals(purchase.toString(), onlyMessage("OnAndroidPayRespone").toString());

        activity.requestGooglePlayConsume("coin_small");
        JSONObject consumed = onlyMessage("OnAndroidConsumeRespone");
        assertEquals("coin_small", consumed.getString("sku"));
        assertEquals(0, consumed.getInt("response"));
    }

    @Test
    public void payBeforeAnyQueryReturns104() throws Exception {
        LudoMainActivity activity = (LudoMainActivity) launch().get();
        LudoBillingClientLifecycle.getInstance(activity.getApplication(), activity).productDetailsLiveData.setValue(null);
        assertEquals(104, activity.requestGooglePlayPay("order-9", "gem_small"));
    }

    @Test
    public void payForUnknownProductReturns103() throws Exception {
        assertEquals(103, startAndQuery("[\"gem_small\"]").requestGooglePlayPay("order-10", "gem_none"));
    }

    @Test
    public void withoutProductDetailsPayGoesThroughSkuDetails() throws Exception {
        b_2.productDetailsOffForTests = true;
        LudoMainActivity activity = startAndQuery("[\"sku_gold\"]");
        assertEquals(106, activity.requestGooglePlayPay("order-11", "sku_none"));
        assertEquals(0, activity.requestGooglePlayPay("order-11", "sku_gold"));
    }

    @Test
    public void consumingWhatIsNotOwnedSendsNothing() throws Exception {
        startAndQuery("[\"gem_small\"]").requestGooglePlayConsume("gem_never_bought");
        idle();
        assertFalse(messagesToUnity().stream().anyMatch(message -> message.contains("OnAndroidConsumeRespone")));
    }
}
