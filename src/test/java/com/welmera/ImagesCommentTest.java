/*
 * Tests likes, comments and tags on one image, opened from business 1's gallery through detail.
 * The likers and comments lists run as their own activity, built from the intent the image detail
 * queues; closing them hands a result back to the shell, whose counts are checked afterwards. Each
 * test signs in, or enters as a guest, before detail builds the shell. The caption helpers come
 * from ImagesGalleryTest.
 */
package com.welmera;

import static com.welmera.ImagesGalleryTest.caption;
import static com.welmera.ImagesGalleryTest.tapName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welmera.fragments.FragmentImageDetail;
import com.welmera.util.ContactsCompletionView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** F3, F4 and F5: liking an image and its likers, commenting with a tagged friend, untagging. */
public class ImagesCommentTest extends AppTest {

	@Test
	public void likeImageAndSeeWhoLikedIt() throws Exception {
		signIn("sara", "secret1");
		BaseActivityUsers shell = detail(false, 0);
		TextView likes = (TextView) shell.findViewById(R.id.txtLike);
		shell.findViewById(R.id.likeimage).performClick();
		// Image 1 starts with one like, so a like from the signed-in user makes it 2.
		waitFor(() -> likes.getText().toString().equals("2"));
		assertEquals(2, server.db.where("likes", "image_id", "1").size());
		// User 2 gets a notification that names the business as stored.
		assertEquals("Sara Ali liked your photo at " + server.db.get("businesses", "1").getString("business_name_en") + ".",
				last(server.db.where("notifications", "user_id", "2")).getString("push_message"));

		likes.performClick();
		// peek leaves the intent queued; the likers list opens with pagename 2.
		Intent intent = shadowOf(shell).peekNextStartedActivityForResult().intent;
		assertEquals(2, intent.getIntExtra("pagename", 0));
		Activity likers = Robolectric.buildActivity(Activity_User_Comment_Like.class, intent).setup().get();
		waitFor(() -> texts(likers).contains("Lina Nasser") && texts(likers).contains("Sara Ali"));
		assertFalse(texts(likers).contains(app().getString(R.string.social_nothing_yet)));
		likers.onBackPressed();
		// The shell receives the list screen's own result intent after the back press.
		shadowOf(shell).receiveResult(intent, Activity.RESULT_OK, shadowOf(likers).getResultIntent());

		// A second tap removes the like: the count drops to 1, and only user 3's like stays.
		shell.findViewById(R.id.likeimage).performClick();
		waitFor(() -> likes.getText().toString().equals("1"));
		assertEquals("3", server.db.where("likes", "image_id", "1").get(0).getString("user_id"));
	}

	@Test
	public void commentWithTaggedFriend() throws Exception {
		signIn("sara", "secret1");
		BaseActivityUsers shell = detail(false, 0);
		Activity comments = comments(shell);
		// The name has to be taken from the suggestions for it to be stored as a mention.
		tagLina((ContactsCompletionView) comments.findViewById(R.id.txtCommentCompletion), "thanks for the dinner");
		comments.findViewById(R.id.activity_comment_tv_comment_submit).performClick();
		waitFor(() -> texts(comments).contains("@Lina Nasser thanks for the dinner"));
		JSONObject comment = last(server.db.where("comments", "image_id", "1"));
		// The stored text has a placeholder where the name was, and replace_array keeps the tagged
		// user's id; the screen shows the name again.
		assertEquals("@[replace] thanks for the dinner", comment.getString("comment"));
		assertEquals("3", new JSONArray(comment.getString("replace_array")).getJSONObject(0).getString("id"));
		assertTrue(last(server.db.where("notifications", "user_id", "3")).getString("push_message").startsWith("Sara Ali mentioned you"));

		// The name in the comment row is a link that starts the profile shell for user 3.
		tapName(row(comments, "@Lina Nasser"), "@Lina Nasser");
		Intent profile = shadowOf(comments).getNextStartedActivity();
		assertEquals(BaseActivityUsers.class.getName(), profile.getComponent().getClassName());
		assertEquals("3", profile.getStringExtra("userId"));

		comments.onBackPressed();
		// After the comments close, the shell's count equals the stored comment rows for image 1.
		shadowOf(shell).receiveResult(comments.getIntent(), Activity.RESULT_OK, shadowOf(comments).getResultIntent());
		assertEquals(String.valueOf(server.db.where("comments", "image_id", "1").size()),
				((TextView) shell.findViewById(R.id.txtCount)).getText().toString());
	}

	@Test
	public void commentBoxRules() throws Exception {
		signIn("sara", "secret1");
		// The visitor image at position 1 is image 3, which has no comments, so the empty text
		// shows.
		BaseActivityUsers shell = detail(true, 1);
		Activity comments = comments(shell);
		waitFor(() -> texts(comments).contains(app().getString(R.string.social_nothing_yet)));
		ContactsCompletionView box = (ContactsCompletionView) comments.findViewById(R.id.txtCommentCompletion);
		box.append("kar");
		// Karim is not among the people Sara follows, so nobody is offered.
		waitFor(() -> box.getAdapter().getCount() == 0);

		box.getText().clear();
		// Spaces alone count as empty: submitting shows a prompt and stores nothing for image 3.
		box.append("   ");
		comments.findViewById(R.id.activity_comment_tv_comment_submit).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Please write a comment.".equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals(0, server.db.where("comments", "image_id", "3").size());

		box.getText().clear();
		// Typing 100 characters leaves 90 in the box, so the box caps its length at 90.
		box.append(new String(new char[100]).replace('\0', 'a'));
		assertEquals(90, box.getText().length());
	}

	@Test
	public void removeMyTag() throws Exception {
		signIn("sara", "secret1");
		BaseActivityUsers shell = detail(false, 0);
		// The options dialog shows the untag entry because the signed-in user is tagged in this
		// caption.
		shell.findViewById(R.id.reportImage).performClick();
		Dialog options = ShadowDialog.getLatestDialog();
		View untag = options.findViewById(R.id.txtUntag);
		assertEquals(View.VISIBLE, untag.getVisibility());
		untag.performClick();
		// The user's name stays in the caption but without its @, one tags row is left, and a
		// confirmation alert shows.
		waitFor(() -> caption(shell).startsWith("Our new grill with Sara Ali and")
				&& "Your tag has been removed from this photo.".equals(
						shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals(1, server.db.where("tags", "image_id", "1").size());
		assertEquals(View.GONE, untag.getVisibility());

		// On a visitor image where the user is not tagged, the untag entry stays hidden.
		shell.onBackPressed();
		shell.findViewById(R.id.visitors).performClick();
		GridView visitors = (GridView) shell.findViewById(R.id.gridviewbusiness);
		waitFor(() -> visitors.getChildCount() == 2);
		visitors.performItemClick(visitors.getChildAt(0), 0, 0);
		waitFor(() -> caption(shell).contains("@Karim Saleh"));
		shell.findViewById(R.id.reportImage).performClick();
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.txtUntag).getVisibility());
	}

	@Test
	public void guestIsAskedToSignInToLikeOrComment() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.welcome_guest_button).performClick();
		// Clears the starts the welcome screen queued, so the null check below sees only what the
		// image detail starts.
		shadowOf(app()).clearNextStartedActivities();
		BaseActivityUsers shell = detail(false, 0);
		shell.findViewById(R.id.likeimage).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.loginFirstText), shadowOf(prompt).getMessage().toString());
		prompt.dismiss();
		// The comment count is refused too: an alert shows again and nothing is started.
		shell.findViewById(R.id.txtCount).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
		// The guest's tap left the single stored like unchanged.
		assertEquals(1, server.db.where("likes", "image_id", "1").size());
	}

	/** Opens an image of business 1 in detail from its gallery (image 1 is featured, 2 and 3 are visitors'). */
	private static BaseActivityUsers detail(boolean visitor, int position) throws Exception {
		BaseActivityUsers shell = ImagesGalleryTest.gallery("1");
		if (visitor) {
			shell.findViewById(R.id.visitors).performClick();
		}
		GridView grid = (GridView) shell.findViewById(visitor ? R.id.gridviewbusiness : R.id.gridviewuser);
		// A grid child exists only once the adapter has laid it out, and performItemClick needs
		// that child view.
		waitFor(() -> grid.getChildCount() > position);
		grid.performItemClick(grid.getChildAt(position), position, position);
		waitFor(() -> ImagesGalleryTest.current(shell) instanceof FragmentImageDetail && caption(shell).length() > 0);
		return shell;
	}

	/** Taps the comment count and opens the comments screen it starts. */
	private static Activity comments(BaseActivityUsers shell) throws Exception {
		shell.findViewById(R.id.txtCount).performClick();
		Intent intent = shadowOf(shell).peekNextStartedActivityForResult().intent;
		Activity comments = Robolectric.buildActivity(Activity_User_Comment_Like.class, intent).setup().get();
		ContactsCompletionView box = (ContactsCompletionView) comments.findViewById(R.id.txtCommentCompletion);
		// tagLina reads the suggestion adapter's count, so the adapter must be set before any
		// typing.
		waitFor(() -> box.getAdapter() != null);
		return comments;
	}

	/** Types "lin", takes the suggestion (Lina Nasser) and types the text after it. */
	static void tagLina(ContactsCompletionView box, String text) throws Exception {
		box.append("lin");
		// Exactly one suggestion must match before performCompletion takes it.
		waitFor(() -> box.getAdapter().getCount() == 1);
		box.performCompletion();
		box.append(text);
	}

	private static JSONObject last(List<JSONObject> rows) {
		// Throws when the list is empty.
		return rows.get(rows.size() - 1);
	}

	/** The comment row's text that shows the given text. */
	private static TextView row(Activity comments, String text) {
		ArrayList<View> views = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches ignoring case and also matches part of a text, so the first
		// view found is used.
		comments.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return (TextView) views.get(0);
	}
}
