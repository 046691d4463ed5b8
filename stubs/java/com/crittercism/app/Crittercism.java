/*
 * Stand-in for the Crittercism crash-reporting SDK: initialising does nothing, and crashes stay
 * with the platform.
 */
package com.crittercism.app;

import android.content.Context;

/**
 * Crash reporting.
 */
public final class Crittercism {

    private Crittercism() {
    }

    public static void initialize(Context context, String appId) {
    }
}
