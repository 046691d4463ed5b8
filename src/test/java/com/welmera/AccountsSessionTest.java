/*
 * Covers how the app picks its first screen and how a session starts and ends. The cases are:
 * splash routing for a plain user, a business owner and an owner without a business; the guest
 * shell, whose guarded items ask for log-in; sign-in by name with remember-me; Facebook sign-in
 * and its failures; and logout. Each test checks both the stored preferences read through Config
 * and the stub server's tables. afterSplash clears the preferences and signs in again before each
 * launch, so the three routings in one test never share a session.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import com.facebook.login.LoginManager;
import com.welmera.util.Config;
import com.welmera.util.RestClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A1 to A3, B3 and B4: the splash's routing, guests, signing in (by name or Facebook) and out. */
public class AccountsSessionTest extends AccountsTest {

	@Test
	public void splashRoutesUserAndOwners() throws Exception {
		// The three accounts differ by role. The first lands on the user shell, the second owns
		// business 1 and opens its details, and the third has business id 0 and returns to the
		// welcome screen.
		assertEquals(BaseActivityUsers.class.getName(), afterSplash("sara", "secret1"));
		assertEquals(BusinessDetails.class.getName(), afterSplash("omar", "secret2"));
		assertEquals(WelcomeActivity.class.getName(), afterSplash("nadia", "secret5"));
	}

	@Test
	public void guestSeesShellAndIsAskedToLogIn() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup().get()
				.findViewById(R.id.welcome_guest_button).performClick();
		BaseActivityUsers shell = follow(BaseActivityUsers.class);
		assertEquals(string(R.string.guestUser), shell.txtUserName.getText().toString());
		assertEquals(string(R.string.login), shell.logout.getText().toString());
		// Each guarded item, tapped as a guest, shows the log-in prompt. sees closes it, so the
		// next tap starts with no alert showing.
		for (int guarded : new int[]{R.id.img_fav_unsel, R.id.img_profile_unsel, R.id.img_notification_unsel,
				R.id.editProfile, R.id.editFriends, R.id.txtSettings}) {
			shell.findViewById(guarded).performClick();
			sees(string(R.string.loginFirstText));
		}
		// This time the prompt is accepted, which should close the shell and open the welcome
		// screen.
		shell.findViewById(R.id.img_profile_unsel).performClick();
		alert(string(R.string.loginFirstText)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle(0) runs the work posted by the click before the shell is checked for finishing.
		idle(0);
		assertTrue(shell.isFinishing());
		follow(WelcomeActivity.class);
	}

	@Test
	public void signInFromWelcomeOpensShellAndRemembers() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup().get()
				.findViewById(R.id.welcome_login_button).performClick();
		SignInActivity screen = follow(SignInActivity.class);
		// Remember-me is on, so a fresh sign-in screen later shows the same name and password.
		Intent home = signIn(screen, "sara", "secret1", true);
		assertEquals(BaseActivityUsers.class.getName(), home.getComponent().getClassName());
		assertEquals("value", home.getStringExtra("data"));
		assertEquals("Sara", Config.getUserFrstName(app()));
		assertEquals("Amman", Config.getUserCity(app()));
		assertEquals("Female", Config.getUserGender(app()));
		// The image URL is the server's files base plus the stored file name.
		assertEquals(server.files() + "profile.png", Config.getUserImage(app()));

		SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
		assertEquals("sara", text(again, R.id.sign_in_user_name_edit_text));
		assertEquals("secret1", text(again, R.id.sign_in_password_edit_text));
	}

	@Test
	public void signInRoutesOwnersAndRefusesWrongPassword() throws Exception {
		SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// Checks run in a fixed order: blank name first, then blank password. Only when both are
		// filled is the server asked.
		screen.findViewById(R.id.sign_in_button).performClick();
		sees(string(R.string.error_message_user_name_blank));
		type(screen, R.id.sign_in_user_name_edit_text, "omar");
		screen.findViewById(R.id.sign_in_button).performClick();
		sees(string(R.string.error_message_password_blank));

		type(screen, R.id.sign_in_password_edit_text, "secret9");
		screen.findViewById(R.id.sign_in_button).performClick();
		sees("The user name or password is wrong.");
		// A refused password must leave the session flag false.
		assertFalse(Config.getISLOGGEDIN(app()));

		// An owner opens the details of their business and stores its id. An owner whose business
		// id is 0 gets the add-business screen instead.
		assertEquals(BusinessDetails.class.getName(),
				signIn(screen, "omar", "secret2", false).getComponent().getClassName());
		assertEquals("1", Config.getBusinessid(app()));
		assertEquals(AddBusinessActivity.class.getName(),
				signIn(screen, "nadia", "secret5", false).getComponent().getClassName());
		assertEquals("0", Config.getBusinessid(app()));
	}

	@Test
	public void facebookLoginCreatesAccountAndOpensShell() throws Exception {
		// The fake LoginManager returns this profile. The app creates a user keyed by facebook_id,
		// with the email as user name and the letter M for male.
		LoginManager.setSignedInProfile(new JSONObject().put("id", "2002").put("email", "rami@example.com")
				.put("first_name", "Rami").put("last_name", "Aziz").put("name", "Rami Aziz")
				.put("gender", "male").toString(), null);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.welcome_facebook_login_button).performClick();
		follow(BaseActivityUsers.class);
		JSONObject user = server.db.where("users", "facebook_id", "2002").get(0);
		assertEquals("rami@example.com", user.getString("username"));
		assertEquals("M", user.getString("gender"));
		assertEquals(user.getString("id"), Config.getUserId(app()));
		assertEquals("Rami", Config.getUserFrstName(app()));
		// The image is the Graph picture URL built from the Facebook id, not a file on the server.
		assertEquals("http://graph.facebook.com/2002/picture?type=large", Config.getUserImage(app()));
		assertTrue(Config.getISLOGGEDIN(app()));
	}

	@Test
	public void facebookLoginCancelledOrIncompleteOrRefused() throws Exception {
		// With no profile set, the login acts as cancelled: no alert shows and no screen starts.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.welcome_facebook_login_button).performClick();
		idle(0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(app()).getNextStartedActivity());

		// A profile without an email ends with the no-internet message.
		LoginManager.setSignedInProfile("{\"id\":\"2003\",\"first_name\":\"No\",\"last_name\":\"Mail\","
				+ "\"name\":\"No Mail\",\"gender\":\"female\"}", null);
		welcome.findViewById(R.id.welcome_facebook_login_button).performClick();
		sees(string(R.string.error_no_internet_message));

		// An empty id is refused with its own message, and the session stays closed.
		LoginManager.setSignedInProfile("{\"id\":\"\",\"email\":\"x@example.com\",\"first_name\":\"X\","
				+ "\"last_name\":\"Y\",\"name\":\"X Y\",\"gender\":\"male\"}", null);
		welcome.findViewById(R.id.welcome_facebook_login_button).performClick();
		sees("Facebook did not give an account.");
		assertFalse(Config.getISLOGGEDIN(app()));
	}

	@Test
	public void logoutFromDrawerKeepsRememberMeAndImei() throws Exception {
		// The device id is stored before sign-in, and the check at the end expects it on the
		// server after a later sign-in.
		Config.setDeviceIMEI(app(), "356938035643809");
		signIn(Robolectric.buildActivity(SignInActivity.class).setup().get(), "lina", "secret3", true);
		// The token is kept so the test can show below that the server no longer accepts it after
		// logout.
		String token = Config.getToken(app());
		BaseActivityUsers shell = shell();
		shell.findViewById(R.id.menuicon).performClick();
		shell.logout.performClick();
		alert(string(R.string.areyousuretologout)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		follow(WelcomeActivity.class);
		assertFalse(Config.getISLOGGEDIN(app()));
		assertEquals("", Config.getToken(app()));
		// A direct call with the old token gets replyCode error, so logout also ended the session
		// on the server.
		RestClient client = new RestClient(server.url() + "/mobile/get_user_settings");
		client.AddHeader("token", token);
		client.Execute(RestClient.RequestMethod.POST, app());
		assertEquals("error", new JSONObject(client.getResponse()).getString("replyCode"));

		// Remember-me survives logout: the name and the checked box come back on a new sign-in
		// screen.
		SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
		assertEquals("lina", text(again, R.id.sign_in_user_name_edit_text));
		assertTrue(((CheckBox) again.findViewById(R.id.sign_in_remember_check_box)).isChecked());
		signIn("lina", "secret3");
		assertEquals("356938035643809", server.db.get("users", "3").getString("imei_unique_id"));
	}

	@Test
	public void logoutForgetsAPasswordSavedWithoutRememberMe() throws Exception {
		signIn("lina", "secret3");
		// Saving a password (here the same one) stores it on the device.
		Activity_Change_Password change = Robolectric.buildActivity(Activity_Change_Password.class).setup().get();
		type(change, R.id.edOldPwd, "secret3");
		type(change, R.id.edNewPasswrd, "secret3");
		type(change, R.id.edConfirmPwd, "secret3");
		change.findViewById(R.id.btnUpdate).performClick();
		sees("Your password has been changed.");
		BaseActivityUsers shell = shell();
		shell.findViewById(R.id.menuicon).performClick();
		shell.logout.performClick();
		alert(string(R.string.areyousuretologout)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		follow(WelcomeActivity.class);
		// This sign-in was made without remember-me, so logout must remove the stored password
		// key.
		assertFalse(app().getSharedPreferences(Config.APP_PREFERENCE_KEY, Context.MODE_PRIVATE).contains(Config.PASSWORD_KEY));
	}

	@Test
	public void refusedLogoutKeepsUserSignedIn() throws Exception {
		signIn("karim", "secret4");
		BaseActivityUsers shell = shell();
		// The shell's data loads before the token is spoiled, so only the logout request carries
		// the value the server rejects.
		loaded();
		Config.setToken(app(), "expired");
		shell.findViewById(R.id.menuicon).performClick();
		shell.logout.performClick();
		alert(string(R.string.areyousuretologout)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		loaded();
		assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
		// The refused logout shows the server's message and keeps the session flag set.
		assertTrue(Config.getISLOGGEDIN(app()));
	}

	/** Signs in, then starts the app again on a device that allows the phone state; the screen it lands on. */
	private static String afterSplash(String user, String password) throws Exception {
		// Clearing the preferences first makes each call independent of the previous sign-in.
		Config.clearPref(app());
		signIn(user, password);
		// The splash runs on a device that grants phone state and reports a device id.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Five seconds of idle time let the splash finish before the screen it started is read.
		idle(5000);
		return started().getComponent().getClassName();
	}
}
