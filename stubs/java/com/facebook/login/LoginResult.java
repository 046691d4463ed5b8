/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service): the outcome of a
 * successful login, holding the token that LoginManager made current.
 */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * A successful login.
 */
public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
