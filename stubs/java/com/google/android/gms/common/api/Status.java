/*
 * Stand-in for Google Play services (a host program on the device): whether a Play services call
 * succeeded, with a message when it did not.
 */
package com.google.android.gms.common.api;

/**
 * The outcome of a Play services call; code 0 is success.
 */
public final class Status {

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        // Only 0 succeeds here; Play services' Status also counts negative codes, such as
        // SUCCESS_CACHE, as success.
        return statusCode == 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
