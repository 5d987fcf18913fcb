package com.quanelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quanelio.activity.LudoMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the Unity game's part. Launches LudoMainActivity from the manifest's launcher
 * intent and calls its bridge methods as the game would. Run: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /** Starts the activity that the manifest's launcher intent names, as the Android system does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        LudoMainActivity game = (LudoMainActivity) launch().get();
        System.out.println("launched " + game.getClass().getName());
        game.requestGooglePlayQuery("[\"coins_100\",\"coins_500\"]");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("requestGooglePlayPay -> " + game.requestGooglePlayPay("order-1", "coins_100"));
        shadowOf(Looper.getMainLooper()).idle();
        game.showAppRate();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("genRoyalID -> " + game.genRoyalID());
        System.out.println("getDeviceInfo -> " + game.getDeviceInfo());
    }
}
