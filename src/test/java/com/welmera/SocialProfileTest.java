/*
 * Robolectric tests of the profile pages: the signed-in user's own profile and another user's
 * profile, run against the test server's database. background() returns the resource id that a
 * view's background drawable was created from, which is how the follow button's state is told
 * apart. The tests check counts and lists, that the links open the edit screen, favorites and
 * business details, and that following, unfollowing and reporting are written to the database.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welmera.fragments.UserBusinessDetailsFragment;

import org.json.JSONObject;
import org.junit.Test;

/** J1 my profile, J2 another user's profile, J3 following and unfollowing from a profile. */
public class SocialProfileTest extends SocialTest {

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void myProfileShowsCountsListsAndLinks() throws Exception {
		// Two views rows for user 1 give a recently-added count of "2".
		server.db.insert("views", new JSONObject().put("user_id", "1").put("business_id", "3"));
		server.db.insert("views", new JSONObject().put("user_id", "1").put("business_id", "2"));
		signIn("sara", "secret1");
		BaseActivityUsers shell = shell();
		shell.findViewById(R.id.img_profile_unsel).performClick();
		waitFor(() -> "Sara Ali".equals(shell.txtUserProfileName.getText().toString()));
		// The favorite and friend counts come from the seeded data: two favorites and one followed
		// user.
		assertEquals("2", shell.txtFavoriteCount.getText().toString());
		assertEquals("1", shell.txtFriendCount.getText().toString());
		View page = shown(shell).getView();
		// The tagged count loads later than the name, so it is awaited separately.
		waitFor(() -> "1".equals(((TextView) page.findViewById(R.id.txtRecentTaggedCount)).getText().toString()));
		assertEquals("2", ((TextView) page.findViewById(R.id.txtRecentAdded)).getText().toString());
		View recent = row((RecyclerView) page.findViewById(R.id.recycleRecentProfile), 2, 0);
		assertEquals("Grill Corner", ((TextView) recent.findViewById(R.id.txtImageDesc)).getText().toString());

		shell.imgPencil.performClick();
		assertEquals(ActivityEditUserProfile.class.getName(),
				shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
		shell.linearFavroites.performClick();
		assertEquals(Activity_Favorite_Business.class.getName(),
				shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
		// Tapping a business row opens business details for business "1".
		row((RecyclerView) page.findViewById(R.id.recycleBusiness), 1, 0).findViewById(R.id.imgBusinessUserAdded)
				.performClick();
		waitFor(() -> shown(shell) instanceof UserBusinessDetailsFragment);
		assertEquals("1", shown(shell).getArguments().getString("businessId"));
	}

	@Test
	public void othersProfileFollowsUnfollowsAndReports() throws Exception {
		signIn("sara", "secret1");
		BaseActivityUsers shell = othersProfile("3", "Lina Nasser");
		// On someone else's profile the back button replaces the menu icon.
		assertEquals(View.VISIBLE, shell.navigation_back_button.getVisibility());
		assertEquals(View.GONE, shell.menuicon.getVisibility());
		// Sara already follows Lina, so the button starts as following_btn_user.
		assertEquals(R.drawable.following_btn_user, background(shell.txtFollow));

		// The first tap unfollows and leaves no follow rows for user 1. The second follows again,
		// which adds Lina's notification and makes her badge "1".
		shell.txtFollow.performClick();
		waitFor(() -> background(shell.txtFollow) == R.drawable.follow_btn_user);
		assertTrue(server.db.where("follows", "follower_id", "1").isEmpty());
		shell.txtFollow.performClick();
		waitFor(() -> background(shell.txtFollow) == R.drawable.following_btn_user);
		assertEquals("Sara Ali started following you.",
				server.db.where("notifications", "user_id", "3").get(0).getString("push_message"));
		assertEquals("1", server.db.get("users", "3").getString("badge_count"));

		// Reporting turns the default-user image red and stores a "user" report for id 3.
		shown(shell).getView().findViewById(R.id.imgAlert).performClick();
		waitFor(() -> image(shell.getWindow().getDecorView(), R.id.imgDefaultUser) == R.drawable.defoult_user_red);
		assertEquals("user", server.db.where("reports", "report_id", "3").get(0).getString("type"));

		// Back on this profile finishes the shell.
		shell.onBackPressed();
		assertTrue(shell.isFinishing());
	}

	@Test
	public void emptyListsAndAHiddenHistoryShowTheEmptyTexts() throws Exception {
		// With "recently_view_business" set to "0", the recently-added count shows "0" and the
		// empty texts appear, even though a views row exists.
		server.db.get("users", "5").put("recently_view_business", "0");
		server.db.insert("views", new JSONObject().put("user_id", "5").put("business_id", "3"));
		signIn("sara", "secret1");
		BaseActivityUsers shell = othersProfile("5", "Nadia Khalil");
		View page = shown(shell).getView();
		waitFor(() -> page.findViewById(R.id.txttagged).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, page.findViewById(R.id.txtRecent).getVisibility());
		assertEquals("0", ((TextView) page.findViewById(R.id.txtRecentAdded)).getText().toString());
	}
}
