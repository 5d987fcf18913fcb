// Stand-in for the Unity engine's UnityPlayer: the engine is not rebuilt, so UnitySendMessage logs
// what would reach the game under the tag "Unity", where a run prints it and a test reads it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + " " + message);
    }
}
