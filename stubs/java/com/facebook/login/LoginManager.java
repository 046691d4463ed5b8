/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service). A login answers on the
 * main looper, to the callback registered last, as a user who cancels (onCancel); once a test has
 * set a signed-in profile with setSignedInProfile, it answers with onSuccess and a new current
 * AccessToken for that profile. logOut clears the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Logs the user in and out of Facebook.
 */
public class LoginManager {

    private static LoginManager instance;
    private static String signedInProfileJson;
    private static String signedInFriendsJson;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Test hook: the Facebook account that the next logins sign in as, or null for a user who
     * cancels.
     *
     * @param profileJson {id, email, first_name, last_name, name, gender}
     * @param friendsJson [{id, name}], or null for no friends
     */
    public static void setSignedInProfile(String profileJson, String friendsJson) {
        signedInProfileJson = profileJson;
        signedInFriendsJson = friendsJson;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callbackManager is not used here; in the SDK the outcome reaches this callback only
        // through that manager's onActivityResult.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (signedInProfileJson == null) {
                    callback.onCancel();
                } else {
                    AccessToken token = new AccessToken(signedInProfileJson, signedInFriendsJson);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        // This clears only the token; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
