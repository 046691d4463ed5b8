/*
 * Robolectric tests of the owner's reviews screen against the test server's database: listing
 * reviews, replying to one, refusing an empty reply, and showing the empty state. replyTo waits
 * until the first row is bound, taps its reply area, checks that the started intent names review
 * "1", and builds the reply screen from that intent. After a reply, the test checks the server's
 * notifications and the reviewer's badge count.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** M7: the owner reads the reviews of the business and replies to one. */
public class OwnerReviewTest extends AppTest {

	private static Review_Activity reviews() {
		return Robolectric.buildActivity(Review_Activity.class).setup().get();
	}

	private static Activity_Review_Reply replyTo(Review_Activity reviews) throws Exception {
		RecyclerView list = (RecyclerView) reviews.findViewById(R.id.review_list);
		// Rows are bound asynchronously, and the view holder stays null until the list has laid
		// out position 0.
		waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linearReply).performClick();
		Intent intent = shadowOf(reviews).getNextStartedActivityForResult().intent;
		assertEquals("1", intent.getStringExtra("reviewId"));
		return Robolectric.buildActivity(Activity_Review_Reply.class, intent).setup().get();
	}

	@Test
	public void ownerRepliesToAReviewAndTheReviewerIsTold() throws Exception {
		signIn("omar", "secret2");
		Review_Activity reviews = reviews();
		waitFor(() -> texts(reviews).contains("Friendly staff and tasty food."));
		assertTrue(texts(reviews).contains("Lina Nasser"));
		Activity_Review_Reply reply = replyTo(reviews);
		((EditText) reply.findViewById(R.id.edRplyReview)).setText("Thank you, Lina!");
		reply.findViewById(R.id.txt_submitbtn).performClick();
		// Submit finishes the reply screen only after its request completes, so the test waits
		// instead of asserting at once.
		waitFor(() -> reply.isFinishing());

		// The return from the reply screen is simulated as a cancel with no data. The waits below
		// pass only if the list shows the new reply after this return.
		shadowOf(reviews).receiveResult(new Intent(reviews, Activity_Review_Reply.class), Activity.RESULT_CANCELED, null);
		waitFor(() -> texts(reviews).contains("Thank you, Lina!"));
		assertTrue(texts(reviews).contains(app().getString(R.string.adp_business_reply)));
		// User 3 is the reviewer: one notification names the replying owner and the business, and
		// their badge goes from none to "1".
		JSONObject notification = server.db.where("notifications", "user_id", "3").get(0);
		assertEquals("Omar Haddad replied to your review of Burger House.", notification.getString("push_message"));
		assertEquals("1", server.db.get("users", "3").getString("badge_count"));
	}

	@Test
	public void emptyReplyIsRefused() throws Exception {
		signIn("omar", "secret2");
		Activity_Review_Reply reply = replyTo(reviews());
		reply.findViewById(R.id.txt_submitbtn).performClick();
		assertEquals(app().getString(R.string.reviewNotEnter),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// After the refusal alert the reply screen stays open.
		assertFalse(reply.isFinishing());
	}

	@Test
	public void businessWithoutReviewsSaysSo() throws Exception {
		signIn("guide", "secret6");
		Review_Activity reviews = reviews();
		View refresh = reviews.findViewById(R.id.review_refresh);
		// This owner's business has no reviews, so the test only waits for review_refresh to
		// become visible.
		waitFor(() -> refresh.getVisibility() == View.VISIBLE);
	}
}
