// Stand-in for Google Play services' API client: connect() reports onConnected at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    private GoogleApiClient(List<ConnectionCallbacks> callbacks)
    {
        this.callbacks = callbacks;
    }

    /**
     * Calls every callback at once on the caller's thread, unlike Play services, where connect
     * returns first and reports later.
     */
    public void connect()
    {
        connected = true;
        for (ConnectionCallbacks callback : callbacks)
            callback.onConnected(new Bundle());
    }

    public void disconnect()
    {
        connected = false;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public static class Builder
    {
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context)
        {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback)
        {
            callbacks.add(callback);
            return this;
        }

        /**
         * Drops the listener; this stub never fails to connect.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            return this;
        }

        public Builder addApi(Object api, GoogleSignInOptions options)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(callbacks);
        }
    }
}
