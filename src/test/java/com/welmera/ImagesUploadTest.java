/*
 * Tests the photo upload screen, ActivityUploadPhoto, from the business detail's upload button
 * through picking or taking a picture, cropping, tagging a friend in the caption and submitting.
 * Each picture is real bytes written to the file the screens name, and the results are fed back
 * with receiveResult because Robolectric only records started activities. The main test follows
 * the upload into server.db, into a notification for the tagged user and back into the refreshed
 * detail and its gallery. The others cover camera and storage permission refusals, recreation
 * while the camera is open, and the refusals on submit with no picture, an unknown business or an
 * unreachable server.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.welmera.util.Config;
import com.welmera.util.ContactsCompletionView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** G1: uploading a photo with a caption that tags a friend, and the screen's refusals. */
public class ImagesUploadTest extends AppTest {

	@Test
	public void uploadPickedPhotoWithTaggedCaption() throws Exception {
		signIn("sara", "secret1");
		BaseActivityUsers shell = shell();
		shell.addBusinessDetailsFragment("1");
		// The detail fragment is added asynchronously, so its views exist only after a while.
		waitFor(() -> shell.findViewById(R.id.txtDetailPhotoCount) != null);
		TextView photos = (TextView) shell.findViewById(R.id.txtDetailPhotoCount);
		// The count of "3" comes from the server; it must be loaded before the upload so the later
		// rise to "4" can be seen.
		waitFor(() -> photos.getText().toString().equals("3"));
		// Granting storage up front lets the upload button start the screen instead of asking for
		// permission.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shell.findViewById(R.id.btnDetailUploadPhoto).performClick();
		// Peeking leaves the request queued; it is kept so that the upload's result can be handed
		// back to the shell later.
		Intent request = shadowOf(shell).peekNextStartedActivityForResult().intent;
		ActivityUploadPhoto upload = open(request);

		pick(upload);
		// Picking a file makes the upload screen ask ImageCropActivity for a cropped copy.
		Intent cropRequest = shadowOf(upload).getNextStartedActivityForResult().intent;
		Activity crop = Robolectric.buildActivity(ImageCropActivity.class, cropRequest).setup().get();
		// The crop activity in turn starts a crop screen that writes into the file named by
		// EXTRA_OUTPUT.
		Intent cropScreen = shadowOf(crop).getNextStartedActivityForResult().intent;
		Uri cropped = cropScreen.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture's bytes must exist at that path before the result is delivered, since the
		// crop activity passes the file on.
		Files.write(new File(cropped.getPath()).toPath(), picture());
		shadowOf(crop).receiveResult(cropScreen, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
		assertTrue(crop.isFinishing());
		// Forwards the crop activity's own result intent, so the upload screen receives exactly
		// what ImageCropActivity set before finishing.
		shadowOf(upload).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

		ImagesCommentTest.tagLina((ContactsCompletionView) upload.findViewById(R.id.edt_caption), "at dinner");
		upload.findViewById(R.id.txt_submit).performClick();
		waitFor(upload::isFinishing);
		// detail_refresh in the result tells the detail screen to reload its photos.
		assertTrue(shadowOf(upload).getResultIntent().getBooleanExtra("detail_refresh", false));

		List<JSONObject> images = server.db.where("images", "business_id", "1");
		JSONObject image = images.get(images.size() - 1);
		assertEquals("1", image.getString("user_id"));
		// The tag is stored as a placeholder in the caption, with the tagged user's id kept in
		// replace_array at the same position.
		assertEquals("@[replace] at dinner", image.getString("caption"));
		assertEquals("3", new JSONArray(image.getString("replace_array")).getJSONObject(0).getString("id"));
		assertEquals(1, server.db.where("tags", "image_id", image.getString("id")).size());
		List<JSONObject> told = server.db.where("notifications", "user_id", "3");
		// Takes the newest notification, since earlier tests may have left others for the same
		// user.
		assertEquals("Sara Ali tagged you in a photo at Burger House.", told.get(told.size() - 1).getString("push_message"));

		shadowOf(shell).receiveResult(request, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
		// Handing the result back to the shell makes the detail reload, and the count rises from 3
		// to 4.
		waitFor(() -> photos.getText().toString().equals("4"));
		shell.findViewById(R.id.linDetailPhotos).performClick();
		waitFor(() -> shell.findViewById(R.id.visitors) != null);
		shell.findViewById(R.id.visitors).performClick();
		GridView visitors = (GridView) shell.findViewById(R.id.gridviewbusiness);
		// The visitors grid then holds three photos, and the new one, at index 2, is opened.
		waitFor(() -> visitors.getChildCount() == 3);
		visitors.performItemClick(visitors.getChildAt(2), 2, 2);
		// The gallery turns the placeholder back into the tagged user's name.
		waitFor(() -> ImagesGalleryTest.caption(shell).trim().equals("@Lina Nasser at dinner"));
	}

	@Test
	public void cameraPictureGoesToCropOnceAllowed() throws Exception {
		signIn("sara", "secret1");
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The camera path needs mounted external storage, which Robolectric does not report by
		// default.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityUploadPhoto upload = open(new Intent(app(), ActivityUploadPhoto.class).putExtra("businessId", "1"));
		upload.findViewById(R.id.txt_capture).performClick();
		// Without CAMERA granted, the first capture tap only asks for it.
		assertEquals(Manifest.permission.CAMERA, shadowOf(upload).getLastRequestedPermission().requestedPermissions[0]);
		// Answers the request with code 12 as denied, the way the system would.
		upload.onRequestPermissionsResult(12, new String[]{Manifest.permission.CAMERA},
				new int[]{PackageManager.PERMISSION_DENIED});
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(refused).getMessage().toString().startsWith(app().getString(R.string.camera_permission_missing)));
		// After a camera refusal the neutral button only closes the alert; the screen stays open.
		refused.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		assertFalse(upload.isFinishing());

		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		upload.findViewById(R.id.txt_capture).performClick();
		Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(photo.getPath()).toPath(), picture());
		// The camera app writes to the EXTRA_OUTPUT file, so its result carries no data and null
		// is passed.
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
		// The crop request names the captured file through the imageUri string extra.
		assertEquals(photo.toString(), crop.getStringExtra("imageUri"));

		// The screen is recreated while the camera app is in front.
		upload.findViewById(R.id.txt_capture).performClick();
		// Saves the state while the camera request is pending and builds a new instance from it,
		// as when the system recreates the activity.
		Bundle state = new Bundle();
		upload.onSaveInstanceState(state);
		ActivityUploadPhoto again = Robolectric.buildActivity(ActivityUploadPhoto.class, upload.getIntent()).setup(state).get();
		again.onActivityResult(ActivityUploadPhoto.REQUEST_CAMERA, Activity.RESULT_OK, null);
		// The new instance has only the saved bundle and the intent to go on, yet its crop request
		// still names the same file.
		assertEquals(photo.toString(), shadowOf(again).getNextStartedActivityForResult().intent.getStringExtra("imageUri"));
	}

	@Test
	public void refusedStoragePermissionClosesScreen() throws Exception {
		signIn("sara", "secret1");
		ActivityUploadPhoto upload = open(new Intent(app(), ActivityUploadPhoto.class).putExtra("businessId", "1"));
		// Request code 13 with both storage permissions denied simulates the system's answer.
		upload.onRequestPermissionsResult(13, Config.PERMISSIONS_STORAGE,
				new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(refused).getMessage().toString().startsWith(app().getString(R.string.storage_permission_missing)));
		refused.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle(0);
		// Unlike the camera refusal, a storage refusal closes the screen, and its result carries
		// no detail_refresh, so the detail will not reload.
		assertTrue(upload.isFinishing());
		assertFalse(shadowOf(upload).getResultIntent().hasExtra("detail_refresh"));
	}

	@Test
	public void submitWithoutPictureOrServerFails() throws Exception {
		signIn("sara", "secret1");
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityUploadPhoto upload = open(new Intent(app(), ActivityUploadPhoto.class).putExtra("businessId", "1"));
		// The image count is taken first so that the final check proves no failed attempt added a
		// row.
		int before = server.db.all("images").size();
		upload.findViewById(R.id.txt_submit).performClick();
		// With no picture chosen, submit is refused locally with selectPic.
		assertEquals(app().getString(R.string.selectPic),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Business "99" is one the server does not accept, so this upload is expected to fail.
		ActivityUploadPhoto gone = open(new Intent(app(), ActivityUploadPhoto.class).putExtra("businessId", "99"));
		pick(gone);
		// Cancelling the crop keeps the picked file, so the submit below goes to the server
		// instead of asking for a picture.
		shadowOf(gone).receiveResult(shadowOf(gone).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		gone.findViewById(R.id.txt_submit).performClick();
		// Waits for whichever comes first, so a wrong success ends the wait and is caught by the
		// assertion.
		waitFor(() -> gone.isFinishing() || app().getString(R.string.failedtoUpload).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(gone.isFinishing());

		pick(upload);
		Intent cropRequest = shadowOf(upload).getNextStartedActivityForResult().intent;
		shadowOf(upload).receiveResult(cropRequest, Activity.RESULT_CANCELED, null);
		// Port 1 on the loopback address refuses connections, so this submit fails at the network
		// level.
		Config.setServerHost(app(), "http://127.0.0.1:1");
		upload.findViewById(R.id.txt_submit).performClick();
		waitFor(() -> app().getString(R.string.failedtoUpload).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(upload.isFinishing());
		assertEquals(before, server.db.all("images").size());
	}

	/** Sets up the upload screen and waits for the tag suggestions. */
	private static ActivityUploadPhoto open(Intent intent) throws Exception {
		ActivityUploadPhoto upload = Robolectric.buildActivity(ActivityUploadPhoto.class, intent).setup().get();
		ContactsCompletionView caption = (ContactsCompletionView) upload.findViewById(R.id.edt_caption);
		// The tag suggestions load asynchronously; the caption's adapter is set only once they
		// arrive.
		waitFor(() -> caption.getAdapter() != null);
		return upload;
	}

	/** Browses and answers the picker with a picture file. */
	private static void pick(ActivityUploadPhoto upload) throws Exception {
		upload.findViewById(R.id.txt_browse).performClick();
		Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
		// The browse button wraps ACTION_GET_CONTENT in a chooser, so the real request sits in
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		File file = new File(app().getCacheDir(), "picked.png");
		Files.write(file.toPath(), picture());
		// Answers with a file URI in the cache directory, the data a picker would return.
		shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private static byte[] picture() throws Exception {
		// Reads the test server's sample image by a path relative to the working directory.
		return Files.readAllBytes(new File("stubs/server/images/photo3.png").toPath());
	}
}
