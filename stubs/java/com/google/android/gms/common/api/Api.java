/*
 * Stand-in for Google Play services (a host program on the device): names an API a GoogleApiClient
 * is built with. Every API is always available, so the client needs nothing from it.
 */
package com.google.android.gms.common.api;

/**
 * A Play services API.
 */
public final class Api {
}
