/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service): the error type of
 * FacebookCallback.onError. The stand-in never reports an error.
 */
package com.facebook;

/**
 * An SDK failure.
 */
public class FacebookException extends RuntimeException {
}
