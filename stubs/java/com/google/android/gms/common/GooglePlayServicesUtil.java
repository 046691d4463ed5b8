/*
 * Stand-in for Google Play services (a host program on the device): the services are always
 * installed and current, so availability is SUCCESS and there is never an error to recover from.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Checks that Play services are usable.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        // This is false even for SERVICE_VERSION_UPDATE_REQUIRED, which Play services treats as
        // recoverable.
        return false;
    }

    /**
     * No error has a dialog, since none is recoverable.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
