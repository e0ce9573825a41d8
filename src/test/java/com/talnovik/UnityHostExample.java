package com.talnovik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Does Unity's part (and Android's, under Robolectric): calls the plug-in as a game would and
 * prints every UnitySendMessage. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    @Test
    public void run()
    {
        // The plug-in starts its helper over this Activity, where startHelper later finds the
        // Intent.
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);

        TestPlugin.Launch();
        print("TestPlugin.Launch started " + startHelper().getComponentName().getClassName());
        UnityPlugin.InitGoogleAPI();
        print("InitGoogleAPI");
        UnityPlugin.OnSignin();
        // OnSignin only asks Android for the helper; the helper then opens the sign-in screen that
        // answer replies to.
        answer(startHelper(), account("1001", "sample-id-token", "Sample Player",
                "player@example.com", "https://example.com/player.png"));
        print("OnSignin, player picks an account");
        UnityPlugin.OnSignin();
        // Already signed in, so the helper finishes without opening the screen.
        print("OnSignin again, helper finished at once: " + startHelper().isFinishing());
        UnityPlugin.OnSignout();
        print("OnSignout");
        UnityPlugin.DisconnectGoogleAPI();
        print("DisconnectGoogleAPI");
    }

    private static void print(String step)
    {
        System.out.println(step);
        for (String message : messages())
            System.out.println("  UnitySendMessage " + message);
    }

    /** Starts the next activity that the plug-in asked Android to start, as Android would. */
    static UnityPlugin startHelper()
    {
        Intent intent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        // setup() creates and resumes the helper, so its start-up code runs here.
        return Robolectric.buildActivity(UnityPlugin.class, intent).setup().get();
    }

    /** Answers the sign-in screen that helper opened as the player would; null cancels it. */
    static void answer(UnityPlugin helper, Intent account)
    {
        Intent screen = shadowOf(helper).getNextStartedActivity();
        // receiveResult needs the Intent the helper started for a result; a null account arrives
        // as RESULT_CANCELED with no data.
        shadowOf(helper).receiveResult(screen, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, account);
    }

    static Intent account(String id, String idToken, String name, String email, String photoUrl)
    {
        return new Intent().putExtra(GoogleSignInApi.EXTRA_ID, id)
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, idToken)
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, name)
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, email)
                .putExtra(GoogleSignInApi.EXTRA_PHOTO_URL, photoUrl);
    }

    /** The messages sent since the last call, as "GameObject.Method message". */
    static List<String> messages()
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage"))
            messages.add(item.msg);
        // Without this, each call would repeat every earlier message.
        ShadowLog.clear();
        return messages;
    }
}
