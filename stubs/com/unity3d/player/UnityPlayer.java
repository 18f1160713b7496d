// Stand-in for Unity's UnityPlayer: the engine that loads this plug-in is not served here.
// Each message that would reach a Unity game object is logged as one line under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public final class UnityPlayer {
    public static final String TAG = "Unity";

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + " " + methodName + " " + message);
    }
}
