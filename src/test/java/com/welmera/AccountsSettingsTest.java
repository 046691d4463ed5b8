/*
 * Exercises the user settings screen against the stub server. The two switches read their state
 * from the server and write it back when tapped. The change-password screen checks its fields in
 * order and updates the remembered password. The about, privacy and terms entries open a web view
 * on the server's page in the app's language. openSettings reaches the settings through the
 * shell's drawer and waits for them to load. on reads a switch from the drawable it shows, and
 * page checks the loaded URL and fetches the page text.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.welmera.util.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** L2 to L4: the settings switches, changing the password, and the about, privacy and terms pages. */
public class AccountsSettingsTest extends AccountsTest {

	@Test
	public void settingsSwitchesAreReadFromAndSavedToServer() throws Exception {
		signIn("sara", "secret1");
		Activity_UserSettings settings = openSettings();
		ImageView push = (ImageView) settings.findViewById(R.id.imgNotification);
		ImageView recent = (ImageView) settings.findViewById(R.id.imgRecentView);
		assertTrue(on(push) && on(recent));
		JSONObject user = server.db.get("users", "1");
		// The server's row object is polled directly; after each tap the test waits until the
		// server holds 0.
		push.performClick();
		waitFor(() -> user.getString("push_notification").equals("0"));
		recent.performClick();
		waitFor(() -> user.getString("recently_view_business").equals("0"));
		assertEquals("0", user.getString("push_notification"));

		// A new settings screen must show both switches off, so the state is read back when the
		// screen loads.
		Activity_UserSettings again = Robolectric.buildActivity(Activity_UserSettings.class).setup().get();
		loaded();
		assertTrue(!on((ImageView) again.findViewById(R.id.imgNotification))
				&& !on((ImageView) again.findViewById(R.id.imgRecentView)));
	}

	@Test
	public void changedPasswordIsRememberedAndSignsIn() throws Exception {
		// Sign in with remember-me, so the changed password is saved where the sign-in screen
		// reads it.
		signIn(Robolectric.buildActivity(SignInActivity.class).setup().get(), "lina", "secret3", true);
		openSettings().findViewById(R.id.rlChangePwd).performClick();
		Activity_Change_Password screen = follow(Activity_Change_Password.class);
		type(screen, R.id.edOldPwd, "secret3");
		type(screen, R.id.edNewPasswrd, "linapass");
		type(screen, R.id.edConfirmPwd, "linapass");
		screen.findViewById(R.id.btnUpdate).performClick();
		sees("Your password has been changed.");
		// All three fields are emptied after a successful change.
		assertEquals("", text(screen, R.id.edOldPwd) + text(screen, R.id.edNewPasswrd) + text(screen, R.id.edConfirmPwd));
		assertEquals("linapass", app().getSharedPreferences(Config.APP_PREFERENCE_KEY, Context.MODE_PRIVATE)
				.getString(Config.PASSWORD_KEY, ""));

		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		assertEquals("linapass", text(signIn, R.id.sign_in_password_edit_text));
		// Signing in with the prefilled new password reaches the shell, so the server accepted it.
		signIn.findViewById(R.id.sign_in_button).performClick();
		assertEquals(BaseActivityUsers.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void changePasswordChecks() throws Exception {
		signIn("karim", "secret4");
		Activity_Change_Password screen = Robolectric.buildActivity(Activity_Change_Password.class).setup().get();
		// Each step types text into the field in step[0] (0 means type nothing) and taps Update.
		// It then checks the error on the field in step[2] against the message in step[3]. Old,
		// new and confirm are checked in turn, and a mismatch is marked on the confirm field.
		Object[][] steps = {
				{0, "", R.id.edOldPwd, R.string.error},
				{R.id.edOldPwd, "secret0", R.id.edNewPasswrd, R.string.error},
				{R.id.edNewPasswrd, "karimpass", R.id.edConfirmPwd, R.string.error},
				{R.id.edConfirmPwd, "karimpas", R.id.edConfirmPwd, R.string.error_message_password_not_match},
		};
		for (Object[] step : steps) {
			if ((int) step[0] != 0) {
				type(screen, (int) step[0], (String) step[1]);
			}
			screen.findViewById(R.id.btnUpdate).performClick();
			assertEquals(string((int) step[3]), String.valueOf(((EditText) screen.findViewById((int) step[2])).getError()));
		}
		type(screen, R.id.edConfirmPwd, "karimpass");
		screen.findViewById(R.id.btnUpdate).performClick();
		// Every local check now passes, so the wrong old password is refused by the server.
		sees("The old password is wrong.");
	}

	@Test
	public void aboutPrivacyAndTermsShowServerPagesInAppLanguage() throws Exception {
		signIn("sara", "secret1");
		Activity_UserSettings settings = openSettings();
		settings.findViewById(R.id.rlAbtApp).performClick();
		assertTrue(page(follow(Activity_AboutApp_TermsCondition_Policy.class), "aboutus/en").contains("About the app"));
		settings.findViewById(R.id.rlPolicy).performClick();
		assertTrue(page(follow(Activity_AboutApp_TermsCondition_Policy.class), "privacy_policy/en").contains("Privacy policy"));
		settings.findViewById(R.id.rlTermsCondition).performClick();
		assertTrue(page(follow(Activity_Terms_Condition.class), "terms/en").contains("Terms and conditions"));

		// With Arabic qualifiers, the business form's terms link must load terms/ar on the same
		// terms screen.
		RuntimeEnvironment.setQualifiers("ar");
		BusinessRegistrationActivity form = Robolectric.buildActivity(BusinessRegistrationActivity.class).setup().get();
		form.findViewById(R.id.txtTermsConditionBusiness).performClick();
		assertTrue(page(follow(Activity_Terms_Condition.class), "terms/ar").contains("الشروط والأحكام"));
	}

	/** Opens the settings from the drawer of the shell, and waits for the settings to load. */
	private static Activity_UserSettings openSettings() throws Exception {
		BaseActivityUsers shell = shell();
		shell.findViewById(R.id.menuicon).performClick();
		shell.findViewById(R.id.txtSettings).performClick();
		Activity_UserSettings settings = follow(Activity_UserSettings.class);
		loaded();
		return settings;
	}

	/**
	 * A switch counts as on only when its drawable was created from switch_on; any other drawable
	 * counts as off.
	 */
	private static boolean on(ImageView button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.switch_on;
	}

	/** Checks the screen's web view loaded the server's page at the path, and returns what the server serves there. */
	private static String page(Activity screen, String path) throws Exception {
		// The URL must be exactly the server base, then /mobile/, then the path, as in terms/en.
		// The body is read as UTF-8 so the Arabic text compares correctly.
		String url = shadowOf((WebView) screen.findViewById(R.id.webDocument)).getLastLoadedUrl();
		assertEquals(server.url() + "/mobile/" + path, url);
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
