/*
 * Stand-in for Google Play services' maps model (a host program on the device): a rectangle of
 * the earth, which can be given to a Places autocomplete look-up. The place table that answers
 * those look-ups is small, so the stand-in does not narrow by it.
 */
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude rectangle.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // Unchecked here, whereas Play services rejects a southwest north of northeast.
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
