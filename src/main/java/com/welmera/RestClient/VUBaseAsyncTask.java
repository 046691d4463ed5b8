/*
 * Runs one HTTP request off the main thread and hands a JSONObject reply to a listener.
 * onPreExecute shows the optional progress dialog on the main thread. doInBackground builds the
 * form string and sends it through RestClient. onPostExecute dismisses the dialog, turns replyCode
 * into the 1/0 flag and calls the listener.
 */
package com.welmera.RestClient;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welmera.R;
import com.welmera.custom.CustomProgressDialog;
import com.welmera.util.RestClient;

import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Sends names[i]=values[i] form-encoded to a full URL with the given headers, optionally behind a
 * progress dialog, and reports the JSON reply: 1 when its replyCode is "success", 0 otherwise. The
 * listener always gets a JSONObject; on failure it holds a replyMsg.
 */
public class VUBaseAsyncTask extends AsyncTask<Void, Void, JSONObject> {

    private final Context context;
    private final String message;
    private final boolean showProgress;
    private final String url;
    private final String method;
    private final String[] names;
    private final String[] values;
    private final BasicHeader[] headers;
    private final VUIBaseAsyncTask listener;
    /**
     * Set only when showProgress is true; null means there is nothing to dismiss.
     */
    private CustomProgressDialog dialog;

    public VUBaseAsyncTask(Context context, String message, boolean showProgress, String url, String method,
                           String[] names, String[] values, BasicHeader[] headers, VUIBaseAsyncTask listener) {
        this.context = context;
        this.message = message;
        this.showProgress = showProgress;
        this.url = url;
        this.method = method;
        this.names = names;
        this.values = values;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            dialog = new CustomProgressDialog(context, message);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined with '&' and each name and value is URL-encoded as UTF-8, with a
            // null value sent as empty. For example names {"a","b"} and values {"x y", null} give
            // "a=x+y&b=".
            for (int i = 0; i < names.length; i++) {
                if (i > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(names[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
            }
            // The method name is matched case-insensitively, so "post" becomes POST. A name with
            // no matching constant throws, and the catch below turns that into the error reply.
            RestClient.RequestMethod requestMethod = RestClient.RequestMethod.valueOf(method.toUpperCase(Locale.ENGLISH));
            RestClient client;
            // GET carries the form in the query string; every other method sends it as the request
            // body.
            if (requestMethod == RestClient.RequestMethod.GET) {
                client = new RestClient(url + "?" + form);
            } else {
                client = new RestClient(url);
                client.setEntity(form.toString());
            }
            for (BasicHeader header : headers) {
                client.AddHeader(header.getName(), header.getValue());
            }
            client.Execute(requestMethod, context);
            return new JSONObject(client.getResponse());
        } catch (Exception e) {
            Log.e("VUBaseAsyncTask", e.toString());
            JSONObject error = new JSONObject();
            try {
                error.put("replyCode", "error");
                error.put("replyMsg", context.getString(R.string.error_server_message));
            } catch (JSONException ignored) {
            }
            return error;
        }
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // Any exception from dismiss is swallowed so that the listener is still called.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
        // optString returns "" when replyCode is missing, so such a reply counts as 0.
        int success = json.optString("replyCode").equalsIgnoreCase("success") ? 1 : 0;
        listener.onTaskCompleted(success, json);
    }
}
