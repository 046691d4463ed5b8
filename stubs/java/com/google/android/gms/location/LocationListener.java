/*
 * Stand-in for Google Play services' fused location (a host program on the device): receives the
 * fixes FusedLocationProviderApi passes on from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives location fixes.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
