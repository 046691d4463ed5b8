/*
 * Lets a business user change their first and last name and, optionally, their password. The
 * fields are pre-filled from Config. The save button runs checks in onClick before
 * updatebusinessname posts an edit_profile request through RestClientAsykTask. Its callback
 * updates the stored names and, if a new password was typed, the stored password, then closes the
 * screen. The action bar is a custom view showing only a back button, rotated for Arabic, and
 * custom transition animations are set in onCreate and onPause.
 */
package com.welmera;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;

import org.json.JSONObject;

public class EditBusinessProfile extends ActionBarActivity implements
		View.OnClickListener {

	private EditText edOldPwd, edNewPwd, edConfirmPwd, edit_first_name_edit_text,edit_last_name_edit_text;
	private TextView edUserName;
	private Button save_button;
	private ImageView menuicon,navigation_back_button;
	private TextView navigation_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_scale);

		setContentView(R.layout.editbusinessprofile);
		setactionbar();
		initializeUI();
	}

	private void initializeUI() {

		edit_first_name_edit_text = (EditText) findViewById(R.id.edit_first_name_edit_text);
		edit_last_name_edit_text = (EditText) findViewById(R.id.edit_last_name_edit_text);

		// The email is shown as a plain TextView and is not part of the edit request.
		edUserName = (TextView) findViewById(R.id.edMail);

        edOldPwd = (EditText) findViewById(R.id.edOldPwdBuisness);
        edNewPwd = (EditText) findViewById(R.id.edNewPasswrdBusiness);
		edConfirmPwd = (EditText) findViewById(R.id.edConfirmPwdBusiness);

		save_button = (Button) findViewById(R.id.save_button);


		save_button.setOnClickListener(this);
		edUserName.setText(Config.getBusinessMail(this));
		// Index 0 holds the first name and index 1 the last name, matching the order passed to
		// setFirstnameLastname after a save.
		edit_first_name_edit_text.setText(Config.getFirstnamelastname(EditBusinessProfile.this)[0]);
		edit_last_name_edit_text.setText(Config.getFirstnamelastname(EditBusinessProfile.this)[1]);


		edit_first_name_edit_text.requestFocus();
	}

	/**
	 * Runs on every pause, not only when leaving, and sets the closing animation pair.
	 */
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_open_scale,
				R.anim.activity_close_translate);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.navigation_back_button:
			finish();

			break;

		case R.id.save_button:

// Save checks stop at the first failure. Both names must be non-blank. If the old password is
// filled, the new and confirm fields are checked. If only a new password is filled, the old one is
// required. With old and new password both empty, the names alone are saved.
if(edit_first_name_edit_text.getText().toString().trim().isEmpty()){

	Config.showAlert(EditBusinessProfile.this,getResources().getString(R.string.error),getResources().getString(R.string.error));
	edit_first_name_edit_text.requestFocus();
	edit_first_name_edit_text.setError(getResources().getString(R.string.error));
}
else if(edit_last_name_edit_text.getText().toString().trim().isEmpty()){
	Config.showAlert(EditBusinessProfile.this,getResources().getString(R.string.error),getResources().getString(R.string.error));
	edit_last_name_edit_text.requestFocus();
	edit_last_name_edit_text.setError(getResources().getString(R.string.error));
}

else if(!edOldPwd.getText().toString().isEmpty()){
	if(edNewPwd.getText().toString().trim().isEmpty()){
		Config.showAlert(EditBusinessProfile.this, getResources().getString(R.string.error), getResources().getString(R.string.error));
		edNewPwd.requestFocus();
	}
	if(edConfirmPwd.getText().toString().trim().isEmpty()){
		Config.showAlert(EditBusinessProfile.this,getResources().getString(R.string.error),getResources().getString(R.string.error));
		edConfirmPwd.requestFocus();
	}
	else if(!edNewPwd.getText().toString().equals(edConfirmPwd.getText().toString())) {
		Config.showAlert(EditBusinessProfile.this,getResources().getString(R.string.error),getResources().getString(R.string.error_message_password_not_match));
	}
else{
updatebusinessname();

}
}
	else if(!edNewPwd.getText().toString().trim().isEmpty()){
if(edOldPwd.getText().toString().trim().isEmpty()){
	Config.showAlert(EditBusinessProfile.this,getResources().getString(R.string.error),getResources().getString(R.string.error));
	edOldPwd.requestFocus();
}
else {

	if(!edNewPwd.getText().toString().trim().equals(edConfirmPwd.getText().toString().trim())){

		Config.showAlert(EditBusinessProfile.this,getResources().getString(R.string.error),getResources().getString(R.string.error_message_password_not_match));

		}
else{

		updatebusinessname();
	}}}
else{
	updatebusinessname();
}



			break;
		}
	}

	/**
	 * Sends the names untrimmed, along with both password fields as typed. On success, it shows
	 * the server's message, stores the names returned by the server and a changed password, and
	 * closes the screen.
	 */
	private void updatebusinessname() {

		// A parse or key error in the reply is only printed, leaving the screen open with no
		// message.
		RestClientAsykTask task = new RestClientAsykTask(
				EditBusinessProfile.this, new RestClientAsykTask.OnRestComplete() {

			@Override
			public void onComplete(String response) {
				try {

					JSONObject json = new JSONObject(response);
				 if (json.getString("replyCode").equalsIgnoreCase(
							"success")) {

						Toast.makeText(
								EditBusinessProfile.this,
								json.getString("replyMsg"),
								Toast.LENGTH_LONG).show();


						// The stored names come from the reply's firstname and lastname keys, not
						// from the edit fields, so they follow what the server saved.
						Config.setFirstnameLastname(EditBusinessProfile.this,json.getString("firstname"),json.getString("lastname"));

					 SharedPreferences settings = getSharedPreferences(Config.APP_PREFERENCE_KEY,	Context.MODE_PRIVATE);
					 SharedPreferences.Editor editor = settings.edit();
					 // Only a changed password is stored; a names-only save keeps the saved one.
					 if (!edNewPwd.getText().toString().isEmpty()) {
						 editor.putString(Config.PASSWORD_KEY,edNewPwd.getText().toString()).apply();
					 }
					  finish();
					}
					else {
						Config.showAlert(EditBusinessProfile.this,getString(R.string.error),json.getString("replyMsg"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "Updating...");
		// The body is read from the fields at the moment the checks pass, after the callback is
		// attached but before execute.
		JSONObject json = new JSONObject();
		try {

			json.put("first_name",
					edit_first_name_edit_text.getText().toString());
			json.put("last_name",
					edit_last_name_edit_text.getText().toString());
			json.put("old_password",
					edOldPwd.getText().toString());
			json.put("new_password",
					edNewPwd.getText().toString());



		} catch (Exception e) {
			// A JSON error while building is only printed, so the request still goes out with
			// whatever keys were added before it.
			e.printStackTrace();
		}
		task.execute("edit_profile",
				json.toString());
	}
	/**
	 * Replaces the action bar content with the actionbar layout stretched to full size. The parent
	 * Toolbar's insets are zeroed so the custom view reaches both edges.
	 */
	private void setactionbar() {
		////////////////////setting up actionbar//////////

		// getting display of the action bar
		final ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowHomeEnabled(false); // disable logo
		actionbar.setDisplayShowCustomEnabled(true); // enable custom view

		// hide the name of the activity
		actionbar.setDisplayShowTitleEnabled(false);

		// using custom view to the top
		LayoutInflater inflator = this
				.getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar, null);

		// show the custom view whole action bar
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// setting parameters to the view
		v.setLayoutParams(params);
		actionbar.setCustomView(v);
		Toolbar parent = (Toolbar) v.getParent();
		parent.setContentInsetsAbsolute(0, 0);

		navigation_title = (TextView) v.findViewById(R.id.navigation_title);
		navigation_title.setFilters(new InputFilter[] {new InputFilter.AllCaps() } );
		navigation_title.setText(getResources().getString(R.string.editbusinessprofile));


		menuicon = (ImageView) v.findViewById(R.id.menuicon);

		menuicon.setVisibility(View.GONE);

		RelativeLayout rlImage=(RelativeLayout) v.findViewById(R.id.rlImage);
		rlImage.setVisibility(View.GONE);

		menuicon.setOnClickListener(this);

		navigation_back_button=(ImageView)v.findViewById(R.id.navigation_back_button);
		// For Arabic the back arrow is rotated 180 degrees so it points the other way in a
		// right-to-left layout.
		if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")) {
			navigation_back_button.setRotation(180f);
		}

		ImageView pencil = (ImageView) findViewById(R.id.pencil);
		pencil.setVisibility(View.GONE);



		// Routes the back button to onClick, whose navigation_back_button case finishes the
		// activity.
		navigation_back_button.setOnClickListener(this);
		navigation_back_button.setVisibility(View.VISIBLE);
	 }

	private void resetData() {
		edOldPwd.setText("");
		edNewPwd.setText("");
		edConfirmPwd.setText("");
	}
}
