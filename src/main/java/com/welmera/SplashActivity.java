/*
 * Shows a fullscreen splash screen, starts crash reporting and loads the device IMEI saved in
 * Config, then picks the next screen. On Android 6.0 and above it first asks for READ_PHONE_STATE
 * under request code 15. A grant arrives through onRequestPermissionsResult, and older versions go
 * straight on; either way continueNextProcess is called. That method posts a runnable that runs
 * after SPLASH_TIME. The runnable blocks until an IMEI is stored, then routes by login state, role
 * id and business id. A refused permission ends in a dialog whose only button closes the activity.
 */
package com.welmera;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.crittercism.app.Crittercism;
import com.welmera.util.Config;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class SplashActivity extends BaseActivity {

	/**
	 * Delay in milliseconds before routing: 5000 ms is 5 seconds.
	 */
	private static final int SPLASH_TIME = 5000;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";// REPLACE THIS WITH YOURS
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);

		Crittercism.initialize(getApplicationContext(),
				"YOUR_CRITTERCISM_APP_ID");
		// Seeds deviceIMEI from the stored value; if it is empty, the delayed runnable keeps
		// calling setDeviceIMEInumber until it is filled.
		deviceIMEI = Config.getDeviceIMEI(SplashActivity.this);

		// Runtime permissions exist only from API 23, where they must be granted before use; older
		// versions grant them at install and go straight on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				// The answer comes back in onRequestPermissionsResult under the same code 15,
				// which continues only on a grant.
				ActivityCompat.requestPermissions(this,
						Config.PERMISSIONS_READ_PHONE,
						15);
			} else
				continueNextProcess();
		} else
			continueNextProcess();

	}

	private void continueNextProcess() {
		startTask();
	}

	/**
	 * Built with no Looper while the activity is being constructed on the main thread, so the
	 * posted runnable runs on the UI thread.
	 */
	private Handler handler = new Handler();
	private String deviceIMEI ="";
	private String deviceId="";

	private void startTask() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Each pass blocks the UI thread in the reader thread's join, so routing waits
				// until an IMEI has been stored.
				while (TextUtils.isEmpty(deviceIMEI))
					setDeviceIMEInumber();
				// NEW_TASK together with CLEAR_TASK empties the task, splash included, which is
				// why these branches need no finish().
				if (!Config.getISLOGGEDIN(SplashActivity.this)) {
					Intent i = new Intent(SplashActivity.this,
							WelcomeActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
				} else {

					// Routing by stored strings: role id "3" with business id "0" goes to
					// WelcomeActivity; role "3" with business id "12" goes to BusinessDetails; any
					// other role goes to BaseActivityUsers.
					if (Config.getRoleId(SplashActivity.this)
							.equalsIgnoreCase("3")) {
						if (Config.getBusinessid(SplashActivity.this)
								.equalsIgnoreCase("0")) {
							Intent i = new Intent(SplashActivity.this,
									WelcomeActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(i);
						} else {
							Intent i = new Intent(SplashActivity.this,
									BusinessDetails.class);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(i);
						}
					} else {
						// This branch sets no clear-task flags, so finish() is what keeps the
						// splash out of the back stack.
						Intent startNewActivityOpen = new Intent(
								SplashActivity.this, BaseActivityUsers.class);
						startNewActivityOpen.putExtra("data", "value");
						startActivity(startNewActivityOpen);
						finish();
					}
				}
			}
		}, SPLASH_TIME);
	}

	private void setDeviceIMEInumber() {

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				String IMEInumber = Config
						.getDeviceIMEI(SplashActivity.this.getApplicationContext());
				// TextUtils.isEmpty covers both null and "", so the loop keeps asking
				// TelephonyManager while getDeviceId returns nothing, then stores the result and
				// reads it back into deviceIMEI.
				while (TextUtils.isEmpty(IMEInumber)) {
					TelephonyManager telephonyManager = (TelephonyManager) SplashActivity.this
							.getSystemService(Context.TELEPHONY_SERVICE);
					IMEInumber = telephonyManager.getDeviceId();
					Config.setDeviceIMEI(SplashActivity.this.getApplicationContext(),
							IMEInumber);
					Log.d(SplashActivity.class.getName(), "IMEInumber --> "
							+ IMEInumber);
					deviceIMEI = Config
							.getDeviceIMEI(SplashActivity.this);
				}

			}
		});
		t.start();
		// The splash waits for this one reader, so its loop starts no second thread while the
		// first is still reading, and sees the IMEI the reader stored.
		try {
			t.join();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Reads the GCM registration id on a background thread, keeps it in deviceId and returns it;
	 * it has no onPostExecute, so the field is the only place the result lands.
	 */
	public class DeviceID extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			deviceId = GCMRegistrar.getRegistrationId(SplashActivity.this);
			return deviceId;

		}

	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 15:
				// An empty grantResults, which happens when the request is interrupted, counts as
				// a refusal and shows the dialog.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
					continueNextProcess();
				else
					showDialogForPermissionRequest(15);
				break;
		}
	}

	private void showDialogForPermissionRequest(int permissionsRequestType) {

		// The message is the line for the request type, a newline, then the modify-permission
		// line; a code other than 15 gives only the newline and the second line.
		String msg = "";
		switch (permissionsRequestType) {
			case 15:
				msg += getResources().getString(R.string.call_permission_missing);
				break;
		}
		msg += "\n" + getResources().getString(R.string.modify_perm);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name)).setMessage(msg)
				.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SplashActivity.this.finish();
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Gets the current registration id for application on GCM service.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration id, or empty string if the registration is not
	 *         complete.
	 */
	private String getRegistrationId(Context context) {
		String registrationId = Config.getDeviceId(context);
		if (registrationId.isEmpty()) {
			Log.i("", "Registration not found.");
			return "";
		}
		return registrationId;
	}

	private void registerInBackground() {
	}

	/**
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration id
	 */
	private void storeRegistrationId(Context context, String regId) {

		Config.setDeviceId(context, regId);
	}

	/**
	 * Returns true only when the availability code is SUCCESS; every other code returns false,
	 * even after the resolution dialog is shown.
	 */
	protected boolean checkPlayServices() {
		boolean retValue = true;
		// Check if google play services is installed on device or not
		final int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());
		if (resultCode != ConnectionResult.SUCCESS) {
			// if play services is available but user needs to update the same.
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				final Dialog dialog = GooglePlayServicesUtil
						.getErrorDialog(resultCode, this,
								PLAY_SERVICES_RESOLUTION_REQUEST);
				if (dialog == null) {
					retValue = false;
					Config.showAlert(
							getApplicationContext(),
							"Google Play Services Error",
							"This device is not supported for required Goole Play Services");
				} else {
					dialog.show();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Dismissing the dialog closes the activity only for SERVICE_INVALID;
							// other recoverable codes leave the screen open.
							if (ConnectionResult.SERVICE_INVALID == resultCode) {
								finish();
							}
						}
					});
				}
			} else {
				Config.showAlert(
						getApplicationContext(),
						"Google Play Services Error",
						"This device is not supported for required Goole Play Services");
			}
			retValue = false;
		}
		return retValue;
	}
}
