/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service). No Facebook activity is
 * started, so no activity result ever belongs to the SDK: LoginManager and ShareDialog deliver
 * their outcomes to the registered callback themselves, on the main looper.
 */
package com.facebook;

import android.content.Intent;

/**
 * Receives the activity results that the app forwards to the SDK.
 */
public interface CallbackManager {

    /**
     * Returns whether the result belonged to the SDK; in this stand-in it never does.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Makes callback managers.
     */
    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
