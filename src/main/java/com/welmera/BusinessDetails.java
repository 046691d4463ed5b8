/*
 * Loads one business with the business_detail REST call each time the screen resumes, and fills
 * the owner views from the first entry of business_detail_data. The display name, the user image
 * path and the parsed reviews are kept in fields, so the click handler can pass them to the review
 * screens. onCreate settles the business id before it builds the drawer, the action bar and the
 * views, and every click goes through a single onClick switch. readHours, hoursText and priceText
 * are static package helpers that turn the hour list and the price range into display text. Logout
 * asks for confirmation, calls the logout endpoint, clears the preferences but keeps the
 * remember-me data, and restarts at the welcome screen in a fresh task.
 */
package com.welmera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.welmera.bean.Days;
import com.welmera.bean.Reviews;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;
import com.welmera.util.Utils;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import simplesidedrawer.SimpleSideDrawer;

/**
 * Home of a business owner (role "3"): the business from business_detail (names, description,
 * rating, counts, cover image, opening hours), the owner side drawer, and the way to the owner's
 * gallery, uploaded photos, favourites, reviews and support screens. Shows the "businessId" extra,
 * or the owner's own business without it, and reloads on every resume.
 */
public class BusinessDetails extends ActionBarActivity implements View.OnClickListener {

	/**
	 * Day names as business_detail and add_business carry them, in the order of the seven-day list
	 * Activity_operatingHours edits (Sunday first).
	 */
	static final String[] DAY_KEYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

	private ImageView navigation_back_button, menuicon, imgOwnerCover;
	private TextView navigation_title;
	private SimpleSideDrawer mNav;
	private TextView editprofile, editbsinessprofile, review, support, logout;
	private TextView txtOwnerName, txtOwnerOtherName, txtOwnerShortDesc, txtOwnerDescription, txtOwnerPrice,
			txtOwnerEmail, txtOwnerReviewCount, txtOwnerFavouriteCount, txtOwnerHours;
	private RatingBar ratingOwner;
	private ProgressBar progressOwnerCover;
	/**
	 * Sent as the "response" extra when AddBusinessActivity is opened in edit mode.
	 */
	private String result = "";
	/**
	 * Comes from the intent extra or from Config. It is the id sent to business_detail and passed
	 * to the gallery and favourites screens.
	 */
	private String businessId;
	/**
	 * Set by showBusiness on each successful load, so a tap before the first load passes "" to the
	 * review screens.
	 */
	private String businessName = "";
	/**
	 * The response's user_imagepath, handed to the more-reviews screen together with the review
	 * list.
	 */
	private String imagePath = "";
	/**
	 * Cleared and refilled on every successful load, so repeated resumes never pile up duplicate
	 * reviews. It is passed on as a parcelable list.
	 */
	private ArrayList<Reviews> reviews = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The open animation pair; onPause plays the reverse pair when the screen leaves.
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_scale);
		setContentView(R.layout.owner_business_details);
		// An explicit "businessId" extra wins; without it the screen falls back to the signed-in
		// owner's business from Config.
		businessId = getIntent().getStringExtra("businessId");
		if (businessId == null)
			businessId = Config.getBusinessid(this);
		sideMenu();
		setactionbar();
		// Views are only bound here; their content arrives later through getBusinessDetail in
		// onResume.
		initializeUI();
	}

	private void initializeUI() {
		imgOwnerCover = (ImageView) findViewById(R.id.imgOwnerCover);
		progressOwnerCover = (ProgressBar) findViewById(R.id.progressOwnerCover);
		txtOwnerName = (TextView) findViewById(R.id.txtOwnerName);
		txtOwnerOtherName = (TextView) findViewById(R.id.txtOwnerOtherName);
		txtOwnerShortDesc = (TextView) findViewById(R.id.txtOwnerShortDesc);
		txtOwnerDescription = (TextView) findViewById(R.id.txtOwnerDescription);
		txtOwnerPrice = (TextView) findViewById(R.id.txtOwnerPrice);
		txtOwnerEmail = (TextView) findViewById(R.id.txtOwnerEmail);
		txtOwnerReviewCount = (TextView) findViewById(R.id.txtOwnerReviewCount);
		txtOwnerFavouriteCount = (TextView) findViewById(R.id.txtOwnerFavouriteCount);
		txtOwnerHours = (TextView) findViewById(R.id.txtOwnerHours);
		ratingOwner = (RatingBar) findViewById(R.id.ratingOwner);
		LinearLayout linearOwnerRating = (LinearLayout) findViewById(R.id.linearOwnerRating);
		Button btnOwnerGallery = (Button) findViewById(R.id.btnOwnerGallery);
		Button btnOwnerUploads = (Button) findViewById(R.id.btnOwnerUploads);
		Button btnOwnerSupport = (Button) findViewById(R.id.btnOwnerSupport);
		// Every tappable part of the owner view is routed to this activity's onClick switch.
		linearOwnerRating.setOnClickListener(this);
		txtOwnerReviewCount.setOnClickListener(this);
		txtOwnerFavouriteCount.setOnClickListener(this);
		btnOwnerGallery.setOnClickListener(this);
		btnOwnerUploads.setOnClickListener(this);
		btnOwnerSupport.setOnClickListener(this);
	}

	private void sideMenu() {
		mNav = new SimpleSideDrawer(this);
		// English places the drawer on the right; any other language places it on the left.
		// onClick repeats the same test so it toggles the matching side.
		if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("en"))
			mNav.setRightBehindContentView(R.layout.activity_behind_right_simple);
		else
			mNav.setLeftBehindContentView(R.layout.activity_behind_right_simple);
		editprofile = (TextView) findViewById(R.id.editprofile);
		editbsinessprofile = (TextView) findViewById(R.id.editbsinessprofile);
		review = (TextView) findViewById(R.id.review);
		support = (TextView) findViewById(R.id.support);
		logout = (TextView) findViewById(R.id.logout);
		editbsinessprofile.setOnClickListener(this);
		editprofile.setOnClickListener(this);
		review.setOnClickListener(this);
		support.setOnClickListener(this);
		logout.setOnClickListener(this);
	}

	private void setactionbar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = this
				.getLayoutInflater();
		// The view is inflated without a parent, so its layout params are set by hand to fill the
		// bar.
		View v = inflator.inflate(R.layout.actionbar, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(layoutParams);
		v.setBackgroundResource(R.drawable.top_bg);
		actionBar.setCustomView(v);
		// The custom view sits inside the support Toolbar, and zeroing that toolbar's content
		// insets lets the background reach both edges.
		Toolbar parent = (Toolbar) v.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		RelativeLayout rlImage = (RelativeLayout) v.findViewById(R.id.rlImage);
		rlImage.setVisibility(View.GONE);

		navigation_title = (TextView) v
				.findViewById(R.id.navigation_title);
		// The AllCaps filter shows the title in upper case whatever the string resource holds.
		navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		navigation_title.setText(getString(R.string.businessinfo));
		navigation_title.setVisibility(View.VISIBLE);
		menuicon = (ImageView) v
				.findViewById(R.id.menuicon);
		menuicon.setVisibility(View.VISIBLE);
		menuicon.setOnClickListener(this);

		// Looked up on the activity's own hierarchy rather than on the inflated bar view v.
		ImageView pencil = (ImageView) findViewById(R.id.pencil);
		pencil.setVisibility(View.GONE);

		navigation_back_button = (ImageView) v
				.findViewById(R.id.navigation_back_button);
		// For Arabic the back arrow is turned 180 degrees, so it points the right-to-left way.
		if (Config.getLanguageKey(this.getApplicationContext())
				.equalsIgnoreCase("ar")) {
			navigation_back_button.setRotation(180);
		}
		navigation_back_button.setOnClickListener(this);
		// As the owner's home (the task's root) there is nothing to go back to.
		navigation_back_button.setVisibility(isTaskRoot() ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume brings back the changes made on the edit screens opened from
		// the drawer.
		getBusinessDetail();
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_open_scale,
				R.anim.activity_close_translate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navigation_back_button:
				finish();
				break;
			case R.id.menuicon:
				// Toggles the drawer on the side that sideMenu chose, using the same language
				// test.
				if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("en"))
					mNav.toggleRightDrawer();
				else
					mNav.toggleLeftDrawer();
				break;
			// The drawer entries close the drawer before they navigate; the owner view's own
			// buttons below do not, because they are not in the drawer.
			case R.id.editprofile:
				// The menu icon's own toggle closes the drawer, on whichever side it sits.
				onClick(menuicon);
				startActivity(new Intent(BusinessDetails.this, EditBusinessProfile.class));
				break;
			case R.id.review:
				onClick(menuicon);
				startActivity(new Intent(BusinessDetails.this, Review_Activity.class));
				break;
			case R.id.editbsinessprofile:
				onClick(menuicon);
				openAddBusinessActivity();
				break;
			case R.id.support:
				onClick(menuicon);
				startActivity(new Intent(BusinessDetails.this, Support_Activity.class));
				break;
			// Logout only shows a confirmation; the server call runs when the user taps yes.
			case R.id.logout:
				showAlert();
				break;
			case R.id.btnOwnerGallery:
				openImageGallery(true);
				break;
			case R.id.btnOwnerUploads:
				openImageGallery(false);
				break;
			case R.id.txtOwnerFavouriteCount:
				Intent favourites = new Intent(BusinessDetails.this, ActivityBusineesFavorites.class);
				favourites.putExtra("businessId", businessId);
				startActivity(favourites);
				break;
			// The review list and name cached from the last load are handed over, so the next
			// screen does not fetch them again.
			case R.id.txtOwnerReviewCount:
				Intent moreReviews = new Intent(BusinessDetails.this, Activity_User_More_Reviews.class);
				moreReviews.putParcelableArrayListExtra("reviews", reviews);
				moreReviews.putExtra("imagePath", imagePath);
				moreReviews.putExtra("businessName", businessName);
				startActivity(moreReviews);
				break;
			// The rating area opens the same Review_Activity as the drawer entry, but with
			// isRating set and the business name.
			case R.id.linearOwnerRating:
				Intent rating = new Intent(BusinessDetails.this, Review_Activity.class);
				rating.putExtra("isRating", true);
				rating.putExtra("businessName", businessName);
				startActivity(rating);
				break;
			case R.id.btnOwnerSupport:
				startActivity(new Intent(BusinessDetails.this, Support_Activity.class));
				break;
		}
	}

	/**
	 * isgallery only picks the gallery's title: "Image Gallery" when true, "Uploaded Photos" when false.
	 */
	private void openImageGallery(boolean isgallery) {
		Intent intent = new Intent(BusinessDetails.this, BusinessImageGallery.class);
		intent.putExtra("isgallery", isgallery);
		intent.putExtra("businessId", businessId);
		startActivity(intent);
	}

	private void openAddBusinessActivity() {
		Intent i = new Intent(BusinessDetails.this,
				AddBusinessActivity.class);
		i.putExtra("response", result);
		i.putExtra("isEditMode", true);
		startActivity(i);
	}

	private void getBusinessDetail() {
		// On a success replyCode the response fills the screen. Otherwise the server's replyMsg is
		// shown. Any parse error is only logged, so the screen keeps whatever it showed before.
		RestClientAsykTask task = new RestClientAsykTask(this,
				new RestClientAsykTask.OnRestComplete() {
					@Override
					public void onComplete(String response) {
						try {
							JSONObject jsonobj = new JSONObject(response);
							if (jsonobj.getString("replyCode").equalsIgnoreCase("success")) {
								showBusiness(jsonobj);
							} else {
								Config.showAlert(BusinessDetails.this, getString(R.string.error),
										jsonobj.getString("replyMsg"));
							}
						} catch (Exception e) {
							Log.e("BusinessDetails", e.toString());
						}
					}
				}, "Getting business...");
		// The request body carries the current language and the business id.
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("language_id", Config.getLanguageKey(this));
			jsonobj.put("business_id", businessId);
		} catch (JSONException e) {
			Log.e("BusinessDetails", e.toString());
		}
		task.execute("business_detail", jsonobj.toString());
	}

	private void showBusiness(JSONObject jsonobj) throws Exception {
		// Only the first element of business_detail_data is read; an empty array throws, and the
		// callback's catch logs it.
		JSONObject data = jsonobj.getJSONArray("business_detail_data").getJSONObject(0);
		imagePath = jsonobj.getString("user_imagepath");
		JSONObject business = data.getJSONObject("Business");
		boolean english = Config.getLanguageKey(this).equalsIgnoreCase("en");
		String nameEn = business.getString("business_name_en");
		String nameAr = business.getString("business_name_ar");
		// The main name is the English one in English, or whenever the Arabic name is empty. The
		// second line shows the other language's name. Example: with language "ar", nameAr "" and
		// nameEn "Cafe", both lines read "Cafe".
		businessName = english || nameAr.isEmpty() ? nameEn : nameAr;
		txtOwnerName.setText(businessName);
		txtOwnerOtherName.setText(english ? nameAr : nameEn);
		// The descriptions are picked by language only, with no English fallback for an empty
		// Arabic text.
		txtOwnerShortDesc.setText(business.getString(english ? "short_desc_en" : "short_desc_ar"));
		txtOwnerDescription.setText(business.getString(english ? "description_en" : "description_ar"));
		txtOwnerPrice.setText(priceText(this, business.getString("price_range")));
		txtOwnerEmail.setText(business.getString("email"));
		// A rating that will not parse as a float, such as "", shows as zero stars instead of
		// aborting the whole fill.
		try {
			ratingOwner.setRating(Float.parseFloat(business.getString("rating")));
		} catch (NumberFormatException e) {
			ratingOwner.setRating(0);
		}
		txtOwnerReviewCount.setText(getString(R.string.owner_reviews_count, business.getString("review_count")));
		txtOwnerFavouriteCount.setText(getString(R.string.owner_favourites_count, business.getString("favourite_count")));
		// Glide loads the cover image and uses the progress bar while it loads.
		Utils.imageLoadWithGlide(this, business.getString("business_image"), imgOwnerCover, progressOwnerCover);
		// The hour list is expanded to seven days and then joined into one multi-line string.
		txtOwnerHours.setText(hoursText(this, readHours(this, data.getJSONArray("BusinessHour"))));

		// Cleared before the loop, so the list always matches the latest response.
		reviews.clear();
		JSONArray reviewArray = data.getJSONArray("Review");
		for (int i = 0; i < reviewArray.length(); i++) {
			JSONObject user = reviewArray.getJSONObject(i).getJSONObject("User");
			JSONObject item = reviewArray.getJSONObject(i).getJSONObject("Review");
			// The reviewer's name is firstname, a space, then lastname. The remaining strings are
			// passed in the constructor's order.
			reviews.add(new Reviews(user.getString("firstname") + " " + user.getString("lastname"),
					user.getString("profile_image"), item.getString("review_title"),
					item.getString("review_description"), item.getString("created"), item.getString("rating"),
					item.getString("id"), item.getString("review_reply"), item.getString("reply_date")));
		}
	}

	/**
	 * The seven days, Sunday first, from business_detail's BusinessHour list ({day, shift1from,
	 * shift1to, shift2from, shift2to, isopen "1"/"0"}) with localized day names. Days the list
	 * lacks are closed.
	 */
	static ArrayList<Days> readHours(Context context, JSONArray hours) throws JSONException {
		// The labels are kept in the same Sunday-first order as DAY_KEYS, so one index d addresses
		// both the label and the day in the list.
		int[] labels = {R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
				R.string.thursday, R.string.friday, R.string.saturday};
		ArrayList<Days> days = new ArrayList<>();
		for (int label : labels) {
			// Every day starts out closed with empty shift times, so a day that has no entry in
			// the response stays closed.
			days.add(new Days(context.getString(label), "", "", "", "", false, context.getString(R.string.closed), false));
		}
		for (int i = 0; i < hours.length(); i++) {
			JSONObject hour = hours.getJSONObject(i);
			for (int d = 0; d < DAY_KEYS.length; d++) {
				// Day names match regardless of case. Only entries with isopen exactly "1" change
				// a day. If a day appears twice as open, the later entry overwrites the earlier
				// one. Example: {"day":"monday","isopen":"1"} updates index 1.
				if (DAY_KEYS[d].equalsIgnoreCase(hour.getString("day")) && hour.getString("isopen").equals("1")) {
					Days day = days.get(d);
					day.isopen = true;
					day.openclose = context.getString(R.string.open);
					day.shift1from = hour.getString("shift1from");
					day.shift1to = hour.getString("shift1to");
					day.shif2from = hour.getString("shift2from");
					day.shif2to = hour.getString("shift2to");
					// A second shift counts only when shift2from is non-empty; hoursText reads
					// this flag to decide whether to print it.
					day.isSecondShift = !day.shif2from.isEmpty();
				}
			}
		}
		return days;
	}

	/**
	 * One line a day: "Sunday: 09:00AM to 03:00PM, 05:00PM to 11:00PM", or the day and "Closed".
	 */
	static String hoursText(Context context, ArrayList<Days> days) {
		// Built once with spaces around the localized word, so each shift reads "from to to".
		String to = " " + context.getString(R.string.to) + " ";
		StringBuilder text = new StringBuilder();
		for (Days day : days) {
			String shifts;
			if (!day.isopen) {
				shifts = context.getString(R.string.closed);
			} else {
				shifts = day.shift1from + to + day.shift1to;
				if (day.isSecondShift)
					shifts = shifts + ", " + day.shif2from + to + day.shif2to;
			}
			// A newline goes only between days, so the text has no trailing line break.
			if (text.length() > 0)
				text.append("\n");
			text.append(context.getString(R.string.owner_hours_day, day.day, shifts));
		}
		return text.toString();
	}

	/**
	 * The label of a price range "1" to "3", or "" for any other value.
	 */
	static String priceText(Context context, String priceRange) {
		// A switch on a String throws NullPointerException when priceRange is null; an unknown
		// value falls through to "".
		switch (priceRange) {
			case "1":
				return context.getString(R.string.owner_price_1);
			case "2":
				return context.getString(R.string.owner_price_2);
			case "3":
				return context.getString(R.string.owner_price_3);
			default:
				return "";
		}
	}

	private void showAlert() {
		// Yes runs logoutFromApp; no passes a null listener, so the dialog just closes.
		new AlertDialog.Builder(BusinessDetails.this)
				.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.areyousuretologout))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						logoutFromApp();
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}

	private void logoutFromApp() {
		RestClientAsykTask task = new RestClientAsykTask(this,
				new RestClientAsykTask.OnRestComplete() {

					@Override
					public void onComplete(String response) {
						try {
							JSONObject jsonobj = new JSONObject(response);
							if (jsonobj.getString("replyCode").equalsIgnoreCase("success")) {
								// Remember-me data is read before clearPref empties the
								// preferences, and initGoogleRegid writes it back afterwards.
								// Reversing these steps would lose it.
								SharedPreferences preferences = getSharedPreferences(Config.APP_PREFERENCE_KEY, Context.MODE_PRIVATE);
								String Username = preferences.getString(Config.USER_NAME_KEY, "");
								String password = preferences.getString(Config.PASSWORD_KEY, "");
								boolean isremember = preferences.getBoolean(Config.REMEMBER_KEY, false);
								Config.clearPref(BusinessDetails.this);
								// The Facebook session is ended too, so a Facebook sign-in does
								// not carry over.
								LoginManager.getInstance().logOut();
								initGoogleRegid(Username, password, isremember, preferences);
								Intent i = new Intent(BusinessDetails.this,
										WelcomeActivity.class);
								// NEW_TASK with CLEAR_TASK removes every owner screen from the
								// back stack, so back cannot return to them after logout.
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(i);
								finish();
							} else {
								Config.showAlert(BusinessDetails.this,
										getString(R.string.error),
										jsonobj.getString("replyMsg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, "Logout...");
		// The logout endpoint is called with an empty body.
		task.execute("logout", "");
	}

	private void initGoogleRegid(String username, String pass, boolean isremember, SharedPreferences preferences) {
		String deviceID;
		// checkDevice and checkManifest run before the registration id is read.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		deviceID = GCMRegistrar.getRegistrationId(this);
		Log.v("Google Devie Id", "" + deviceID);
		// An empty registration id means none is stored, so a new registration is requested.
		// Otherwise the existing id is handed to Config.setDeviceId.
		if (deviceID.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			GCMRegistrar.setRegisteredOnServer(this, true);
		} else {
			Config.setDeviceId(this, deviceID);
		}
		// The editor belongs to the same preferences that clearPref has just emptied, so only
		// these remember-me values are put back.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(Config.REMEMBER_KEY, isremember);
		editor.putString(Config.USER_NAME_KEY, username);
		// The password outlives the logout only for remember-me, which fills it in at sign-in.
		if (isremember) {
			editor.putString(Config.PASSWORD_KEY, pass);
		}
		// commit writes synchronously, before the welcome screen starts and reads the preferences.
		editor.commit();
	}
}
