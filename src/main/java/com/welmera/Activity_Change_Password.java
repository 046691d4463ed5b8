/*
 * Lets the user change their password. The activity sets up a custom action bar that shows only a
 * back arrow and a title. When the update button is clicked it checks the three password fields,
 * then posts the old and new passwords to the "changePassword" action through RestClientAsykTask.
 * onClick is the one listener for both the back arrow and the button. A success reply saves the
 * password the server returns in the app preferences, shows the reply message and clears the form.
 * Any other reply code shows the server's message under an error title.
 */
package com.welmera;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Change_Password extends ActionBarActivity implements View.OnClickListener {
    private ImageView navigation_back_button,menuicon,imgClose,imgTick;
    private TextView navigation_title;
    EditText edOldPasswrd,edNewPassword,edConfirmPassword;
    Button btnUpdate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chnage_password);
        initView();
        setActionBar();
    }

    /**
     * Looks up the three password fields. The update button is wired to this activity's onClick,
     * which sends it to validateData.
     */
    private void initView() {
        edOldPasswrd = (EditText) findViewById(R.id.edOldPwd);
        edConfirmPassword = (EditText) findViewById(R.id.edConfirmPwd);
        edNewPassword = (EditText) findViewById(R.id.edNewPasswrd);
        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(this);
    }

    /**
     * Replaces the default action bar with the shared actionbar layout and hides every control
     * this screen does not use. The custom view's parent is cast to Toolbar so that its content
     * insets can be set to zero, which lets the layout span the full width.
     */
    private void setActionBar() {

        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);

        View view = getLayoutInflater()
                .inflate(R.layout.actionbar, null);
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layout);
        bar.setCustomView(view);

        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        RelativeLayout userImage = (RelativeLayout) view.findViewById(R.id.rlImage);
        userImage.setVisibility(View.GONE);
        ImageView pencil=(ImageView)findViewById(R.id.pencil);
        pencil.setVisibility(View.GONE);
        navigation_title = (TextView) view.findViewById(R.id.navigation_title);
        // The AllCaps filter shows the title in upper case whatever the string resource holds.
        navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        navigation_title.setText(getString(R.string.changePwd));
        menuicon = (ImageView) view.findViewById(R.id.menuicon);
        menuicon.setVisibility(View.GONE);

        imgClose = (ImageView) view.findViewById(R.id.imgClose);
        imgClose.setVisibility(View.GONE);
        imgTick = (ImageView) view.findViewById(R.id.imgTick);
        imgTick.setVisibility(View.GONE);
        navigation_back_button = (ImageView) view.findViewById(R.id.navigation_back_button);

        // When the language key is Arabic ("ar"), the back arrow is turned 180 degrees so it
        // points the right-to-left way.
        if(Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")){
            navigation_back_button.setRotation(180);
        }

        navigation_back_button.setVisibility(View.VISIBLE);
        navigation_back_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigation_back_button:
                finish();
                break;
            case R.id.btnUpdate:
                validateData();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order, and only the first failing field gets the error and focus, so
     * the user sees one error at a time. Emptiness is tested on trimmed text, so a field holding
     * only spaces counts as empty.
     */
    private void validateData() {
        if (edOldPasswrd.getText().toString().trim().isEmpty()) {
            edOldPasswrd.setError(getString(R.string.error));
            edOldPasswrd.requestFocus();
        }
        else if(edNewPassword.getText().toString().trim().isEmpty()){
            edNewPassword.setError(getString(R.string.error));
            edNewPassword.requestFocus();
        }
        else if(edConfirmPassword.getText().toString().trim().isEmpty()){
            edConfirmPassword.setError(getString(R.string.error));
            edConfirmPassword.requestFocus();
        }
        else if(!edNewPassword.getText().toString().equals(edConfirmPassword.getText().toString())){
            edConfirmPassword.setError(getString(R.string.error_message_password_not_match));
            edConfirmPassword.requestFocus();
        }
        else{
            getChangePasswordData(edOldPasswrd.getText().toString().trim(), edNewPassword.getText().toString().trim(),
                    edConfirmPassword.getText().toString().trim());
        }

    }

    /**
     * Builds a JSON body with language_id, old_password and new_password and runs the task with
     * it. Only the old and new passwords go into the request. The reply is handled in onComplete.
     */
    private void getChangePasswordData(final String oldPwd, final String newPwd, final String conPwd) {
        RestClientAsykTask task = new RestClientAsykTask(Activity_Change_Password.this, new RestClientAsykTask.OnRestComplete() {
            @Override
            public void onComplete(String result) {
                try {
                    JSONObject rootObj = new JSONObject(result);
                    // The reply code is compared without regard to case, so "Success" and
                    // "SUCCESS" both count.
                    if (rootObj.getString("replyCode").equalsIgnoreCase("success")) {

                        SharedPreferences preferences=getSharedPreferences(Config.APP_PREFERENCE_KEY,MODE_PRIVATE);
                        SharedPreferences.Editor editor=preferences.edit();
                        // The value saved comes from the reply's new_password field, not from the
                        // text field.
                        editor.putString(Config.PASSWORD_KEY,rootObj.getString("new_password"));
                        editor.apply();
                        Config.showAlert(Activity_Change_Password.this, rootObj.getString("replyCode"), rootObj.getString("replyMsg"));
                        resetFormData();
                    } else {
                        Config.showAlert(Activity_Change_Password.this, getString(R.string.error), rootObj.getString("replyMsg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "Loading");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language_id", Config.getLanguageKey(getApplicationContext()));
            jsonObject.put("old_password", oldPwd);
            jsonObject.put("new_password", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        task.execute("changePassword", jsonObject.toString());
    }

    /**
     * Runs only after a success reply, so a failed attempt leaves the typed passwords in place for
     * correction.
     */
    private void resetFormData() {
        edConfirmPassword.setText("");
        edNewPassword.setText("");
        edOldPasswrd.setText("");

    }
}
