/*
 * Runs the location half of the filter against a faked device. deviceAt grants the location
 * permissions and sets a GPS fix, and DeviceGeocoder, installed for this class through the
 * Robolectric config, answers reverse lookups from a list each test fills. Places typed on the
 * place screen are suggested by the server, which serves as the maps host. The screen's result
 * goes back to the filter with giveBack, and applying the filter reloads the listing and stores
 * coordinates, address and radius in Config.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.welmera.util.Config;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * D5 with D4's radius: the filter's location, picked from the place suggestions or looked up from
 * the device's own position; the radius bar; the permission request, the GPS-off dialog and the
 * not-found message.
 */
@org.robolectric.annotation.Config(shadows = BrowseLocationTest.DeviceGeocoder.class)
public class BrowseLocationTest extends BrowseTest {
	private static final String RAINBOW = "Rainbow Street, Amman, Jordan";

	/** The device's geocoder: the addresses a test gives it, for any position. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Static and shared by every test; the After method empties it so one test's addresses
		 * never reach the next.
		 */
		static final List<Address> ADDRESSES = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Copies at most maxResults addresses, whatever the position: an empty list gives an
			// empty reply, and one address with maxResults 1 gives that one.
			return new ArrayList<>(ADDRESSES.subList(0, Math.min(maxResults, ADDRESSES.size())));
		}
	}

	@After
	public void forgetAddresses() {
		DeviceGeocoder.ADDRESSES.clear();
	}

	@Test
	public void placeSuggestionAndRadiusFilterTheListing() throws Exception {
		deviceAt(31.9539, 35.9106);
		BaseActivityUsers shell = burgers();
		Activity_Filter filter = filter(shell);
		Activity_Location_Filter place = location(filter);
		((EditText) place.findViewById(R.id.txtLocationsearch)).setText("rainbow");
		waitFor(() -> texts(place).contains(RAINBOW));
		ListView suggestions = (ListView) place.findViewById(R.id.txtListView);
		suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
		waitFor(place::isFinishing);
		giveBack(filter, place);
		assertEquals(RAINBOW, text(filter, R.id.txtLocation));
		assertTrue(filter.findViewById(R.id.seekRadius).isShown());
		choose(filter, R.id.btnPrice, 3);
		apply(shell, filter, R.id.imgTick);
		waitFor(() -> texts(shell).contains("Bun Stop"));
		assertTrue(texts(shell).contains("Royal Burger") && !texts(shell).contains("Patty Palace"));
		// The stored coordinates are the picked place's, not the device fix at 31.9539, 35.9106,
		// and the radius starts at 50.
		assertEquals("31.9515 35.9239 50", Config.GetLattitude(app()) + " " + Config.Getlongitude(app())
				+ " " + Config.GetRadius(app()));

		filter = filter(shell);
		assertEquals(RAINBOW, text(filter, R.id.txtLocation));
		// Moving the upper thumb from 50 to 10 narrows the circle, so Bun Stop drops out while
		// Royal Burger stays.
		drag(filter.findViewById(R.id.seekRadius), 50, 10);
		apply(shell, filter, R.id.imgTick);
		waitFor(() -> texts(shell).contains("Royal Burger") && !texts(shell).contains("Bun Stop"));
		assertEquals(RAINBOW + " 10", Config.GetAddress(app()) + " " + Config.GetRadius(app()));
	}

	@Test
	public void currentLocationIsLookedUpOnTheDevice() throws Exception {
		deviceAt(32.0728, 36.088);
		BaseActivityUsers shell = burgers();
		Activity_Filter filter = filter(shell);
		Activity_Location_Filter place = location(filter);
		place.findViewById(R.id.txtCurrentLocation).performClick();
		// With the geocoder list still empty no address is found, so a toast says so and the
		// screen stays open.
		assertEquals(app().getString(R.string.locationNotFound), ShadowToast.getTextOfLatestToast());
		assertFalse(place.isFinishing());

		Address address = new Address(Locale.ENGLISH);
		address.setAddressLine(0, "Zarqa Main Street");
		address.setLocality("Zarqa");
		address.setCountryName("Jordan");
		DeviceGeocoder.ADDRESSES.add(address);
		place.findViewById(R.id.txtCurrentLocation).performClick();
		assertTrue(place.isFinishing());
		LatLng at = shadowOf(place).getResultIntent().getParcelableExtra("latlong");
		// The result carries the device fix itself, and the field text joins the address line,
		// locality and country with spaces.
		assertEquals(32.0728, at.latitude, 1e-9);
		giveBack(filter, place);
		assertEquals("Zarqa Main Street Zarqa Jordan", text(filter, R.id.txtLocation));
	}

	@Test
	public void withoutPermissionItAsksThenSuggestsAndWithGpsOffItOffersSettings() throws Exception {
		Activity_Location_Filter asking = Robolectric.buildActivity(Activity_Location_Filter.class).setup().get();
		// Without the permission, the screen asks for it as soon as it opens; the test then
		// answers for the user.
		assertEquals(11, shadowOf(asking).getLastRequestedPermission().requestCode);
		deviceAt(31.9539, 35.9106);
		asking.onRequestPermissionsResult(11, Config.PERMISSIONS_LOCATION,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		((EditText) asking.findViewById(R.id.txtLocationsearch)).setText("rainbow");
		waitFor(() -> texts(asking).contains(RAINBOW));

		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// With location off, a newly opened place screen offers the settings, and the negative
		// button closes the screen.
		shadowOf(manager).setLocationEnabled(false);
		Activity_Location_Filter off = Robolectric.buildActivity(Activity_Location_Filter.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.GpsEnabled), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Lets the work posted by the button run before the finishing check.
		idle(0);
		assertTrue(off.isFinishing());
	}

	@Test
	public void withoutAFixTheFieldClearsAndSuggestsPlaces() throws Exception {
		Activity_Location_Filter place = Robolectric.buildActivity(Activity_Location_Filter.class).setup().get();
		// Permissions denied and no fix: tapping current location and the search icon must still
		// leave the typed search suggesting places.
		place.onRequestPermissionsResult(11, Config.PERMISSIONS_LOCATION,
				new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		place.findViewById(R.id.txtCurrentLocation).performClick();
		place.findViewById(R.id.imgSearch).performClick();
		((EditText) place.findViewById(R.id.txtLocationsearch)).setText("rainbow");
		waitFor(() -> texts(place).contains(RAINBOW));
	}

	/** Gives the device the location permission and a GPS fix at the position. */
	private static void deviceAt(double latitude, double longitude) {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Opens the place screen from the filter's location field. */
	private static Activity_Location_Filter location(Activity_Filter filter) {
		filter.findViewById(R.id.txtLocation).performClick();
		// started is given the class to expect: the place screen the location field opens.
		return started(filter, Activity_Location_Filter.class);
	}

	/** Drags the radius bar's upper thumb from one value to another (the bar runs from 0 to 100). */
	private static void drag(View bar, int from, int to) {
		// The thumb allowance is 10 dp in pixels; start and width leave out both paddings and one
		// thumb on each side, so value 0 lands at start and 100 at start plus width.
		float thumb = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, bar.getResources().getDisplayMetrics());
		float start = bar.getPaddingLeft() + thumb;
		float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - 2 * thumb;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// The press lands at from, the move and release at to; with no padding, a 20 px thumb
			// and width 400, dragging 50 to 10 presses at 220 and releases at 60.
			float x = start + width * (i == 0 ? from : to) / 100f;
			long now = SystemClock.uptimeMillis();
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], x, bar.getHeight() / 2f, 0));
		}
	}
}
