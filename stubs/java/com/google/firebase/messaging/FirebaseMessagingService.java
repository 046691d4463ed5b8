/*
 * Stand-in for Firebase Cloud Messaging's service (Google's push delivery): an ordinary Service;
 * nothing calls onMessageReceived except a test or the app itself, with a RemoteMessage built
 * from its data map.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives push messages.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
