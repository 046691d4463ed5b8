/*
 * AsyncTask that POSTs a body to a path under /mobile/ on the configured server. While it runs it
 * shows a progress dialog that cannot be cancelled, and it passes a non-empty response to an
 * OnRestComplete callback. Execute it with params[0] as the path and params[1] as the request
 * entity. onPreExecute cancels the task when there is no connection; otherwise it sets isloading
 * and shows the dialog, which onPostExecute dismisses before calling the callback.
 */
package com.welmera.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.welmera.R;
import com.welmera.custom.CustomProgressDialog;

public class RestClientAsykTask extends AsyncTask<String, Void, String> {
    /**
     * True while a request is in flight. onPostExecute and onCancelled both clear it.
     */
    public boolean isloading = false;
    Context context;
    private OnRestComplete callback;
    private CustomProgressDialog dialog;
    ProgressBar progressBar;
    private String text = "";

    public RestClientAsykTask(Context context, OnRestComplete callback, String text) {
        this.context = context;
        this.callback = callback;
        this.text = text;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!Config.isConnectingToInternet(context)) {
            Config.showAlert(context, "Error", context.getResources().getString(R.string.error_no_internet_message));
            // After this cancel, onCancelled runs instead of onPostExecute, so the callback is
            // never called and no dialog was created.
            cancel(true);
        } else {
            isloading = true;
            dialog = new CustomProgressDialog(context, text);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    @Override
    protected String doInBackground(String... params) {
        // Stays null if building or running the request throws. onPostExecute then treats it like
        // an empty response and skips the callback.
        String response = null;
        try {
            RestClient client = new RestClient(Config.getServerHost(context, "https://api.example") + "/mobile/" + params[0]);
            client.setEntity(params[1]);
            // Registered users send their stored token only when it is non-empty, while guest
            // users always send the fixed guest token.
            if(!Config.getIsGuestUser(context)){
                if(!Config.getToken(context).equalsIgnoreCase("")) {
                    client.AddHeader("token", Config.getToken(context));
                }
            }else{
                client.AddHeader("token", "<GUEST_TOKEN>");
            }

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
            // Any exception from dismiss is ignored so the callback below still runs.
            dialog.dismiss();
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(s)) {
            callback.onComplete(s);
        }
    }

    public interface OnRestComplete {
        void onComplete(String result);
    }
}
