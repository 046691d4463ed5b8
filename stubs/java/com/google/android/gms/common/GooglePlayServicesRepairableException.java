/*
 * Stand-in for Google Play services (a host program on the device): thrown when the services need
 * a repair; the stand-in's services never do.
 */
package com.google.android.gms.common;

/**
 * Play services are present but need updating or enabling.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
