/*
 * Walks user sign-up through its two screens, and the single business registration form, each
 * against the stub server. The two-step test shows that step two hands its choices back to step
 * one when the user goes back, so the next step two shows them again. The check tests fill one
 * field at a time and expect the first failing check's message. They end with the server refusing
 * a user name that is taken. fill types the six fields both forms share.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welmera.util.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** B1 and B2: signing up as a user in two steps, and registering a business account. */
public class AccountsSignUpTest extends AccountsTest {

	@Test
	public void signUpInTwoStepsKeepingChoicesOnBack() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup().get()
				.findViewById(R.id.welcome_signup_button).performClick();
		SignUpStepOneActivity one = follow(SignUpStepOneActivity.class);
		// Step one carries the typed fields to step two in the intent it starts.
		fill(one, "Maya", "Haddad", "mayah", "maya@example.com", "secret7", "secret7");
		one.findViewById(R.id.sign_up_contiune_button).performClick();
		Intent toTwo = started();
		SignUpStepTwoActivity two = Robolectric.buildActivity(SignUpStepTwoActivity.class, toTwo).setup().get();
		loaded();
		pickDate(two, R.id.sign_up_dob_button, 1998, 4, 20);
		two.findViewById(R.id.sign_up_gender_button).performClick();
		choose(1);
		two.findViewById(R.id.sign_up_city_button).performClick();
		choose(2);
		two.findViewById(R.id.sign_up_hear_button).performClick();
		choose(0);
		((CheckBox) two.findViewById(R.id.sign_up_terms_check_box)).setChecked(true);
		// Going back makes step two return its choices as a result. Handing that result to step
		// one is what lets the next step two restore them.
		two.onBackPressed();
		shadowOf(one).receiveResult(toTwo, shadowOf(two).getResultCode(), shadowOf(two).getResultIntent());

		one.findViewById(R.id.sign_up_contiune_button).performClick();
		two = follow(SignUpStepTwoActivity.class);
		loaded();
		// pickDate was given month 4, shown here as the fifth month because months count from 0.
		assertEquals("1998-05-20", text(two, R.id.sign_up_dob_button));
		assertEquals("Female", text(two, R.id.sign_up_gender_button));
		assertEquals("Aqaba", text(two, R.id.sign_up_city_button));
		assertEquals("Friends", text(two, R.id.sign_up_hear_button));
		// The success alert's OK opens sign-in with FLAG_ACTIVITY_CLEAR_TASK set.
		two.findViewById(R.id.sign_up_register_button).performClick();
		alert("Your account has been created. You can sign in now.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent signIn = started();
		assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
		assertTrue((signIn.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		// The server stores the gender as F and the third city as city_id 3. The first source
		// becomes about_us_source 1, and a user account gets role_id 2.
		JSONObject user = server.db.where("users", "username", "mayah").get(0);
		assertEquals("maya@example.com", user.getString("email"));
		assertEquals("1998-05-20", user.getString("dob"));
		assertEquals("F", user.getString("gender"));
		assertEquals("3", user.getString("city_id"));
		assertEquals("1", user.getString("about_us_source"));
		assertEquals("2", user.getString("role_id"));
	}

	@Test
	public void stepOneStopsAtFirstFaultThenAsksServer() throws Exception {
		SignUpStepOneActivity one = Robolectric.buildActivity(SignUpStepOneActivity.class).setup().get();
		// Each row types text into a field (0 means nothing) and expects the message of the next
		// failing check. A four-letter user name fails the length check while a five-letter one
		// passes it. That five-letter name is then refused by the server once every local check
		// passes. Likewise a three-letter password fails its length check and a seven-letter one
		// passes.
		Object[][] steps = {
				{0, "", R.string.error_message_first_name_blank},
				{R.id.sign_up_first_name_edit_text, "Maya", R.string.error_message_last_name_blank},
				{R.id.sign_up_last_name_edit_text, "Haddad", R.string.error_message_user_name_blank},
				{R.id.sign_up_user_name_edit_text, "maya", R.string.error_message_name_length},
				{R.id.sign_up_user_name_edit_text, "karim", R.string.error_message_email_blank},
				{R.id.sign_up_email_edit_text, "maya@", R.string.error_message_email_invalid},
				{R.id.sign_up_email_edit_text, "maya2@example.com", R.string.error_message_password_blank},
				{R.id.sign_up_password_edit_text, "abc", R.string.error_message_password_length},
				{R.id.sign_up_password_edit_text, "secret7", R.string.error_message_re_password_blank},
				{R.id.sign_up_re_password_edit_text, "secret8", R.string.error_message_password_not_match},
		};
		for (Object[] step : steps) {
			if ((int) step[0] != 0) {
				type(one, (int) step[0], (String) step[1]);
			}
			one.findViewById(R.id.sign_up_contiune_button).performClick();
			sees(string((int) step[2]));
		}
		type(one, R.id.sign_up_re_password_edit_text, "secret7");
		one.findViewById(R.id.sign_up_contiune_button).performClick();
		sees("This user name is already taken.");
	}

	@Test
	public void stepTwoNeedsEveryChoiceAndShowsRefusal() throws Exception {
		// Step two is built directly with step one's extras, using a user name that already exists
		// on the server.
		SignUpStepTwoActivity two = Robolectric.buildActivity(SignUpStepTwoActivity.class,
				new Intent(app(), SignUpStepTwoActivity.class).putExtra("firstName", "Kim").putExtra("lastName", "Lee")
						.putExtra("userName", "karim").putExtra("email", "kim@example.com")
						.putExtra("password", "secret7")).setup().get();
		loaded();
		two.findViewById(R.id.sign_up_register_button).performClick();
		sees(string(R.string.error_message_dob_unselect));
		pickDate(two, R.id.sign_up_dob_button, 2000, 0, 1);
		// Each choice is demanded in turn: Register shows that choice's message, then picking item
		// 0 moves on to the next choice.
		int[][] choices = {
				{R.id.sign_up_gender_button, R.string.error_message_gender_unselect},
				{R.id.sign_up_city_button, R.string.error_message_city_unselect},
				{R.id.sign_up_hear_button, R.string.error_message_about_us_source_unselect},
		};
		for (int[] choice : choices) {
			two.findViewById(R.id.sign_up_register_button).performClick();
			sees(string(choice[1]));
			two.findViewById(choice[0]).performClick();
			choose(0);
		}
		two.findViewById(R.id.sign_up_register_button).performClick();
		sees(string(R.string.error_message_terms_unselect));
		((CheckBox) two.findViewById(R.id.sign_up_terms_check_box)).setChecked(true);
		two.findViewById(R.id.sign_up_register_button).performClick();
		sees("This user name is already taken.");

		// Cancel starts the welcome screen.
		two.findViewById(R.id.sign_up_cancel_button).performClick();
		assertEquals(WelcomeActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void offlineStepTwoShowsInternetError() throws Exception {
		// With no active network, step two reports the missing internet as soon as it opens.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(SignUpStepTwoActivity.class).setup();
		sees(string(R.string.error_no_internet_message));
	}

	@Test
	public void registerBusinessAccountFromWelcome() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup().get()
				.findViewById(R.id.addbusiness).performClick();
		BusinessRegistrationActivity form = follow(BusinessRegistrationActivity.class);
		loaded();
		fill(form, "Hala", "Odeh", "halaodeh", "hala@example.com", "secret8", "secret8");
		((TextView) form.findViewById(R.id.sign_up_re_password_edit_text)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		choose(3);
		assertEquals("Advertisement", text(form, R.id.sign_up_hear_button));
		((CheckBox) form.findViewById(R.id.sign_up_terms_check_box)).setChecked(true);
		form.findViewById(R.id.sign_up_register_button).performClick();
		alert("Your account has been created. You can sign in now.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		follow(SignInActivity.class);
		// The form finishes once sign-in opens, and the device keeps role 3 for business accounts.
		assertTrue(form.isFinishing());
		assertEquals("3", Config.getRoleId(app()));

		JSONObject user = server.db.where("users", "username", "halaodeh").get(0);
		assertEquals("3", user.getString("role_id"));
		assertEquals("4", user.getString("about_us_source"));
	}

	@Test
	public void businessRegistrationChecks() throws Exception {
		BusinessRegistrationActivity form = Robolectric.buildActivity(BusinessRegistrationActivity.class).setup().get();
		loaded();
		// With the email and both passwords blank, the form reports the email first.
		fill(form, "Hala", "Odeh", "guide", "", "", "");
		form.findViewById(R.id.sign_up_register_button).performClick();
		sees(string(R.string.enterEmail));
		fill(form, "Hala", "Odeh", "guide", "hala2@example.com", "secret8", "secret8");
		form.findViewById(R.id.sign_up_register_button).performClick();
		sees(string(R.string.error_message_about_us_source_unselect));
		form.findViewById(R.id.sign_up_hear_button).performClick();
		choose(0);
		form.findViewById(R.id.sign_up_register_button).performClick();
		sees(string(R.string.error_message_terms_unselect));
		((CheckBox) form.findViewById(R.id.sign_up_terms_check_box)).setChecked(true);
		form.findViewById(R.id.sign_up_register_button).performClick();
		// Only after every local check passes does the server refuse the taken name.
		sees("This user name is already taken.");
	}

	/**
	 * Types all six shared fields; an empty string clears a field.
	 */
	private static void fill(android.app.Activity form, String first, String last, String user, String email,
							 String password, String again) {
		type(form, R.id.sign_up_first_name_edit_text, first);
		type(form, R.id.sign_up_last_name_edit_text, last);
		type(form, R.id.sign_up_user_name_edit_text, user);
		type(form, R.id.sign_up_email_edit_text, email);
		type(form, R.id.sign_up_password_edit_text, password);
		type(form, R.id.sign_up_re_password_edit_text, again);
	}
}
