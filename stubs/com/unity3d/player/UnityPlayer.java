// Stand-in for the Unity engine's UnityPlayer: UnitySendMessage logs each message and keeps it,
// in order, in messages as "gameObject.method:message" (e.g. "SDKObj.OnInit:1").
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    private static final String TAG = "UnityPlayerStandIn";

    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Unity delivers the message to that GameObject's method, but here it is only recorded.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String entry = gameObject + "." + method + ":" + message;
        Log.d(TAG, "UnitySendMessage " + entry);
        messages.add(entry);
    }
}
