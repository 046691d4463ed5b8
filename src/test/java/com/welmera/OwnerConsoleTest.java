/*
 * Robolectric tests of the owner's home and its drawer, the owner's account screen and the support
 * screen. Each test signs in through the shared helper, builds a screen, taps its views, and then
 * checks the intents it started, its alert messages and toasts, the saved preferences and the
 * users table of the stub server. started pops Robolectric's queue of started activities, so each
 * call takes the next intent in order.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welmera.util.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** M1 the owner's home and drawer, M2 the owner's account, M8 support. */
public class OwnerConsoleTest extends AppTest {

	/** Signs in as the owner of Burger House and opens the home the sign-in screen opens. */
	private static BusinessDetails home() throws Exception {
		signIn("omar", "secret2");
		// The home is built without an intent and is ready once the owner's business name appears.
		BusinessDetails home = Robolectric.buildActivity(BusinessDetails.class).setup().get();
		waitFor(() -> texts(home).contains("Burger House"));
		return home;
	}

	private static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void ownerHomeShowsTheBusinessAndItsDrawerOpensTheConsole() throws Exception {
		BusinessDetails home = home();
		assertTrue(texts(home).contains("Burger House in Rainbow Street"));
		assertTrue(texts(home).contains("Friday: Closed"));
		assertTrue(texts(home).contains("Reviews: 1"));

		// items and screens are parallel arrays: the drawer entry at index i must start the screen
		// at index i.
		int[] items = {R.id.editprofile, R.id.editbsinessprofile, R.id.review, R.id.support};
		Class<?>[] screens = {EditBusinessProfile.class, AddBusinessActivity.class, Review_Activity.class,
				Support_Activity.class};
		for (int i = 0; i < items.length; i++) {
			// The drawer is reopened on each pass because tapping an entry closes it, as the
			// isShown check that follows confirms.
			home.findViewById(R.id.menuicon).performClick();
			assertTrue(home.findViewById(items[i]).isShown());
			home.findViewById(items[i]).performClick();
			assertFalse(home.findViewById(items[i]).isShown());
			Intent intent = started(home);
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
	}

	@Test
	public void drawerLogoutSignsTheOwnerOut() throws Exception {
		BusinessDetails home = home();
		home.findViewById(R.id.menuicon).performClick();
		home.findViewById(R.id.logout).performClick();
		// Confirming the logout dialog finishes the home, starts WelcomeActivity and clears the
		// logged-in flag.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> home.isFinishing());
		assertEquals(WelcomeActivity.class.getName(), started(home).getComponent().getClassName());
		assertFalse(Config.getISLOGGEDIN(app()));
	}

	@Test
	public void ownerChangesNamesAndPassword() throws Exception {
		signIn("nadia", "secret5");
		EditBusinessProfile screen = Robolectric.buildActivity(EditBusinessProfile.class).setup().get();
		assertEquals("nadia@example.com", ((TextView) screen.findViewById(R.id.edMail)).getText().toString());
		// The email is a plain TextView, so the owner cannot edit it on this screen.
		assertFalse(screen.findViewById(R.id.edMail) instanceof EditText);
		assertEquals("Nadia", text(screen, R.id.edit_first_name_edit_text));
		type(screen, R.id.edit_first_name_edit_text, "Nadine");
		type(screen, R.id.edOldPwdBuisness, "secret5");
		type(screen, R.id.edNewPasswrdBusiness, "newsecret5");
		type(screen, R.id.edConfirmPwdBusiness, "newsecret5");
		screen.findViewById(R.id.save_button).performClick();
		waitFor(() -> screen.isFinishing());
		assertEquals("Your profile has been updated.", ShadowToast.getTextOfLatestToast());
		assertEquals("Nadine", Config.getFirstnamelastname(app())[0]);
		assertEquals("Nadine", server.db.get("users", "5").getString("firstname"));
		// A successful change also saves the new password in the app preferences, next to the new
		// first name stored in Config and on the server.
		assertEquals("newsecret5", app().getSharedPreferences(Config.APP_PREFERENCE_KEY, 0).getString(Config.PASSWORD_KEY, ""));

		// The logged-in flag is cleared so that signIn logs in again, which shows that the server
		// now accepts the new password.
		Config.setISLOGGEDIN(app(), false);
		signIn("nadia", "newsecret5");
		assertEquals("5", Config.getUserId(app()));
	}

	@Test
	public void accountRulesRefuseBadInput() throws Exception {
		signIn("omar", "secret2");
		// The stored password is kept so the end of the test can show that every refused attempt
		// left it unchanged.
		String password = server.db.get("users", "2").getString("password");
		EditBusinessProfile screen = Robolectric.buildActivity(EditBusinessProfile.class).setup().get();
		// A last name made only of a space counts as empty: save shows the error alert and marks
		// the field with the same error text.
		type(screen, R.id.edit_last_name_edit_text, " ");
		assertEquals(app().getString(R.string.error), alertAfterSave(screen));
		assertEquals(app().getString(R.string.error), ((EditText) screen.findViewById(R.id.edit_last_name_edit_text)).getError());

		type(screen, R.id.edit_last_name_edit_text, "Haddad");
		// A new password without the old one is refused with the general error.
		type(screen, R.id.edNewPasswrdBusiness, "another2");
		assertEquals(app().getString(R.string.error), alertAfterSave(screen));

		type(screen, R.id.edOldPwdBuisness, "secret2");
		// A confirmation that differs only in letter case, or in one character, gives the
		// not-match error, so the comparison is exact.
		type(screen, R.id.edConfirmPwdBusiness, "Another2");
		assertEquals(app().getString(R.string.error_message_password_not_match), alertAfterSave(screen));
		type(screen, R.id.edConfirmPwdBusiness, "another3");
		assertEquals(app().getString(R.string.error_message_password_not_match), alertAfterSave(screen));

		// A wrong old password passes the local checks and is rejected by the server, so the test
		// waits for that alert and the screen stays open.
		type(screen, R.id.edOldPwdBuisness, "wrong22");
		type(screen, R.id.edConfirmPwdBusiness, "another2");
		screen.findViewById(R.id.save_button).performClick();
		waitFor(() -> "The old password is wrong.".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(screen.isFinishing());
		assertEquals(password, server.db.get("users", "2").getString("password"));
	}

	@Test
	public void supportOpensMailAndDialsAfterThePermission() throws Exception {
		signIn("omar", "secret2");
		Support_Activity support = Robolectric.buildActivity(Support_Activity.class).setup().get();
		support.findViewById(R.id.emailaddress).performClick();
		Intent chooser = started(support);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send mail...", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(app().getString(R.string.biz_support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Tapping the number asks for CALL_PHONE first, and no call intent is started before the
		// permission is granted.
		support.findViewById(R.id.mobilenumber).performClick();
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(support).getLastRequestedPermission().requestedPermissions[0]);
		assertFalse(Intent.ACTION_CALL.equals(started(support).getAction()));
		shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
		// The grant is delivered by calling the permission callback directly with request code 6,
		// after which the call intent to the support number is started.
		support.onRequestPermissionsResult(6, new String[]{Manifest.permission.CALL_PHONE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		Intent call = started(support);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + app().getString(R.string.biz_support_phone), call.getDataString());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps Save and gives the message of the alert it shows at once. */
	private static String alertAfterSave(Activity screen) {
		// The alert is read right after the click without waiting, so this helper only suits
		// checks that show their alert synchronously.
		screen.findViewById(R.id.save_button).performClick();
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
