/*
 * Tests a business's gallery and single images, reached through the shell with gallery. The
 * gallery has two grids, featured and visitors', switched by the visitors tab; tapping a cell puts
 * FragmentImageDetail in the shell's container, which current reads. Names in a caption are
 * ClickableSpans, and tapName fires them directly. Several tests make the server refuse or miss,
 * then check that the screens keep their content or ignore taps.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmera.bean.ImageDetailResponse;
import com.welmera.fragments.FragmentImageDetail;
import com.welmera.fragments.FragmentImageGallery;
import com.welmera.fragments.Fragment_Favorites;
import com.welmera.fragments.Fragment_UserProfile;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** F1 and F2: a business's gallery from its details, and one image in detail. */
public class ImagesGalleryTest extends AppTest {

	@Test
	public void galleryShowsFeaturedAndVisitorImages() throws Exception {
		signIn("sara", "secret1");
		BaseActivityUsers shell = gallery("1");
		GridView featured = (GridView) shell.findViewById(R.id.gridviewuser);
		// Business 1 has one featured image, so the empty text stays hidden.
		assertEquals(1, featured.getAdapter().getCount());
		assertFalse(texts(shell).contains(app().getString(R.string.social_no_images)));

		shell.findViewById(R.id.visitors).performClick();
		GridView visitors = (GridView) shell.findViewById(R.id.gridviewbusiness);
		// Two visitor images show, and the featured grid is hidden while this tab is open.
		waitFor(() -> visitors.getChildCount() == 2);
		assertEquals(View.GONE, featured.getVisibility());
		visitors.performItemClick(visitors.getChildAt(1), 1, 1);
		waitFor(() -> current(shell) instanceof FragmentImageDetail);
		waitFor(() -> caption(shell).contains("Best burger in town"));
	}

	@Test
	public void galleryWithoutVisitorImagesShowsEmptyText() throws Exception {
		signIn("sara", "secret1");
		BaseActivityUsers shell = gallery("3");
		shell.findViewById(R.id.visitors).performClick();
		// Business 3 has no visitor images, so the grid is empty and the empty text shows.
		assertEquals(View.VISIBLE, shell.findViewById(R.id.txt_empty).getVisibility());
		assertEquals(0, ((GridView) shell.findViewById(R.id.gridviewbusiness)).getAdapter().getCount());
	}

	@Test
	public void imageDetailShowsCountsAndLinksTaggedNames() throws Exception {
		signIn("sara", "secret1");
		BaseActivityUsers shell = gallery("1");
		GridView featured = (GridView) shell.findViewById(R.id.gridviewuser);
		featured.performItemClick(featured.getChildAt(0), 0, 0);
		waitFor(() -> caption(shell).contains("@Lina Nasser"));
		// Tags in the stored caption are shown as @ names.
		assertEquals("Our new grill with @Sara Ali and @Lina Nasser", caption(shell).trim());
		assertEquals("1", ((TextView) shell.findViewById(R.id.txtLike)).getText().toString());
		assertEquals("1", ((TextView) shell.findViewById(R.id.txtCount)).getText().toString());

		ImageView image = (ImageView) shell.findViewById(R.id.imgDetail);
		waitFor(() -> image.getDrawable() != null);
		// The fitted scale is the image matrix's x scale once the image is in place; a double tap
		// should zoom to 2.5 times that, within 0.01.
		float fitted = scale(image);
		doubleTap(image);
		assertEquals(2.5f * fitted, scale(image), 0.01f);

		tapName((TextView) shell.findViewById(R.id.txt_caption), "@Lina Nasser");
		waitFor(() -> current(shell) instanceof Fragment_UserProfile);
		// Reads the profile fragment's userID field by reflection; 3 is the tagged user's id.
		assertEquals("3", ReflectionHelpers.getField(current(shell), "userID"));
	}

	@Test
	public void feedImageDetailHandsTaggedProfileBack() throws Exception {
		signIn("sara", "secret1");
		JSONObject row = server.db.get("images", "1");
		ArrayList<ImageDetailResponse> images = new ArrayList<>();
		// Builds one entry from stored image 1, its file name prefixed with server.files(), for
		// the detail screen to read from its imageList extra.
		images.add(new ImageDetailResponse("1", "0", "0", "1", server.files() + row.getString("imagename"), "",
				"1", "1", row.getString("caption"), row.getString("replace_array"), "yes"));
		Activity detail = Robolectric.buildActivity(ActivityImageDetail.class,
				new Intent(app(), ActivityImageDetail.class).putParcelableArrayListExtra("imageList", images)
						.putExtra("businessId", "1").putExtra("position", 0)).setup().get();
		TextView caption = (TextView) detail.findViewById(R.id.txt_caption);
		assertEquals("Our new grill with @Sara Ali and @Lina Nasser", caption.getText().toString().trim());

		// On this standalone screen, a tagged name finishes the screen with isProfile and the
		// user's id in its result.
		tapName(caption, "@Sara Ali");
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isProfile", false));
		assertEquals("1", shadowOf(detail).getResultIntent().getStringExtra("id"));
	}

	@Test
	public void galleryKeepsItsImagesWhenAReloadIsRefused() throws Exception {
		signIn("sara", "secret1");
		BaseActivityUsers shell = gallery("1");
		JSONObject business = server.db.get("businesses", "1");
		// Keeps the row's index so that the finally block puts it back at the same place in the
		// list.
		int at = server.db.all("businesses").indexOf(business);
		server.db.delete("businesses", business);
		try {
			// Pausing and resuming makes the gallery load again; with the business gone, the
			// server refuses and an alert shows.
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(shell);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(shell);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			server.db.all("businesses").add(at, business);
		}
		// The grid keeps its earlier images, so a cell still opens the detail.
		GridView featured = (GridView) shell.findViewById(R.id.gridviewuser);
		featured.performItemClick(featured.getChildAt(0), 0, 0);
		waitFor(() -> current(shell) instanceof FragmentImageDetail);
		answered();
	}

	@Test
	public void imageDetailOfAMissingImageIgnoresItsButtons() throws Exception {
		signIn("sara", "secret1");
		BaseActivityUsers shell = shell();
		shell.addFragmentImageDetail("99", "1");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// With no image loaded, none of these buttons may leave the detail or fail.
		for (int button : new int[]{R.id.likeimage, R.id.txtLike, R.id.txtCount, R.id.reportImage}) {
			shell.findViewById(button).performClick();
		}
		assertTrue(current(shell) instanceof FragmentImageDetail);
		answered();
	}

	@Test
	public void imageDetailLoadsItsImageAgainAfterTheShellIsRecreated() throws Exception {
		signIn("sara", "secret1");
		// The controller is kept so the shell can be recreated below.
		ActivityController<BaseActivityUsers> controller = Robolectric.buildActivity(BaseActivityUsers.class,
				new Intent(app(), BaseActivityUsers.class).putExtra("data", "value")).setup();
		controller.get().addFragmentImageDetail("1", "1");
		waitFor(() -> caption(controller.get()).length() > 0);
		answered();
		controller.get().findViewById(R.id.img_fav_unsel).performClick();
		waitFor(() -> current(controller.get()) instanceof Fragment_Favorites);
		answered();
		// After the shell is recreated, reopening favourites and going back must show the image
		// detail with its caption loaded again.
		BaseActivityUsers shell = controller.recreate().get();
		answered();
		shell.findViewById(R.id.img_fav_unsel).performClick();
		answered();
		shell.onBackPressed();
		waitFor(() -> caption(shell).contains("Our new grill"));
	}

	/** Opens the business's details, then its photos, and waits for the featured grid. */
	static BaseActivityUsers gallery(String businessId) throws Exception {
		BaseActivityUsers shell = shell();
		shell.addBusinessDetailsFragment(businessId);
		// A non-empty name shows that the details' data has arrived, not only the fragment.
		waitFor(() -> shell.findViewById(R.id.txtDetailName) != null
				&& ((TextView) shell.findViewById(R.id.txtDetailName)).length() > 0);
		shell.findViewById(R.id.linDetailPhotos).performClick();
		waitFor(() -> current(shell) instanceof FragmentImageGallery
				&& ((GridView) shell.findViewById(R.id.gridviewuser)).getChildCount() > 0);
		return shell;
	}

	static Fragment current(BaseActivityUsers shell) {
		return shell.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
	}

	static String caption(Activity screen) {
		TextView caption = (TextView) screen.findViewById(R.id.txt_caption);
		// An empty string when the caption view is not attached, so callers can test the text
		// without a null check.
		return caption == null ? "" : caption.getText().toString();
	}

	/** Taps the link that covers the name, as LinkMovementMethod does. */
	static void tapName(TextView view, String name) {
		Spanned text = (Spanned) view.getText();
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			// The span's text is trimmed, so a span that includes a space still matches; the first
			// match is clicked.
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().trim().equals(name)) {
				span.onClick(view);
				return;
			}
		}
		// The failure message includes the whole text, to show which names were links.
		throw new AssertionError("no link " + name + " in " + text);
	}

	private static float scale(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// MSCALE_X is the x scale entry of the 3x3 matrix.
		return values[Matrix.MSCALE_X];
	}

	private static void doubleTap(View view) {
		// Four events at the view's centre share one down time and are 60 ms apart, so they arrive
		// as two quick taps.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, actions[i], x, y, 0));
		}
	}
}
