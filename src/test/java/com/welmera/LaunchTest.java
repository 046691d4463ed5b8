/*
 * Covers SplashActivity's two outcomes around the READ_PHONE_STATE permission: granted, with a
 * device id set, it moves a new user on to WelcomeActivity; refused, it shows an alert whose
 * neutral button closes the splash.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A1: the splash screen routes the user on, after asking for the phone-state permission. */
public class LaunchTest extends AppTest {

	@Test
	public void newUserLandsOnWelcome() {
		// Granting the permission and setting a device id lets the splash go on without asking.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Lets the splash's pending work run before checking which screen it started.
		idle(5000);
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusedPhoneStateShowsAlertAndCloses() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Without the grant, request code 15 is answered as denied, the way the system would.
		splash.get().onRequestPermissionsResult(15, new String[]{Manifest.permission.READ_PHONE_STATE},
				new int[]{PackageManager.PERMISSION_DENIED});
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(alert).getMessage()).startsWith(app().getString(R.string.call_permission_missing)));
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Runs the click's posted work before checking that the splash is finishing.
		idle(0);
		assertTrue(splash.get().isFinishing());
	}
}
