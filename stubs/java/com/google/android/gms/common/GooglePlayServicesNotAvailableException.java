/*
 * Stand-in for Google Play services (a host program on the device): thrown when the services are
 * missing; the stand-in's services never are.
 */
package com.google.android.gms.common;

/**
 * Play services are not available on this device.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
