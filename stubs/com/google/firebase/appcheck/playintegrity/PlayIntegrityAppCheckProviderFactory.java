package com.google.firebase.appcheck.playintegrity;

/**
 * Stand-in for App Check's Play Integrity provider (Firebase is not served here): a token that
 * FirebaseAppCheck's stand-in takes and never uses.
 */
public class PlayIntegrityAppCheckProviderFactory {
    private static final PlayIntegrityAppCheckProviderFactory INSTANCE = new PlayIntegrityAppCheckProviderFactory();

    public static PlayIntegrityAppCheckProviderFactory getInstance() {
        return INSTANCE;
    }
}
