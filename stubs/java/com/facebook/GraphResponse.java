/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service): handed to the Graph
 * callbacks beside the answer; the app reads nothing from it.
 */
package com.facebook;

/**
 * The response of a Graph request.
 */
public class GraphResponse {

    GraphResponse() {
    }
}
