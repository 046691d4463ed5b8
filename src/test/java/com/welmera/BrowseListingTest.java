/*
 * Checks the Burgers listing: its first page, the next page loaded on scrolling, a name search
 * over the loaded rows and the tap through to details. It then checks the no-businesses text for
 * an empty subcategory and for an expired session.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.welmera.fragments.UserBusinessDetailsFragment;
import com.welmera.util.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** D3: the business listing of a (sub)category: rows, paging, the local name search, a tap to the details. */
public class BrowseListingTest extends BrowseTest {

	@Test
	public void listingPagesSearchesAndOpensDetails() throws Exception {
		BaseActivityUsers shell = burgers();
		assertEquals("BURGERS", shell.navigation_title.getText().toString());
		assertTrue(texts(shell).contains("Burger House\nBurger House in Rainbow Street\n1 review\n$$\n"));
		RecyclerView list = (RecyclerView) shell.findViewById(R.id.recycleUserListing);
		assertEquals(10, list.getAdapter().getItemCount());
		// Reaching the last of the 10 rows loads the next page and brings the total to 12.
		list.scrollToPosition(9);
		waitFor(() -> list.getAdapter().getItemCount() == 12);

		((EditText) shell.findViewById(R.id.edSearchText)).setText("bun");
		// Lets the main looper's work for the next 100 ms run before the rows are counted.
		idle(100);
		// "bun" cuts the 12 loaded rows to the two Bun names; closing the search restores all 12.
		assertEquals(2, list.getAdapter().getItemCount());
		assertTrue(texts(shell).contains("Bun Corner") && texts(shell).contains("Bun Stop"));
		shell.findViewById(R.id.imgCloseBusinessListing).performClick();
		idle(100);
		assertEquals(12, list.getAdapter().getItemCount());

		tap(shell, "Burger House");
		waitFor(() -> shown(shell) instanceof UserBusinessDetailsFragment);
		// The details fragment gets the tapped row's id as its businessId argument.
		assertEquals("1", shown(shell).getArguments().getString("businessId"));
	}

	@Test
	public void emptyAndRefusedListingsShowNoBusinesses() throws Exception {
		BaseActivityUsers shell = landing();
		tap(shell, "Shopping");
		waitFor(() -> texts(shell).contains("Clothes"));
		tap(shell, "Clothes");
		waitFor(() -> texts(shell).contains(app().getString(R.string.auth_no_businesses)));

		shell.onBackPressed();
		waitFor(() -> texts(shell).contains("Malls"));
		// Only requests after this line carry the expired token, and the Malls tap is the one that
		// meets it.
		Config.setToken(app(), "expired");
		tap(shell, "Malls");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Your session has expired. Please log in again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(shell.findViewById(R.id.txtNoItems).isShown());
		assertFalse(texts(shell).contains("City Mall"));
	}
}
