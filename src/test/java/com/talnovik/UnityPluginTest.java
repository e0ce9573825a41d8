/*
 * Drives the plug-in under Robolectric against the Play services stubs and checks, in order, the
 * exact UnitySendMessage strings it sends. Before each test, cleanState nulls the plug-in's static
 * client and result, installs a fresh game Activity, signs the stub's shared account out, runs
 * InitGoogleAPI and drains its messages. The UnityHostExample helpers start the helper Activity
 * that OnSignin requests and answer its chooser screen.
 */
package com.talnovik;

import static com.talnovik.UnityHostExample.account;
import static com.talnovik.UnityHostExample.answer;
import static com.talnovik.UnityHostExample.messages;
import static com.talnovik.UnityHostExample.startHelper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest
{
    private static final Intent SAMPLE = account("42", "tok", "Ann", "ann@example.com", "https://example.com/a.png");
    private static final String CONNECTED = "SGGoogleAuth.AuthConnected true";
    private static final String SIGNED_IN = "SGGoogleAuth.CallbackHandleSignin true";
    /**
     * Messages are compared as whole strings, so key order and escaping must match exactly: the
     * photo URL's slashes appear as \/ and the email sits under emailUrl.
     */
    private static final String SAMPLE_JSON = "SGGoogleAuth.GetGoogleSigninAccount {\"id\":\"42\",\"idToken\":\"tok\","
            + "\"displayName\":\"Ann\",\"photoUrl\":\"https:\\/\\/example.com\\/a.png\",\"emailUrl\":\"ann@example.com\"}";

    @Before
    public void cleanState()
    {
        // Cleared so that a client or result from an earlier test cannot leak into this one
        // through these static fields.
        UnityPlugin.mGoogleApiClient = null;
        UnityPlugin.signInRes = null;
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        // The device forgets any account that an earlier test signed in.
        GoogleApiClient device = new GoogleApiClient.Builder(UnityPlayer.currentActivity).build();
        device.connect();
        Auth.GoogleSignInApi.signOut(device);
        UnityPlugin.InitGoogleAPI();
        // Drains what InitGoogleAPI sent, so each test sees only the messages from its own steps.
        messages();
    }

    /**
     * Returns the helper so callers can check whether it finished; a null account cancels the
     * chooser.
     */
    private static UnityPlugin signIn(Intent account)
    {
        UnityPlugin.OnSignin();
        UnityPlugin helper = startHelper();
        answer(helper, account);
        return helper;
    }

    private static void assertShowsScreen()
    {
        // Passes only if the helper started another Activity, the chooser, instead of skipping the
        // screen.
        UnityPlugin.OnSignin();
        assertNotNull(shadowOf(startHelper()).getNextStartedActivity());
    }

    @Test
    public void launchStartsHelperOverGame()
    {
        TestPlugin.Launch();
        assertEquals(UnityPlugin.class.getName(),
                shadowOf(UnityPlayer.currentActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void initReportsConnectionThenSilentSignIn()
    {
        UnityPlugin.InitGoogleAPI();
        // No account is signed in yet, so the connection report is followed by a failed silent
        // sign-in.
        assertEquals(asList(CONNECTED, "SGGoogleAuth.CallbackHandleSignin false"), messages());
        signIn(SAMPLE);
        messages();
        UnityPlugin.InitGoogleAPI();
        assertEquals(asList(CONNECTED, SIGNED_IN, SAMPLE_JSON), messages());

        UnityPlayer.currentActivity = null;
        // Without a game Activity, only a failed connection is reported and no sign-in is tried.
        UnityPlugin.InitGoogleAPI();
        assertEquals(asList("SGGoogleAuth.AuthConnected false"), messages());
    }

    @Test
    public void signInSendsAccountThenSkipsScreen()
    {
        UnityPlugin helper = signIn(SAMPLE);
        assertEquals(asList(SIGNED_IN, SAMPLE_JSON), messages());
        assertTrue(helper.isFinishing());

        // The stub still holds the account, so the new helper finishes without starting the
        // chooser.
        UnityPlugin.OnSignin();
        helper = startHelper();
        assertTrue(helper.isFinishing());
        assertNull(shadowOf(helper).getNextStartedActivity());
    }

    @Test
    public void signInReportsCancelAndAbsentFields()
    {
        signIn(null);
        assertEquals(asList("SGGoogleAuth.CallbackHandleSignin false"), messages());
        // Absent extras come through as the quoted text null, not as JSON null.
        signIn(account("7", null, "Bo", null, null));
        assertEquals(asList(SIGNED_IN, "SGGoogleAuth.GetGoogleSigninAccount {\"id\":\"7\",\"idToken\":\"null\","
                + "\"displayName\":\"Bo\",\"photoUrl\":\"null\",\"emailUrl\":\"null\"}"), messages());
    }

    @Test
    public void signOutReportsAndShowsScreenAgain()
    {
        signIn(SAMPLE);
        messages();
        UnityPlugin.OnSignout();
        assertEquals(asList("SGGoogleAuth.CallbackSignout true"), messages());
        assertShowsScreen();
    }

    @Test
    public void disconnectClearsResultAndFailsSignOut()
    {
        signIn(SAMPLE);
        UnityPlugin.DisconnectGoogleAPI();
        assertShowsScreen();
        messages();
        // Expects false, as the stub's signOut fails for a client that is not connected.
        UnityPlugin.OnSignout();
        assertEquals(asList("SGGoogleAuth.CallbackSignout false"), messages());
    }
}
