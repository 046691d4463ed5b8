/*
 * Drives the user shell that hosts the browsing fragments. It covers the bottom tabs, whose
 * selection shows as a selected image swapped in, the side drawer, back steps through the fragment
 * stack, recreation of the activity, and guest mode asking for login before personal screens. Each
 * test waits for the shown fragment and for loading to end before its next tap.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.welmera.fragments.Fragment_Favorites;
import com.welmera.fragments.Fragment_Friends_Follow;
import com.welmera.fragments.Fragment_Subcategories;
import com.welmera.fragments.Fragment_UserProfile;
import com.welmera.fragments.Fragment_busines_Listing_Users;
import com.welmera.fragments.Fragment_landing_page;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** C1: the user shell's bottom tabs, side drawer, header, guest prompt and back behaviour. */
public class BrowseShellTest extends BrowseTest {

	@Test
	public void tabsAndDrawerSwitchScreens() throws Exception {
		BaseActivityUsers shell = landing();
		assertEquals("Sara", shell.txtUserName.getText().toString());
		assertTrue(selected(shell, R.id.img_cat_sel));

		shell.findViewById(R.id.img_fav_unsel).performClick();
		waitFor(() -> shown(shell) instanceof Fragment_Favorites && !loading());
		assertTrue(selected(shell, R.id.img_fav_sel) && !selected(shell, R.id.img_cat_sel));
		shell.findViewById(R.id.img_profile_unsel).performClick();
		waitFor(() -> shown(shell) instanceof Fragment_UserProfile && !loading());
		assertTrue(selected(shell, R.id.img_profile_sel) && !selected(shell, R.id.img_fav_sel));
		shell.findViewById(R.id.img_cat_unsel).performClick();
		waitFor(() -> shown(shell) instanceof Fragment_landing_page && !loading());
		assertTrue(selected(shell, R.id.img_cat_sel) && !selected(shell, R.id.img_profile_sel));

		View drawer = shell.findViewById(R.id.rlSideMenu);
		// The menu icon opens the drawer; edit profile closes it and starts its own activity
		// instead of swapping a fragment.
		shell.menuicon.performClick();
		assertTrue(drawer.isShown());
		shell.editprofile.performClick();
		assertFalse(drawer.isShown());
		assertEquals(ActivityEditUserProfile.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
		shell.menuicon.performClick();
		shell.txtSetting.performClick();
		assertEquals(Activity_UserSettings.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
		shell.menuicon.performClick();
		// The friends entry swaps in a fragment under the profile tab and closes the drawer; back
		// returns to the profile beneath it.
		shell.editFrnds.performClick();
		waitFor(() -> shown(shell) instanceof Fragment_Friends_Follow && !loading());
		assertTrue(selected(shell, R.id.img_profile_sel) && !drawer.isShown());
		shell.onBackPressed();
		waitFor(() -> shown(shell) instanceof Fragment_UserProfile);
	}

	@Test
	public void backWalksUpFromListingAndLeavesFromLanding() throws Exception {
		BaseActivityUsers shell = burgers();
		assertTrue(shown(shell) instanceof Fragment_busines_Listing_Users);
		// The title bar's back button and the back key both step up the stack, listing to
		// subcategories to landing; at landing, back finishes the activity.
		shell.navigation_back_button.performClick();
		waitFor(() -> shown(shell) instanceof Fragment_Subcategories && !loading());
		shell.onBackPressed();
		waitFor(() -> shown(shell) instanceof Fragment_landing_page);
		assertTrue(selected(shell, R.id.img_cat_sel));
		shell.onBackPressed();
		assertTrue(shell.isFinishing());
	}

	@Test
	public void afterRecreationBackStillReachesTheListingAndItsSubcategories() throws Exception {
		signIn("sara", "secret1");
		ActivityController<BaseActivityUsers> controller = Robolectric.buildActivity(BaseActivityUsers.class,
				new Intent(app(), BaseActivityUsers.class).putExtra("data", "value")).setup();
		BaseActivityUsers before = controller.get();
		waitFor(() -> texts(before).contains("Restaurants"));
		tap(before, "Restaurants");
		waitFor(() -> texts(before).contains("Burgers"));
		tap(before, "Burgers");
		waitFor(() -> texts(before).contains("Burger House"));
		before.findViewById(R.id.img_fav_unsel).performClick();
		waitFor(() -> shown(before) instanceof Fragment_Favorites && !loading());

		// recreate rebuilds the activity from saved state; the stack built before it, the listing
		// under favorites, must survive with its rows reloaded.
		BaseActivityUsers shell = controller.recreate().get();
		waitFor(() -> !loading());
		shell.findViewById(R.id.img_fav_unsel).performClick();
		waitFor(() -> !loading());
		shell.onBackPressed();
		waitFor(() -> shown(shell) instanceof Fragment_busines_Listing_Users && !loading());
		assertTrue(texts(shell).contains("Burger House"));
		shell.onBackPressed();
		waitFor(() -> shown(shell) instanceof Fragment_Subcategories && !loading());
		assertTrue(texts(shell).contains("Seafood"));
	}

	@Test
	public void guestIsAskedToLogInForPersonalScreens() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.welcome_guest_button).performClick();
		// The shell is built from the exact intent the guest button started, so it opens in guest
		// mode.
		BaseActivityUsers shell = Robolectric.buildActivity(BaseActivityUsers.class,
				shadowOf(welcome).getNextStartedActivity()).setup().get();
		waitFor(() -> texts(shell).contains("Restaurants"));
		assertEquals(app().getString(R.string.guestUser), shell.txtUserName.getText().toString());
		assertEquals(app().getString(R.string.login), shell.logout.getText().toString());

		// Each of these entry points shows the login prompt and leaves the landing page in place.
		for (int tab : new int[]{R.id.img_fav_unsel, R.id.img_profile_unsel, R.id.img_notification_unsel, R.id.editProfile}) {
			// Reset first so getLatestAlertDialog reports this tap's dialog, not an earlier one.
			ShadowAlertDialog.reset();
			if (tab == R.id.editProfile) {
				// Edit profile sits in the drawer, so the drawer is opened before the tap.
				shell.menuicon.performClick();
			}
			shell.findViewById(tab).performClick();
			idle(0);
			assertEquals(app().getString(R.string.loginFirstText),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertTrue(shown(shell) instanceof Fragment_landing_page);
		}
		// The prompt's positive button closes the shell and starts the welcome screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(shell.isFinishing());
		assertEquals(WelcomeActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());

		shell.logout.performClick();
		Intent login = shadowOf(shell).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), login.getComponent().getClassName());
		// The clear-task flag means back cannot return to the shell after logout.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	/**
	 * A tab counts as selected when its selected image is visible.
	 */
	private static boolean selected(BaseActivityUsers shell, int tabImage) {
		return shell.findViewById(tabImage).getVisibility() == View.VISIBLE;
	}
}
