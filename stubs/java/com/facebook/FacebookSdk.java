/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service): initialising only marks
 * the SDK as ready; there is nothing to set up.
 */
package com.facebook;

import android.content.Context;

/**
 * Entry point of the SDK; tracks whether it was initialised.
 */
public final class FacebookSdk {

    private static boolean initialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
