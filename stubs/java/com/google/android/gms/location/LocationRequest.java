/*
 * Stand-in for Google Play services' fused location (a host program on the device): how often and
 * how precisely to get fixes. The fastest interval is accepted but has no counterpart in Android's
 * LocationManager, which serves the fixes.
 */
package com.google.android.gms.location;

/**
 * Settings of a location updates request.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;
    float smallestDisplacement;
    int priority;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        // The argument is ignored in this stub, whereas Play services keeps it as the fastest
        // update interval.
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }
}
