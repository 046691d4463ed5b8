/*
 * Drives the report flow of a shown image end to end against the test server. One test opens a
 * featured image's detail, goes through its report dialog to Activity_Report_Reason and checks
 * that submitting is refused until a reason is ticked. The other starts Report_Activity directly
 * with a BusinessDetailsImage and checks that a reason ticked twice counts as unticked. Both
 * finish through submitAndClose and then read the stored row from server.db. The helpers find a
 * reason's row by its visible text, and either click the row or touch its check box with real
 * touch events.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.welmera.bean.BusinessDetailsImage;
import com.welmera.fragments.FragmentImageDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** I1: reporting an image with a reason, from its detail and from Report_Activity, by its row or its box. */
public class ImagesReportTest extends AppTest {

	@Test
	public void reportImageWithReason() throws Exception {
		signIn("sara", "secret1");
		BaseActivityUsers shell = ImagesGalleryTest.gallery("1");
		GridView featured = (GridView) shell.findViewById(R.id.gridviewuser);
		// Clicks the first cell of the featured grid, which swaps the shell's fragment to the
		// image's detail asynchronously, hence the wait for both the fragment and a non-empty
		// caption.
		featured.performItemClick(featured.getChildAt(0), 0, 0);
		waitFor(() -> ImagesGalleryTest.current(shell) instanceof FragmentImageDetail
				&& ImagesGalleryTest.caption(shell).length() > 0);
		shell.findViewById(R.id.reportImage).performClick();
		// The takephoto view of the latest dialog is the control that leads on to the reason
		// screen here; the activity it starts is only recorded, so the test builds it from that
		// intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.takephoto).performClick();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		Activity report = Robolectric.buildActivity(Activity_Report_Reason.class, intent).setup().get();
		// The reasons arrive from the server, so the test waits for one of them before checking
		// the others.
		waitFor(() -> texts(report).contains("Fake account"));
		assertTrue(texts(report).contains("Inappropriate content") && texts(report).contains("Spam"));

		report.findViewById(R.id.txtSubmitReport).performClick();
		assertEquals(app().getString(R.string.selectReason), message());
		// Two taps on the row leave no reason accepted, so the second submit is refused exactly as
		// the first one was.
		tap(report, "Spam");
		tap(report, "Spam");
		report.findViewById(R.id.txtSubmitReport).performClick();
		assertEquals(app().getString(R.string.selectReason), message());

		// Only a touch on the check box itself selects the reason that the stored row is checked
		// against.
		tick(report, "Spam");
		submitAndClose(report);
		JSONObject row = server.db.where("reports", "report_id", "1").get(0);
		// Joining the three fields into one string checks all of them with a single comparison.
		assertEquals("1 image 2", row.getString("reporter_id") + " " + row.getString("type") + " " + row.getString("reason_id"));
	}

	@Test
	public void reportBusinessImageChangingTheReason() throws Exception {
		signIn("sara", "secret1");
		// Builds the image in place instead of loading it, so report_id "3" below is this image's
		// id.
		BusinessDetailsImage image = new BusinessDetailsImage("3", "", "0", "0", "", "no", "no", "0", "0",
				"Best burger in town", "[]", "no", "no");
		Activity report = Robolectric.buildActivity(Report_Activity.class,
				new Intent(app(), Report_Activity.class).putExtra("image", image)).setup().get();
		waitFor(() -> texts(report).contains("Fake account"));
		// Two touches on the same box untick it again, so submit must still ask for a reason.
		tick(report, "Inappropriate content");
		tick(report, "Inappropriate content");
		report.findViewById(R.id.txtSubmitReport).performClick();
		assertEquals(app().getString(R.string.selectReason), message());

		tick(report, "Fake account");
		submitAndClose(report);
		List<JSONObject> rows = server.db.where("reports", "report_id", "3");
		// Earlier reports of the same image may already exist, so the newest row, the last one, is
		// the one checked.
		assertEquals("3", rows.get(rows.size() - 1).getString("reason_id"));
	}

	/** Submits, and closes the screen with the OK of the reply's dialog, which cannot be cancelled. */
	private static void submitAndClose(Activity report) throws Exception {
		report.findViewById(R.id.txtSubmitReport).performClick();
		// The thank-you text is the server reply's message, which appears only after the
		// asynchronous submit completes.
		waitFor(() -> "Thank you. We will review this photo.".equals(message()));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog cannot be cancelled, so its button is the only way the screen can close.
		assertFalse(shadowOf(done).isCancelable());
		done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Lets the click's posted work run before checking that the screen is finishing.
		idle(0);
		assertTrue(report.isFinishing());
	}

	private static String message() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no alert has been shown yet; String.valueOf turns a null message into
		// "null" instead of throwing.
		return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
	}

	/** The reason's row (its text's parent). */
	private static View row(Activity report, String reason) {
		ArrayList<View> views = new ArrayList<>();
		report.getWindow().getDecorView().findViewsWithText(views, reason, View.FIND_VIEWS_WITH_TEXT);
		// The first view whose text matches is taken; with no match, get(0) throws, which fails
		// the test.
		return (View) views.get(0).getParent();
	}

	/** Taps the reason's row, as on the reasons screen. */
	private static void tap(Activity report, String reason) {
		row(report, reason).performClick();
		idle(0);
	}

	/** Touches the reason's check box where it shows, as a finger does. */
	private static void tick(Activity report, String reason) {
		// The box is looked up inside the reason's row because every row has a chkReason.
		View box = row(report, reason).findViewById(R.id.chkReason);
		int[] at = new int[2];
		// Window coordinates match those that dispatchTouchEvent expects, so the down and up land
		// on the box's centre.
		box.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// Sending the events through the activity makes the window route them to whichever
			// view is hit, as a finger would, unlike performClick on the row.
			report.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
					at[0] + box.getWidth() / 2f, at[1] + box.getHeight() / 2f, 0));
		}
		idle(0);
	}
}
