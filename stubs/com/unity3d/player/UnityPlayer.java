// Stand-in for Unity's UnityPlayer: only the members that the plug-in uses.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    /** The game's running Activity. */
    public static Activity currentActivity;

    /** Logs each message under the tag "UnitySendMessage". */
    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.i("UnitySendMessage", gameObject + "." + method + " " + message);
    }
}
