/*
 * Callback receiving a finished request's service type and JSON result.
 */
package com.welmera.RestClient;

import org.json.JSONObject;

public interface VUIBaseAsyncTask {
    public void onTaskCompleted(int serviceType, JSONObject jsonObject);
}
