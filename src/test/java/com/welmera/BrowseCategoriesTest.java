/*
 * Drives the landing page and the subcategory screen against the server's category data: live
 * search, the recently added tab, opening a category, and the messages for a missing category, an
 * expired session and an empty list. Rows removed from server.db are restored in finally blocks,
 * because every test in the class shares the server.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.welmera.fragments.Fragment_busines_Listing_Users;
import com.welmera.fragments.Fragment_landing_page;
import com.welmera.util.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** D1 and D2: the landing categories with the recently added tab, and a category's subcategories. */
public class BrowseCategoriesTest extends BrowseTest {

	@Test
	public void landingSearchesOpensCategoryAfterClearingAndRecentTabOpensCategoryWithoutSubcategories() throws Exception {
		BaseActivityUsers shell = landing();
		// "caf" matches Cafes only, "cafx" then matches nothing, and clearing the field must bring
		// the full list back before a category is tapped.
		shell.edSearchText.setText("caf");
		waitFor(() -> texts(shell).contains("Cafes") && !texts(shell).contains("Restaurants"));
		shell.edSearchText.setText("cafx");
		waitFor(() -> !texts(shell).contains("Cafes"));
		shell.edSearchText.setText("");
		waitFor(() -> texts(shell).contains("Restaurants"));
		tap(shell, "Restaurants");
		waitFor(() -> texts(shell).contains("Seafood"));
		shell.onBackPressed();
		waitFor(() -> shown(shell) instanceof Fragment_landing_page && texts(shell).contains("Restaurants"));

		shell.findViewById(R.id.recentAdded).performClick();
		// The exact joined string checks the tab's order, not only that the names are there.
		waitFor(() -> texts(shell).contains("Health\nShopping\nHotels\nCafes\nRestaurants\n"));
		tap(shell, "Hotels");
		waitFor(() -> texts(shell).contains("Grand Hotel"));
		// Hotels opens straight on its listing, with an upper-cased title and the search field
		// hidden, instead of a subcategory list.
		assertTrue(shown(shell) instanceof Fragment_busines_Listing_Users);
		assertEquals("HOTELS", shell.navigation_title.getText().toString());
		assertFalse(shell.edSearchText.isShown());
	}

	@Test
	public void subcategoriesSearchClearAndOpenListing() throws Exception {
		BaseActivityUsers shell = landing();
		tap(shell, "Restaurants");
		waitFor(() -> texts(shell).contains("Seafood"));
		assertEquals("Restaurants", shell.txtSubcategory.getText().toString());
		((EditText) shell.findViewById(R.id.edSearchData)).setText("sea");
		waitFor(() -> !texts(shell).contains("Burgers"));
		assertTrue(texts(shell).contains("Seafood"));
		// This button clears the subcategory search, and the full list returns in its original
		// order.
		shell.findViewById(R.id.imgSearchSubCategory).performClick();
		waitFor(() -> texts(shell).contains("Burgers\nSeafood\nGrills"));
		tap(shell, "Grills");
		waitFor(() -> texts(shell).contains("Grill Corner"));
		assertEquals("GRILLS", shell.navigation_title.getText().toString());

		shell.onBackPressed();
		waitFor(() -> texts(shell).contains("Seafood"));
		// The subcategory header shows the parent's name, and tapping it leads back to the landing
		// page.
		tap(shell, "Restaurants");
		waitFor(() -> shown(shell) instanceof Fragment_landing_page);
	}

	@Test
	public void emptyAndRefusedRepliesShowTheirTexts() throws Exception {
		BaseActivityUsers shell = landing();
		JSONObject cafes = server.db.get("categories", "2");
		// Removing Cafes on the server while its row is still on screen makes the tap ask for a
		// category that no longer exists.
		server.db.delete("categories", cafes);
		try {
			tap(shell, "Cafes");
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("This category does not exist.",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			server.db.all("categories").add(cafes);
		}

		ShadowAlertDialog.reset();
		Config.setToken(app(), "expired");
		BaseActivityUsers expired = shell();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Your session has expired. Please log in again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(expired.findViewById(R.id.txt_no_listitem).isShown());

		// The copy is needed because clear() empties the very list that all() hands out, and the
		// rows are restored from it.
		List<JSONObject> categories = new ArrayList<>(server.db.all("categories"));
		server.db.all("categories").clear();
		try {
			// Signs in again, so the new shell has a token the server accepts and the empty reply
			// is what it gets.
			signIn("sara", "secret1");
			BaseActivityUsers empty = shell();
			waitFor(() -> texts(empty).contains(app().getString(R.string.auth_no_items)));
			assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_no_listitem).getVisibility());
		} finally {
			server.db.all("categories").addAll(categories);
		}
	}
}
