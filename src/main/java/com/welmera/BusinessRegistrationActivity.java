/*
 * Runs a business sign-up screen. On creation it fetches the "hear about us" options from the
 * server when the device is online. The register button then runs a chain of field checks that
 * ends in a signup request. Both network calls are AsyncTasks that share one progress dialog and
 * post JSON built from Config values. Each task checks the reply's replyCode and shows replyMsg on
 * failure. The form values are copied into fields by checkandRegister before SignUpAsyncTask reads
 * them on its background thread, so the task must start only after validation passes. A successful
 * signup stores role "3" and, once the user acknowledges the server message, opens SignInActivity
 * and closes this screen.
 */
package com.welmera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmera.bean.HearSource;
import com.welmera.custom.CustomProgressDialog;
import com.welmera.util.Config;
import com.welmera.util.RestClient;
import com.welmera.util.Utils;
import com.google.android.gcm.GCMRegistrar;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessRegistrationActivity extends BaseActivity {

	private EditText firstNameEditText, lastNameEditText, userNameEditText, emailEditText, passwordEditText, rePasswordEditText;
	private TextView hearSourceButton,termsCondition;
	private Button register;
	private ImageView close_btn;
	/**
	 * Filled by GetSignUpDataAsyncTask. If that request fails or the device was offline at start,
	 * it stays empty, the picker never opens, and registration can never pass the source check.
	 */
	private ArrayList<HearSource> hearSourceArrayList;
	/**
	 * Set only from the picker dialog and null until the user picks an item; while null,
	 * registration is blocked.
	 */
	private HearSource selectedHearSource;
	private HearSource hearSource;
	private CheckBox termsCheckBox;
	/**
	 * Shared progress dialog, created once by showProgessDialog and reused by both tasks.
	 */
	Dialog dialog;
	/**
	 * Filled step by step by checkandRegister with trimmed input, then read by SignUpAsyncTask
	 * when it builds the request body.
	 */
	String firstName, lastName, userName, email, password, rePassword;
	Charset asciiCharset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_businessregister);
		initializeUI();
		Charset.forName("US-ASCII");
	}

	private void initializeUI() {
		firstNameEditText = (EditText) findViewById(R.id.sign_up_first_name_edit_text);
		lastNameEditText = (EditText) findViewById(R.id.sign_up_last_name_edit_text);
		userNameEditText = (EditText) findViewById(R.id.sign_up_user_name_edit_text);
		emailEditText = (EditText) findViewById(R.id.sign_up_email_edit_text);
		passwordEditText = (EditText) findViewById(R.id.sign_up_password_edit_text);
		rePasswordEditText = (EditText) findViewById(R.id.sign_up_re_password_edit_text);
		hearSourceButton = (TextView) findViewById(R.id.sign_up_hear_button);
		register = (Button) findViewById(R.id.sign_up_register_button);
		close_btn = (ImageView) findViewById(R.id.close_btn);
		termsCondition=(TextView) findViewById(R.id.txtTermsConditionBusiness);

		termsCondition.setOnClickListener(this);

		termsCheckBox = (CheckBox) findViewById(R.id.sign_up_terms_check_box);

		hearSourceArrayList = new ArrayList<HearSource>();

		hearSourceButton.setOnClickListener(this);
		register.setOnClickListener(this);
		close_btn.setOnClickListener(this);

		// Pressing Next on the confirm-password keyboard focuses and opens the source picker; any
		// other action returns false and falls through to default handling.
		rePasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					hearSourceButton.requestFocus();
					hearSourceButton.performClick();
					handled = true;
				}
				return handled;
			}
		});

		// The option list is fetched only here, so being offline at start leaves the picker empty
		// for the rest of this screen's life.
		if (!Utils.isOnline(this)) {
			Utils.showInternetErrorOKAlertDialog(this);
		} else {
			new GetSignUpDataAsyncTask().execute();
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with one alert. The order is:
	 * names present, user name at least 5 characters ("abcd" fails), email matching Android's
	 * EMAIL_ADDRESS pattern, password at least 6 characters, confirmation equal, source chosen,
	 * terms ticked, then connectivity.
	 */
	private void checkandRegister() {

		firstName = firstNameEditText.getText().toString().trim();
		if (firstName.isEmpty()) {
			Utils.showAlertDialogBox(this, getString(R.string.error_message_first_name_blank), null);
		} else {
			lastName = lastNameEditText.getText().toString().trim();
			if (lastName.isEmpty()) {
				Utils.showAlertDialogBox(this, getString(R.string.error_message_last_name_blank), null);
			} else {
				userName = userNameEditText.getText().toString().trim();
				if (userName.isEmpty()) {
					Utils.showAlertDialogBox(this, getString(R.string.error_message_user_name_blank), null);
				} else {
					if (userName.length() <5) {
						Utils.showAlertDialogBox(this, getString(R.string.error_message_name_length), null);
					}else {
						email = emailEditText.getText().toString().trim();
						if (email.isEmpty()) {
							Utils.showAlertDialogBox(this, getString(R.string.enterEmail), null);
						} else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
							Utils.showAlertDialogBox(this, getString(R.string.error_message_email_invalid), null);
						} else {
							// Because of the trim, leading or trailing spaces never count toward
							// the 6-character minimum, and the trimmed value is the one sent.
							password = passwordEditText.getText().toString().trim();
							if (password.isEmpty()) {
								Utils.showAlertDialogBox(this, getString(R.string.error_message_password_blank), null);
							} else {
								if (password.length() >= 6) {
									rePassword = rePasswordEditText.getText().toString().trim();
									if (rePassword.isEmpty()) {
										Utils.showAlertDialogBox(this, getString(R.string.error_message_re_password_blank), null);
									} else {
										if (!password.equals(rePassword)) {
											Utils.showAlertDialogBox(this, getString(R.string.error_message_password_not_match), null);
										} else {
											if (selectedHearSource == null) {
												Utils.showAlertDialogBox(this, getString(R.string.error_message_about_us_source_unselect), null);
											} else {
												if (!termsCheckBox.isChecked()) {
													Utils.showAlertDialogBox(this, getString(R.string.error_message_terms_unselect), null);
												} else {
													if (!Utils.isOnline(this)) {
														Utils.showInternetErrorOKAlertDialog(this);
													} else {
														// Without a stored device token the GCM path runs
														// first. That path starts the signup itself, so both
														// branches end in one SignUpAsyncTask.
														if (Config.getDeviceId(this).isEmpty()) {
															initGoogleRegid();
														} else {
															new SignUpAsyncTask().execute();
														}
													}
												}
											}
										}
									}
								} else {
									Utils.showAlertDialogBox(this, getString(R.string.error_message_password_length), null);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the GCM registration id and saves it through Config.setDeviceId when present;
	 * otherwise it asks GCMRegistrar to register. register only starts an asynchronous
	 * registration, and the signup is launched immediately either way, so the request carries
	 * whatever Config.getDeviceId returns at that moment.
	 */
	private void initGoogleRegid() {
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		String regId = GCMRegistrar.getRegistrationId(this);
		Log.v("Google Devie Id", "" + regId);
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			GCMRegistrar.setRegisteredOnServer(this, true);
		} else {
			Config.setDeviceId(this, regId);
		}
		new SignUpAsyncTask().execute();
	}

	@Override
	public void onClick(View v) {
		// The base activity's onClick runs first, so it still sees every click before the cases
		// here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sign_up_hear_button:
			showHearSourceDialog();
			break;
		case R.id.txtTermsConditionBusiness:
			openTermsConditionActivity();
			break;

		case R.id.sign_up_register_button:
			checkandRegister();
			break;

		case R.id.close_btn:
			finish();
			break;

		default:
			break;
		}
	}

	private void openTermsConditionActivity()
	{
		Intent intent=new Intent(this,Activity_Terms_Condition.class);
		startActivity(intent);
	}

	/**
	 * Builds the labels in list order, so dialog indexes match hearSourceArrayList indexes. The
	 * current choice is preselected by matching id; with no choice or no match, item 0 is
	 * preselected. Nothing is shown when the list is empty.
	 */
	private void showHearSourceDialog() {
		if (hearSourceArrayList.size() != 0) {
			String[] arr = new String[hearSourceArrayList.size()];
			for (int i = 0; i < hearSourceArrayList.size(); i++) {
				arr[i] = hearSourceArrayList.get(i).name;
			}
			int selected = 0;
			if (selectedHearSource != null) {
				for (int i = 0; i < hearSourceArrayList.size(); i++) {
					if (selectedHearSource.id == hearSourceArrayList.get(i).id) {
						selected = i;
						break;
					}
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_about_us_source);
			builder.setSingleChoiceItems(arr, selected, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Only tapping an item sets the choice. Closing the dialog another way keeps
					// the previous value, even though a row appeared selected.
					selectedHearSource = hearSourceArrayList.get(item);
					hearSourceButton.setText(selectedHearSource.name);
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * The dialog is created lazily on first use. show is skipped when the dialog is already
	 * visible or the activity is finishing, so two tasks in a row reuse one window.
	 */
	public void showProgessDialog() {
		if (dialog == null) {
			dialog = new CustomProgressDialog(this, "Registering...");
		}
		if (dialog != null && !dialog.isShowing() && !isFinishing()) {
			dialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (dialog != null && dialog.isShowing() && !isFinishing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Adds each returned option to hearSourceArrayList without clearing it first.
	 */
	private class GetSignUpDataAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgessDialog();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Stays null when the request throws. onPostExecute then fails to parse null and shows
			// the server error dialog.
			String response = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("language_id", Config.getLanguageKey(BusinessRegistrationActivity.this));

				RestClient client = new RestClient(Config.getServerHost(BusinessRegistrationActivity.this, "https://api.example") + "/mobile/getsignupdata");
				client.setEntity(jsonObject.toString());
				client.Execute(RestClient.RequestMethod.POST, BusinessRegistrationActivity.this);
				response = client.getResponse();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				// replyCode is compared case-insensitively, so "SUCCESS" also counts.
				if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
					JSONArray hearSourceJsonArray = jsonObject.getJSONArray("about_us_source");
					for (int i = 0; i < hearSourceJsonArray.length(); i++) {
						JSONObject hearSourceJsonObject = hearSourceJsonArray.getJSONObject(i);
						HearSource hearSource=new HearSource();
						hearSource.id=hearSourceJsonObject.getInt("id");
						hearSource.name=hearSourceJsonObject.getString("name");
						hearSourceArrayList.add(hearSource);
					}
				} else {
					Utils.showAlertDialogBox(BusinessRegistrationActivity.this, jsonObject.getString("replyMsg"), null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.showServerErrorOKAlertDialog(BusinessRegistrationActivity.this, null);
			}
		}
	}

	/**
	 * Posts the validated form with the language key, the chosen source id, the device token,
	 * device type "A", role "3" and the device IMEI.
	 */
	private class SignUpAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgessDialog();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String response = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("language_id", Config.getLanguageKey(BusinessRegistrationActivity.this));
				jsonObject.put("first_name", firstName);
				jsonObject.put("last_name", lastName);
				jsonObject.put("user_name", userName);
				jsonObject.put("email", email);
				jsonObject.put("password", password);
				// Safe to dereference here only because checkandRegister rejects a null selection
				// before starting this task.
				jsonObject.put("about_us_source", selectedHearSource.id);
				jsonObject.put("device_token", Config.getDeviceId(BusinessRegistrationActivity.this));
				jsonObject.put("device_type", "A");
				jsonObject.put("role_id", "3");
				jsonObject.put("imei_unique_id", Config.getDeviceIMEI(BusinessRegistrationActivity.this));

				RestClient client = new RestClient(Config.getServerHost(BusinessRegistrationActivity.this, "https://api.example") + "/mobile/signup");
				client.setEntity(jsonObject.toString());
				client.Execute(RestClient.RequestMethod.POST, BusinessRegistrationActivity.this);
				response = client.getResponse();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
					// The role is saved only after the server reports success.
					Config.setRoleId(BusinessRegistrationActivity.this,"3");
					showDialogForActivation(jsonObject.getString("replyMsg"));
				} else {
					Utils.showAlertDialogBox(BusinessRegistrationActivity.this, jsonObject.getString("replyMsg"), null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.showServerErrorOKAlertDialog(BusinessRegistrationActivity.this, null);
			}
		}
	}

	/**
	 * Moving to SignInActivity happens in the listener passed to Config.showAlertWithListner, not
	 * on the reply itself, so the screen stays open until the user confirms.
	 */
	private void showDialogForActivation(String message) {
		Config.showAlertWithListner(this, getResources().getString(R.string.app_name), message, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(BusinessRegistrationActivity.this,
						SignInActivity.class);
				startActivity(i);
				finish();
			}
		});
	}
}
