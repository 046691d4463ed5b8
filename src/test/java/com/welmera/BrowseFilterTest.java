/*
 * Exercises the filter screen opened over the Burgers listing. Each choice is made through the
 * screen's own pickers and ticks, then applied with the tick or reset with the close button.
 * Results are checked both in the rows the listing reloads and in the values Config keeps for the
 * next opening.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.welmera.fragments.UserBusinessDetailsFragment;
import com.welmera.util.Config;

import org.junit.Test;
import org.robolectric.Robolectric;

/** D4: the listing's filter screen: city, price, popularity, ticks; apply, and reset. */
public class BrowseFilterTest extends BrowseTest {

	@Test
	public void filterByCityPriceAndTicksReloadsAndIsKept() throws Exception {
		BaseActivityUsers shell = burgers();
		Activity_Filter filter = filter(shell);
		choose(filter, R.id.btnLocation, 1);
		choose(filter, R.id.btnPrice, 3);
		choose(filter, R.id.edPopular, 0);
		filter.findViewById(R.id.edRating).performClick();
		// The picker labels for positions 1, 3 and 0 of the city, price and popularity lists.
		assertEquals("Amman\nLuxury\nHigh to Low", text(filter, R.id.btnLocation) + "\n" + text(filter, R.id.btnPrice)
				+ "\n" + text(filter, R.id.edPopular));
		apply(shell, filter, R.id.imgTick);
		waitFor(() -> texts(shell).contains("Royal Burger"));
		assertEquals(1, ((RecyclerView) shell.findViewById(R.id.recycleUserListing)).getAdapter().getItemCount());
		// After these choices Config holds city 1 and price 3, and popularity and sorting 1 each.
		assertTrue(Config.getIsFilter(app()));
		assertEquals("1 3 1 1", Config.GetCityId(app()) + " " + Config.GetPriceFilter(app()) + " "
				+ Config.Getpopularity(app()) + " " + Config.GetSorting(app()));

		// Opening the filter again must show the saved choices; only the price is then changed, to
		// position 0.
		filter = filter(shell);
		assertEquals("Amman Luxury", text(filter, R.id.btnLocation) + " " + text(filter, R.id.btnPrice));
		assertTrue(filter.findViewById(R.id.edRating).isSelected());
		choose(filter, R.id.btnPrice, 0);
		apply(shell, filter, R.id.imgTick);
		waitFor(() -> texts(shell).contains("Cheese Stack"));
		String rows = texts(shell);
		assertTrue(rows.indexOf("Burger House") < rows.indexOf("Cheese Stack") && !rows.contains("Bun Stop"));
	}

	@Test
	public void ticksPutRecentlyViewedThenRecentlyAddedFirst() throws Exception {
		BaseActivityUsers shell = burgers();
		// Opening Smash Burgers' details makes it the recently viewed row that the first tick then
		// puts first.
		tap(shell, "Smash Burgers");
		waitFor(() -> shown(shell) instanceof UserBusinessDetailsFragment && !loading());
		shell.onBackPressed();
		waitFor(() -> texts(shell).contains("Burger House"));
		Activity_Filter filter = filter(shell);
		filter.findViewById(R.id.edRecentViewed).performClick();
		filter.findViewById(R.id.edRecentAdded).performClick();
		apply(shell, filter, R.id.imgTick);
		waitFor(() -> !texts(shell).contains("Burger House") && texts(shell).contains("Beef Brothers"));
		String rows = texts(shell);
		assertTrue(rows, rows.indexOf("Smash Burgers") < rows.indexOf("Double Patty")
				&& rows.indexOf("Double Patty") < rows.indexOf("Beef Brothers"));
	}

	@Test
	public void filterMatchingNothingThenReset() throws Exception {
		BaseActivityUsers shell = burgers();
		Activity_Filter filter = filter(shell);
		choose(filter, R.id.btnLocation, 3);
		choose(filter, R.id.btnPrice, 3);
		apply(shell, filter, R.id.imgTick);
		waitFor(() -> texts(shell).contains(app().getString(R.string.auth_no_businesses)));
		assertFalse(texts(shell).contains("Burger House"));

		// A fresh filter's close button resets: the filter flag clears and the listing reloads its
		// first page of 10.
		apply(shell, filter(shell), R.id.imgClose);
		waitFor(() -> texts(shell).contains("Burger House"));
		assertFalse(Config.getIsFilter(app()));
		assertEquals(10, ((RecyclerView) shell.findViewById(R.id.recycleUserListing)).getAdapter().getItemCount());
	}

	@Test
	public void filterOpensWhileNoCitiesAreKnown() {
		// Built on its own, with no shell before it, so no cities have been loaded; the tick must
		// still close the screen.
		Activity_Filter filter = Robolectric.buildActivity(Activity_Filter.class).setup().get();
		filter.findViewById(R.id.imgTick).performClick();
		assertTrue(filter.isFinishing());
	}
}
