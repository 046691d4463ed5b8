package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

/**
 * Base of the browsing tests (shell, categories, listing, filters): reaching the shell's fragment,
 * tapping a visible text's cell or row, and following a screen the app starts.
 */
public abstract class BrowseTest extends AppTest {

	/** The fragment shown in the shell. */
	protected static Fragment shown(BaseActivityUsers shell) {
		return shell.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
	}

	/** Taps the visible text, or the row or cell around it that takes the tap. */
	protected static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no " + text + " on screen", view);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The shell on the landing page, signed in as sara, once the categories have come. */
	protected static BaseActivityUsers landing() throws Exception {
		signIn("sara", "secret1");
		BaseActivityUsers shell = shell();
		waitFor(() -> texts(shell).contains("Restaurants"));
		return shell;
	}

	/** The listing of Restaurants / Burgers, reached through the landing and subcategory grids. */
	protected static BaseActivityUsers burgers() throws Exception {
		BaseActivityUsers shell = landing();
		tap(shell, "Restaurants");
		waitFor(() -> texts(shell).contains("Burgers"));
		tap(shell, "Burgers");
		waitFor(() -> texts(shell).contains("Burger House"));
		return shell;
	}

	/** The screen of the given class that the caller has just started, set up from its intent. */
	protected static <T extends Activity> T started(Activity caller, Class<T> type) {
		Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	protected static void giveBack(Activity caller, Activity screen) {
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}
}
