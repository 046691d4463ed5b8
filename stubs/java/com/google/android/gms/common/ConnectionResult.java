/*
 * Stand-in for Google Play services (a host program on the device): the result of connecting a
 * GoogleApiClient. The stand-in's services are always present, so connecting never fails.
 */
package com.google.android.gms.common;

/**
 * A Play services connection outcome.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_INVALID = 9;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }
}
