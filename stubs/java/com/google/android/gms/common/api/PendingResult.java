/*
 * Stand-in for Google Play services (a host program on the device): a result still to come.
 * setResultCallback does the work on a background thread and hands the result to the callback on
 * the main looper; await does the work on the calling thread (never the main thread).
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * A result still to come.
 */
public abstract class PendingResult<R> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);

    public abstract R await(long time, TimeUnit unit);
}
