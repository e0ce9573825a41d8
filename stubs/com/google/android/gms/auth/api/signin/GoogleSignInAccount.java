// Stand-in for Google Play services' account, read from the account chooser's answer.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount
{
    private final Intent answer;

    /**
     * Reads every field from the answer Intent's extras, unlike Play services' parsed account.
     */
    GoogleSignInAccount(Intent answer)
    {
        this.answer = answer;
    }

    public String getId()
    {
        return answer.getStringExtra(GoogleSignInApi.EXTRA_ID);
    }

    public String getIdToken()
    {
        return answer.getStringExtra(GoogleSignInApi.EXTRA_ID_TOKEN);
    }

    public String getDisplayName()
    {
        return answer.getStringExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME);
    }

    public String getEmail()
    {
        return answer.getStringExtra(GoogleSignInApi.EXTRA_EMAIL);
    }

    public Uri getPhotoUrl()
    {
        String url = answer.getStringExtra(GoogleSignInApi.EXTRA_PHOTO_URL);
        return url == null ? null : Uri.parse(url);
    }
}
