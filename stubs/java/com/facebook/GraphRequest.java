/*
 * Stand-in for the Facebook Android SDK (a sign-in and sharing service). "me" answers with the
 * signed-in profile, reduced to the keys named in the "fields" parameter (id and name when none
 * are named); "my friends" answers with the friends list. The answer comes from the given access
 * token and is delivered on the main looper; without a token the callback gets null.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the Graph API about the signed-in account.
 */
public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback objectCallback,
                         GraphJSONArrayCallback arrayCallback) {
        this.accessToken = accessToken;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * This returns nothing, while the SDK's executeAsync returns the GraphRequestAsyncTask that
     * runs the request on a background thread.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = new GraphResponse();
                if (objectCallback != null) {
                    objectCallback.onCompleted(me(), response);
                } else {
                    arrayCallback.onCompleted(friends(), response);
                }
            }
        });
    }

    private JSONObject me() {
        if (accessToken == null || accessToken.profileJson == null) {
            return null;
        }
        try {
            JSONObject profile = new JSONObject(accessToken.profileJson);
            String fields = parameters.getString("fields", "id,name");
            JSONObject answer = new JSONObject();
            for (String field : fields.split(",")) {
                String key = field.trim();
                // Each name is matched as a plain top-level key and dropped silently if absent;
                // the Graph API instead expands nested forms such as picture.type(large) and
                // reports unknown fields as an error.
                if (profile.has(key)) {
                    answer.put(key, profile.get(key));
                }
            }
            return answer;
        } catch (JSONException e) {
            return null;
        }
    }

    private JSONArray friends() {
        if (accessToken == null) {
            return null;
        }
        if (accessToken.friendsJson == null) {
            return new JSONArray();
        }
        try {
            return new JSONArray(accessToken.friendsJson);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Receives the answer of a "me" request.
     */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /**
     * Receives the answer of a "my friends" request.
     */
    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }
}
