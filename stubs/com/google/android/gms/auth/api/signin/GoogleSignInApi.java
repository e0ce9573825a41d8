// Stand-in for Google Play services' sign-in API: the account chooser's answer signs an account
// in, and it stays signed in until a connected client signs it out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi
{
    /** Action of the account chooser's Intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Extras of the chooser's answer: the chosen account. */
    public static final String EXTRA_ID = "id", EXTRA_ID_TOKEN = "idToken",
            EXTRA_DISPLAY_NAME = "displayName", EXTRA_EMAIL = "email", EXTRA_PHOTO_URL = "photoUrl";

    private GoogleSignInAccount signedIn;

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client)
    {
        return new OptionalPendingResult<>(new GoogleSignInResult(signedIn), signedIn != null);
    }

    public Intent getSignInIntent(GoogleApiClient client)
    {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data)
    {
        if (data == null)
            return null;
        if (data.getStringExtra(EXTRA_ID) == null)
            return new GoogleSignInResult(null);
        signedIn = new GoogleSignInAccount(data);
        return new GoogleSignInResult(signedIn);
    }

    public OptionalPendingResult<Status> signOut(GoogleApiClient client)
    {
        if (client.isConnected())
            signedIn = null;
        return new OptionalPendingResult<>(new Status(client.isConnected()), true);
    }

    public OptionalPendingResult<Status> revokeAccess(GoogleApiClient client)
    {
        // Same as signOut here; Google Play services also revokes the access granted to the app.
        return signOut(client);
    }
}
