/*
 * Second registration step: the user picks a birth date, gender, city and how they heard about the
 * app, accepts the terms, and register() posts all of it together with the first-step values to
 * the signup endpoint. On start, init restores any earlier selections passed in. If the device is
 * online, init also runs GetSignUpDataAsyncTask to load the city and hear-source lists the pick
 * dialogs need. Until that load fills them, the city and hear-source buttons do nothing. Going
 * back returns the current selections to the caller as a result, and both async tasks share one
 * progress dialog. A successful signup shows the server's message, then clears the task to
 * SignInActivity.
 */
package com.welmera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welmera.bean.City;
import com.welmera.bean.HearSource;
import com.welmera.custom.CustomProgressDialog;
import com.welmera.util.Config;
import com.welmera.util.RestClient;
import com.welmera.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignUpStepTwoActivity extends BaseActivity {
	private Button dobButton, genderButton, cityButton, hearSourceButton, registerButton, cancelButton;

	private CheckBox termsCheckBox;

	/**
	 * The first-step values come from the intent; dateOfBirth and gender are set by register()
	 * just before the signup task reads them on a background thread.
	 */
	private String firstName, lastName, dateOfBirth, gender, userName, password, email;

	/**
	 * This list and hearSourceArrayList are filled only by GetSignUpDataAsyncTask; while they are
	 * empty, their pick dialogs are not shown.
	 */
	private ArrayList<City> cityArrayList;

	private ArrayList<HearSource> hearSourceArrayList;

	/**
	 * The current choices: they may be restored from the intent, are sent back on back press, and
	 * are matched to list entries by id.
	 */
	private City selectedCity;

	private HearSource selectedHearSource;
    TextView txtTermsCondition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up_step_two);
		init();
	}

	@Override
	protected void init() {
		super.init();
		// Created before any fetch so that the dialogs can test for an empty list even when the
		// fetch never runs.
		cityArrayList = new ArrayList<City>();
		hearSourceArrayList = new ArrayList<HearSource>();
		dobButton = (Button) findViewById(R.id.sign_up_dob_button);
		genderButton = (Button) findViewById(R.id.sign_up_gender_button);
		cityButton = (Button) findViewById(R.id.sign_up_city_button);
		hearSourceButton = (Button) findViewById(R.id.sign_up_hear_button);
		termsCheckBox = (CheckBox) findViewById(R.id.sign_up_terms_check_box);
		registerButton = (Button) findViewById(R.id.sign_up_register_button);
		cancelButton = (Button) findViewById(R.id.sign_up_cancel_button);
		
		txtTermsCondition = (TextView) findViewById(R.id.txtTermsCondition);

		// Present when step one forwards values. The date and gender go straight into the button
		// text, which is where register() and onBackPressed read them later.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			firstName = bundle.getString("firstName");
			lastName = bundle.getString("lastName");
			userName = bundle.getString("userName");
			email = bundle.getString("email");
			password = bundle.getString("password");
			dobButton.setText(bundle.getString("dob"));
			genderButton.setText(bundle.getString("gender"));
			selectedCity = bundle.getParcelable("city");
			if (selectedCity != null) {
				cityButton.setText(selectedCity.name);
			}
			selectedHearSource = bundle.getParcelable("hearSource");
			if (selectedHearSource != null) {
				hearSourceButton.setText(selectedHearSource.name);
			}
			// A missing flag reads as false, leaving the box unchecked.
			termsCheckBox.setChecked(bundle.getBoolean("isTermsChecked"));
		}
        txtTermsCondition.setOnClickListener(this);
		dobButton.setOnClickListener(this);
		genderButton.setOnClickListener(this);
		cityButton.setOnClickListener(this);
		hearSourceButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// When offline only the alert is shown; the lists stay empty, so city and hear source
		// can't be picked on this screen.
		if (!Utils.isOnline(this)) {
			Utils.showInternetErrorOKAlertDialog(this);
		} else {
			new GetSignUpDataAsyncTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sign_up_dob_button:
			showDatePicker();
			break;
		case R.id.sign_up_gender_button:
			showGenderDialog();
			break;
		case R.id.sign_up_city_button:
			showCityDialog();
			break;
		case R.id.sign_up_hear_button:
			showHearSourceDialog();
			break;
		case R.id.sign_up_register_button:
			register();
			break;
            case R.id.txtTermsCondition:
                showTermsConditionActivity();
                break;
		case R.id.sign_up_cancel_button:
			// Cancel abandons the whole registration: clearing the task removes both steps and
			// leaves WelcomeActivity as the only activity.
			Intent intent = new Intent(SignUpStepTwoActivity.this, WelcomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

    private void showTermsConditionActivity() {
        Intent intent = new Intent(SignUpStepTwoActivity.this, Activity_Terms_Condition.class);
        startActivity(intent);
    }

    /**
     * Replaces the default back action. It packs the current selections into the same keys step
     * one reads in onActivityResult, so they are restored if the user continues again. The result
     * code is always RESULT_OK.
     */
    @Override public void onBackPressed() {
		Bundle bundle = new Bundle();
		// An unpicked date or gender goes back as empty text, which register() treats as not
		// selected on the next visit.
		bundle.putString("dob", dobButton.getText().toString());
		bundle.putString("gender", genderButton.getText().toString());
		bundle.putParcelable("city", selectedCity);
		bundle.putParcelable("hearSource", selectedHearSource);
		bundle.putBoolean("isTermsChecked", termsCheckBox.isChecked());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void showDatePicker() {
		DatePickerFragment datePickerFragment = new DatePickerFragment();
		Bundle bundle = new Bundle();
		// The current button text, if any, seeds the picker so it opens on the date already
		// chosen.
		bundle.putString("date", dobButton.getText().toString().trim());
		datePickerFragment.setArguments(bundle);
		datePickerFragment.show(getFragmentManager(), datePickerFragment.getClass().getName());
	}

	/**
	 * Static, as the fragment manager requires; it writes to dobButton of the activity it is shown in.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		/**
		 * Starts from today. If the argument is a "yyyy-MM-dd" string, as written by onDateSet,
		 * the picker opens on that date instead. For example, "1990-07-04" gives year 1990, month
		 * 6 (Calendar months start at 0) and day 4. A string without three dash-separated parts
		 * keeps today, and a non-numeric part throws and also resets to today.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String date = "";
			if (getArguments() != null) {
				date = getArguments().getString("date", "");
			}
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			if (!date.isEmpty()) {
				try {
					String[] arr = date.split("-");
					if (arr.length == 3) {
						year = Integer.parseInt(arr[0]);
						month = Integer.parseInt(arr[1]) - 1;
						day = Integer.parseInt(arr[2]);
					}
				} catch (Exception e) {
					year = c.get(Calendar.YEAR);
					month = c.get(Calendar.MONTH);
					day = c.get(Calendar.DAY_OF_MONTH);
				}
			}

			DatePickerDialog datePicker = new DatePickerDialog(getActivity(), this, year, month, day);
			// Future dates can't be selected.
			datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
			return datePicker;
		}

		/**
		 * Writes the chosen date as "yyyy-MM-dd" with zero-padded month and day, the form
		 * onCreateDialog parses back. For example, year 1990, monthOfYear 6 and dayOfMonth 4 give
		 * "1990-07-04".
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			String day, month;
			if (dayOfMonth < 10) {
				day = "0" + dayOfMonth;
			} else {
				day = "" + dayOfMonth;
			}
			// monthOfYear counts from 0, so one is added for the displayed month.
			int m = (monthOfYear + 1);
			if (m < 10) {
				month = "0" + m;
			} else {
				month = "" + m;
			}

			Calendar cal = Calendar.getInstance();
			cal.set(year, m, dayOfMonth, 0, 0, 0);

			((SignUpStepTwoActivity) getActivity()).dobButton.setText(year + "-" + month + "-" + day);
		}
	}

	/**
	 * Offers the city names in list order and preselects the entry whose id matches selectedCity,
	 * or the first entry if none matches. Picking an item stores that entry, updates the button
	 * and closes the dialog. Nothing happens while the list is empty.
	 */
	private void showCityDialog() {
		if (cityArrayList.size() != 0) {
			final String[] arr = new String[cityArrayList.size()];
			for (int i = 0; i < cityArrayList.size(); i++) {
				arr[i] = cityArrayList.get(i).name;
			}
			int selectedIndex = 0;
			if (selectedCity != null) {
				for (int i = 0; i < cityArrayList.size(); i++) {
					// Matched by id, so a selection restored from the intent lines up with the
					// freshly loaded entries.
					if (selectedCity.id == cityArrayList.get(i).id) {
						selectedIndex = i;
						break;
					}
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_city);
			builder.setSingleChoiceItems(arr, selectedIndex, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int index) {
					selectedCity = cityArrayList.get(index);
					cityButton.setText(selectedCity.name);
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Same pattern as the city dialog, applied to hearSourceArrayList and selectedHearSource.
	 */
	private void showHearSourceDialog() {
		if (hearSourceArrayList.size() != 0) {
			final String[] arr = new String[hearSourceArrayList.size()];
			for (int i = 0; i < hearSourceArrayList.size(); i++) {
				arr[i] = hearSourceArrayList.get(i).name;
			}
			int selectedIndex = 0;
			if (selectedHearSource != null) {
				for (int i = 0; i < hearSourceArrayList.size(); i++) {
					if (selectedHearSource.id == hearSourceArrayList.get(i).id) {
						selectedIndex = i;
						break;
					}
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.how_did_u_hear_about_us);
			builder.setSingleChoiceItems(arr, selectedIndex, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int index) {
					selectedHearSource = hearSourceArrayList.get(index);
					hearSourceButton.setText(selectedHearSource.name);
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	@SuppressLint("DefaultLocale")
	private void showGenderDialog() {
		// The options come from the gender_array resource for the current locale. Preselection
		// stays at index 0 unless the button text matches the index-1 label checked below for the
		// language key.
		final String[] arr = getResources().getStringArray(R.array.gender_array);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.select_gender);
		int selectedIndex = 0;
		String gender = genderButton.getText().toString();
		// Index 1 is female in both the English and the Arabic gender list
		if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("en")) {
			if (gender.toLowerCase().equals("female")) {
				selectedIndex = 1;
			}
		} else {
			if (gender.toLowerCase().equals("\u0623\u0646\u062b\u0649")) {
				selectedIndex = 1;
			}
		}
		builder.setSingleChoiceItems(arr, selectedIndex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int index) {
				// The button keeps the full label; register() reduces it to its first character
				// before sending.
				genderButton.setText(arr[index]);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Checks date, gender, city, hear source and terms in that order and stops at the first
	 * missing one; when all are present and the device is online, it starts SignUpAsyncTask. Date
	 * and gender are read from the button texts, so a restored selection counts the same as a
	 * fresh one.
	 */
	public void register() {
		dateOfBirth = dobButton.getText().toString();
		if (dateOfBirth.isEmpty()) {
			Utils.showAlertDialogBox(this, getString(R.string.error_message_dob_unselect), null);
			return;
		}
		String genderText = genderButton.getText().toString();
		if (TextUtils.isEmpty(genderText)) {
			Utils.showAlertDialogBox(this, getString(R.string.error_message_gender_unselect), null);
			return;
		}

		// Only the first letter of the gender is sent
		gender = genderText.substring(0, 1);

		if (gender.isEmpty()) {
			Utils.showAlertDialogBox(this, getString(R.string.error_message_gender_unselect), null);
			return;
		}
		if (selectedCity == null) {
			Utils.showAlertDialogBox(this, getString(R.string.error_message_city_unselect), null);
			return;
		}
		if (selectedHearSource == null) {
			Utils.showAlertDialogBox(this, getString(R.string.error_message_about_us_source_unselect), null);
			return;
		}
		if (!termsCheckBox.isChecked()) {
			Utils.showAlertDialogBox(this, getString(R.string.error_message_terms_unselect), null);
			return;
		}
		if (!Utils.isOnline(this)) {
			Utils.showInternetErrorOKAlertDialog(this);
		} else {
			new SignUpAsyncTask().execute();
		}
	}

	/**
	 * Sends the whole registration as one JSON POST off the UI thread, with the shared progress
	 * dialog covering the request.
	 */
	private class SignUpAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgessDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("language_id", Config.getLanguageKey(SignUpStepTwoActivity.this));
				jsonObject.put("first_name", firstName);
				jsonObject.put("last_name", lastName);
				jsonObject.put("user_name", userName);
				jsonObject.put("email", email);
				jsonObject.put("password", password);
				jsonObject.put("dob", dateOfBirth);
				jsonObject.put("gender", gender);
				// Only the ids of the city and hear source are sent. register() has already
				// checked that both are non-null before starting this task.
				jsonObject.put("city", selectedCity.id);
				jsonObject.put("about_us_source", selectedHearSource.id);
				jsonObject.put("device_token", Config.getDeviceId(SignUpStepTwoActivity.this));
				jsonObject.put("device_type", "A");
				jsonObject.put("role_id", "2");
				jsonObject.put("imei_unique_id", Config.getDeviceIMEI(SignUpStepTwoActivity.this));

					// The host comes from Config, and the path selects the signup endpoint.
					RestClient client = new RestClient(Config.getServerHost(SignUpStepTwoActivity.this, "https://app-backend.example") + "/mobile/signup");
					client.setEntity(jsonObject.toString());
					client.Execute(RestClient.RequestMethod.POST, SignUpStepTwoActivity.this);
					response = client.getResponse();

			} catch (Exception e) {
				// Any failure leaves response null, which onPostExecute turns into the
				// server-error dialog.
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before parsing so the dialog closes on every outcome.
			dismissProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				// On success the account is marked as not a Facebook login, and the server message
				// is shown with a handler leading to sign-in. Any other replyCode shows replyMsg
				// and leaves the form filled for another try.
				if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
					Config.setIsFacebookLoginUser(SignUpStepTwoActivity.this, false);
					showActivationDialog(jsonObject.getString("replyMsg"));
				} else {
					Utils.showAlertDialogBox(SignUpStepTwoActivity.this, jsonObject.getString("replyMsg"), null);
				}
			} catch (Exception e) {
				// Reached for a null, non-JSON or incomplete response.
				e.printStackTrace();
				Utils.showServerErrorOKAlertDialog(SignUpStepTwoActivity.this, null);
			}
		}
	}

	/**
	 * Loads the city and hear-source options for the current language from the getsignupdata
	 * endpoint; it runs once, from init.
	 */
	private class GetSignUpDataAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgessDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("language_id", Config.getLanguageKey(SignUpStepTwoActivity.this));
				RestClient client = new RestClient(Config.getServerHost(SignUpStepTwoActivity.this, "https://app-backend.example") + "/mobile/getsignupdata");
				client.setEntity(jsonObject.toString());
				client.Execute(RestClient.RequestMethod.POST, SignUpStepTwoActivity.this);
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
				// Entries are appended in server order, which is the order the dialogs list them.
				// Cities are also stored through Config.setCities. If an entry lacks id or name,
				// the exception ends parsing, keeps the entries already added and shows the server
				// error.
				if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
					JSONArray cityJsonArray = jsonObject.getJSONArray("cities");
					for (int i = 0; i < cityJsonArray.length(); i++) {
						JSONObject cityJsonObject = cityJsonArray.getJSONObject(i);
						City city = new City();
						city.id = cityJsonObject.getInt("id");
						city.name = cityJsonObject.getString("name");
						cityArrayList.add(city);
					}
					Config.setCities(SignUpStepTwoActivity.this, cityArrayList);
					JSONArray hearSourceJsonArray = jsonObject.getJSONArray("about_us_source");
					for (int i = 0; i < hearSourceJsonArray.length(); i++) {
						JSONObject hearSourceJsonObject = hearSourceJsonArray.getJSONObject(i);
						HearSource hearSource = new HearSource();
						hearSource.id = hearSourceJsonObject.getInt("id");
						hearSource.name = hearSourceJsonObject.getString("name");
						hearSourceArrayList.add(hearSource);
					}
				} else {
					Utils.showAlertDialogBox(SignUpStepTwoActivity.this, jsonObject.getString("replyMsg"), null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.showServerErrorOKAlertDialog(SignUpStepTwoActivity.this, null);
			}

		}

	}

	/**
	 * One progress dialog shared by both tasks. It is created once with the "Registering..."
	 * label, so the data fetch shows that label too.
	 */
	Dialog dialog;

	/**
	 * Creates the dialog lazily and shows it only when it isn't already showing and the activity
	 * isn't finishing.
	 */
	public void showProgessDialog() {
		if (dialog == null) {
			dialog = new CustomProgressDialog(this, "Registering...");
		}
		if (dialog != null && !dialog.isShowing() && !isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Dismissal is skipped while the activity is finishing.
	 */
	public void dismissProgressDialog() {
		if (dialog != null && dialog.isShowing() && !isFinishing()) {
			dialog.dismiss();
		}
	}

	/**
	 * The dialog's handler starts SignInActivity in a cleared task, so neither sign-up step stays
	 * on the back stack.
	 */
	private void showActivationDialog(String replyMsg) {

		Config.showAlertWithListner(this, getResources().getString(R.string.app_name), replyMsg, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(SignUpStepTwoActivity.this, SignInActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}
		});

	}
}
