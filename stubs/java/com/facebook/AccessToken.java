/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service). A token grants access to
 * the profile and friends of the account that signed in; GraphRequest answers from them.
 * LoginManager makes the token current on a successful login and clears it on logOut. Tests may
 * also make a token current themselves with setCurrentAccessToken(new AccessToken(...)).
 */
package com.facebook;

/**
 * The access token of the signed-in Facebook account, if any.
 */
public final class AccessToken {

    private static AccessToken current;

    final String profileJson;
    final String friendsJson;

    /**
     * @param profileJson the account's profile, {id, email, first_name, last_name, name, gender}
     * @param friendsJson the account's friends, [{id, name}], or null for none
     */
    public AccessToken(String profileJson, String friendsJson) {
        this.profileJson = profileJson;
        this.friendsJson = friendsJson;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // This only sets the static field; the SDK also saves the token and broadcasts the change,
        // which this stub does not.
        current = accessToken;
    }
}
