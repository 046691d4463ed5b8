/*
 * Collects and checks the first half of a two-step registration: first and last name, user name,
 * email and password. It asks the server to validate those values and, on a "success" reply, opens
 * SignUpStepTwoActivity for the rest. The step-two choices (birth date, gender, city, hear source,
 * terms flag) are kept in this activity's fields only so they survive a round trip. Step two hands
 * them back through onActivityResult when the user goes back. sendDataToNxtActivity passes them in
 * again on the next continue, so earlier selections reappear.
 */
package com.welmera;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welmera.bean.City;
import com.welmera.bean.HearSource;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;
import com.welmera.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpStepOneActivity extends BaseActivity {

    /**
     * Read only in moveToNextActivity; their text is trimmed before every check and before
     * anything is sent.
     */
    private EditText firstNameEditText, lastNameEditText, userNameEditText, emailEditText, passwordEditText, rePasswordEditText;
    private Button backButton, continueButton;
    /**
     * Step-two values remembered between visits; they stay at these defaults (false or null) until
     * step two returns a result, and they are forwarded unchanged on each continue.
     */
    private boolean isTermsChecked = false;
    private String gender, dob;
    /**
     * Tag for the step-two launch; onActivityResult matches it to recognise the values coming
     * back.
     */
    private static int STEP_TWO_REQUEST_CODE = 1000;
    private City city;
    private HearSource hearSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_step_one);
        firstNameEditText = (EditText) findViewById(R.id.sign_up_first_name_edit_text);
        lastNameEditText = (EditText) findViewById(R.id.sign_up_last_name_edit_text);
        userNameEditText = (EditText) findViewById(R.id.sign_up_user_name_edit_text);
        emailEditText = (EditText) findViewById(R.id.sign_up_email_edit_text);
        passwordEditText = (EditText) findViewById(R.id.sign_up_password_edit_text);
        rePasswordEditText = (EditText) findViewById(R.id.sign_up_re_password_edit_text);
        backButton = (Button) findViewById(R.id.sign_up_back_button);
        continueButton = (Button) findViewById(R.id.sign_up_contiune_button);
        // This activity is the listener for both buttons; onClick below picks the action by view
        // id.
        backButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_up_back_button:
                onBackPressed();
                break;
            case R.id.sign_up_contiune_button:
                moveToNextActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the fields in screen order and returns at the first failure, so the user sees one
     * message at a time. Because text is trimmed first, a field holding only spaces counts as
     * blank. The server check runs only after every local check passes.
     */
    private void moveToNextActivity() {
        String firstName = firstNameEditText.getText().toString().trim();
        if (firstName.isEmpty()) {
            Utils.showAlertDialogBox(this, getString(R.string.error_message_first_name_blank), null);
            return;
        }
        String lastName = lastNameEditText.getText().toString().trim();
        if (lastName.isEmpty()) {
            Utils.showAlertDialogBox(this, getString(R.string.error_message_last_name_blank), null);
            return;
        }
        String userName = userNameEditText.getText().toString().trim();
        if (userName.isEmpty()) {
            Utils.showAlertDialogBox(this, getString(R.string.error_message_user_name_blank), null);
            return;
        }
        // Minimum of 5 characters after trimming: "abcd" is rejected, "abcde" passes.
        if (userName.length() < 5) {
            Utils.showAlertDialogBox(this, getString(R.string.error_message_name_length), null);
            return;
        }
        String email = emailEditText.getText().toString().trim();
        if (email.isEmpty()) {
            Utils.showAlertDialogBox(this, getString(R.string.error_message_email_blank), null);
            return;
        }
        // Uses Android's built-in email address pattern rather than a custom expression.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Utils.showAlertDialogBox(this, getString(R.string.error_message_email_invalid), null);
            return;
        }
        String password = passwordEditText.getText().toString().trim();
        if (password.isEmpty()) {
            Utils.showAlertDialogBox(this, getString(R.string.error_message_password_blank), null);
            return;
        }
        // At least 6 characters after trimming, so " abc12 " trims to "abc12" (5) and is rejected.
        if (password.length() < 6) {
            Utils.showAlertDialogBox(this, getString(R.string.error_message_password_length), null);
            return;
        }
        String rePassword = rePasswordEditText.getText().toString().trim();
        if (rePassword.isEmpty()) {
            Utils.showAlertDialogBox(this, getString(R.string.error_message_re_password_blank), null);
            return;
        }
        // Both values were trimmed, so spaces around either entry don't cause a mismatch.
        if (!password.equals(rePassword)) {
            Utils.showAlertDialogBox(this, getString(R.string.error_message_password_not_match), null);
            return;
        }

        chkSignupDetails(firstName, lastName, userName, email, password);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries data is accepted, whatever the resultCode. Step two's
        // onBackPressed sends exactly these five keys. Missing strings fall back to empty, a
        // missing terms flag to false, and missing parcelables come back null.
        if (requestCode == STEP_TWO_REQUEST_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                dob = bundle.getString("dob", "");
                gender = bundle.getString("gender", "");
                city = bundle.getParcelable("city");
                hearSource = bundle.getParcelable("hearSource");
                isTermsChecked = bundle.getBoolean("isTermsChecked", false);
            }
        }
    }

    /**
     * Posts the five values plus the language key to the "checksingupvalidation" action through
     * RestClientAsykTask, labelled "Checking Data..". On a replyCode of "success" (case ignored)
     * the user name is saved in Config and step two opens. Any other code shows the server's
     * replyMsg under an error title.
     */
    public void chkSignupDetails(final String firstName, final String lastName, final String userName, final String email, final String password) {
        RestClientAsykTask asyncTask = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {

            @Override
            public void onComplete(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
                        Config.setUserName(SignUpStepOneActivity.this, userName);

                        sendDataToNxtActivity(firstName, lastName, userName, email, password);

                    } else {
                        Config.showAlert(SignUpStepOneActivity.this, getResources().getString(R.string.error), jsonObject.getString("replyMsg"));
                    }

                } catch (JSONException e) {
                    // A reply that isn't JSON or lacks replyCode or replyMsg is only logged, and
                    // the user stays on this screen.
                    e.printStackTrace();
                }

            }
        }, "Checking Data..");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(SignUpStepOneActivity.this));
            jsonObject.put("first_name", firstName);
            jsonObject.put("last_name", lastName);
            jsonObject.put("email", email);
            jsonObject.put("user_name", userName);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The first argument names the server action; the second is the JSON body built above.
        asyncTask.execute("checksingupvalidation", jsonObject.toString());
    }

    /**
     * Sends both the validated first-step values and any step-two values remembered from a
     * previous visit, so step two can restore its selections. It is started for a result so that
     * going back returns them.
     */
    private void sendDataToNxtActivity(String firstName, String lastName, String userName, String email, String password) {
        Intent intent= new Intent(SignUpStepOneActivity.this, SignUpStepTwoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("firstName", firstName);
        bundle.putString("lastName", lastName);
        bundle.putString("userName", userName);
        bundle.putString("email", email);
        bundle.putString("password", password);
        bundle.putString("dob", dob);
        bundle.putString("gender", gender);
        bundle.putParcelable("city", city);
        bundle.putParcelable("hearSource", hearSource);
        bundle.putBoolean("isTermsChecked", isTermsChecked);
        intent.putExtras(bundle);
        startActivityForResult(intent, STEP_TWO_REQUEST_CODE);

    }
}
