/*
 * Robolectric tests of the Friends screen: the Following and Followers tabs, searching people and
 * queuing follows, and importing Facebook friends. friends() reaches the screen through the side
 * menu and settles the first load, while follows() checks the test database's follows table
 * directly. swipeOpen sends a synthetic leftward drag to expose a row's hidden report button. In
 * the search test, taps only mark people, and the follow rows are written when the user leaves
 * with back. The import tests set a signed-in Facebook profile and friend list on LoginManager
 * before opening Activity_ImportFriends.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.welmera.fragments.Fragment_Friends_Follow;
import com.welmera.fragments.Fragment_Show_All_Users;
import com.welmera.fragments.Fragment_UserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J3 following and unfollowing from the lists, J4 Following and Followers, J5 finding people and
 * following several at once, J6 importing Facebook friends.
 */
public class SocialFriendsTest extends SocialTest {

	/** Signs in and opens the Friends screen from the side menu. */
	private static BaseActivityUsers friends(String user, String password) throws Exception {
		signIn(user, password);
		BaseActivityUsers shell = shell();
		shell.menuicon.performClick();
		shell.editFrnds.performClick();
		waitFor(() -> shown(shell) instanceof Fragment_Friends_Follow);
		settle();
		return shell;
	}

	/**
	 * Scans the follower's rows for a matching user_id. optString gives "" for a missing user_id,
	 * so such rows never match.
	 */
	private static boolean follows(String followerId, String userId) {
		for (JSONObject row : server.db.where("follows", "follower_id", followerId)) {
			if (row.optString("user_id").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private static void swipeOpen(View row) {
		// All events share down time t. The finger moves from x 400 to 100 at y 30 within 100 ms
		// and lifts at 900 ms. idle(500) then lets the row finish opening so the report button is
		// shown.
		long t = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 30, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 30, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 30, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 30, 0));
		idle(500);
	}

	@Test
	public void followingPagesUnfollowsAndOpensProfiles() throws Exception {
		// Eleven new users followed by user 1, plus Lina already followed, make 12 rows. The first
		// page of 10 starts with "Friend No10".
		for (int i = 0; i < 11; i++) {
			JSONObject user = server.db.insert("users", new JSONObject().put("username", "friend" + i)
					.put("firstname", "Friend").put("lastname", "No" + i).put("role_id", "2").put("profile_image", "")
					.put("is_facebook", "0").put("facebook_id", ""));
			server.db.insert("follows", new JSONObject().put("follower_id", "1").put("user_id", user.getString("id")));
		}
		BaseActivityUsers shell = friends("sara", "secret1");
		RecyclerView following = (RecyclerView) shell.findViewById(R.id.recycleFollowing);
		assertEquals("Friend No10", ((TextView) row(following, 10, 0).findViewById(R.id.txtUserNameFrnds)).getText());
		View lina = row(following, 12, 11);
		assertEquals("Lina Nasser", ((TextView) lina.findViewById(R.id.txtUserNameFrnds)).getText().toString());

		// Tapping the follow icon on a followed row unfollows. The list drops to 11 rows and the
		// follow of user 3 is gone.
		lina.findViewById(R.id.imgProfileAdded).performClick();
		waitFor(() -> following.getAdapter().getItemCount() == 11);
		assertFalse(follows("1", "3"));
		// Row 0 is still Friend No10 after the removal, and tapping it opens that user's profile.
		row(following, 11, 0).findViewById(R.id.linearItems).performClick();
		waitFor(() -> "Friend No10".equals(shell.txtUserProfileName.getText().toString()));
		assertTrue(shown(shell) instanceof Fragment_UserProfile);
	}

	@Test
	public void followersFollowBackAndSwipeToReport() throws Exception {
		BaseActivityUsers shell = friends("sara", "secret1");
		shell.findViewById(R.id.btnFollowers).performClick();
		RecyclerView followers = (RecyclerView) shell.findViewById(R.id.recycleFollowers);
		View karim = row(followers, 2, 0);
		assertEquals("Karim Saleh", ((TextView) karim.findViewById(R.id.txtUserNameFrnds)).getText().toString());
		// Karim follows Sara. His icon is user_tick before the tap and user_tick_foucs after it,
		// and a follow of user 4 is stored.
		assertEquals(R.drawable.user_tick, image(karim, R.id.imgProfileAdded));
		karim.findViewById(R.id.imgProfileAdded).performClick();
		waitFor(() -> image(row(followers, 2, 0), R.id.imgProfileAdded) == R.drawable.user_tick_foucs);
		assertTrue(follows("1", "4"));

		View lina = row(followers, 2, 1);
		// The report button stays hidden until the row is swiped. The report intent then carries
		// type "user" and Lina's id under the "imageId" key.
		assertFalse(lina.findViewById(R.id.imgReport).isShown());
		swipeOpen(lina);
		assertTrue(lina.findViewById(R.id.imgReport).isShown());
		lina.findViewById(R.id.imgReport).performClick();
		Intent report = shadowOf(shell).getNextStartedActivity();
		assertEquals(Activity_Report_Reason.class.getName(), report.getComponent().getClassName());
		assertEquals("user", report.getStringExtra("type"));
		assertEquals("3", report.getStringExtra("imageId"));
	}

	@Test
	public void noFriendsSaysSoOnBothTabs() throws Exception {
		BaseActivityUsers shell = friends("nadia", "secret5");
		// Both tabs share one empty-state view, so it must remain visible after switching.
		View empty = shell.findViewById(R.id.txt_emptyFrnds);
		assertEquals(View.VISIBLE, empty.getVisibility());
		shell.findViewById(R.id.btnFollowers).performClick();
		settle();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertTrue(texts(shell).contains(shell.getString(R.string.social_no_friends)));
	}

	@Test
	public void searchPeopleAndFollowTheQueueOnBack() throws Exception {
		BaseActivityUsers shell = friends("sara", "secret1");
		shell.imgUserAdd.performClick();
		waitFor(() -> shown(shell) instanceof Fragment_Show_All_Users);
		EditText search = (EditText) shell.findViewById(R.id.edPeopleSearch);
		RecyclerView people = (RecyclerView) shell.findViewById(R.id.recycleFrnds);
		View notFound = shell.findViewById(R.id.txtFrndsNtFound);
		// "zzz" matches nobody, so the list is hidden and the not-found text shown.
		search.setText("zzz");
		waitFor(() -> people.getVisibility() == View.GONE && notFound.getVisibility() == View.VISIBLE);

		// "k" matches two people, and Karim is row 0.
		search.setText("k");
		View karim = row(people, 2, 0);
		assertEquals("Karim Saleh", ((TextView) karim.findViewById(R.id.txtUserNameFrnds)).getText().toString());
		// Marking Karim changes the icon to user_right but stores nothing yet.
		karim.findViewById(R.id.imgAddUserFrnds).performClick();
		assertEquals(R.drawable.user_right, image(row(people, 2, 0), R.id.imgAddUserFrnds));
		// A second tap unmarks the second person, so user 5 is never followed.
		row(people, 2, 1).findViewById(R.id.imgAddUserFrnds).performClick();
		row(people, 2, 1).findViewById(R.id.imgAddUserFrnds).performClick();
		assertEquals(R.drawable.user_add, image(row(people, 2, 1), R.id.imgAddUserFrnds));
		// The search icon clears the text, and the not-found text shows again.
		shell.findViewById(R.id.imgSearchFrnds).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(View.VISIBLE, notFound.getVisibility());

		// Back sends the queued follows: Karim is followed, user 5 is not, and the Friends screen
		// returns.
		shell.onBackPressed();
		waitFor(() -> follows("1", "4"));
		assertFalse(follows("1", "5"));
		waitFor(() -> shown(shell) instanceof Fragment_Friends_Follow);
	}

	@Test
	public void importFacebookFriendsAndFollowTheChosen() throws Exception {
		// The first argument is the Facebook profile and the second is the friend list the import
		// screen will offer.
		LoginManager.setSignedInProfile("{\"id\": \"2001\", \"email\": \"sara@example.com\", \"first_name\": \"Sara\","
				+ " \"last_name\": \"Ali\", \"name\": \"Sara Ali\"}",
				"[{\"id\": \"1001\", \"name\": \"Karim Saleh\"}, {\"id\": \"3003\", \"name\": \"Rami Odeh\"}]");
		BaseActivityUsers shell = friends("sara", "secret1");
		shell.imgUserAdd.performClick();
		waitFor(() -> shown(shell) instanceof Fragment_Show_All_Users);
		shell.findViewById(R.id.txtFacebook).performClick();
		Intent start = shadowOf(shell).getNextStartedActivity();
		Activity_ImportFriends screen = Robolectric.buildActivity(Activity_ImportFriends.class, start).setup().get();
		Dialog popup = ShadowDialog.getLatestDialog();
		// The import popup appears when the screen starts, and its import button loads the
		// friends.
		popup.findViewById(R.id.btnPopUpImport).performClick();
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycleImportFrnds);
		View karim = row(list, 2, 0);
		assertEquals("Karim Saleh", ((TextView) karim.findViewById(R.id.txtUserImage)).getText().toString());

		screen.findViewById(R.id.doneButton).performClick();
		// Done with nobody chosen shows selectOneUser and leaves the screen open.
		assertEquals(screen.getString(R.string.selectOneUser), ShadowToast.getTextOfLatestToast());
		karim.findViewById(R.id.img_follow_fb_user).performClick();
		((EditText) screen.findViewById(R.id.edFrndsSearch)).setText("Kar");
		// After filtering to "Kar" one row remains, and Karim's chosen state survives the filter.
		assertEquals(R.drawable.user_right, image(row(list, 1, 0), R.id.img_follow_fb_user));
		screen.findViewById(R.id.doneButton).performClick();
		// Done follows the chosen friends and finishes the screen, which gives a follow of user 4.
		waitFor(screen::isFinishing);
		assertTrue(follows("1", "4"));
	}

	@Test
	public void importWorksForAFacebookUserWithoutEmail() throws Exception {
		// The profile has no email key, and import must still list the friend.
		LoginManager.setSignedInProfile("{\"id\": \"2001\", \"first_name\": \"Sara\", \"last_name\": \"Ali\","
				+ " \"name\": \"Sara Ali\"}", "[{\"id\": \"1001\", \"name\": \"Karim Saleh\"}]");
		signIn("sara", "secret1");
		Activity_ImportFriends screen = Robolectric.buildActivity(Activity_ImportFriends.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnPopUpImport).performClick();
		View karim = row((RecyclerView) screen.findViewById(R.id.recycleImportFrnds), 1, 0);
		assertEquals("Karim Saleh", ((TextView) karim.findViewById(R.id.txtUserImage)).getText().toString());
	}

	@Test
	public void importPopupCanBeHiddenForGood() throws Exception {
		signIn("sara", "secret1");
		Robolectric.buildActivity(Activity_ImportFriends.class).setup();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertNotNull(popup);
		// With "remember" ticked, choosing later hides the popup. Opening the screen again adds no
		// shown dialog.
		popup.findViewById(R.id.rdRemember).performClick();
		popup.findViewById(R.id.btnlaterPopUp).performClick();
		assertFalse(popup.isShowing());
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(Activity_ImportFriends.class).setup();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
