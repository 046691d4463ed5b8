/*
 * Stand-in for Firebase Instance ID (Google's push token service): the token of this install is
 * a random UUID made on first use and kept for the life of the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Identifies this install for push messages.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        // Never null here, whereas Firebase gives null until a token is ready.
        return token;
    }
}
