/*
 * Opens business details in the user shell through openDetails and checks what they show and where
 * their controls lead. Screens the details start are not run on their own, so each test reads the
 * queued intent and either checks its extras or builds the activity from it; results go back
 * through receiveResult on the shell. Rows that must appear are added to server.db before the
 * screen loads. The address tests drive the address list both read-only from the details and in
 * editable form, added by the test itself.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmera.bean.Addresses;
import com.welmera.bean.City;
import com.welmera.bean.Location;
import com.welmera.fragments.FragmentImageGallery;
import com.welmera.fragments.UserBusinessDetailsFragment;
import com.welmera.util.Config;
import com.welmera.util.CustomRatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** E1, E3, E4, E5: the details of a business, its links and refresh, its addresses, lovers and reviews. */
public class DetailsTest extends AppTest {

	@Test
	public void detailsShowTheBusinessAndOpenItsScreens() throws Exception {
		// Opening the details also records a view row for the signed-in user 1, checked below.
		BaseActivityUsers shell = openDetails("sara", "secret1", "1");
		String texts = texts(shell);
		// The assertion message is the whole screen text, so a failure shows what did appear.
		assertTrue(texts, texts.contains("Burger House in Rainbow Street") && texts.contains("1 Reviews")
				&& texts.contains("Rainbow Street, Amman, Jordan, Amman") && texts.contains("Closed"));
		assertEquals(4, ((CustomRatingBar) shell.findViewById(R.id.ratingDetail)).getRating());
		assertEquals("1", server.db.where("views", "user_id", "1").get(0).getString("business_id"));

		ShadowActivity started = shadowOf(shell);
		shell.findViewById(R.id.linDetailLoves).performClick();
		assertEquals("1", started.getNextStartedActivity().getStringExtra("businessId"));
		shell.findViewById(R.id.linDetailReviews).performClick();
		// The reviews reach their screen as a parcelable list extra, one entry for the one stored
		// review.
		assertEquals(1, started.getNextStartedActivity().getParcelableArrayListExtra("reviews").size());
		shell.findViewById(R.id.btnDetailAddReview).performClick();
		// The add-review screen is started for a result, with request code 201.
		assertEquals(201, started.getNextStartedActivityForResult().requestCode);
		shell.findViewById(R.id.btnDetailUploadPhoto).performClick();
		ShadowActivity.IntentForResult upload = started.getNextStartedActivityForResult();
		assertEquals(ActivityUploadPhoto.class.getName(), upload.intent.getComponent().getClassName());
		assertEquals("1", upload.intent.getStringExtra("businessId"));

		// A fourth image is stored before the result comes back, so a count of 4 proves the result
		// made the details load again.
		server.db.insert("images", new JSONObject().put("business_id", "1").put("user_id", "1").put("imagename", "")
				.put("caption", "").put("replace_array", "[]"));
		// Fakes the upload screen returning OK with detail_refresh set.
		started.receiveResult(upload.intent, Activity.RESULT_OK, new Intent().putExtra("detail_refresh", true));
		waitFor(() -> texts(shell).contains("4\nPhotos"));

		shell.findViewById(R.id.linDetailPhotos).performClick();
		idle(0);
		// The gallery replaces the details in the same container and gets the business id as an
		// argument.
		Fragment gallery = shell.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
		assertTrue(gallery instanceof FragmentImageGallery);
		assertEquals("1", gallery.getArguments().getString("businessId"));
	}

	@Test
	public void guestIsAskedToLogInAndAMissingBusinessIsReported() throws Exception {
		// The guest button on the welcome screen starts a session with no signed-in user.
		Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.welcome_guest_button).performClick();
		BaseActivityUsers shell = shell();
		shell.addBusinessDetailsFragment("1");
		waitFor(() -> texts(shell).contains("Burger House in Rainbow Street"));
		shell.findViewById(R.id.imgDetailFavourite).performClick();
		assertEquals(app().getString(R.string.loginFirstText),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The count stays at the one stored row, so the guest's tap posted nothing.
		assertEquals(1, server.db.where("favourites", "business_id", "1").size());

		// A second details fragment for an id not in the store; the server's refusal shows as an
		// alert.
		shell.addBusinessDetailsFragment("99");
		waitFor(() -> "This business does not exist.".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void addressesShowReadOnlyWithTheirMap() throws Exception {
		// A second address for business 5, in another city, so the details count 2 and the second
		// row can be opened.
		server.db.insert("addresses", new JSONObject().put("business_id", "5").put("city_id", "2").put("lat", 32.55)
				.put("lng", 35.85).put("address", "Palace Street, Irbid, Jordan").put("mobileno", "0791234999")
				.put("landline", "027000999"));
		BaseActivityUsers shell = openDetails("karim", "secret4", "5");
		assertTrue(texts(shell).contains("2 addresses"));
		shell.findViewById(R.id.linDetailAddress).performClick();
		idle(0);
		String texts = texts(shell);
		// Only the first row shows its details; the second's stay hidden, and there is no Save
		// because this list is read-only.
		assertTrue(texts, texts.contains("Address 1\nZarqa\nZarqa Main Street, Zarqa, Jordan\n0791234005\n065120005")
				&& texts.contains("Address 2") && !texts.contains("Palace Street") && !texts.contains("Save"));
		View rows = shell.findViewById(R.id.rootview);
		// Fields in the read-only rows are disabled.
		assertTrue(!((ViewGroup) rows).getChildAt(0).findViewById(R.id.mobilenumber).isEnabled());
		View second = ((ViewGroup) rows).getChildAt(1);
		second.findViewById(R.id.addressnumber).performClick();
		// Opening the row animates its lower part; after idle(300) its height is WRAP_CONTENT and
		// its text shows.
		idle(300);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, second.findViewById(R.id.belowpart).getLayoutParams().height);
		assertTrue(texts(shell).contains("Irbid\nPalace Street, Irbid, Jordan\n0791234999"));

		// With no known location, the map icon asks for GPS; once a location is simulated, the
		// same tap starts the map screen.
		second.findViewById(R.id.mapicon).performClick();
		assertEquals(app().getString(R.string.GpsEnabled),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.95);
		here.setLongitude(35.93);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		second.findViewById(R.id.mapicon).performClick();
		Intent map = shadowOf(shell).getNextStartedActivity();
		// Position 1 is the second row, counting from zero.
		assertEquals(1, map.getIntExtra("position", 0));
		Activity mapScreen = Robolectric.buildActivity(Activity_Map_Dialouge.class, map).setup().get();
		// The map screen shows the address with its coordinates to six decimals.
		assertTrue(texts(mapScreen).contains("Palace Street, Irbid, Jordan\n32.550000, 35.850000"));

		// close_btn returns to the details and leaves the shell running.
		shell.findViewById(R.id.close_btn).performClick();
		idle(0);
		assertTrue(!shell.isFinishing() && shell.getSupportFragmentManager()
				.findFragmentById(R.id.frameContainer) instanceof UserBusinessDetailsFragment);
	}

	@Test
	public void editedAddressIsKeptOnSave() throws Exception {
		signIn("karim", "secret4");
		BaseActivityUsers shell = shell();
		// Picking a city needs the cities list, so the test waits until Config holds it.
		waitFor(() -> Config.getcities(app()) != null);
		City zarqa = new City();
		zarqa.name = "Zarqa";
		Location place = new Location(32.07, 36.09, "Zarqa Main Street, Zarqa, Jordan");
		ArrayList<Addresses> addresses = new ArrayList<>(Arrays.asList(new Addresses(zarqa, place, "", "0791234005", "065120005")));
		// The test keeps its own list, so the fragment's edits can be read straight from these
		// objects.
		shell.addMoreAddressFragmnet(addresses, new ArrayList<>(Arrays.asList(place)), true, true);
		idle(0);
		View row = ((ViewGroup) shell.findViewById(R.id.rootview)).getChildAt(0);
		row.findViewById(R.id.city).performClick();
		// Item 1 of the city picker is the city that the save below shows as Irbid.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((TextView) row.findViewById(R.id.locationenglish)).setText("Rainbow Street");
		// The typed place starts a look-up whose answer writes the address into the Addresses
		// object, so the wait is on that field.
		waitFor(() -> "Rainbow Street".equals(addresses.get(0).location.address));
		((TextView) row.findViewById(R.id.mobilenumber)).setText("0790000111");
		// Saving copies the row's city and mobile number into the same Addresses object.
		shell.findViewById(R.id.addbusiness).performClick();
		assertEquals("Irbid", addresses.get(0).city.name);
		assertEquals("0790000111", addresses.get(0).mobileno);

		// Back while a place look-up is out: its answer must not reach the closed screen.
		((TextView) row.findViewById(R.id.locationenglish)).setText("Abdali");
		// The pause lets the look-up for the new text go out before the screen is closed.
		Thread.sleep(1000);
		shell.onBackPressed();
		long until = System.currentTimeMillis() + 2000;
		// Keeps the test running two more seconds, so a late answer still arrives while it runs.
		waitFor(() -> System.currentTimeMillis() > until);
	}

	@Test
	public void loversArePagedFromTheDetails() throws Exception {
		// Eleven new users each love business 7; the eleventh row shows only after scrolling.
		for (int i = 1; i <= 11; i++) {
			JSONObject user = server.db.insert("users", new JSONObject().put("username", "fan" + i)
					.put("firstname", "Fan").put("lastname", "Number" + i).put("profile_image", "").put("is_facebook", "0"));
			server.db.insert("favourites", new JSONObject().put("business_id", "7").put("user_id", user.getString("id")));
		}
		BaseActivityUsers shell = openDetails("nadia", "secret5", "7");
		assertTrue(texts(shell).contains("11\nLoved By"));
		shell.findViewById(R.id.linDetailLoves).performClick();
		ActivityBusineesFavorites lovers = Robolectric.buildActivity(ActivityBusineesFavorites.class,
				shadowOf(shell).getNextStartedActivity()).setup().get();
		RecyclerView list = (RecyclerView) lovers.findViewById(R.id.recycleNotification);
		// Rows come newest first: the last fan added shows before any scrolling, and the first fan
		// only at position 10.
		waitFor(() -> texts(lovers).contains("Fan Number11\n@fan11"));
		list.scrollToPosition(9);
		waitFor(() -> list.getAdapter().getItemCount() == 11);
		list.scrollToPosition(10);
		// The trailing newline keeps this from matching Fan Number10 or Fan Number11.
		waitFor(() -> texts(lovers).contains("Fan Number1\n@fan1\n"));
	}

	@Test
	public void allReviewsShowWithTheBusinessReply() throws Exception {
		// Gives stored review 1 a reply so the reviews screen has one to show.
		server.db.get("reviews", "1").put("review_reply", "Thank you, Lina!").put("reply_date", "2026-12-04 10:00:00");
		BaseActivityUsers shell = openDetails("karim", "secret4", "1");
		shell.findViewById(R.id.linDetailReviews).performClick();
		Activity reviews = Robolectric.buildActivity(Activity_User_More_Reviews.class,
				shadowOf(shell).getNextStartedActivity()).setup().get();
		String texts = texts(reviews);
		assertTrue(texts, texts.contains("Lina Nasser") && texts.contains("Lovely place\nFriendly staff and tasty food.")
				&& texts.contains("Reply from Burger House") && texts.contains("Thank you, Lina!"));
	}

	/** Signs in, opens the user shell and the details of the business, and waits until they show. */
	static BaseActivityUsers openDetails(String user, String password, String businessId) throws Exception {
		signIn(user, password);
		BaseActivityUsers shell = shell();
		shell.addBusinessDetailsFragment(businessId);
		// The fragment is checked together with a non-empty name, so the wait ends only once the
		// business's data has filled the screen.
		waitFor(() -> shell.getSupportFragmentManager().findFragmentById(R.id.frameContainer)
				instanceof UserBusinessDetailsFragment && shell.findViewById(R.id.txtDetailName) != null
				&& ((android.widget.TextView) shell.findViewById(R.id.txtDetailName)).length() > 0);
		return shell;
	}
}
