/*
 * Stand-in for Google Play services' Places API (a host program on the device): the API name a
 * GoogleApiClient is built with, and the place look-ups.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

/**
 * Entry point of the Places API.
 */
public final class Places {

    public static final Api GEO_DATA_API = new Api();

    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
