/*
 * Drives the add-review screen on its own, built either from the intent the details queue or from
 * one made here with a businessId extra. submit fills title and description and taps submit;
 * message reads the newest alert dialog, so each check follows the action that raised it. The
 * first test hands the screen's result back to the shell and checks that the details reload with
 * the new review and rating and that a notification was stored. The others check that empty fields
 * are refused and that the screen stays open when the server refuses.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.welmera.util.CustomRatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** E6: posting a review and rating from the details, its empty-field messages and a refused post. */
public class DetailsReviewTest extends AppTest {

	@Test
	public void postedReviewShowsAfterTheDetailsRefresh() throws Exception {
		BaseActivityUsers shell = DetailsTest.openDetails("sara", "secret1", "1");
		shell.findViewById(R.id.btnDetailAddReview).performClick();
		ShadowActivity.IntentForResult started = shadowOf(shell).getNextStartedActivityForResult();
		AddReviewActivity screen = Robolectric.buildActivity(AddReviewActivity.class, started.intent).setup().get();
		// One star; after the refresh the details show 2 reviews and a rating of 3.
		screen.findViewById(R.id.img_star_1).performClick();
		submit(screen, "Too slow", "We waited an hour.");
		waitFor(() -> "Thank you, your review has been posted.".equals(message()));
		// Tapping OK on the thank-you dialog is what finishes the screen, as checked next.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(screen.isFinishing());
		shadowOf(shell).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		waitFor(() -> texts(shell).contains("2 Reviews"));
		CustomRatingBar rating = (CustomRatingBar) shell.findViewById(R.id.ratingDetail);
		assertEquals(3, rating.getRating());
		// Setting the bar to 2 and reading it back shows that getRating follows the last value
		// set.
		rating.setRatingBar(true, 2, R.drawable.big_rating_star_selector);
		assertEquals(2, rating.getRating());

		shell.findViewById(R.id.linDetailReviews).performClick();
		Activity reviews = Robolectric.buildActivity(Activity_User_More_Reviews.class,
				shadowOf(shell).getNextStartedActivity()).setup().get();
		assertTrue(texts(reviews).contains("Sara Ali") && texts(reviews).contains("Too slow\nWe waited an hour."));
		// The post also stored a notification for user 2 that names the reviewer and the business.
		assertEquals("Sara Ali reviewed Burger House.",
				server.db.where("notifications", "user_id", "2").get(0).getString("push_message"));
	}

	@Test
	public void emptyRatingTitleOrDescriptionIsRefused() throws Exception {
		int reviews = server.db.all("reviews").size();
		AddReviewActivity screen = reviewScreen("1");
		// After star 3 and then star 1, submitting still brings the rate-the-business message, so
		// this pair of taps leaves no rating chosen.
		screen.findViewById(R.id.img_star_3).performClick();
		screen.findViewById(R.id.img_star_1).performClick();
		submit(screen, "", "");
		assertEquals(app().getString(R.string.rateBusiness), message());
		// With a rating chosen, the title is the next field reported, so the checks run rating,
		// then title, then description.
		screen.findViewById(R.id.img_star_2).performClick();
		submit(screen, "", "");
		assertEquals(app().getString(R.string.ratingTittle), message());
		submit(screen, "Nice", "");
		assertEquals(app().getString(R.string.reviewDesc), message());
		// None of the refused submits added a review to the store.
		assertEquals(reviews, server.db.all("reviews").size());
	}

	@Test
	public void refusedReviewKeepsTheScreenOpen() throws Exception {
		signIn("lina", "secret3");
		// Business 99 is not in the store, so the server refuses the post.
		AddReviewActivity screen = reviewScreen("99");
		screen.findViewById(R.id.img_star_5).performClick();
		submit(screen, "Great", "Loved it.");
		waitFor(() -> "This business does not exist.".equals(message()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		// OK on the refusal must leave the screen open so the review can be edited.
		assertTrue(!screen.isFinishing());
	}

	private static AddReviewActivity reviewScreen(String businessId) {
		return Robolectric.buildActivity(AddReviewActivity.class,
				new Intent(app(), AddReviewActivity.class).putExtra("businessId", businessId)).setup().get();
	}

	private static void submit(AddReviewActivity screen, String title, String description) {
		((EditText) screen.findViewById(R.id.edt_title)).setText(title);
		((EditText) screen.findViewById(R.id.edt_description)).setText(description);
		screen.findViewById(R.id.txt_submitbtn).performClick();
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null before any alert has shown, so waitFor conditions can compare with equals
		// without a null check.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}
}
