/*
 * Runs the same POST flow as RestClientAsykTask but shows no progress dialog. params[0] is the
 * path under /mobile/ and params[1] is the entity, and the stored token header is always added.
 * Unlike that class, the callback receives every result, including null when the request throws,
 * so callers must handle null and empty strings.
 */
package com.welmera.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.welmera.R;
import com.welmera.custom.CustomProgressDialog;

public class RestClientAsykTaskNotDialog extends AsyncTask<String, Void, String> {
    public boolean isloading = false;
    Context context;
    private OnRestComplete callback;
    private CustomProgressDialog dialog;
    ProgressBar progressBar;
    private String text = "";

    public RestClientAsykTaskNotDialog(Context context, OnRestComplete callback, String text) {
        this.context = context;
        this.callback = callback;
        this.text = text;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A null context skips the connectivity check and lets the task run.
        if (context != null && !Config.isConnectingToInternet(context)) {
            Config.showAlert(context, "Error", context.getResources().getString(R.string.error_no_internet_message));
            cancel(true);
        } else {
            isloading = true;
        }

    }

    @Override
    protected String doInBackground(String... params) {
        String response = null;
        try {
            RestClient client = new RestClient(Config.getServerHost(context, "https://api.example") + "/mobile/" + params[0]);
            client.setEntity(params[1]);
            // Added even when the stored token is empty, and guest users get no separate token.
            client.AddHeader("token", Config.getToken(context));
            client.Execute(RestClient.RequestMethod.POST, context);
            response = client.getResponse();
            Config.Debug(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onCancelled() {
        isloading = false;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        isloading = false;
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }

            // There is no emptiness check, so null or an empty body reaches the callback as well.
            callback.onComplete(s);
    }

    public interface OnRestComplete {
        void onComplete(String result);
    }
}
