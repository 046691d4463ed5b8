/*
 * Shared helpers for the browsing tests, built on AppTest's sign-in and shell helpers. burgers
 * starts from landing and taps through two grids, passing waitFor a condition on the shell's text
 * before each next tap. Screens the app starts are not run on their own: started builds one from
 * the intent its caller queued, and giveBack must follow once that screen has finished so the
 * caller gets its result. The filter helpers keep the same order: open with filter, pick with
 * choose, then apply.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmera.custom.CustomProgressDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the browsing tests (shell, categories, listing, filters): reaching the shell's fragment,
 * tapping a visible text's cell or row, seeing whether a call is still loading, following a screen
 * the app starts, and working the listing's filter screen.
 */
public abstract class BrowseTest extends AppTest {

	/** The fragment shown in the shell. */
	protected static Fragment shown(BaseActivityUsers shell) {
		// Whatever fragment is currently attached to the frameContainer view; null if there is
		// none.
		return shell.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
	}

	/** Taps the visible text, or the row or cell around it that takes the tap. */
	protected static void tap(Activity activity, String text) {
		// The search starts at the window's decor view, so text anywhere in the window can match,
		// and the first match in depth-first order wins.
		View view = find(activity.getWindow().getDecorView(), text);
		// Fails here with the missing text in the message instead of failing on a null view below.
		assertNotNull("no " + text + " on screen", view);
		// A label is often not clickable itself, so the loop climbs to the parent cell or row
		// whose listener takes the tap.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/**
	 * Depth-first search that skips any subtree whose root is not VISIBLE, so views that are
	 * hidden or gone never match; the text must equal the view's whole text.
	 */
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		// The instanceof test in the loop condition ends the loop at once for plain views;
		// children are searched in index order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Whether a call's progress spinner is still up. */
	protected static boolean loading() {
		// Every dialog Robolectric recorded as shown is checked, but only progress dialogs still
		// showing count, so a dismissed spinner returns false.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof CustomProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** The shell on the landing page, signed in as sara, once the categories have come. */
	protected static BaseActivityUsers landing() throws Exception {
		signIn("sara", "secret1");
		BaseActivityUsers shell = shell();
		// A category name appearing means the landing grid has its data and can be tapped.
		waitFor(() -> texts(shell).contains("Restaurants"));
		return shell;
	}

	/** The listing of Restaurants / Burgers, reached through the landing and subcategory grids. */
	protected static BaseActivityUsers burgers() throws Exception {
		BaseActivityUsers shell = landing();
		tap(shell, "Restaurants");
		// Each tap starts a load, and the next tap needs that load's text on screen.
		waitFor(() -> texts(shell).contains("Burgers"));
		tap(shell, "Burgers");
		waitFor(() -> texts(shell).contains("Burger House"));
		return shell;
	}

	/** The screen of the given class that the caller has just started, set up from its intent. */
	protected static <T extends Activity> T started(Activity caller, Class<T> type) {
		// peek leaves the intent queued, so giveBack can still take it later; the assertion fails
		// if the caller started some other screen.
		Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	protected static void giveBack(Activity caller, Activity screen) {
		// Takes the caller's next queued intent, so each started screen is given back once and in
		// start order; the code and data are whatever the screen set before finishing.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Opens the listing's filter screen. */
	protected static Activity_Filter filter(BaseActivityUsers shell) {
		// The click queues the filter screen's intent on the shell, and started then builds that
		// screen.
		shell.findViewById(R.id.imgFilter).performClick();
		return started(shell, Activity_Filter.class);
	}

	/** Taps the control and picks the item at the position in the dialog it opens. */
	protected static void choose(Activity_Filter filter, int control, int position) {
		filter.findViewById(control).performClick();
		// The newest alert dialog is the list the control just opened; position counts from zero.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
		idle(0);
	}

	/** Taps the tick or the reset icon and hands the result back to the listing. */
	protected static void apply(BaseActivityUsers shell, Activity_Filter filter, int icon) {
		// The icon's click sets the filter screen's result, which giveBack then passes to the
		// shell.
		filter.findViewById(icon).performClick();
		giveBack(shell, filter);
	}

	/** The text of the screen's view. */
	protected static String text(Activity screen, int id) {
		// A ClassCastException if the view is not a TextView, a NullPointerException if the screen
		// lacks the id.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
