/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service): the outcome type of a
 * share made through ShareDialog.
 */
package com.facebook.share;

/**
 * Shares content on Facebook.
 */
public interface Sharer {

    /**
     * A completed share.
     */
    class Result {
    }
}
