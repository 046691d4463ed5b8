/*
 * Support screen that shows a contact email address and phone number: tapping the email opens a
 * mail-app chooser, and tapping the phone places a call once CALL_PHONE is granted. It also
 * carries the shared side drawer, which sits on the right for English and on the left otherwise.
 * Each drawer item closes the drawer, then opens another screen. Logout asks for confirmation,
 * then calls the "logout" endpoint through RestClientAsykTask. On success it keeps the remember-me
 * details, clears preferences, logs out of Facebook and stores the GCM id again, then restarts at
 * WelcomeActivity in a fresh task.
 */
package com.welmera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;
import com.welmera.util.Utils;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;

import simplesidedrawer.SimpleSideDrawer;

public class Support_Activity extends ActionBarActivity implements View.OnClickListener{
private ImageView navigation_back_button,menuicon;
	private TextView navigation_title;
	private SimpleSideDrawer mNav;
	private TextView editprofile,editbsinessprofile,review,support,logout,emailaddress,mobilenumber;
	/**
	 * Sent to AddBusinessActivity as the "response" extra by openAddBusinessActivity.
	 */
	private String result="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_scale);
		setContentView(R.layout.support_activity);
		sideMenu();
		setactionbar();
		mobilenumber=(TextView)findViewById(R.id.mobilenumber);
		emailaddress=(TextView)findViewById(R.id.emailaddress);
		mobilenumber.setOnClickListener(this);
		emailaddress.setOnClickListener(this);

	}

	private void sideMenu() {
		// The drawer layout has to be attached before its items can be found with findViewById
		// below.
		mNav = new SimpleSideDrawer(this);
		// The side chosen here must match the toggle chosen in onClick for the menu icon, since
		// both test the same language key.
		if(Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("en"))
			mNav.setRightBehindContentView(R.layout.activity_behind_right_simple);
		else
			mNav.setLeftBehindContentView(R.layout.activity_behind_right_simple);
			RelativeLayout left = (RelativeLayout)findViewById(R.id.rlSideMenu);
		editprofile=(TextView)findViewById(R.id.editprofile);
		editbsinessprofile =(TextView)findViewById(R.id.editbsinessprofile);
		review =(TextView)findViewById(R.id.review);
		support =(TextView)findViewById(R.id.support);
		logout =(TextView)findViewById(R.id.logout);
			editbsinessprofile.setOnClickListener(this);
			editprofile.setOnClickListener(this);
			review.setOnClickListener(this);
			support.setOnClickListener(this);
			logout.setOnClickListener(this);
	}

	private void setactionbar() {

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = this
				.getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		v.setLayoutParams(layoutParams);
		v.setBackgroundResource(R.drawable.top_bg);
		actionBar.setCustomView(v);
		Toolbar parent = (Toolbar) v.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		RelativeLayout rlImage = (RelativeLayout) v.findViewById(R.id.rlImage);
		rlImage.setVisibility(View.GONE);

		navigation_title = (TextView) v
				.findViewById(R.id.navigation_title);
		// AllCaps makes the title show in upper case whatever the string resource holds.
		navigation_title.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		navigation_title.setText(getString(R.string.support));
		menuicon = (ImageView) v
				.findViewById(R.id.menuicon);
		menuicon.setVisibility(View.VISIBLE);
		menuicon.setOnClickListener(this);

		ImageView pencil = (ImageView) findViewById(R.id.pencil);

		pencil.setVisibility(View.GONE);
		navigation_title.setVisibility(View.VISIBLE);


		navigation_back_button = (ImageView) v
				.findViewById(R.id.navigation_back_button);
		if (Config.getLanguageKey(this.getApplicationContext())
				.equalsIgnoreCase("ar")) {
			navigation_back_button.setRotation(180);
		}
		navigation_back_button.setOnClickListener(this);
		navigation_back_button.setVisibility(View.VISIBLE);
	}
	@Override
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
			case R.id.menuicon:

				// Toggles the same side the drawer was attached to in sideMenu.
				if(Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("en"))
					mNav.toggleRightDrawer();
				else
					mNav.toggleLeftDrawer();
				break;

			case  R.id.emailaddress:
				// Plays the pop animation on the tapped text, then acts on it.
				emailaddress.startAnimation(Utils.getPopAnimation());
				sendEmail() ;
				break;

			case  R.id.mobilenumber:
				mobilenumber.startAnimation(Utils.getPopAnimation());
				makeCall();
				break;
		case R.id.editprofile:

			// The menu icon's own toggle closes the drawer, on whichever side it sits.
			onClick(menuicon);
			openBusinessprfile();
			break;
			case R.id.review:
				onClick(menuicon);
				startActivity(new Intent(Support_Activity.this,Review_Activity.class));
				break;
			case R.id.editbsinessprofile:
				onClick(menuicon);
				openAddBusinessActivity();
				break;
			case R.id.support:
				onClick(menuicon);
				// Starts a new copy of this screen on top of the current one, since no intent
				// flags are set.
				startActivity(new Intent(Support_Activity.this,Support_Activity.class));
				break;
			case R.id.logout:
				// Logout first asks for confirmation; only the Yes button calls logoutFromApp.
				showAlert();
				break;


	}
	}



	private void openBusinessprfile() {
		startActivity(new Intent(Support_Activity.this,EditBusinessProfile.class));
	}

	private void openAddBusinessActivity() {

		Intent i = new Intent(Support_Activity.this,
				AddBusinessActivity.class);
		i.putExtra("response",result);
		i.putExtra("isEditMode", true);
		startActivity(i);

	}

	private void showAlert() {
		new AlertDialog.Builder(Support_Activity.this)
			.setTitle(getString(R.string.app_name))
			.setMessage(getString( R.string.areyousuretologout))
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	logoutFromApp();
			    }
			 })
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			        // do nothing
			    }
			 })
			.setIcon(android.R.drawable.ic_dialog_alert)
			 .show();
	}


	private void logoutFromApp() {
		// The task posts "logout" and hands the raw reply to onComplete; "Logout..." is the
		// progress text shown while it runs.
		RestClientAsykTask task = new RestClientAsykTask(this,
				new RestClientAsykTask.OnRestComplete() {

					@Override
					public void onComplete(String response) {
						try {
							JSONObject jsonobj=new JSONObject(response);
							// A "replyCode" of "success", in any letter case, completes the
							// logout; any other value shows "replyMsg" as an error.
							if(jsonobj.getString("replyCode").equalsIgnoreCase("success")){
                                SharedPreferences preferences= getSharedPreferences(Config.APP_PREFERENCE_KEY,MODE_PRIVATE);
								// Username, password and remember flag are read before
								// Config.clearPref runs, then written back by initGoogleRegid.
								String Username =preferences.getString(Config.USER_NAME_KEY, "");
								String password =preferences.getString(Config.PASSWORD_KEY, "");
								boolean isremember =preferences.getBoolean(Config.REMEMBER_KEY,false);
								Config.clearPref(Support_Activity.this);
								LoginManager.getInstance().logOut();
								initGoogleRegid(Username,password,isremember,preferences);
								Intent i = new Intent(Support_Activity.this,
										WelcomeActivity.class);
								// Clearing the task keeps Back from returning to screens opened
								// while logged in.
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(i);
								finish();


							} else {
								Config.showAlert(Support_Activity.this,
												Support_Activity.this
														.getString(R.string.error),
												jsonobj.getString("replyMsg"));
							}

						} catch (Exception e) {
							// A malformed reply or a missing key is only printed, so the user sees
							// no message.
							e.printStackTrace();
						}
					}
				}, "Logout...");

		task.execute("logout", "");
	}

	/**
	 * Gets the GCM registration id again after preferences were cleared; an empty id starts a new
	 * registration, and an existing one is stored through Config.setDeviceId.
	 */
	private void initGoogleRegid(String username,String pass,boolean  isremember,SharedPreferences preferences) {
		String deviceID;
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		deviceID = GCMRegistrar.getRegistrationId(this);
		Log.v("Google Devie Id", "" + deviceID);
		if (deviceID.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			GCMRegistrar.setRegisteredOnServer(this, true);
		} else {
			Config.setDeviceId(this, deviceID);

		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(Config.REMEMBER_KEY,isremember);
		editor.putString(Config.USER_NAME_KEY,username);
		// The password outlives the logout only for remember-me, which fills it in at sign-in.
		if (isremember)
			editor.putString(Config.PASSWORD_KEY,pass);
		// commit writes at once, so the restored values are in place before WelcomeActivity
		// starts.
		editor.commit();
	}
	private void sendEmail() {
		Intent i = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to apps that send mail; the displayed
		// address fills the To field.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailaddress.getText().toString()});
		i.putExtra(Intent.EXTRA_SUBJECT, "");
		i.putExtra(Intent.EXTRA_TEXT,     "");
		try {
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
		}
	}
	private void makeCall() {
		// Without the permission it asks under code 6 and stops; onRequestPermissionsResult calls
		// this method again after a grant.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},6);
			return;
		}
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		// ACTION_CALL dials at once with the displayed number: text "123" becomes "tel:123".
		callIntent.setData(Uri.parse("tel:" + mobilenumber.getText().toString()));
		startActivity(callIntent);
	}

	/**
	 * A refusal, or any other request code, leaves the screen as it is.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Once request 6 is allowed, the call is placed without a second tap.
		if (requestCode == 6 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			makeCall();
	}
}
