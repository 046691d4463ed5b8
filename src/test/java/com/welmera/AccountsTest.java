/*
 * Shared helpers for the account tests, built on AppTest. They wait on Robolectric's record of
 * started screens and shown dialogs, open a started screen with its real intent, and fill or read
 * views. Most helpers wait through waitFor, so a test moves on only after the app has reacted.
 * started() takes the intent it returns off the queue, so each started screen can be followed only
 * once.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welmera.custom.CustomProgressDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Base of the account tests: following the screens the app opens, and reading its alerts. */
public abstract class AccountsTest extends AppTest {

	/** Signs in on the screen and returns the intent of the screen it opens. */
	protected static Intent signIn(SignInActivity screen, String user, String password, boolean remember)
			throws Exception {
		type(screen, R.id.sign_in_user_name_edit_text, user);
		type(screen, R.id.sign_in_password_edit_text, password);
		((CheckBox) screen.findViewById(R.id.sign_in_remember_check_box)).setChecked(remember);
		screen.findViewById(R.id.sign_in_button).performClick();
		// The outcome of sign-in is whatever screen it starts next.
		return started();
	}

	/** Waits for the next screen the app starts, checks it is the given one and opens it. */
	protected static <T extends Activity> T follow(Class<T> screen) throws Exception {
		Intent intent = started();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building the activity from the captured intent keeps its extras.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits for the app to start a screen and returns its intent. */
	protected static Intent started() throws Exception {
		// Peeking does not consume the intent, so the wait leaves it queued; the get below then
		// takes it off.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Waits for an alert with the message to show, and returns it. */
	protected static AlertDialog alert(String message) throws Exception {
		try {
			waitFor(() -> alertShowing(message) != null);
		} catch (AssertionError e) {
			StringBuilder shown = new StringBuilder();
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof AlertDialog && dialog.isShowing()) {
					shown.append(" \"").append(shadowOf((AlertDialog) dialog).getMessage()).append('"');
				}
			}
			throw new AssertionError("no alert \"" + message + "\"; showing:" + shown);
		}
		return alertShowing(message);
	}

	/** Waits for an alert with the message to show, and closes it. */
	protected static void sees(String message) throws Exception {
		alert(message).dismiss();
	}

	/**
	 * Compares the message's string form exactly, and the first showing match is returned.
	 */
	private static AlertDialog alertShowing(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** The dialog of that kind that shows, or null. */
	private static <T extends Dialog> T showing(Class<T> kind) {
		// Keeps the last match in ShadowDialog's list, so when several are showing the later one
		// wins.
		T found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (kind.isInstance(dialog) && dialog.isShowing()) {
				found = kind.cast(dialog);
			}
		}
		return found;
	}

	/** Waits until no progress dialog shows (the screen's data has loaded). */
	protected static void loaded() throws Exception {
		waitFor(() -> showing(CustomProgressDialog.class) == null);
	}

	/** Picks the date in the date picker that the button opens (month from 0). */
	protected static void pickDate(Activity screen, int button, int year, int month, int day) {
		screen.findViewById(button).performClick();
		// idle(0) runs posted work so the picker is showing before it is looked up. The second
		// idle lets the OK click take effect.
		idle(0);
		DatePickerDialog picker = showing(DatePickerDialog.class);
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	/** Taps the item of the choice dialog that the last tap opened. */
	protected static void choose(int item) {
		// Uses the latest alert dialog, so it must follow the tap that opened the choice list,
		// with no other alert shown in between.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String string(int id) {
		return app().getString(id);
	}
}
