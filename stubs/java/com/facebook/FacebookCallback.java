/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service): the outcome of a login
 * or a share, as LoginManager and ShareDialog report it.
 */
package com.facebook;

/**
 * Receives the outcome of a login or share.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
