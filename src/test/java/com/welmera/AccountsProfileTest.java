/*
 * Drives the profile editor end to end through Robolectric. A signed-in user opens the editor from
 * the shell's drawer, changes fields and the photo, and saves. The test then checks three things:
 * the values kept on the device, the row held by the stub server, and the image bytes the server
 * stores. A second test signs in through Facebook and walks the editor's checks one field at a
 * time, each save attempt marking the next empty field. assertMarked and choosePhoto build on the
 * screen-following helpers of AccountsTest. choosePhoto must run before the save click because it
 * feeds its results back into the same editor instance.
 */
package com.welmera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.welmera.util.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** L1: editing the profile, with a new photo from the gallery. */
public class AccountsProfileTest extends AccountsTest {

	@Test
	public void editProfileWithGalleryPhoto() throws Exception {
		// The shell is built directly, with the same data extra that sign-in puts on the intent it
		// starts.
		signIn("sara", "secret1");
		ActivityController<BaseActivityUsers> shell = Robolectric.buildActivity(BaseActivityUsers.class,
				new Intent(app(), BaseActivityUsers.class).putExtra("data", "value")).setup();
		shell.get().findViewById(R.id.menuicon).performClick();
		shell.get().editprofile.performClick();
		ActivityEditUserProfile edit = follow(ActivityEditUserProfile.class);
		assertEquals("Sara Ali 1995-04-12 Female Amman", text(edit, R.id.eduserFrstName) + " "
				+ text(edit, R.id.edUserlastName) + " " + text(edit, R.id.btnDob) + " "
				+ text(edit, R.id.btnGender) + " " + text(edit, R.id.btnCity));
		// The city choice needs the cities the editor loads, so wait until Config holds them
		// before any choice dialog is tapped.
		waitFor(() -> Config.getcities(app()) != null);

		type(edit, R.id.eduserFrstName, "Sarah");
		// Months count from 0 in pickDate, so month 5 is saved and shown as the sixth month, as
		// the check below expects.
		pickDate(edit, R.id.btnDob, 1996, 5, 13);
		edit.findViewById(R.id.btnGender).performClick();
		choose(0);
		edit.findViewById(R.id.btnCity).performClick();
		// choose(1) picks the second city in the list, which the server stores as city_id 2.
		choose(1);
		byte[] photo = Files.readAllBytes(new File("stubs/server/images/photo1.png").toPath());
		choosePhoto(edit, photo);
		edit.findViewById(R.id.btnSave).performClick();
		waitFor(() -> "Your profile has been updated.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Sarah 1996-06-13 Male Irbid", Config.getUserFrstName(app()) + " " + Config.getUserDOb(app())
				+ " " + Config.getUserGender(app()) + " " + Config.getUserCity(app()));
		// The server row keeps gender as a letter and the city as an id, while the device keeps
		// their display names.
		JSONObject user = server.db.get("users", "1");
		assertEquals("Sarah M 2", user.getString("firstname") + " " + user.getString("gender") + " "
				+ user.getString("city_id"));
		// The device keeps the full image URL, made of the server's files base plus the stored
		// file name. Reading it back proves the uploaded bytes match the photo.
		assertEquals(server.files() + user.getString("profile_image"), Config.getUserImage(app()));
		try (InputStream in = new URL(Config.getUserImage(app())).openStream()) {
			assertArrayEquals(photo, in.readAllBytes());
		}
		// After a pause and resume, the same shell instance is expected to show the new first name
		// without being rebuilt.
		shell.pause().resume();
		assertEquals("Sarah", shell.get().txtUserName.getText().toString());
	}

	@Test
	public void facebookUserMustFillEveryField() throws Exception {
		// The Facebook profile has no birth date or city, so the editor must ask for them before
		// it saves.
		LoginManager.setSignedInProfile("{\"id\":\"1001\",\"email\":\"karim@example.com\",\"first_name\":\"Karim\","
				+ "\"last_name\":\"Saleh\",\"name\":\"Karim Saleh\",\"gender\":\"male\"}", null);
		Robolectric.buildActivity(WelcomeActivity.class).setup().get()
				.findViewById(R.id.welcome_facebook_login_button).performClick();
		follow(BaseActivityUsers.class);
		ActivityEditUserProfile edit = Robolectric.buildActivity(ActivityEditUserProfile.class).setup().get();
		waitFor(() -> Config.getcities(app()) != null);
		// Clearing both names makes the first name the field marked first. Each later assertMarked
		// moves on only after the previous field is filled, which proves the order: first name,
		// last name, birth date, city.
		type(edit, R.id.eduserFrstName, "");
		type(edit, R.id.edUserlastName, "");
		assertMarked(edit, R.id.eduserFrstName);
		type(edit, R.id.eduserFrstName, "Karim");
		assertMarked(edit, R.id.edUserlastName);
		type(edit, R.id.edUserlastName, "Saleh");
		assertMarked(edit, R.id.btnDob);
		pickDate(edit, R.id.btnDob, 1988, 0, 5);
		assertMarked(edit, R.id.btnCity);
		edit.findViewById(R.id.btnCity).performClick();
		choose(3);
		edit.findViewById(R.id.btnSave).performClick();
		// No toast is checked here; waiting for the stored city name shows the save finished.
		// choose(3) is the fourth city, which the server stores as city_id 4 on this new user's
		// row.
		waitFor(() -> "Zarqa".equals(Config.getUserCity(app())));
		assertEquals("4", server.db.get("users", "4").getString("city_id"));
	}

	/**
	 * Tries to save, then checks that the field carries the shared error text, which is how the
	 * editor marks the first missing field.
	 */
	private static void assertMarked(ActivityEditUserProfile edit, int field) {
		edit.findViewById(R.id.btnSave).performClick();
		assertEquals(string(R.string.error), String.valueOf(((TextView) edit.findViewById(field)).getError()));
	}

	/**
	 * Takes the photo through the pencil: storage allowed, "gallery" chosen, the gallery's pick, then the
	 * crop screen, playing the crop library's part by writing its output file.
	 */
	private static void choosePhoto(ActivityEditUserProfile edit, byte[] photo) throws Exception {
		// Permissions are granted before the pencil is tapped, so the tap is expected to lead
		// straight to the choice dialog.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		edit.findViewById(R.id.imgPencilEdit).performClick();
		choose(1);
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery's answer is a file URI pointing to a copy of the photo in the editor's cache
		// directory.
		File picked = new File(edit.getCacheDir(), "picked.png");
		Files.write(picked.toPath(), photo);
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// The editor then starts the crop screen. It is built from that intent so it receives the
		// picked URI.
		Intent toCrop = started();
		ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, toCrop).setup().get();
		// The crop screen starts a cropper with MediaStore.EXTRA_OUTPUT. The test writes the photo
		// to that path and answers OK with the same URI.
		Intent cropper = started();
		Uri output = cropper.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(output.getPath()).toPath(), photo);
		shadowOf(crop).receiveResult(cropper, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		// The crop screen's own result goes back to the editor under the intent that started it,
		// which closes the chain.
		shadowOf(edit).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}
}
