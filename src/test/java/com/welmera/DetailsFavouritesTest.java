/*
 * Tests favourites from two sides: the heart on a business's details, checked both on screen and
 * in the fake server's favourites table, and the favourite-businesses screen opened from the
 * profile tab. The second test seeds twelve rows so that the full list needs a scroll, then
 * searches, removes one, clears the search and opens a business. That screen is built from the
 * intent the shell queued, and its result is passed back to the shell by hand.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.welmera.fragments.UserBusinessDetailsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** E2: favouriting a business from its details, and managing my favourite businesses. */
public class DetailsFavouritesTest extends AppTest {

	@Test
	public void heartOnTheDetailsTogglesTheFavourite() throws Exception {
		BaseActivityUsers shell = DetailsTest.openDetails("sara", "secret1", "14");
		// Count and label come as one text joined by a line break; the first tap should make it 1
		// and store user 1 as the lover.
		assertTrue(texts(shell).contains("0\nLoved By"));
		shell.findViewById(R.id.imgDetailFavourite).performClick();
		waitFor(() -> texts(shell).contains("1\nLoved By"));
		assertEquals("1", server.db.where("favourites", "business_id", "14").get(0).getString("user_id"));
		shell.findViewById(R.id.imgDetailFavourite).performClick();
		waitFor(() -> texts(shell).contains("0\nLoved By"));
		assertTrue(server.db.where("favourites", "business_id", "14").isEmpty());
	}

	@Test
	public void myFavouritesArePagedSearchedRemovedAndOpened() throws Exception {
		// Twelve favourites for user 4, the user signed in below; the full count shows only after
		// scrolling down.
		for (int i = 1; i <= 12; i++) {
			server.db.insert("favourites", new JSONObject().put("business_id", String.valueOf(i)).put("user_id", "4"));
		}
		signIn("karim", "secret4");
		BaseActivityUsers shell = shell();
		shell.findViewById(R.id.img_profile_unsel).performClick();
		idle(0);
		shell.linearFavroites.performClick();
		ShadowActivity.IntentForResult started = shadowOf(shell).getNextStartedActivityForResult();
		Activity_Favorite_Business screen = Robolectric.buildActivity(Activity_Favorite_Business.class,
				started.intent).setup().get();
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycleFavoritesBusinees);
		waitFor(() -> texts(screen).contains("Mixed Grill"));
		// Scrolling near the end loads the rest, and a count of 12 shows that every row has
		// arrived.
		list.scrollToPosition(9);
		waitFor(() -> list.getAdapter().getItemCount() == 12);

		((EditText) screen.findViewById(R.id.edSearch)).setText("grill");
		// The search narrows the list to three; the first holder must also be laid out before its
		// heart can be tapped.
		waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);
		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgBusinessFavorites).performClick();
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		assertTrue(texts(screen).contains("Grill Corner") && !texts(screen).contains("Mixed Grill"));
		// Removing one of twelve leaves eleven rows in the store.
		assertEquals(11, server.db.where("favourites", "user_id", "4").size());
		// Tapping the search icon brings the list back to all eleven remaining favourites.
		screen.findViewById(R.id.imgFavoritesSearch).performClick();
		waitFor(() -> list.getAdapter().getItemCount() == 11 && list.findViewHolderForAdapterPosition(0) != null);

		list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtBusinessName).performClick();
		// Tapping a name finishes the screen with a result; once the shell receives it, the shell
		// should show that business's details.
		assertTrue(screen.isFinishing());
		shadowOf(shell).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		waitFor(() -> shell.getSupportFragmentManager().findFragmentById(R.id.frameContainer)
				instanceof UserBusinessDetailsFragment && texts(shell).contains("Coral Kitchen in"));
	}
}
