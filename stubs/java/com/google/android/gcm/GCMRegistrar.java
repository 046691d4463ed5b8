/*
 * Stand-in for the legacy GCM client library (Google's push registration): the device always
 * qualifies, and register() at once stores a generated registration id in this app's shared
 * preferences; getRegistrationId returns "" until then.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Registers the device for push messages.
 */
public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        // No broadcast or service callback follows; with the real library the id arrives later,
        // through the app's GCMBaseIntentService.onRegistered.
        preferences(context).edit().putString(PROPERTY_REG_ID, UUID.randomUUID().toString()).apply();
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
