/*
 * Robolectric tests of the two image feeds on the Favorites tab, the favorites list and the
 * find-more list, run against the test server's database. openFeeds signs in, taps the tab icon,
 * waits for Fragment_Favorites and settles the first load. Tests seed extra image rows to force
 * paging. Each row() call passes an expected item count and a position, so asking for 10 rows and
 * then 11 exercises a first page and then the next. The feed rows also lead elsewhere: the caption
 * link opens business details, and the image detail, comments, likes and reports are reached from
 * a row.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welmera.bean.ImageDetailResponse;
import com.welmera.fragments.Fragment_Favorites;
import com.welmera.fragments.Fragment_UserProfile;
import com.welmera.fragments.UserBusinessDetailsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** H1: the Favorites tab's two image feeds. */
public class SocialFeedTest extends SocialTest {

	private BaseActivityUsers openFeeds(String user, String password) throws Exception {
		signIn(user, password);
		BaseActivityUsers shell = shell();
		shell.findViewById(R.id.img_fav_unsel).performClick();
		waitFor(() -> shown(shell) instanceof Fragment_Favorites);
		settle();
		return shell;
	}

	@Test
	public void favoritesFeedPagesShowsAgesAndOpensTheBusiness() throws Exception {
		// Same pattern and locale used to write the seeded "created" values, so the app's age text
		// is predictable.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		// Eleven photos aged 180 to 190 minutes. The newest, at 180 minutes, must read "3 hours
		// ago".
		for (int i = 0; i < 11; i++) {
			server.db.insert("images", new JSONObject().put("business_id", "2").put("user_id", "3")
					.put("imagename", "photo1.png").put("caption", "").put("replace_array", "[]")
					.put("created", format.format(new Date(System.currentTimeMillis() - (180 + i) * 60000L))));
		}
		BaseActivityUsers shell = openFeeds("sara", "secret1");
		RecyclerView feed = (RecyclerView) shell.findViewById(R.id.recycleFavorites);
		// The first page holds 10 rows, and row 0 is the newest seeded photo.
		View newest = row(feed, 10, 0);
		assertEquals("3 hours ago", ((TextView) newest.findViewById(R.id.txtTime)).getText().toString());
		// 11 seeded plus 2 existing images make 13 rows. Reaching position 12 loads the second
		// page, whose last row is the older existing photo; the name keeps its double space.
		row(feed, 13, 12);
		assertEquals("CITY  GUIDE added a photo to SEA BREEZE", ((TextView) row(feed, 13, 12).findViewById(R.id.txtUserNameFavorites)).getText().toString());

		// The business name in the caption is a link, and it opens business details for business
		// "2".
		clickLink(newest.findViewById(R.id.txtUserNameFavorites), "GRILL CORNER");
		waitFor(() -> shown(shell) instanceof UserBusinessDetailsFragment);
		assertEquals("2", shown(shell).getArguments().getString("businessId"));
	}

	@Test
	public void findMoreOpensImageAndCommentsAndTaggedNameOpensProfile() throws Exception {
		BaseActivityUsers shell = openFeeds("sara", "secret1");
		// Switches to the find-more list, which has its own RecyclerView.
		shell.findViewById(R.id.btnFindMore).performClick();
		RecyclerView feed = (RecyclerView) shell.findViewById(R.id.recycleFindMore);
		View karims = row(feed, 2, 0);
		// Karim's row shows the Facebook badge.
		assertEquals(View.VISIBLE, karims.findViewById(R.id.imgFacebook).getVisibility());
		assertEquals("KARIM  SALEH added a photo to BURGER HOUSE",
				((TextView) karims.findViewById(R.id.txtUserNameFavorites)).getText().toString());
		View owners = row(feed, 2, 1);

		owners.findViewById(R.id.imgComment).performClick();
		Intent comments = shadowOf(shell).getNextStartedActivity();
		assertEquals(Activity_User_Comment_Like.class.getName(), comments.getComponent().getClassName());
		// The comments screen is started with page name 3.
		assertEquals(3, comments.getIntExtra("pagename", 0));

		owners.findViewById(R.id.imgDetail).performClick();
		Intent detail = shadowOf(shell).getNextStartedActivity();
		ImageDetailResponse image = detail.<ImageDetailResponse>getParcelableArrayListExtra("imageList").get(0);
		assertEquals("1", image.imageId);
		Activity screen = Robolectric.buildActivity(ActivityImageDetail.class, detail).setup().get();
		// The tagged name inside the detail caption is a link. The detail screen's result code and
		// intent are handed back to the shell, which then shows Lina's profile.
		clickLink((TextView) screen.findViewById(R.id.txt_caption), "@Lina Nasser");
		shadowOf(shell).receiveResult(detail, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		waitFor(() -> shown(shell) instanceof Fragment_UserProfile);
		waitFor(() -> "Lina Nasser".equals(shell.txtUserProfileName.getText().toString()));
	}

	@Test
	public void plainCaptionLikeAndQuickReportFromTheFeed() throws Exception {
		BaseActivityUsers shell = openFeeds("sara", "secret1");
		RecyclerView feed = (RecyclerView) shell.findViewById(R.id.recycleFavorites);
		View seaBreeze = row(feed, 2, 1);
		seaBreeze.findViewById(R.id.imgDetail).performClick();
		Activity detail = Robolectric.buildActivity(ActivityImageDetail.class, shadowOf(shell).getNextStartedActivity()).setup().get();
		assertEquals("Fresh fish today", ((TextView) detail.findViewById(R.id.txt_caption)).getText().toString());
		assertEquals("0", ((TextView) seaBreeze.findViewById(R.id.likeCount)).getText().toString());
		seaBreeze.findViewById(R.id.imgLike).performClick();
		// The row is fetched again on every check because the adapter rebinds it after the like;
		// the count goes from "0" to "1".
		waitFor(() -> "1".equals(((TextView) row(feed, 2, 1).findViewById(R.id.likeCount)).getText().toString()));
		assertEquals(R.drawable.like_icon, image(row(feed, 2, 1), R.id.imgLike));
		// The like is stored for image 4 by user 1.
		assertEquals("1", server.db.where("likes", "image_id", "4").get(0).getString("user_id"));

		row(feed, 2, 1).findViewById(R.id.imgReportCount).performClick();
		// The report icon turns red, and a report of type "image" is stored for id 4.
		waitFor(() -> image(row(feed, 2, 1), R.id.imgReportCount) == R.drawable.alert_red);
		assertEquals("image", server.db.where("reports", "report_id", "4").get(0).getString("type"));
	}

	@Test
	public void findMoreShowsEachPageOnceAfterSwitchingTabs() throws Exception {
		// Nine more images join the two existing find-more rows, making 11: a page of 10 plus 1.
		for (int i = 0; i < 9; i++) {
			server.db.insert("images", new JSONObject().put("business_id", "1").put("user_id", "4")
					.put("imagename", "photo1.png").put("caption", "").put("replace_array", "[]"));
		}
		BaseActivityUsers shell = openFeeds("sara", "secret1");
		RecyclerView feed = (RecyclerView) shell.findViewById(R.id.recycleFindMore);
		shell.findViewById(R.id.btnFindMore).performClick();
		row(feed, 10, 0);
		row(feed, 11, 10);
		settle();
		// Leaving the tab and coming back reloads the list. The final count must still be 11, so
		// pages are not appended twice.
		shell.findViewById(R.id.btnFavorites).performClick();
		shell.findViewById(R.id.btnFindMore).performClick();
		row(feed, 10, 0);
		row(feed, 11, 10);
		settle();
		assertEquals(11, feed.getAdapter().getItemCount());
	}

	@Test
	public void rowWithAnotherDateFormatShowsWithoutAge() throws Exception {
		// A "created" value in another format yields an empty age instead of an error.
		server.db.get("images", "4").put("created", "2026-12-02T11:00:00Z");
		BaseActivityUsers shell = openFeeds("sara", "secret1");
		View seaBreeze = row((RecyclerView) shell.findViewById(R.id.recycleFavorites), 2, 1);
		assertEquals("", ((TextView) seaBreeze.findViewById(R.id.txtTime)).getText().toString());
	}

	@Test
	public void emptyFeedSaysSo() throws Exception {
		// Karim's feed has no images, so the empty text with social_no_images appears.
		BaseActivityUsers shell = openFeeds("karim", "secret4");
		waitFor(() -> shell.findViewById(R.id.txt_no_favitem).getVisibility() == View.VISIBLE);
		assertTrue(texts(shell).contains(shell.getString(R.string.social_no_images)));
	}
}
