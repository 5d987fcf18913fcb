/*
 * Checks LudoMainActivity's bridge methods as the Unity game calls them, each test launching the
 * activity from the manifest's launcher intent through UnityHostExample.launch. Tests first give
 * Robolectric's host what a device would have, such as a Play billing service, a default locale,
 * an ANDROID_ID, a store app or Build fields. They then read the outcome back from Robolectric
 * shadows: bound connections, started intents, toasts, the clipboard, log lines under the Unity
 * tag and MediaStore rows. Idling the main looper lets work the activity posts run before an
 * assertion.
 */
package com.quanelio.activity;

import static com.quanelio.UnityHostExample.launch;
import static com.quanelio.UnityHostExample.messagesToUnity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import java.io.InputStream;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LudoMainActivityTest {

    /**
     * The cast holds only while the manifest's launcher activity is LudoMainActivity; launch() has
     * already run setup(), so the activity is created, started and resumed.
     */
    private static LudoMainActivity start() throws Exception {
        return (LudoMainActivity) launch().get();
    }

    @Test
    public void startBindsPlayBillingAndBuildsTheManager() throws Exception {
        // A device with the Play Store has its billing service; this host has none until given one.
        Application application = RuntimeEnvironment.getApplication();
        // Both the service and an intent filter with the bind action are needed before launch, so
        // that the activity's bind request resolves and is recorded as a connection.
        ComponentName playBilling = new ComponentName("com.android.vending", "com.android.vending.billing.Service");
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(playBilling);
        shadowOf(application.getPackageManager()).addIntentFilterForService(playBilling,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        ActivityController<?> controller = launch();
        // Exactly one connection shows the activity binds the billing service while starting up.
        assertEquals(1, shadowOf(application).getBoundServiceConnections().size());
        // The shadow connection never hands back a live billing service, so no product details
        // arrive and paying for the never-queried "start_gem" gives 104, the code for nothing
        // loaded.
        assertEquals(104, ((LudoMainActivity) controller.get()).requestGooglePlayPay("order-start", "start_gem"));
        controller.destroy();
    }

    @Test
    public void deviceLanguageIsTheDefaultLocale() throws Exception {
        Locale before = Locale.getDefault();
        try {
            // The default is restored in finally so later tests in the same JVM keep the host's
            // locale.
            Locale.setDefault(Locale.FRANCE);
            // Locale.FRANCE prints as "fr_FR", language and country joined by an underscore.
            assertEquals("fr_FR", start().getDeviceLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void clipboardCopiesAndReadsText() throws Exception {
        LudoMainActivity activity = start();
        // An empty clipboard reads as "" rather than null.
        assertEquals("", activity.getTextFromClipboard());
        activity.copy2Clipboard("player-1");
        // The copy only shows after idling, because copy2Clipboard's write runs as posted
        // main-thread work, unlike copyTextToClipboard below, which is read back at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("player-1", activity.getTextFromClipboard());
        activity.copyTextToClipboard("player-2");
        assertEquals("player-2", activity.getTextFromClipboard());
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        // A cleared primary clip also reads as "".
        assertEquals("", activity.getTextFromClipboard());
    }

    @Test
    public void showToastShowsTheText() throws Exception {
        start().showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gotoAppStoreStartsViewIntentOnlyWhenAnAppHandlesIt() throws Exception {
        LudoMainActivity activity = start();
        String url = "market://details?id=com.quanelio";
        activity.gotoAPPStore(url);
        // With nothing able to handle the view intent, no activity is started and the call does
        // not throw.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // The resolve info is registered for a view intent with this exact URI, so only that
        // intent now resolves.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), store);
        activity.gotoAPPStore(url);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    @Test
    public void genRoyalIdIsVersion5UuidOfAndroidId() throws Exception {
        LudoMainActivity activity = start();
        // With no ANDROID_ID on the host the id is "".
        assertEquals("", activity.genRoyalID());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        // For ANDROID_ID "abc" the value is fixed: the same input always gives this UUID, whose
        // third group starts with 5, followed by "-Ludo".
        assertEquals("7697a46f-b283-5da3-8e7c-62c11c03dd9e-Ludo", activity.genRoyalID());
    }

    @Test
    public void deviceInfoIsBuildFieldsWithDollarQuotes() throws Exception {
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("Pro 5");
        // The activity writes '$' where JSON quotes belong, e.g. {$BRAND$:$Acme$}; swapping them
        // back gives JSON that JSONObject can parse.
        JSONObject info = new JSONObject(start().getDeviceInfo().replace('$', '"'));
        assertEquals("Acme", info.getString("BRAND"));
        assertEquals("Pro 5", info.getString("MODEL"));
    }

    @Test
    public void showAppRateWithoutPlayStoreSendsCode1() throws Exception {
        start().showAppRate();
        shadowOf(Looper.getMainLooper()).idle();
        // With no Play Store the review request fails, and the game receives code 1 in a line
        // shaped "GameManager.<method> <json>".
        assertTrue(messagesToUnity().contains("GameManager.OnGoogleReviewsResponse {\"code\":1}"));
    }

    @Test
    public void openPhotoAlbumStartsTheImagePicker() throws Exception {
        LudoMainActivity activity = start();
        activity.openPhotoAlbum();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, started.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.getData());
    }

    @Test
    public void saveToPhotoAlbumStoresTheBytes() throws Exception {
        LudoMainActivity activity = start();
        // Flag 0 is Base64.DEFAULT.
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", 0);
        // True means the bytes were written; the query below then reads back what was stored.
        assertTrue(activity.saveToPhotoAlbum(png));
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = activity.getContentResolver().query(images, new String[] {MediaStore.Images.Media._ID}, null, null, null);
             InputStream saved = activity.getContentResolver().openInputStream(Uri.withAppendedPath(images, firstId(cursor)))) {
            // The stored row must hold byte-for-byte what was saved.
            assertArrayEquals(png, saved.readAllBytes());
        }
    }

    /**
     * Asserting a single row makes the test fail plainly if the save adds none or more than one;
     * moveToFirst must come before getString, and column 0 is _ID, the only column asked for.
     */
    private static String firstId(Cursor cursor) {
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        return cursor.getString(0);
    }
}
