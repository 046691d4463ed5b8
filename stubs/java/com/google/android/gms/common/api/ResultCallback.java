/*
 * Stand-in for Google Play services (a host program on the device): receives the result of a
 * PendingResult on the main looper.
 */
package com.google.android.gms.common.api;

/**
 * Receives a result.
 */
public interface ResultCallback<R> {

    void onResult(R result);
}
