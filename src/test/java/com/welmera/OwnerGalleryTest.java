/*
 * Robolectric tests of the owner's image gallery and the screens behind it: an image's detail, its
 * likes and comments, and the profile of a tagged user. gallery() and detail() each build a screen
 * from the intent that the previous screen started, then wait for its content to load. follow
 * peeks at a pending request-for-result and back pops it while returning the result, so the caller
 * can refresh its counts. Some tests seed extra rows into the stub server's database, and one
 * holds AsyncTask's serial executor to leave a screen before its reply arrives.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welmera.bean.BusinessDetailsImage;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** F1 to F4 on the owner's side: the owner's gallery, an image in detail, its likes and comments. */
public class OwnerGalleryTest extends AppTest {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Signs in as the owner of Burger House and opens the gallery from the home. */
	private static BusinessImageGallery gallery() throws Exception {
		signIn("omar", "secret2");
		BusinessDetails home = Robolectric.buildActivity(BusinessDetails.class).setup().get();
		home.findViewById(R.id.btnOwnerGallery).performClick();
		BusinessImageGallery gallery = Robolectric.buildActivity(BusinessImageGallery.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		GridView own = (GridView) gallery.findViewById(R.id.gridviewbusiness);
		// The gallery counts as loaded once its own-image grid has at least one cell.
		waitFor(() -> own.getChildCount() > 0);
		return gallery;
	}

	/** The detail screen of the gallery's first own image, once it has loaded. */
	private static New_ActivityImageDetail_ImageGallery detail(BusinessImageGallery gallery) throws Exception {
		GridView own = (GridView) gallery.findViewById(R.id.gridviewbusiness);
		// Clicking position 0 opens the first own image, whose caption is known to tag two users.
		own.performItemClick(own.getChildAt(0), 0, 0);
		New_ActivityImageDetail_ImageGallery detail = Robolectric.buildActivity(New_ActivityImageDetail_ImageGallery.class,
				shadowOf(gallery).getNextStartedActivity()).setup().get();
		// The detail is ready once the caption text includes one of its tags.
		waitFor(() -> text(detail, R.id.txt_caption).contains("@Lina Nasser"));
		return detail;
	}

	private static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// The request is only peeked here, so that back can later pop it and deliver the result.
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void back(Activity from, Activity screen) {
		// Leaving with back is what sets the result intent handed to the caller.
		screen.onBackPressed();
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(screen).getResultIntent());
	}

	@Test
	public void ownerSeesOwnAndVisitorPhotosAndOpensATaggedProfile() throws Exception {
		BusinessImageGallery gallery = gallery();
		assertEquals(1, ((GridView) gallery.findViewById(R.id.gridviewbusiness)).getAdapter().getCount());
		// The visitors tab shows two images and hides the empty-state text.
		gallery.findViewById(R.id.visitors).performClick();
		assertEquals(2, ((GridView) gallery.findViewById(R.id.gridviewuser)).getAdapter().getCount());
		assertEquals(View.GONE, gallery.findViewById(R.id.txt_empty).getVisibility());

		gallery.findViewById(R.id.imagegallry).performClick();
		New_ActivityImageDetail_ImageGallery detail = detail(gallery);
		assertEquals("Our new grill with @Sara Ali and @Lina Nasser", text(detail, R.id.txt_caption).trim());
		Spanned caption = (Spanned) ((TextView) detail.findViewById(R.id.txt_caption)).getText();
		// Among the caption's clickable spans, the one whose text contains the tagged name is
		// clicked, which starts that user's profile.
		for (ClickableSpan span : caption.getSpans(0, caption.length(), ClickableSpan.class)) {
			if (caption.subSequence(caption.getSpanStart(span), caption.getSpanEnd(span)).toString().contains("Lina")) {
				span.onClick(detail.findViewById(R.id.txt_caption));
			}
		}
		Intent intent = shadowOf(detail).getNextStartedActivity();
		// create alone is enough to read the userId field, which must be "3".
		Activity profile = Robolectric.buildActivity(Activity_Business_UserProfile.class, intent).create().get();
		assertEquals("3", ReflectionHelpers.getField(profile, "userId"));
	}

	@Test
	public void ownerFollowsATaggedProfileAndPagesItsStrips() throws Exception {
		signIn("omar", "secret2");
		// Eleven views and eleven images for user "4" are added with distinct times, so i = 1
		// gives minute 11 and i = 11 gives minute 21; together with the existing stub data the
		// profile then shows 13.
		for (int i = 1; i <= 11; i++) {
			server.db.insert("views", new JSONObject().put("user_id", "4").put("business_id", String.valueOf(i))
					.put("created", "2026-12-01 10:" + (10 + i) + ":00"));
			server.db.insert("images", new JSONObject().put("business_id", "5").put("user_id", "4").put("imagename", "photo3.png")
					.put("caption", "Dinner " + i).put("replace_array", "[]").put("created", "2026-12-02 10:" + (10 + i) + ":00"));
		}
		Intent intent = new Intent(app(), Activity_Business_UserProfile.class).putExtra("userId", "4");
		CountDownLatch reply = new CountDownLatch(1);
		// A task that blocks on the latch holds the serial executor, so the first profile's work
		// cannot run until after the screen is left; once released, the reply still arrives but
		// its loading dialog must not be left showing.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { reply.await(); } catch (InterruptedException e) { } });
		Activity left = Robolectric.buildActivity(Activity_Business_UserProfile.class, intent).setup().get();
		left.onBackPressed();
		reply.countDown();
		waitFor(() -> text(left, R.id.txtRecentTaggedCount).equals("13"));
		assertFalse(ShadowDialog.getShownDialogs().contains(ReflectionHelpers.getField(left, "dialog")));

		// A fresh profile is used for following; success switches the button background to
		// following_btn_user and stores a follows row from user "2".
		Activity profile = Robolectric.buildActivity(Activity_Business_UserProfile.class, intent).setup().get();
		waitFor(() -> text(profile, R.id.txtRecentTaggedCount).equals("13"));
		View follow = profile.findViewById(R.id.txtFollow);
		follow.performClick();
		waitFor(() -> shadowOf(follow.getBackground()).getCreatedFromResId() == R.drawable.following_btn_user);
		assertEquals("4", server.db.where("follows", "follower_id", "2").get(0).getString("user_id"));

		RecyclerView tagged = (RecyclerView) profile.findViewById(R.id.recycleBusiness);
		RecyclerView recent = (RecyclerView) profile.findViewById(R.id.recycleRecentProfile);
		// Scrolling to row 9 loads the next page, so the tagged list grows to 13 and the recent
		// list to 11.
		tagged.scrollToPosition(9);
		waitFor(() -> tagged.getAdapter().getItemCount() == 13);
		recent.scrollToPosition(9);
		waitFor(() -> recent.getAdapter().getItemCount() == 11);
		// After answered() the tagged count is still 13, so the extra scroll added no duplicate
		// rows.
		answered();
		assertEquals(13, tagged.getAdapter().getItemCount());

		// Reopening the profile shows the follow state that the server now holds.
		Activity again = Robolectric.buildActivity(Activity_Business_UserProfile.class, intent).setup().get();
		waitFor(() -> text(again, R.id.txtRecentTaggedCount).equals("13"));
		assertEquals(R.drawable.following_btn_user, shadowOf(again.findViewById(R.id.txtFollow).getBackground()).getCreatedFromResId());
	}

	@Test
	public void missingImageLeavesItsButtonsIdle() throws Exception {
		signIn("omar", "secret2");
		// Image "99" is absent from the stub data, so the screen shows the does-not-exist alert.
		Activity detail = Robolectric.buildActivity(New_ActivityImageDetail_ImageGallery.class,
				new Intent(app(), New_ActivityImageDetail_ImageGallery.class).putExtra("imageId", "99")).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "This image does not exist.".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// Once that alert is showing, none of the like, count or report views start any screen.
		for (int id : new int[]{R.id.likeimage, R.id.txtLike, R.id.txtCount, R.id.reportImage}) {
			detail.findViewById(id).performClick();
		}
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void ownerLikesAnImageAndSeesWhoLikedIt() throws Exception {
		New_ActivityImageDetail_ImageGallery detail = detail(gallery());
		assertEquals("1", text(detail, R.id.txtLike));
		// Liking raises the count from 1 to 2 and adds a second likes row for image "1".
		detail.findViewById(R.id.likeimage).performClick();
		waitFor(() -> text(detail, R.id.txtLike).equals("2"));
		assertEquals(2, server.db.where("likes", "image_id", "1").size());

		// Tapping the count opens the likers list, which shows both users; after returning, the
		// count is still 2.
		detail.findViewById(R.id.txtLike).performClick();
		Activity likers = follow(detail, Activity_User_Comment_Like.class);
		waitFor(() -> texts(likers).contains("Lina Nasser") && texts(likers).contains("Omar Haddad"));
		back(detail, likers);
		assertEquals("2", text(detail, R.id.txtLike));
	}

	@Test
	public void ownerCommentsOnAnImage() throws Exception {
		New_ActivityImageDetail_ImageGallery detail = detail(gallery());
		detail.findViewById(R.id.txtCount).performClick();
		Activity comments = follow(detail, Activity_User_Comment_Like.class);
		waitFor(() -> texts(comments).contains("Looks delicious"));
		((EditText) comments.findViewById(R.id.activity_comment_et_comment)).setText("Thank you all!");
		comments.findViewById(R.id.activity_comment_tv_comment_submit).performClick();
		waitFor(() -> text(comments, R.id.activity_comment_et_comment).isEmpty());
		assertTrue(texts(comments).contains("Thank you all!"));
		// The new comment is stored as the second comment row for image "1", and the count shown
		// after returning is 2.
		assertEquals("Thank you all!", server.db.where("comments", "image_id", "1").get(1).getString("comment"));
		back(detail, comments);
		assertEquals("2", text(detail, R.id.txtCount));
	}

	@Test
	public void imageDetailsLikesAndCommentsThroughItsOwnScreen() throws Exception {
		signIn("omar", "secret2");
		// The image is built by hand and passed straight to BusinessImageDetails, so this screen
		// works without a gallery; liking it shows 1.
		BusinessDetailsImage image = new BusinessDetailsImage("3", server.files() + "photo3.png", "0", "0", "", "no",
				"no", "0", "0", "Best burger in town", "[]", "no", "no");
		BusinessImageDetails screen = Robolectric.buildActivity(BusinessImageDetails.class,
				new Intent(app(), BusinessImageDetails.class).putExtra("image", image).putExtra("position", 0)
						.putExtra("imagegallery", false)).setup().get();
		screen.findViewById(R.id.likeimage).performClick();
		waitFor(() -> text(screen, R.id.likeicon).equals("1"));

		screen.findViewById(R.id.likeicon).performClick();
		Activity likers = follow(screen, Activity_Comment_like.class);
		waitFor(() -> texts(likers).contains("Omar Haddad"));
		back(screen, likers);

		screen.findViewById(R.id.commenticon).performClick();
		Activity comments = follow(screen, Activity_Comment_like.class);
		// The refresh view is shown while the image has no comments and is hidden once the first
		// comment is posted.
		View empty = comments.findViewById(R.id.activity_comment_tv_refresh);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		((EditText) comments.findViewById(R.id.activity_comment_et_comment)).setText("Our best seller");
		comments.findViewById(R.id.activity_comment_tv_comment_submit).performClick();
		waitFor(() -> empty.getVisibility() == View.GONE);
		assertTrue(texts(comments).contains("Our best seller"));
		back(screen, comments);
		assertEquals("1", text(screen, R.id.commenticon));
		assertTrue(server.db.where("comments", "image_id", "3").get(0).getString("comment").equals("Our best seller"));
	}
}
