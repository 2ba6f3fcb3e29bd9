/*
 * Builds the sign-in client for a Play services API: a SignInClientImpl bound to the caller's
 * looper, settings and callbacks, carrying a bundle derived from the same settings.
 */
package app.connection;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class ClientBuilder extends Api.AbstractClientBuilder<Api.Client, Object> {
        @Override
        public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
            // Options of any other non-null type throw ClassCastException here, before any client
            // exists.
            ConnectionOptions connectionOptions = (ConnectionOptions) options;
            return new SignInClientImpl(context, looper, true, clientSettings, SignInClientImpl.createBundleFromClientSettings(clientSettings), connectionCallbacks, connectionFailedListener);
        }
    }
