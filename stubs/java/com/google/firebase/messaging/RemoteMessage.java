/*
 * Stand-in for Firebase Cloud Messaging's message (Google's push delivery): a data message, made
 * by a test (or the app) from its data map; it has no sender and no notification part.
 */
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A push message.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public String getFrom() {
        return null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return null;
    }

    /**
     * The notification part of a message.
     */
    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
