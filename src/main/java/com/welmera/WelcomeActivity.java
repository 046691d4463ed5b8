/*
 * Runs the entry screen, routing the user to sign in, sign up, business registration or guest
 * mode, or running a Facebook login and registering it with the app's server. The Facebook button
 * starts LoginManager, and onActivityResult passes the result through callbackManager to
 * onSuccess, onCancel or onError. onSuccess asynchronously fetches the profile fields into
 * instance fields and then starts FacebookLoginTask. That task posts them to the server off the UI
 * thread, and on a success reply stores the session in Config and opens BaseActivityUsers with the
 * task cleared. Failures show a toast or an alert dialog.
 */
package com.welmera;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.welmera.custom.CustomProgressDialog;
import com.welmera.util.Config;
import com.welmera.util.RestClient;
import com.welmera.util.Utils;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Entry screen offering sign in, sign up, guest access, business registration and Facebook login.
 */
public class WelcomeActivity extends BaseActivity implements FacebookCallback<LoginResult> {


    /**
     * Created lazily by showProgessDialog and shared with dismissProgressDialog.
     */
    Dialog dialog;
    private CallbackManager callbackManager;
    /**
     * Filled by the Graph callback and read by FacebookLoginTask, so they must be set before that
     * task executes.
     */
    private String email, gender, facebookID, firstName, lastName, userName;
    boolean isGuest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // The manager must exist before registerCallback and receives results only through
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, WelcomeActivity.this);

        Button loginButton = (Button) findViewById(R.id.welcome_login_button);
        Button signUpButton = (Button) findViewById(R.id.welcome_signup_button);
        Button guestButton = (Button) findViewById(R.id.welcome_guest_button);
        Button facebookLoginButton = (Button) findViewById(R.id.welcome_facebook_login_button);
        Button addbusiness = (Button) findViewById(R.id.addbusiness);

        loginButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        guestButton.setOnClickListener(this);
        facebookLoginButton.setOnClickListener(this);
        addbusiness.setOnClickListener(this);

        // The Firebase token is stored as the device id and later sent to the server as
        // device_token.
        Config.setDeviceId(this, FirebaseInstanceId.getInstance().getToken());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.welcome_facebook_login_button:
                // The email permission matters because the server request uses email for both
                // user_name and email.
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add("public_profile");
                arrayList.add("email");
                arrayList.add("user_friends");

                /**
                 * clearing the old sessions
                 */
                if(LoginManager.getInstance()!= null){
                    LoginManager.getInstance().logOut();
                }

                LoginManager.getInstance().logInWithReadPermissions(WelcomeActivity.this, arrayList);

                break;
            case R.id.addbusiness:
                startActivity(new Intent(WelcomeActivity.this, BusinessRegistrationActivity.class));
                break;
            case R.id.welcome_login_button:
                // Sign in and sign up clear the guest flag so that an earlier guest choice does
                // not carry over.
                Config.setIsGuestUser(WelcomeActivity.this, false);
                Intent intent = new Intent(WelcomeActivity.this, SignInActivity.class);
                startActivity(intent);
                break;

            case R.id.welcome_signup_button:
                Config.setIsGuestUser(WelcomeActivity.this, false);
                Intent intentUser = new Intent(WelcomeActivity.this, SignUpStepOneActivity.class);
                startActivity(intentUser);

                break;
            case R.id.welcome_guest_button:

                // Guest access marks the user as logged in without contacting the server. The
                // NEW_TASK and CLEAR_TASK flags remove this screen, so pressing back does not
                // return here.
                Config.setIsGuestUser(WelcomeActivity.this, true);
                Config.setISLOGGEDIN(WelcomeActivity.this, true);
                Intent intentWelcome = new Intent(WelcomeActivity.this, BaseActivityUsers.class);
                intentWelcome.putExtra("data", "value");
                intentWelcome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentWelcome);
                break;
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {

        // getString throws when a key is absent, for example email after the permission is
        // declined. In that case the server task never starts and the no-internet alert is shown
        // instead.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                dismissProgressDialog();

                try {
                    facebookID = object.getString("id");
                    firstName = object.getString("first_name");
                    lastName = object.getString("last_name");
                    userName = object.getString("name");
                    email = object.getString("email");
                    gender = object.getString("gender");

                    new FacebookLoginTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showAlertDialogBox(WelcomeActivity.this, WelcomeActivity.this.getString(R.string.error_no_internet_message), null);
                }

            }
        });
        Bundle parameters = new Bundle();
        // The Graph API returns only the fields requested here, so this list must cover every key
        // the callback reads.
        parameters.putString("fields", "id, email, first_name, last_name, name, gender");
        request.setParameters(parameters);
        request.executeAsync();

    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException e) {

        Log.e(WelcomeActivity.class.getName(), "FacebookException : " + e.toString());
        Toast.makeText(WelcomeActivity.this, getResources().getString(R.string.error_no_internet_message), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, none of the FacebookCallback methods on this activity would be
        // called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The dialog is built once and is not shown while the activity is finishing, which avoids
     * showing it on a window that is going away.
     */
    public void showProgessDialog() {
        if (dialog == null)
            dialog = new CustomProgressDialog(this, "loging...");
        if (dialog != null && !dialog.isShowing() && !isFinishing())
            dialog.show();
    }


    public void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing() && !isFinishing())
            dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * inner class is used to handle facebook login task
     */
    private class FacebookLoginTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgessDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            String response = null;

            try {

                Config.setIsGuestUser(WelcomeActivity.this, false);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("language_id", Config.getLanguageKey(WelcomeActivity.this));
                // The email address doubles as the user name on the server.
                jsonObject.put("user_name", email);
                jsonObject.put("first_name", firstName);
                jsonObject.put("last_name", lastName);
                jsonObject.put("email", email);
                jsonObject.put("facebook_id", facebookID);
                jsonObject.put("device_token", Config.getDeviceId(WelcomeActivity.this));
                jsonObject.put("device_type", "A");
                jsonObject.put("role_id", "2");
                // "Male" maps to "M" and "Female" to "F", ignoring case; any other value leaves
                // gender out of the request.
                if (gender.equalsIgnoreCase("male")) {
                    jsonObject.put("gender", "M");
                } else if (gender.equalsIgnoreCase("female")) {
                    jsonObject.put("gender", "F");
                }
                jsonObject.put("imei_unique_id", Config.getDeviceIMEI(WelcomeActivity.this));

                // The endpoint is the configured server host followed by /mobile/facebook_login,
                // called with POST and the JSON body.
                RestClient restClient = new RestClient(Config.getServerHost(WelcomeActivity.this, "https://app-server.example") + "/mobile/facebook_login");
                restClient.setEntity(jsonObject.toString());
                restClient.Execute(com.welmera.util.RestClient.RequestMethod.POST, WelcomeActivity.this);
                response = restClient.getResponse();


            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            dismissProgressDialog();
            try {
                // A null or unparsable response throws here and falls through to the server-error
                // dialog.
                JSONObject jsonObject = new JSONObject(response);
                // The check for "success" ignores case; any other replyCode shows the server's
                // replyMsg.
                if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                    Config.setUserFrstName(WelcomeActivity.this, jsonObject.getString("firstname"));
                    Config.setUserLstName(WelcomeActivity.this, jsonObject.getString("lastname"));
                    Config.setToken(WelcomeActivity.this, jsonObject.getString("token"));
                    Config.setUserId(WelcomeActivity.this, jsonObject.getString("user_id"));
                    Config.setIsFacebookLogin(WelcomeActivity.this, true);
                    Config.setIsFacebookLoginUser(WelcomeActivity.this, true);
                    Config.setISLOGGEDIN(WelcomeActivity.this, true);
                    Config.setfacebookId(WelcomeActivity.this, facebookID);
                    // The profile image is the large Facebook picture built from the Facebook id,
                    // not a value from the server.
                    Config.setUserProfileImage(WelcomeActivity.this,"http://graph.facebook.com/" + facebookID + "/picture?type=large");
                    Intent intent = new Intent(WelcomeActivity.this, BaseActivityUsers.class);
                    intent.putExtra("data", "value");
                    // Clearing the task makes the user screen the new root, so pressing back
                    // cannot return to login.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Utils.showAlertDialogBox(WelcomeActivity.this, jsonObject.getString("replyMsg"), null);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Utils.showServerErrorOKAlertDialog(WelcomeActivity.this, null);
            }
        }
    }
}
