/*
 * Gives Robolectric tests of the social screens fresh server tables and helpers that wait for the
 * UI. saveTables deep-copies every row of each listed table before a test, and restoreTables
 * empties each table and refills it from those copies afterwards, so no test sees another's
 * changes. The helpers poll through waitFor. othersProfile returns once the profile name shows and
 * settle finds no progress dialog. row forces a layout so that a holder exists for the requested
 * row.
 */
package com.welmera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmera.custom.CustomProgressDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the social tests (feeds, profiles, friends, notifications): the server's social tables
 * are put back after each test, so that every test starts from the seed; and small helpers to
 * reach the shell's fragment, a list row and a link in a text.
 */
public abstract class SocialTest extends AppTest {
	private static final String[] TABLES = {"users", "follows", "notifications", "views", "likes", "images",
			"favourites", "reports"};
	private final Map<String, List<JSONObject>> saved = new HashMap<>();

	@Before
	public void saveTables() throws Exception {
		for (String table : TABLES) {
			List<JSONObject> copy = new ArrayList<>();
			for (JSONObject row : server.db.all(table)) {
				// Reparsing the row's JSON text makes an independent copy, so editing a server row
				// in place during the test cannot alter it.
				copy.add(new JSONObject(row.toString()));
			}
			saved.put(table, copy);
		}
	}

	@After
	public void restoreTables() {
		for (String table : TABLES) {
			// Clearing and refilling keeps the same list object, so this only reaches the server
			// if all gives the table's own list.
			server.db.all(table).clear();
			server.db.all(table).addAll(saved.get(table));
		}
	}

	/** The shell on another user's profile, as a commenter's name opens it. */
	protected static BaseActivityUsers othersProfile(String userId, String name) throws Exception {
		BaseActivityUsers shell = Robolectric.buildActivity(BaseActivityUsers.class,
				new Intent(app(), BaseActivityUsers.class).putExtra("classname", "Activity_User_Comment_Like")
						.putExtra("userProfile", true).putExtra("userId", userId)).setup().get();
		waitFor(() -> name.equals(shell.txtUserProfileName.getText().toString()));
		settle();
		return shell;
	}

	/** Waits until no call behind the app's progress dialog is running (the dialog keeps the user's taps out meanwhile). */
	protected static void settle() throws Exception {
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof CustomProgressDialog && dialog.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	/** The fragment shown in the shell. */
	protected static Fragment shown(BaseActivityUsers shell) {
		return shell.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
	}

	/** Waits until the list holds at least count rows and lays them out; returns row i's view. */
	protected static View row(RecyclerView list, int count, int i) throws Exception {
		// count should be at least i + 1; otherwise the wait may end before row i exists, and the
		// assert below fails.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
		list.scrollToPosition(i);
		// Robolectric runs no layout pass by itself, so the list is measured and laid out by hand
		// at 480 by 4000 pixels; the scroll just before makes that layout include row i.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
		assertNotNull("row " + i, holder);
		return holder.itemView;
	}

	/** The resource the image view of the row shows. */
	protected static int image(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps the links over the given words of the text view. */
	protected static void clickLink(TextView text, String words) {
		Spanned spanned = (Spanned) text.getText();
		int at = spanned.toString().indexOf(words);
		// Only spans covering the first character of the first match count: for "Ann" in "Liked by
		// Ann", at is 9 and the range is 9 to 10.
		ClickableSpan[] links = spanned.getSpans(at, at + 1, ClickableSpan.class);
		assertTrue("no link on " + words + " in " + spanned, at >= 0 && links.length > 0);
		for (ClickableSpan link : links) {
			link.onClick(text);
		}
	}
}
