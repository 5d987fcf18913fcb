package com.quanelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.quanelio.activity.LudoMainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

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
        // The manifest must name a MAIN/LAUNCHER activity; without one this intent is null and the
        // next line throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the activity is in the
        // state the game would find it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** What reached the game through UnityPlayer.UnitySendMessage. */
    public static List<String> messagesToUnity() {
        List<String> messages = new ArrayList<>();
        // The UnityPlayer stub logs each message under its TAG, and ShadowLog keeps them until
        // Robolectric resets it after the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void run() throws Exception {
        // Echoes every log line to the console, the messages to Unity among them.
        ShadowLog.stream = System.out;
        // A device has an ANDROID_ID; Robolectric's host has none until it is given one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        LudoMainActivity game = (LudoMainActivity) launch().get();
        System.out.println("launched " + game.getClass().getName());
        game.requestGooglePlayQuery("[\"coins_100\",\"coins_500\"]");
        // Runs what the bridge call posted to the main thread before the next call.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("requestGooglePlayPay -> " + game.requestGooglePlayPay("order-1", "coins_100"));
        shadowOf(Looper.getMainLooper()).idle();
        game.showAppRate();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("genRoyalID -> " + game.genRoyalID());
        System.out.println("getDeviceInfo -> " + game.getDeviceInfo());
    }
}
