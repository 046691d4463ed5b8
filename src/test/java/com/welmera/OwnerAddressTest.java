/*
 * Tests Activity_User_AddMoreAddress, which AddBusinessActivity opens for result to edit the
 * business's addresses, one row per address under rootview. Robolectric's geocoder is replaced by
 * DeviceGeocoder, and the location comes from the last known GPS fix, a place-picker result or a
 * typed prediction. addresses() fills the shared fields form, request and controller, which the
 * tests then use to hand the result back to the form or to drive the screen's lifecycle. Other
 * tests check the refusals on save for bad numbers or a missing city, the five-row limit, and what
 * happens when location is off.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.welmera.bean.Addresses;
import com.welmera.bean.City;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** M5: the owner adds the business's addresses, located by the device, the place picker or a typed place. */
@Config(shadows = OwnerAddressTest.DeviceGeocoder.class)
public class OwnerAddressTest extends AppTest {

	/** The device's geocoder: every position is at Rainbow Street. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Reports a geocoder as available, so code that checks isPresent goes on to look up
			// addresses.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "Rainbow Street, Amman, Jordan");
			return Collections.singletonList(address);
		}
	}

	private AddBusinessActivity form;
	private Intent request;
	/**
	 * Kept so a test can pause, stop and destroy the screen and then inspect the location
	 * listeners.
	 */
	private ActivityController<Activity_User_AddMoreAddress> controller;

	@Before
	public void allowLocation() {
		// Runs before every test, so the screen never has to ask for location.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private static LocationManager locationManager() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	private static void deviceAt(double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		// Sets the fix the screen reads when it starts; tests that skip this start with no known
		// location.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Signs in, opens the business form (an owner's own business in edit mode) and its addresses. */
	private Activity_User_AddMoreAddress addresses(String user, String password, boolean edit) throws Exception {
		signIn(user, password);
		form = Robolectric.buildActivity(AddBusinessActivity.class,
				new Intent(app(), AddBusinessActivity.class).putExtra("isEditMode", edit)).setup().get();
		if (edit) {
			// In edit mode the business's saved address loads from the server, so the form must
			// show it before its addresses are opened.
			waitFor(() -> texts(form).contains("Rainbow Street, Amman, Jordan"));
		}
		form.findViewById(R.id.txtOwnerAddresses).performClick();
		// The form starts the address screen asynchronously, so the test waits for the recorded
		// request.
		waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
		request = shadowOf(form).getNextStartedActivityForResult().intent;
		// The screen is built from the form's own request, so it gets whatever extras the form
		// passes.
		controller = Robolectric.buildActivity(Activity_User_AddMoreAddress.class, request).setup();
		return controller.get();
	}

	private static View row(Activity screen, int index) {
		return ((ViewGroup) screen.findViewById(R.id.rootview)).getChildAt(index);
	}

	private static String location(Activity screen, int index) {
		return ((TextView) row(screen, index).findViewById(R.id.locationenglish)).getText().toString();
	}

	private static void chooseCity(Activity screen, int index, int city) {
		row(screen, index).findViewById(R.id.city).performClick();
		// The city control opens a list dialog, and the item is chosen by its position in it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(city);
	}

	private static EditText field(Activity screen, int index, int id) {
		return (EditText) row(screen, index).findViewById(id);
	}

	/** Taps Save and gives the address list the screen returns. */
	private static ArrayList<Addresses> save(Activity screen) {
		screen.findViewById(R.id.addbusiness).performClick();
		// A valid save finishes the screen at once, so the result can be read straight away.
		assertTrue(screen.isFinishing());
		return shadowOf(screen).getResultIntent().getParcelableArrayListExtra("address");
	}

	@Test
	public void ownerAddsTheAddressWhereTheDeviceIs() throws Exception {
		deviceAt(31.9515, 35.9239);
		Activity_User_AddMoreAddress screen = addresses("nadia", "secret5", false);
		// The screen hands the device's position to a service to resolve into an address;
		// Robolectric only records that service.
		waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		// Runs the recorded service by hand, so the fake geocoder produces the address the row
		// then shows.
		Robolectric.buildIntentService(FetchAddressIntentService.class, shadowOf(app()).getNextStartedService())
				.create().handleIntent();
		waitFor(() -> location(screen, 0).equals("Rainbow Street, Amman, Jordan"));
		chooseCity(screen, 0, 0);
		field(screen, 0, R.id.mobilenumber).setText("0791234567");
		ArrayList<Addresses> list = save(screen);
		assertEquals(1, list.size());
		// City index 0 is Amman, and the latitude comes from the device fix set above.
		assertEquals("Amman", list.get(0).city.name);
		assertEquals(31.9515, list.get(0).location.lat, 1e-6);
		assertEquals("0791234567", list.get(0).mobileno);

		shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		// The form shows a returned address as its city, a comma, then the address line.
		assertTrue(texts(form).contains("Amman, Rainbow Street, Amman, Jordan"));
	}

	@Test
	public void placePickerLocatesTheAddress() throws Exception {
		deviceAt(31.9515, 35.9239);
		Activity_User_AddMoreAddress screen = addresses("nadia", "secret5", false);
		waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		row(screen, 0).findViewById(R.id.locationenglish).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, PlacePicker.resultIntentFor(
				new Place("Abdali Boulevard", "Abdali Boulevard, Amman, Jordan", new LatLng(31.9624, 35.9106))));
		// The row shows the place's name, not its full address.
		assertEquals("Abdali Boulevard", location(screen, 0));
		chooseCity(screen, 0, 0);
		Addresses address = save(screen).get(0);
		assertEquals(31.9624, address.location.lat, 1e-6);
		assertEquals(35.9106, address.location.longi, 1e-6);
	}

	@Test
	public void placePickedBeforeAnyFixThenClosingStopsTheUpdates() throws Exception {
		// No fix is set, so the picker has to supply the only location.
		Activity_User_AddMoreAddress screen = addresses("nadia", "secret5", false);
		row(screen, 0).findViewById(R.id.locationenglish).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, PlacePicker.resultIntentFor(
				new Place("Abdali Boulevard", "Abdali Boulevard, Amman, Jordan", new LatLng(31.9624, 35.9106))));
		chooseCity(screen, 0, 0);
		assertEquals(31.9624, save(screen).get(0).location.lat, 1e-6);
		controller.pause().stop().destroy();
		// Once the screen is destroyed, no location listener is left with the LocationManager.
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void typedPlaceIsGeocoded() throws Exception {
		Activity_User_AddMoreAddress screen = addresses("nadia", "secret5", false);
		AutoCompleteTextView typed = (AutoCompleteTextView) row(screen, 0).findViewById(R.id.locationenglish);
		typed.setText("University");
		// The suggestions arrive asynchronously after typing; the first one is checked and then
		// chosen.
		waitFor(() -> typed.getAdapter().getCount() > 0);
		AutocompletePrediction first = (AutocompletePrediction) typed.getAdapter().getItem(0);
		assertEquals("University Street, Irbid, Jordan", first.getFullText(null).toString());
		// The user taps the first suggestion of the drop-down.
		typed.getOnItemClickListener().onItemClick(null, null, 0, 0);
		waitFor(() -> location(screen, 0).equals("University Street, Irbid, Jordan"));
		Dialog progress = ShadowDialog.getLatestDialog();
		// The row is filled while the lookup's progress dialog may still show, so the test waits
		// for it to close.
		waitFor(() -> !progress.isShowing());
		chooseCity(screen, 0, 1);
		Addresses address = save(screen).get(0);
		assertEquals("Irbid", address.city.name);
		// City index 1 is Irbid; the coordinates and the stored address come from the chosen
		// prediction's lookup, not from the device.
		assertEquals(32.5361, address.location.lat, 1e-6);
		assertEquals("University Street, Irbid, Jordan", address.location.address);
	}

	@Test
	public void addressesNeedACityAndValidNumbers() throws Exception {
		Activity_User_AddMoreAddress screen = addresses("omar", "secret2", true);
		// Edit mode starts with the saved address in the first row.
		assertEquals("Rainbow Street, Amman, Jordan", location(screen, 0));
		field(screen, 0, R.id.mobilenumber).setText("12");
		screen.findViewById(R.id.addbusiness).performClick();
		// A two-digit mobile number is refused and the error is shown on its field.
		assertEquals(app().getString(R.string.error_valid_phone), field(screen, 0, R.id.mobilenumber).getError());

		field(screen, 0, R.id.mobilenumber).setText("");
		// An empty mobile passes, so the landline is the field checked next.
		field(screen, 0, R.id.landline).setText("12");
		screen.findViewById(R.id.addbusiness).performClick();
		assertEquals(app().getString(R.string.error_valid_landline), field(screen, 0, R.id.landline).getError());

		field(screen, 0, R.id.landline).setText("065120001");
		// Tapping the second row's addmorebusinessaddress adds an address with no city chosen.
		row(screen, 1).findViewById(R.id.addmorebusinessaddress).performClick();
		screen.findViewById(R.id.addbusiness).performClick();
		// Save is then refused with an alert, and the screen stays open.
		assertEquals(app().getString(R.string.error_message_city_unselect),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(!screen.isFinishing());
	}

	@Test
	public void fiveAddressesLeaveNoRowForMore() {
		City city = new City();
		city.id = 1;
		city.name = "Amman";
		ArrayList<City> cities = new ArrayList<>(Collections.singletonList(city));
		ArrayList<Addresses> five = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			// Five addresses built without a location are passed straight in, so no sign-in or
			// server is needed.
			five.add(new Addresses(city, null, "", "", ""));
		}
		Activity_User_AddMoreAddress screen = Robolectric.buildActivity(Activity_User_AddMoreAddress.class,
				new Intent(app(), Activity_User_AddMoreAddress.class).putParcelableArrayListExtra("cities", cities)
						.putParcelableArrayListExtra("addresses", five).putExtra("enable", true)).setup().get();
		// With five addresses there are exactly five rows, so no extra row for adding more is
		// shown.
		assertEquals(5, ((ViewGroup) screen.findViewById(R.id.rootview)).getChildCount());
		assertEquals(5, save(screen).size());
	}

	@Test
	public void locationOffOffersSettingsOrExit() throws Exception {
		shadowOf(locationManager()).setLocationEnabled(false);
		Activity_User_AddMoreAddress screen = addresses("nadia", "secret5", false);
		row(screen, 0).findViewById(R.id.locationenglish).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// With location off, tapping the location field asks for it to be turned on.
		assertEquals(app().getString(R.string.GpsEnabled), shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		// Declining with the negative button closes the address screen.
		assertTrue(screen.isFinishing());
	}
}
