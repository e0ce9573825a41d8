/*
 * Launches the UnityPlugin activity from Unity's current activity after logging, doing the same as
 * UnityPlugin.OnSignin.
 */
package com.talnovik;

import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class TestPlugin
{
    private static String TAG = "Unity";

    public static void Launch()
    {
        Log.d(TAG, "Test ne");

        Intent intent = new Intent(UnityPlayer.currentActivity, UnityPlugin.class);
        UnityPlayer.currentActivity.startActivity(intent);
    }


}
