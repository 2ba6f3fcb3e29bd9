package com.google.firebase.appcheck;

import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;

/**
 * Stand-in for Firebase App Check (Firebase is not served here): no backend asks for its tokens,
 * so installing a provider and the refresh setting change nothing.
 */
public class FirebaseAppCheck {
    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();

    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    public void installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory factory) {
    }

    public void setTokenAutoRefreshEnabled(boolean enabled) {
    }
}
