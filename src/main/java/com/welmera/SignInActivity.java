/*
 * Checks the fields, then runs LoginTask, which posts the credentials in the background. On
 * success it writes the reply's profile into Config, saves or clears remember-me and opens the
 * home screen for the role. The activity and the task share one progress dialog, shown in
 * onPreExecute and dismissed in onPostExecute. Prefilled values come from the same preference file
 * that saveRememberMe writes.
 */
package com.welmera;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welmera.custom.CustomProgressDialog;
import com.welmera.util.Config;
import com.welmera.util.RestClient;
import com.welmera.util.Utils;

import org.json.JSONObject;

/**
 * Sign in with user name and password through the login endpoint. On success it stores the
 * session and profile in Config, keeps or clears the remember-me values, and routes by role the
 * way SplashActivity does.
 */
public class SignInActivity extends BaseActivity {

    private EditText userNameEditText, passwordEditText;
    private CheckBox rememberCheckBox;
    /**
     * Created on first use and reused for every later sign-in attempt.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        userNameEditText = (EditText) findViewById(R.id.sign_in_user_name_edit_text);
        passwordEditText = (EditText) findViewById(R.id.sign_in_password_edit_text);
        rememberCheckBox = (CheckBox) findViewById(R.id.sign_in_remember_check_box);
        Button signInButton = (Button) findViewById(R.id.sign_in_button);
        TextView signUpLink = (TextView) findViewById(R.id.sign_in_sign_up_link);
        signInButton.setOnClickListener(this);
        signUpLink.setOnClickListener(this);

        // The remember-me values survive logout, so a remembered account is filled in again here.
        SharedPreferences preferences = getSharedPreferences(Config.APP_PREFERENCE_KEY, MODE_PRIVATE);
        if (preferences.getBoolean(Config.REMEMBER_KEY, false)) {
            userNameEditText.setText(preferences.getString(Config.USER_NAME_KEY, ""));
            passwordEditText.setText(preferences.getString(Config.PASSWORD_KEY, ""));
            rememberCheckBox.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles the click first; the switch then handles this screen's own buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sign_in_button:
                signIn();
                break;
            case R.id.sign_in_sign_up_link:
                startActivity(new Intent(SignInActivity.this, SignUpStepOneActivity.class));
                break;
        }
    }

    /**
     * Both values are trimmed, as sign-up trims them, and checking stops at the first blank field.
     */
    private void signIn() {
        String userName = userNameEditText.getText().toString().trim();
        if (userName.isEmpty()) {
            Utils.showAlertDialogBox(this, getString(R.string.error_message_user_name_blank), null);
            return;
        }
        // The password is read only once the user name has passed, so one alert is shown at a
        // time.
        String password = passwordEditText.getText().toString().trim();
        if (password.isEmpty()) {
            Utils.showAlertDialogBox(this, getString(R.string.error_message_password_blank), null);
            return;
        }
        // The network check comes after both field checks, so blank-field messages still appear
        // offline.
        if (!Utils.isOnline(this)) {
            Utils.showInternetErrorOKAlertDialog(this);
            return;
        }
        // A fresh task is built each time because an AsyncTask instance can run only once. The
        // checkbox state is taken now, at the moment of the click.
        new LoginTask(userName, password, rememberCheckBox.isChecked()).execute();
    }

    /**
     * Checked: keeps user name, password and the flag for the next visit. Unchecked: forgets them.
     */
    private void saveRememberMe(String userName, String password, boolean remember) {
        // Writes to the same preference file that onCreate reads the prefill from.
        SharedPreferences.Editor editor = getSharedPreferences(Config.APP_PREFERENCE_KEY, MODE_PRIVATE).edit();
        if (remember) {
            editor.putString(Config.USER_NAME_KEY, userName);
            editor.putString(Config.PASSWORD_KEY, password);
            editor.putBoolean(Config.REMEMBER_KEY, true);
        } else {
            editor.remove(Config.USER_NAME_KEY);
            editor.remove(Config.PASSWORD_KEY);
            editor.remove(Config.REMEMBER_KEY);
        }
        // commit writes the change before returning, so the values are stored before the next
        // screen starts.
        editor.commit();
    }

    /**
     * Role "3" goes to the owner's business, or to creating one when the business id is "0";
     * everyone else goes to the user shell. Each starts a new task, so Back cannot return here.
     */
    private void openHome(String roleId, String businessId) {
        Intent intent;
        // Role and business id are compared as strings, ignoring case.
        if (roleId.equalsIgnoreCase("3")) {
            if (businessId.equalsIgnoreCase("0")) {
                intent = new Intent(SignInActivity.this, AddBusinessActivity.class);
            } else {
                intent = new Intent(SignInActivity.this, BusinessDetails.class);
            }
        } else {
            intent = new Intent(SignInActivity.this, BaseActivityUsers.class);
            intent.putExtra("data", "value");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void showProgessDialog() {
        // The dialog is built lazily on first use and then reused.
        if (dialog == null)
            dialog = new CustomProgressDialog(this, getString(R.string.please_wait_));
        // It is not shown when the activity is already finishing.
        if (dialog != null && !dialog.isShowing() && !isFinishing())
            dialog.show();
    }

    public void dismissProgressDialog() {
        // Dismissing is skipped when the dialog is not showing or the activity is finishing.
        if (dialog != null && dialog.isShowing() && !isFinishing())
            dialog.dismiss();
    }

    /**
     * Posts the credentials to the login endpoint and applies the reply.
     */
    private class LoginTask extends AsyncTask<Void, Void, String> {

        /**
         * The credentials are copied when the task is created, so edits made while the request
         * runs do not change what is saved afterwards.
         */
        private final String userName, password;
        private final boolean remember;

        LoginTask(String userName, String password, boolean remember) {
            this.userName = userName;
            this.password = password;
            this.remember = remember;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog goes up on the main thread before the network work starts.
            showProgessDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("language_id", Config.getLanguageKey(SignInActivity.this));
                jsonObject.put("user_name", userName);
                jsonObject.put("password", password);
                jsonObject.put("device_token", Config.getDeviceId(SignInActivity.this));
                jsonObject.put("device_type", "A");
                jsonObject.put("imei_unique_id", Config.getDeviceIMEI(SignInActivity.this));

                // "/mobile/login" is appended to the host that Config returns, and the JSON body
                // is sent with POST.
                RestClient restClient = new RestClient(Config.getServerHost(SignInActivity.this, "https://api.example") + "/mobile/login");
                restClient.setEntity(jsonObject.toString());
                restClient.Execute(RestClient.RequestMethod.POST, SignInActivity.this);
                response = restClient.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null when the request failed; onPostExecute then shows the server error dialog.
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The dialog is dismissed first, so any alert or the next screen is not covered by it.
            dismissProgressDialog();
            try {
                // A null response makes this constructor throw, which leads to the catch below.
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                    // Read before the Config writes because openHome needs both values.
                    String roleId = jsonObject.getString("role_id");
                    String businessId = jsonObject.getString("business_id");
                    Config.setToken(SignInActivity.this, jsonObject.getString("token"));
                    Config.setUserId(SignInActivity.this, jsonObject.getString("user_id"));
                    Config.setRoleId(SignInActivity.this, roleId);
                    Config.setBusinessid(SignInActivity.this, businessId);
                    Config.setBusinessMail(SignInActivity.this, jsonObject.getString("email"));
                    Config.setUserFrstName(SignInActivity.this, jsonObject.getString("firstname"));
                    Config.setUserLstName(SignInActivity.this, jsonObject.getString("lastname"));
                    Config.setUserProfileImage(SignInActivity.this, jsonObject.getString("profile_image"));
                    Config.setUserDob(SignInActivity.this, jsonObject.getString("dob"));
                    Config.setUserCity(SignInActivity.this, jsonObject.getString("city"));
                    Config.setUserGender(SignInActivity.this, jsonObject.getString("gender"));
                    Config.setUserName(SignInActivity.this, jsonObject.getString("username"));
                    // These three flags mark a normal username-and-password session, as opposed to
                    // a Facebook or guest one.
                    Config.setIsFacebookLoginUser(SignInActivity.this, false);
                    Config.setIsGuestUser(SignInActivity.this, false);
                    Config.setISLOGGEDIN(SignInActivity.this, true);
                    // Remember-me changes only after a successful login, so a failed attempt
                    // leaves the stored values alone.
                    saveRememberMe(userName, password, remember);
                    openHome(roleId, businessId);
                } else {
                    Utils.showAlertDialogBox(SignInActivity.this, jsonObject.getString("replyMsg"), null);
                }
            } catch (Exception e) {
                // This catch also covers a success reply that lacks one of the keys above: it
                // throws partway, leaving the earlier Config values set and skipping
                // saveRememberMe and openHome.
                e.printStackTrace();
                Utils.showServerErrorOKAlertDialog(SignInActivity.this, null);
            }
        }
    }
}
