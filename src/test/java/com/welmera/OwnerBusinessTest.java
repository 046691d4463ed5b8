/*
 * Robolectric tests that drive the business form an owner fills in: signing in sends a new owner
 * to the form, and the helpers type into fields, pick from list dialogs, open sub-screens started
 * for a result (subcategories, hours, addresses) and return their results. Picked image files are
 * fed back as chooser results, then save is pressed and the rows in the stub server's database are
 * checked. The helpers share Robolectric's queue of started requests: open only peeks at the
 * request, and back later pops that same request to deliver the result, so each sub-screen must be
 * opened and returned before the next one. Other tests edit an existing business and check the
 * order in which validation messages appear.
 */
package com.welmera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.welmera.util.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** M3 and M6: the owner creates the business (with hours, addresses, subcategories, images, menus) or edits it. */
public class OwnerBusinessTest extends AppTest {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Opens the sub-screen the tap starts for a result and returns the screen and its request. */
	private static <T extends Activity> T open(Activity form, int id, Class<T> screen) throws Exception {
		// The tap may start the sub-screen only after posted work runs, so this waits for a
		// pending request whose intent matches the expected class by filterEquals, which compares
		// action, data, type, component and categories but ignores extras.
		form.findViewById(id).performClick();
		waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null && new Intent(app(), screen)
				.filterEquals(shadowOf(form).peekNextStartedActivityForResult().intent));
		// Peeking leaves the request queued, so back can later pop the same request and route the
		// screen's result to it.
		return Robolectric.buildActivity(screen, shadowOf(form).peekNextStartedActivityForResult().intent).setup().get();
	}

	/** Hands the finished sub-screen's result back to the form. */
	private static void back(Activity form, Activity screen) {
		// Only a screen that called finish has a result to hand back, so a sub-screen that stays
		// open fails here instead of silently returning nothing.
		assertTrue(screen.isFinishing());
		// Popping the request the form made and answering it with RESULT_OK makes the form's
		// onActivityResult see the sub-screen's result intent.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(screen).getResultIntent());
	}

	/** Waits for the list dialog the tap opens and picks the item. */
	private static void choose(Activity form, int id, int item) throws Exception {
		// Remembering the last dialog before the tap lets the wait tell the new list dialog apart
		// from one left over by an earlier step.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		form.findViewById(id).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Picks an image file as the chooser the tap opens would return it. */
	private static void pickImage(Activity form, View tapped, String file) throws Exception {
		tapped.performClick();
		// This pops the newest request, so the tap must be the last thing that started an activity
		// for a result.
		Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The stub image is copied into the app cache so the form reads it through a file URI, as
		// a picker would return it; REPLACE_EXISTING stops a second pick of the same file from
		// throwing.
		File copy = new File(app().getCacheDir(), "picked-" + file);
		Files.copy(new File("stubs/server/images", file).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(copy)));
	}

	/**
	 * getChildAt indexes the grid's visible children, so position matches the adapter position
	 * only while the grid shows its first item.
	 */
	private static View gridCell(Activity form, int position, int id) {
		GridView grid = (GridView) form.findViewById(R.id.gridOwnerImages);
		return grid.getChildAt(position).findViewById(id);
	}

	/**
	 * Rows are adapter positions; each one is awaited because the list binds its rows after
	 * layout. In the first test rows 0 and 2 give the text "Burgers, Grills" and the stored ids
	 * "6,8".
	 */
	private static void subcategories(AddBusinessActivity form, int... rows) throws Exception {
		SubCategory_Activity screen = open(form, R.id.txtOwnerSubcategories, SubCategory_Activity.class);
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.lv_subcategory);
		for (int row : rows) {
			waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
			list.findViewHolderForAdapterPosition(row).itemView.performClick();
		}
		screen.findViewById(R.id.saveButton).performClick();
		back(form, screen);
	}

	/**
	 * The tap must show the time picker at once; the minutes are set to 0, so hour 10 is later
	 * stored as "10:00AM", and idle(0) runs the work the confirm button posts.
	 */
	private static void pickTime(Activity screen, int id, int hour) {
		screen.findViewById(id).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	/**
	 * Save either finishes the form or shows a new alert; on an alert the test fails with that
	 * alert's message, and on success the saved-toast text is returned for checking.
	 */
	private static String save(AddBusinessActivity form) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		form.findViewById(R.id.btnOwnerSaveBusiness).performClick();
		waitFor(() -> form.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != before);
		if (!form.isFinishing()) {
			fail(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newOwnerCreatesTheBusinessThatUsersFind() throws Exception {
		// Location permissions and a last known GPS fix are set up before any screen asks for
		// them.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Signing in as an owner who has no business yet must start AddBusinessActivity, which is
		// then built from that same intent.
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		type(signIn, R.id.sign_in_user_name_edit_text, "nadia");
		type(signIn, R.id.sign_in_password_edit_text, "secret5");
		signIn.findViewById(R.id.sign_in_button).performClick();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(AddBusinessActivity.class.getName(), next.getComponent().getClassName());
		AddBusinessActivity form = Robolectric.buildActivity(AddBusinessActivity.class, next).setup().get();

		type(form, R.id.edOwnerNameEn, "Olive Tree");
		type(form, R.id.edOwnerShortDescEn, "Olive Tree in Abdali");
		type(form, R.id.edOwnerEmail, "olive@example.com");
		// Price-range item 1 is stored as "2", and category item 0 shows "Restaurants" and is
		// stored as "1", as the checks after save confirm.
		choose(form, R.id.txtOwnerPriceRange, 1);
		choose(form, R.id.txtOwnerCategory, 0);
		assertTrue(texts(form).contains("Restaurants"));
		subcategories(form, 0, 2);
		assertTrue(texts(form).contains("Burgers, Grills"));

		// A single shift from 10 to 22 is applied to all seven days, which later yields seven
		// hours rows and "Sunday: 10:00AM to 10:00PM".
		Activity_operatingHours hours = open(form, R.id.txtOwnerHours, Activity_operatingHours.class);
		pickTime(hours, R.id.shift1from, 10);
		pickTime(hours, R.id.shift1to, 22);
		hours.findViewById(R.id.submit).performClick();
		hours.findViewById(R.id.close_btn).performClick();
		back(form, hours);

		Activity_User_AddMoreAddress addresses = open(form, R.id.txtOwnerAddresses, Activity_User_AddMoreAddress.class);
		View row = ((ViewGroup) addresses.findViewById(R.id.rootview)).getChildAt(0);
		// The place field is tapped only after the address screen has started a service.
		waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		row.findViewById(R.id.locationenglish).performClick();
		// The place result goes to the address screen's own pending request, not to the form's.
		shadowOf(addresses).receiveResult(shadowOf(addresses).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				PlacePicker.resultIntentFor(new Place("Abdali Boulevard", "Abdali Boulevard, Amman, Jordan",
						new LatLng(31.9624, 35.9106))));
		// The first city in the list is saved as city_id "1".
		row.findViewById(R.id.city).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) row.findViewById(R.id.mobilenumber)).setText("0790000005");
		addresses.findViewById(R.id.addbusiness).performClick();
		back(form, addresses);

		// Uploading to the first grid cell adds one image, whose name the business also stores as
		// its image; the menu button adds one menu row.
		pickImage(form, gridCell(form, 0, R.id.uploadpic), "photo1.png");
		pickImage(form, form.findViewById(R.id.btnOwnerAddMenu), "menu.png");
		assertEquals("Your business has been saved.", save(form));

		// Save leaves the new business id in Config, and that id keys the lookups in the stub
		// server's database.
		String id = Config.getBusinessid(app());
		JSONObject business = server.db.get("businesses", id);
		// User "5" is the owner who signed in at the start of this test.
		assertEquals("5", business.getString("user_id"));
		assertEquals("Olive Tree", business.getString("business_name_en"));
		assertEquals("1", business.getString("category_id"));
		assertEquals("6,8", business.getString("sub_category_ids"));
		assertEquals("2", business.getString("price_range"));
		List<JSONObject> days = server.db.where("hours", "business_id", id);
		assertEquals(7, days.size());
		assertEquals("10:00AM", days.get(0).getString("shift1from"));
		JSONObject address = server.db.where("addresses", "business_id", id).get(0);
		assertEquals("1", address.getString("city_id"));
		assertEquals(31.9624, address.getDouble("lat"), 1e-6);
		List<JSONObject> images = server.db.where("images", "business_id", id);
		assertEquals(1, images.size());
		assertEquals(images.get(0).getString("imagename"), business.getString("BusinessImage"));
		assertEquals(1, server.db.where("menus", "business_id", id).size());

		// After saving, the form starts BusinessDetails, which must show the new name, hours and
		// email.
		Intent home = shadowOf(form).getNextStartedActivity();
		assertEquals(BusinessDetails.class.getName(), home.getComponent().getClassName());
		BusinessDetails details = Robolectric.buildActivity(BusinessDetails.class, home).setup().get();
		waitFor(() -> texts(details).contains("Olive Tree"));
		assertTrue(texts(details).contains("Sunday: 10:00AM to 10:00PM"));
		assertTrue(texts(details).contains("olive@example.com"));

		// A regular user then opens the listing for subcategory "8", and searching "olive" must
		// find the new business.
		signIn("sara", "secret1");
		BaseActivityUsers shell = shell();
		shell.addBusinessListingFrag("8", "1", "Grills");
		waitFor(() -> texts(shell).contains("Grill Corner"));
		((EditText) shell.findViewById(R.id.edSearchText)).setText("olive");
		waitFor(() -> texts(shell).contains("Olive Tree"));
	}

	@Test
	public void ownerEditsTheBusiness() throws Exception {
		// Edit mode with an empty response makes the form load the signed-in owner's business,
		// which the checks after save identify as business "1".
		signIn("omar", "secret2");
		AddBusinessActivity form = Robolectric.buildActivity(AddBusinessActivity.class,
				new Intent(app(), AddBusinessActivity.class).putExtra("response", "").putExtra("isEditMode", true))
				.setup().get();
		waitFor(() -> "Burger House".equals(((TextView) form.findViewById(R.id.edOwnerNameEn)).getText().toString()));
		assertTrue(texts(form).contains("Friday: Closed"));
		waitFor(() -> texts(form).contains("Burgers"));
		// Closing the first grid cell removes image "1" from the stub data, while two images
		// remain for the business after the save.
		gridCell(form, 0, R.id.close_btn).performClick();
		pickImage(form, form.findViewById(R.id.btnOwnerAddMenu), "menu.png");
		RecyclerView menus = (RecyclerView) form.findViewById(R.id.recyclerOwnerMenus);
		// The picked menu is added to the existing one, so the list holds two.
		assertEquals(2, menus.getAdapter().getItemCount());
		for (int position = 0; position < 2; position++) {
			// The loop index is copied into an effectively final local so that the lambda can use
			// it.
			int cell = position;
			// Save runs only once both menu thumbnails have a drawable.
			waitFor(() -> menus.findViewHolderForAdapterPosition(cell) != null && ((ImageView) menus
					.findViewHolderForAdapterPosition(cell).itemView.findViewById(R.id.imgItemPic)).getDrawable() != null);
		}
		type(form, R.id.edOwnerShortDescEn, "Burgers on Rainbow Street since 2010");
		assertEquals("Your business has been saved.", save(form));

		JSONObject business = server.db.get("businesses", "1");
		assertEquals("Burgers on Rainbow Street since 2010", business.getString("short_desc_en"));
		// The subcategory ids and the address, hours and menu counts stay as they were when only
		// the description changes.
		assertEquals("6", business.getString("sub_category_ids"));
		assertNull(server.db.get("images", "1"));
		assertEquals(2, server.db.where("images", "business_id", "1").size());
		assertEquals(2, server.db.where("menus", "business_id", "1").size());
		assertEquals(1, server.db.where("addresses", "business_id", "1").size());
		assertEquals(7, server.db.where("hours", "business_id", "1").size());
	}

	@Test
	public void formNeedsNameCategorySubcategoryAndAddress() throws Exception {
		// Pressing save on the empty form shows the errors in a fixed order: name first, then
		// category, then subcategory, then address, and a failed check never finishes the form.
		signIn("nadia", "secret5");
		AddBusinessActivity form = Robolectric.buildActivity(AddBusinessActivity.class).setup().get();
		form.findViewById(R.id.btnOwnerSaveBusiness).performClick();
		assertEquals(app().getString(R.string.owner_error_name_en), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		type(form, R.id.edOwnerNameEn, "Olive Tree");
		// Opening subcategories before a category is chosen shows the same category error that
		// save shows.
		form.findViewById(R.id.txtOwnerSubcategories).performClick();
		assertEquals(app().getString(R.string.owner_error_category), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		form.findViewById(R.id.btnOwnerSaveBusiness).performClick();
		assertEquals(app().getString(R.string.owner_error_category), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		choose(form, R.id.txtOwnerCategory, 1);
		form.findViewById(R.id.btnOwnerSaveBusiness).performClick();
		assertEquals(app().getString(R.string.error_select_onesub), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// With category item 2 chosen, the next rule that fails is the address.
		choose(form, R.id.txtOwnerCategory, 2);
		form.findViewById(R.id.btnOwnerSaveBusiness).performClick();
		assertEquals(app().getString(R.string.owner_error_address), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(form.isFinishing());
	}

	@Test
	public void subcategoriesNeedOneTicked() throws Exception {
		signIn("nadia", "secret5");
		AddBusinessActivity form = Robolectric.buildActivity(AddBusinessActivity.class).setup().get();
		// Category item 1 lists "Coffee" among its subcategories.
		choose(form, R.id.txtOwnerCategory, 1);
		SubCategory_Activity screen = open(form, R.id.txtOwnerSubcategories, SubCategory_Activity.class);
		assertTrue(texts(screen).contains("Coffee"));
		// Saving with nothing ticked shows the warning title and the one-subcategory message and
		// keeps the screen open.
		screen.findViewById(R.id.saveButton).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.Waring), shadowOf(alert).getTitle());
		assertEquals(app().getString(R.string.error_select_onesub), shadowOf(alert).getMessage());
		assertFalse(screen.isFinishing());
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.lv_subcategory);
		// Ticking row 1 lets save finish the screen, and the form then shows "Desserts".
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		screen.findViewById(R.id.saveButton).performClick();
		back(form, screen);
		assertTrue(texts(form).contains("Desserts"));
	}
}
