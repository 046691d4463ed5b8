/*
 * Robolectric tests that act as a business owner on the opening-hours screen: sign in, open it
 * from the business form, pick a day, set shift times through time-picker dialogs, submit, and
 * read the days list that comes back. hours() stores the form and the intent it started in fields,
 * so a test can later hand the hours screen's result back to that same form. Submit is judged by
 * its toast. A null toast means all three time rules passed, and the returned "dayslist" extra
 * shows which days are open.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.welmera.bean.Days;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** M4: the owner sets the opening hours of the business, within the three time rules. */
public class OwnerHoursTest extends AppTest {

	/**
	 * Set by hours(), and only valid after it has run; the form later receives the hours screen's
	 * result.
	 */
	private AddBusinessActivity form;
	/**
	 * The exact intent the form started for a result, kept so receiveResult can match it and the
	 * hours screen starts with the same extras.
	 */
	private Intent request;

	/** Signs in as the owner without a business and opens the hours from the business form. */
	private Activity_operatingHours hours() throws Exception {
		signIn("nadia", "secret5");
		form = Robolectric.buildActivity(AddBusinessActivity.class).setup().get();
		form.findViewById(R.id.txtOwnerHours).performClick();
		// The hours screen is built from the form's own request, so it sees whatever the form put
		// in the intent.
		request = shadowOf(form).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Activity_operatingHours.class, request).setup().get();
	}

	/**
	 * Opens the time dialog behind the field, sets the time, and confirms it. idle(0) then runs
	 * the posted work so the field holds the time before the next pick or Submit.
	 */
	private static void pickTime(Activity screen, int id, int hour, int minute) {
		screen.findViewById(id).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	/** Taps Submit and gives the toast it shows, or null. */
	private static String submit(Activity screen) {
		// Cleared first so a toast from an earlier submit can't be read as this one's; null then
		// means this tap showed no toast.
		ShadowToast.reset();
		screen.findViewById(R.id.submit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void ownerSetsTwoShiftsForADay() throws Exception {
		Activity_operatingHours hours = hours();
		hours.findViewById(R.id.selectday).performClick();
		// Item 2 of the day list selects Monday, as the next assertion checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(texts(hours).contains("Monday"));
		pickTime(hours, R.id.shift1from, 9, 0);
		pickTime(hours, R.id.shift1to, 17, 0);
		// The checkbox is ticked before the second shift's times are picked.
		hours.findViewById(R.id.chk_ShiftClose).performClick();
		pickTime(hours, R.id.shift2from, 18, 0);
		pickTime(hours, R.id.shift2to, 22, 30);
		assertEquals(null, submit(hours));
		hours.findViewById(R.id.close_btn).performClick();
		assertTrue(hours.isFinishing());

		// The result is fed back with the original request. The form then lists Monday with both
		// shifts in 12-hour form (22:30 shows as 10:30PM), and every untouched day shows Closed.
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(hours).getResultIntent());
		String shown = texts(form);
		assertTrue(shown, shown.contains("Monday: 09:00AM to 05:00PM, 06:00PM to 10:30PM"));
		assertTrue(shown.contains("Sunday: Closed"));
		assertTrue(shown.contains("Tuesday: Closed"));
	}

	@Test
	public void shiftTimesMustFollowEachOther() throws Exception {
		Activity_operatingHours hours = hours();
		pickTime(hours, R.id.shift1from, 10, 0);
		pickTime(hours, R.id.shift1to, 9, 0);
		// 10:00 to 9:00 breaks the first rule, because shift 1 ends before it starts.
		assertEquals("Shift 1 \"To:\" time must be greater than Shift 1 \"From:\" time", submit(hours));

		pickTime(hours, R.id.shift1to, 17, 0);
		hours.findViewById(R.id.chk_ShiftClose).performClick();
		pickTime(hours, R.id.shift2from, 16, 0);
		pickTime(hours, R.id.shift2to, 20, 0);
		// Shift 1 now runs 10:00 to 17:00, so a second shift from 16:00 overlaps it.
		assertEquals("Shift 2 \"From:\" time must be greater than Shift 1 \"To:\" time", submit(hours));

		pickTime(hours, R.id.shift2from, 18, 0);
		pickTime(hours, R.id.shift2to, 17, 30);
		// 18:00 to 17:30 ends the second shift before it starts.
		assertEquals("Shift 2 \"To:\" time must be greater than Shift 2 \"From:\" time", submit(hours));

		pickTime(hours, R.id.shift2to, 22, 0);
		assertEquals(null, submit(hours));
		// Shift 1 is made invalid again (10:00 to 8:00), yet submit stays silent once
		// closecheckbox is ticked, and every day in the result is closed.
		pickTime(hours, R.id.shift1to, 8, 0);
		hours.findViewById(R.id.closecheckbox).performClick();
		assertEquals(null, submit(hours));
		hours.onBackPressed();
		ArrayList<Days> days = shadowOf(hours).getResultIntent().getParcelableArrayListExtra("dayslist");
		for (Days day : days) {
			assertFalse(day.isopen);
		}
	}

	@Test
	public void hoursForOneDayLandOnThatDayOfAnEmptyList() throws Exception {
		signIn("nadia", "secret5");
		// Starts the hours screen directly with an empty "dayslist" instead of going through the
		// form.
		Activity_operatingHours hours = Robolectric.buildActivity(Activity_operatingHours.class, new Intent(app(),
				Activity_operatingHours.class).putParcelableArrayListExtra("dayslist", new ArrayList<Days>())).setup().get();
		hours.findViewById(R.id.selectday).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		pickTime(hours, R.id.shift1from, 9, 0);
		pickTime(hours, R.id.shift1to, 17, 0);
		assertEquals(null, submit(hours));
		hours.onBackPressed();
		ArrayList<Days> days = shadowOf(hours).getResultIntent().getParcelableArrayListExtra("dayslist");
		for (Days day : days) {
			// Only Monday may be open; the day name is the failure message.
			assertEquals(day.day, "Monday".equals(day.day), day.isopen);
		}
	}
}
