/*
 * Bridges Unity to Google Sign-In. InitGoogleAPI builds and connects a static GoogleApiClient and
 * tries a silent sign-in once it connects. OnSignin opens this activity, whose onStart shows the
 * Google sign-in screen unless a successful result is already stored, and onActivityResult reports
 * the outcome and closes the activity. Every outcome goes to the Unity object "SGGoogleAuth"
 * through UnitySendMessage, as "true", "false" or account JSON. The static fields mGoogleApiClient
 * and signInRes are shared between the static methods Unity calls and the activity. Signing in,
 * out or revoking does nothing until InitGoogleAPI has set the client.
 */
package com.talnovik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Never sets a layout. It lives only long enough to host startActivityForResult for the sign-in
 * screen and receive its result.
 */
public class UnityPlugin extends Activity
{
    /**
     * Set in onCreate and cleared in onDestroy. signIn and onActivityResult act through it rather
     * than through this.
     */
    public static UnityPlugin instance;
    private static final String TAG = "Unity";


    /**
     * Passed to startActivityForResult in signIn. onActivityResult reads a sign-in result only for
     * this code.
     */
    private static final int RC_SIGN_IN = 9001;
    /** True once this helper has shown the sign-in screen; kept across a restart. */
    private boolean signInShown;
    /**
     * Null until InitGoogleAPI runs. signIn, signOut, revokeAccess and DisconnectGoogleAPI each
     * check for null and then do nothing.
     */
    static GoogleApiClient mGoogleApiClient;
    /**
     * Last sign-in result, from the silent or the interactive path. Cleared by a successful
     * sign-out and by DisconnectGoogleAPI. onStart reads it to skip the sign-in screen.
     */
    static GoogleSignInResult signInRes = null;




    /**
     * Runs from onConnected. Both branches store the result and pass it to handleSignInResult, so
     * after every connection Unity receives CallbackHandleSignin, with or without cached
     * credentials.
     */
    private static void AddOptionalPendingResult()
    {
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);

        if (opr.isDone())
        {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d(TAG, "Got cached sign-in");

            signInRes = opr.get();
            handleSignInResult(signInRes);
        } else {
            // Otherwise wait for the silent sign-in attempt to complete asynchronously.
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult)
                {
                    signInRes = googleSignInResult;
                    handleSignInResult(googleSignInResult);
                }
            });
        }

        // Logged as soon as the callback is registered, which can be before the asynchronous
        // result arrives.
        Log.d(TAG, "AddOptionalPendingResult ne");
    }

    /**
     * Builds the payload for GetGoogleSigninAccount and returns "" for a null account. Missing
     * idToken, photoUrl and email are written as the text "null", while a null id or displayName
     * is passed straight to put, which drops that key. The email is stored under the key
     * "emailUrl".
     */
    private static String ConvertGoogleAccountToJson(GoogleSignInAccount account)
    {
        if (account == null)
            return "";

        JSONObject data = new JSONObject();
        try
        {
            data.put("id", account.getId());

            if(account.getIdToken() != null)
                data.put("idToken", account.getIdToken()); // ID token
            else
                data.put("idToken", "null"); // ID token

            data.put("displayName", account.getDisplayName()); // Display Name

            if(account.getPhotoUrl() != null)
                data.put("photoUrl", account.getPhotoUrl().toString()); // Photo URL
            else
                data.put("photoUrl", "null"); // Photo URL

            if(account.getEmail() != null)
                data.put("emailUrl", account.getEmail()); // Email
            else
                data.put("emailUrl", "null"); // Email
        }
        catch (JSONException e)
        {
            // The keys added before the failure stay in data, and that partial object is still
            // returned.
            e.printStackTrace();
        }
        return data.toString();
    }


    /**
     * Asks for default sign-in plus the email address and builds the client on the application
     * context. connect is asynchronous, so its outcome reaches Unity later as AuthConnected.
     */
    public static void InitGoogleAPI()
    {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        try
        {
            mGoogleApiClient = new GoogleApiClient.Builder(UnityPlayer.currentActivity.getApplicationContext())
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
                    {
                        @Override
                        public void onConnected(Bundle bundle)
                        {
                            // Sent before the silent sign-in starts, so Unity sees AuthConnected
                            // before CallbackHandleSignin.
                            UnityPlayer.UnitySendMessage("SGGoogleAuth", "AuthConnected", "true");

                            AddOptionalPendingResult();
                        }

                        // A suspended connection is not reported to Unity.
                        @Override
                        public void onConnectionSuspended(int i)
                        {
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener()
                    {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult)
                        {
                            UnityPlayer.UnitySendMessage("SGGoogleAuth", "AuthConnected", "false");
                        }
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            mGoogleApiClient.connect();
        }
        catch (Exception e)
        {
            // Any exception thrown while building or connecting is reported to Unity the same way
            // as onConnectionFailed.
            Log.d(TAG, "GoogleApiClient Connect Failed");
            // String.valueOf logs a null message as the text "null".
            Log.d(TAG, String.valueOf(e.getMessage()));
            UnityPlayer.UnitySendMessage("SGGoogleAuth", "AuthConnected", "false");
        }

    }



    /**
     * Only starts the activity. The interactive flow itself begins in onStart.
     */
    public static void OnSignin()
    {
        Intent intent = new Intent(UnityPlayer.currentActivity, UnityPlugin.class);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * The result comes back asynchronously as CallbackSignout.
     */
    public static void OnSignout()
    {
        signOut();
    }

    /**
     * Clears signInRes even when there is no client, so the next OnSignin shows the screen instead
     * of closing at once. The client itself stays in the field.
     */
    public static void DisconnectGoogleAPI()
    {
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();

        signInRes = null;
    }

    private static void handleSignInResult( GoogleSignInResult result)
    {
        // Sends CallbackHandleSignin first, then the account JSON only on success; a null result
        // (the sign-in screen returned no data) is a failure.
        Log.d(TAG, "handleSignInResult:" + (result != null && result.isSuccess()));
        if (result != null && result.isSuccess())
        {
            GoogleSignInAccount acct = result.getSignInAccount();
            UnityPlayer.UnitySendMessage("SGGoogleAuth", "CallbackHandleSignin", "true");
            UnityPlayer.UnitySendMessage("SGGoogleAuth", "GetGoogleSigninAccount", ConvertGoogleAccountToJson(acct));
        }
        else
        {
            UnityPlayer.UnitySendMessage("SGGoogleAuth", "CallbackHandleSignin", "false");
        }
    }


    /**
     * Reports CallbackRevokeAccess. Unlike signOut, it leaves signInRes unchanged.
     */
    private void revokeAccess()
    {
        if (mGoogleApiClient != null)
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>()
                    {
                        @Override
                        public void onResult(Status status)
                        {
                            if(status.isSuccess())
                                UnityPlayer.UnitySendMessage("SGGoogleAuth", "CallbackRevokeAccess", "true");
                            else
                                UnityPlayer.UnitySendMessage("SGGoogleAuth", "CallbackRevokeAccess", "false");

                            //Called when the Revoke Access completes.
                        }
                    });
    }

    /**
     * Sets signInShown before launching, so an activity recreated from saved state does not open a
     * second screen in onStart.
     */
    private void signIn()
    {
        if (mGoogleApiClient != null)
        {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            signInShown = true;
            instance.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    private  static void signOut()
    {
        if (mGoogleApiClient != null)
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>()
            {
                @Override
                public void onResult(Status status)
                {
                    if(status.isSuccess())
                    {
                        UnityPlayer.UnitySendMessage("SGGoogleAuth", "CallbackSignout", "true");
                        // Cleared only on success, so after a failed sign-out onStart still treats
                        // the stored result as signed in.
                        signInRes = null;
                    }
                    else
                        UnityPlayer.UnitySendMessage("SGGoogleAuth", "CallbackSignout", "false");

                    //Called when the signout completes.
                }
            });
    }


    /**
     * Stores the result so that after a success a later OnSignin closes at once. The activity
     * finishes for every request code, not only RC_SIGN_IN.
     */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN)
        {
            signInRes = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(signInRes);
        }

        instance.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        // A fresh launch has no saved state and starts with false. The key must match the one
        // written in onSaveInstanceState.
        signInShown = savedInstanceState != null && savedInstanceState.getBoolean("signInShown");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the flag after the activity is recreated.
        outState.putBoolean("signInShown", signInShown);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // An earlier success skips the sign-in screen; otherwise sign-in starts unless its screen is
        // already open, and if mGoogleApiClient is null nothing starts and the activity stays open.
        if( signInRes != null && signInRes.isSuccess())
            finish();
        else if (!signInShown)
            signIn();
    }

    /**
     * Does nothing beyond the base call. The sign-in flow keeps no resources to release here.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the field only if it still points here, so destroying an older instance does not
        // drop the reference to a newer one.
        if (instance == this)
            instance = null;
    }
}
