/*
 * Hosts the signed-in user's main screen: one container frame whose content fragment is swapped by
 * the bottom tab bar, by the side drawer, by intent extras at launch and by public add methods
 * that other classes call. Every screen change goes through the support FragmentManager into
 * frameContainer, and most changes are pushed onto the back stack. The set...Selected methods keep
 * the tab highlight in step, and onBackPressed reapplies them after each pop, based on the
 * fragment then showing. Guests, as flagged in Config, get a login prompt instead of the tabs that
 * need an account. A broadcast receiver and the count stored in Config drive the unread badge, and
 * logout calls the server, clears preferences while keeping the remember-me details, and returns
 * to WelcomeActivity.
 */
package com.welmera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.welmera.bean.Addresses;
import com.welmera.bean.BusinessDetailsImage;
import com.welmera.bean.City;
import com.welmera.bean.Location;
import com.welmera.custom.CustomProgressDialog;
import com.welmera.fragments.FragmentImageDetail;
import com.welmera.fragments.FragmentImageGallery;
import com.welmera.fragments.Fragment_Favorites;
import com.welmera.fragments.Fragment_Friends_Follow;
import com.welmera.fragments.Fragment_Notification;
import com.welmera.fragments.Fragment_Show_All_Users;
import com.welmera.fragments.Fragment_Subcategories;
import com.welmera.fragments.Fragment_UserProfile;
import com.welmera.fragments.Fragment_View_More_Address;
import com.welmera.fragments.Fragment_busines_Listing_Users;
import com.welmera.fragments.Fragment_landing_page;
import com.welmera.fragments.UserBusinessDetailsFragment;
import com.welmera.util.Config;
import com.welmera.util.RestClient;
import com.welmera.util.RestClientAsykTask;
import com.welmera.util.Utils;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import simplesidedrawer.SimpleSideDrawer;

/**
 * The activity is its own click and touch listener: onClick dispatches on view id for the tab
 * icons, the drawer entries and the menu icon, and onTouch consumes every touch that reaches the
 * container.
 */
@SuppressWarnings("static-access")
public class BaseActivityUsers extends ActionBarActivity implements
		View.OnTouchListener, View.OnClickListener {

	RelativeLayout rlSideMenu;
	public TextView logout, editFrnds, editprofile, txtSetting;
	public TextView navigation_title, txtUserName, txtFollow, txtFriendCount,
			txtUserProfileName, txtFavoriteCount, txtSubcategory,
			txtNotificationCount;
	/**
	 * Built in sideMenu, where the drawer side is chosen by language: right for "en" and left
	 * otherwise, so every toggle of the drawer must pick the same side.
	 */
	public SimpleSideDrawer mNav;
	public ImageView menuicon, imgShareIcon, imgPencil, imgSubcategory,
			imgProfileImage, imgUserAdd, imgUserDefault, navigation_back_button;
	public EditText edSearchText;
	public RelativeLayout rlMiddleLayout, rlProfileName, rlImageLayout,
			rlProfileImage, userLinear;
	public LinearLayout linearFriends, linearFavroites;
	public FrameLayout container;
	public LinearLayout bottomWhite, bottomButtonLayout;
	/**
	 * Shown whenever another tab is selected and hidden only in setNotificationSelected, so the
	 * notification tab's unselected state is switched through this frame rather than through
	 * mImgNotiUnsel.
	 */
	private FrameLayout mFrmNotification;

	/**
	 * Each tab has a selected and an unselected image stacked, and one of each pair is visible at
	 * a time; only the unselected images have click listeners, so tapping a tab that is already
	 * selected does nothing.
	 */
	private ImageView mImgCatSel, mImgCatUnsel;
	private ImageView mImgFavSel, mImgFavUnsel;
	private ImageView mImgProfileSel, mImgProfileUnsel;
	private ImageView mImgNotiSel, mImgNotiUnsel;
	public ProgressBar userImageProgress;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so badge updates arrive only while
	 * this activity exists.
	 */
	private NotificationBroadcastReceiver mNotifReceiver;
	/**
	 * Holds the last badge_count string returned by update_badge_count.
	 */
	String notificationCount;
	Animation zoomin, zoomout;
	String value = "";
	String notification_intent = "";
	String frnds = "";
	/**
	 * Collects the cities parsed in GetSignUpDataAsyncTask before the list is handed to
	 * Config.setCities.
	 */
	ArrayList<City> cities = new ArrayList<City>();
	private String result = "";

	/**
	 * Builds the views and then picks the first fragment from the intent extras. Any extras at all
	 * push the landing page with the category tab selected. A "friends" extra then adds the
	 * friends/follow screen, and "isOther" adds another user's profile. "userProfile" opens the
	 * profile given by "userId" and records "classname" for the back handling. The side menu and
	 * the custom action bar are wired after that.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_fragment);
		initView();

		// Each is created once and reused, so addCategoryFragment and replaceFragment always show
		// these same instances.
		categoryFragmnet = new Fragment_landing_page();
		favoriteFragmnet = new Fragment_Favorites();

		if (getIntent().getExtras() != null) {
			value = getIntent().getExtras().getString("data");
			frnds = getIntent().getExtras().getString("friends");
			setLandingSelected();
			addCategoryFragment();
		}
		// Runs after the landing page has been pushed, so the friends or profile screen lands on
		// top of it in the back stack.
		if (getIntent().getExtras() != null) {
			if (getIntent().hasExtra("friends")) {
				frnds = getIntent().getExtras().getString("friends");
				addFrndsFollowFragment();
			} else if (getIntent().hasExtra("isOther")) {
				userId = getIntent().getStringExtra("id");
				addProfileFragmnt(userId, true, "");
			}
		}

		if (getIntent().hasExtra("userProfile")) {
			// This local shadows the userId field; only the isOther branch above sets the field.
			String userId = getIntent().getStringExtra("userId");
			// onBackPressed checks this value: when it names Activity_User_Comment_Like, back
			// finishes the activity instead of popping the stack.
			className = getIntent().getStringExtra("classname");

			addProfileFragmnt(userId, true, "");
		}

		sideMenu();
		// The default action bar is hidden because the views wired in setactionbar act as the bar.
		getSupportActionBar().hide();
		setactionbar();

		// Registers push notification broadcast receiver
		IntentFilter mBroadcastFilter = new IntentFilter(
				"com.welmera.broadcast.notification");
		mNotifReceiver = new NotificationBroadcastReceiver();
		registerReceiver(mNotifReceiver, mBroadcastFilter);

		// A true new_notification extra opens the notifications tab by simulating a tap on its
		// icon, so the guest check of a real tap still applies. It runs last, so the notification
		// screen sits above any fragment pushed earlier.
		if (getIntent() != null
				&& getIntent().hasExtra("new_notification")
				&& getIntent().getBooleanExtra("new_notification", false)) {
			mImgNotiUnsel.performClick();
		}
	}

	/**
	 * Finds the container and the tab bar views and sets click listeners on the unselected icons
	 * only. It also starts the city download, but only when Config holds no cached list.
	 */
	private void initView() {
		container = (FrameLayout) findViewById(R.id.frameContainer);
		mFrmNotification = (FrameLayout) findViewById(R.id.frame_notification);

		mImgCatUnsel = (ImageView) findViewById(R.id.img_cat_unsel);
		mImgCatSel = (ImageView) findViewById(R.id.img_cat_sel);
		mImgFavUnsel = (ImageView) findViewById(R.id.img_fav_unsel);
		mImgFavSel = (ImageView) findViewById(R.id.img_fav_sel);
		mImgProfileUnsel = (ImageView) findViewById(R.id.img_profile_unsel);
		mImgProfileSel = (ImageView) findViewById(R.id.img_profile_sel);
		mImgNotiUnsel = (ImageView) findViewById(R.id.img_notification_unsel);
		mImgNotiSel = (ImageView) findViewById(R.id.img_notification_sel);
		txtNotificationCount = (TextView) findViewById(R.id.txtNotificationCount);
		bottomButtonLayout = (LinearLayout) findViewById(R.id.lin_transparent_bckg);
		bottomWhite = (LinearLayout) findViewById(R.id.lin_white_bckg);

		mImgCatUnsel.setOnClickListener(this);
		mImgFavUnsel.setOnClickListener(this);
		mImgProfileUnsel.setOnClickListener(this);
		mImgNotiUnsel.setOnClickListener(this);

		if (Config.getcities(this) == null) {
			new GetSignUpDataAsyncTask().execute();
		}

		// onTouch always returns true, so a touch that no fragment view handles is consumed by the
		// container instead of passing on to views beneath it.
		container.setOnTouchListener(this);
	}

	/**
	 * Reads the name on every resume, so a name saved while another activity was in front appears
	 * without recreating this one. Guests see the guestUser string. The badge is also redrawn from
	 * the stored count.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!Config.getIsGuestUser(getApplicationContext())) {
			txtUserName.setText(Config.getUserFrstName(this));
		} else {
			txtUserName.setText(getResources().getString(R.string.guestUser));
		}
		updateNotificationBadgeCount();
	}

	/**
	 * unregisterReceiver throws when the receiver is not registered; the catch keeps teardown from
	 * crashing in that case.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mNotifReceiver != null) {
				unregisterReceiver(mNotifReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call creates a fresh notification fragment and pushes it under the back stack name
	 * "back".
	 */
	public void addNotificationFragment() {
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.frameContainer, new Fragment_Notification())
				.addToBackStack("back").commit();
	}

	private Fragment_landing_page categoryFragmnet;
	private Fragment_Favorites favoriteFragmnet;

	/**
	 * Goes through replaceFragment, so choosing favorites again pops back to the existing
	 * favorites entry instead of stacking a second copy.
	 */
	private void addFavoritesFragment() {
		replaceFragment(favoriteFragmnet);
	}

	/**
	 * Uses a plain replace on the shared landing instance, so every return to the category tab
	 * pushes another entry; the landing branch of onBackPressed clears the whole stack when this
	 * fragment is on top.
	 */
	public void addCategoryFragment() {

		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.frameContainer, categoryFragmnet)
				.addToBackStack("back").commit();
	}

	public void addSubCategoryFragment(String id, String lang, String image) {
		this.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.frameContainer,
						Fragment_Subcategories.newInstance(id, lang, image))
				.addToBackStack("back").commit();
	}

	/**
	 * Pushed under the back stack name "backListing" rather than "back".
	 */
	public void addBusinessListingFrag(String subCategoryId, String categoryid,
			String category_en) {

		this.getSupportFragmentManager()
				.beginTransaction()
				.replace(
						R.id.frameContainer,
						Fragment_busines_Listing_Users.newInstance(
								subCategoryId, categoryid, category_en))
				.addToBackStack("backListing").commit();
	}

	/**
	 * With isOther true the tab bar also switches to profile, because another user's profile can
	 * be opened from any tab. The own-profile path leaves the highlight as it is, and its callers
	 * set the highlight themselves or already have profile selected.
	 */
	public void addProfileFragmnt(String id, boolean isOther, String businessId) {

		if (isOther) {
			setProfileSelected();
			this.getSupportFragmentManager()
					.beginTransaction()
					.replace(
							R.id.frameContainer,
							Fragment_UserProfile.newInstance(id, isOther,
									businessId)).addToBackStack("back")
					.commit();

		} else {
			this.getSupportFragmentManager().beginTransaction()
					.replace(R.id.frameContainer, Fragment_UserProfile.newInstance(id, isOther,businessId))
					.addToBackStack("back").commit();
		}

	}

	/**
	 * Keeps the last details page opened, so onActivityResult can refresh it after a sub-activity
	 * returns; it is replaced each time a details page is opened.
	 */
	private UserBusinessDetailsFragment mBusinessDetailFragment;

	public void addBusinessDetailsFragment(String businessId) {
		mBusinessDetailFragment = UserBusinessDetailsFragment
				.newInstance(businessId);
		this.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.frameContainer, mBusinessDetailFragment)
				.addToBackStack("back").commit();
	}

	public void addFrndsFollowFragment() {

		replaceFragment(new Fragment_Friends_Follow());
		setProfileSelected();
	}

	/**
	 * Packs both image lists and the business id into the gallery fragment's arguments;
	 * putParcelableArrayList requires the list items to be Parcelable.
	 */
	public void openBusinessDetailImageGallery(
			ArrayList<BusinessDetailsImage> user_images,
			ArrayList<BusinessDetailsImage> visitor_images, String businessId) {

		FragmentImageGallery fragImgGallery = new FragmentImageGallery();
		Bundle args = new Bundle();

		args.putParcelableArrayList("user_images", user_images);
		args.putParcelableArrayList("visitor_images", visitor_images);
		args.putString("businessId", businessId);
		fragImgGallery.setArguments(args);
		this.getSupportFragmentManager().beginTransaction()
				.replace(R.id.frameContainer, fragImgGallery)
				.addToBackStack("back").commit();
	}

	public void addMoreAddressFragmnet(ArrayList<Addresses> addresslist,
			ArrayList<Location> arrlatLong, boolean ismore, boolean enable) {
		this.getSupportFragmentManager()
				.beginTransaction()
				.replace(
						R.id.frameContainer,
						Fragment_View_More_Address.newInstance(addresslist,
								arrlatLong, ismore, enable))
				.addToBackStack("back").commit();
	}
	
	/**
	 * Goes through replaceFragment, so opening the all-users list again reuses its single back
	 * stack entry.
	 */
	public void addFrndsFragment(){
		replaceFragment(new Fragment_Show_All_Users());
	}
	
	public void addFragmentImageDetail(String imageId,String strBusinessID) {
		this.getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.frameContainer,
						FragmentImageDetail.newInstance(imageId, strBusinessID))
				.addToBackStack("back").commit();
	}

	/**
	 * Looks up the custom action bar views in the base layout and keeps them in public fields, so
	 * other classes can show, hide and fill them; the pencil and profile image start hidden.
	 */
	public void setactionbar() {
		navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_title.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		// TextView applies its input filters in setText too, so every title set later is shown in
		// capitals, for example "abc" shows as "ABC".
		navigation_title.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		navigation_title.setText(getString(R.string.businessinfo));
		menuicon = (ImageView) findViewById(R.id.menuicon);
		txtUserName = (TextView) findViewById(R.id.txtUserName);
		userLinear = (RelativeLayout) findViewById(R.id.linearUserName);
		edSearchText = (EditText) findViewById(R.id.edSerchCategory);
		rlImageLayout = (RelativeLayout) findViewById(R.id.rlCircleImage);
		txtSubcategory = (TextView) findViewById(R.id.txtCtaegoryName);
		imgSubcategory = (ImageView) findViewById(R.id.imgUserImage);
		imgProfileImage = (ImageView) findViewById(R.id.imgProfileImage);
		imgPencil = (ImageView) findViewById(R.id.pencil);
		imgPencil.setVisibility(View.GONE);
		rlProfileImage = (RelativeLayout) findViewById(R.id.rlImage);
		rlProfileImage.setVisibility(View.GONE);
		imgUserDefault = (ImageView) findViewById(R.id.imgDefaultUser);
		menuicon.setOnClickListener(this);
		rlProfileName = (RelativeLayout) findViewById(R.id.rlProfileName);
		linearFavroites = (LinearLayout) findViewById(R.id.linearFavorites);
		linearFriends = (LinearLayout) findViewById(R.id.linearFrnds);
		txtUserProfileName = (TextView) findViewById(R.id.txtUserNameProfile);
		txtFollow = (TextView) findViewById(R.id.txtFollow);
		txtFavoriteCount = (TextView) findViewById(R.id.txtFavorites);
		txtFriendCount = (TextView) findViewById(R.id.frndsCount);
		rlMiddleLayout = (RelativeLayout) findViewById(R.id.rl_middle);
		navigation_back_button = (ImageView) findViewById(R.id.navigation_back_button);
		if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase(
				"ar")) {
			// Arabic reads right to left, so the back arrow is turned to point the opposite way.
			navigation_back_button.setRotation(180);
		}
		imgShareIcon = (ImageView) findViewById(R.id.imgShare);
		navigation_back_button.setOnClickListener(this);
		imgUserAdd = (ImageView) findViewById(R.id.menuUserAdd);
		// Returning false lets the EditText still handle the touch itself, for focus and cursor
		// placement, after the clear check below.
		edSearchText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				edSearchText.setCursorVisible(true);
				edSearchText.setFocusable(true);
				// Clears the text when the right-hand clear icon is tapped.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					try {
						// Index 2 of getCompoundDrawables is the right drawable, and a tap whose
						// raw x lies within that drawable's width from the field's right edge
						// counts as hitting it. For example, with a right edge of 700 and an icon
						// 48 wide, any x of 652 or more clears the text. With no right drawable
						// the entry is null, and the exception is swallowed, so the tap clears
						// nothing.
						if (event.getRawX() >= (edSearchText.getRight() - edSearchText
								.getCompoundDrawables()[2].getBounds().width())) {
							edSearchText.setText("");
						}
					} catch (Exception e) {

					}
				}

				return false;
			}
		});
		userImageProgress = (ProgressBar) findViewById(R.id.userImgProgress);
	}

	/**
	 * Attaches the drawer layout on the side chosen by language ("en" right, any other language
	 * left), matching the side the menu icon toggles in onClick. Guests see the login label on the
	 * logout entry, and onClick sends them to the welcome screen from that entry.
	 */
	private void sideMenu() {
		mNav = new SimpleSideDrawer(this);
		if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase(
				"en")) {
			mNav.setRightBehindContentView(R.layout.row_user_side_menu);
		} else {
			mNav.setLeftBehindContentView(R.layout.row_user_side_menu);
		}

		editprofile = (TextView) findViewById(R.id.editProfile);
		editFrnds = (TextView) findViewById(R.id.editFriends);
		txtSetting = (TextView) findViewById(R.id.txtSettings);

		logout = (TextView) findViewById(R.id.logout);
		rlSideMenu = (RelativeLayout) findViewById(R.id.rlSideMenu);

		Display mDisplay = getWindowManager().getDefaultDisplay();
		
		@SuppressWarnings("unused")
		int width = mDisplay.getWidth();
		int height = mDisplay.getHeight();
		Log.e("height", height + "");

		if (Config.getIsGuestUser(this)) {
			logout.setText(getResources().getString(R.string.login));
		}

		editprofile.setOnClickListener(this);
		editFrnds.setOnClickListener(this);
		txtSetting.setOnClickListener(this);
		logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Must toggle the same side that sideMenu attached the layout to; both decisions rest on
		// the "en" language key.
		case R.id.menuicon:

			if (Config.getLanguageKey(getApplicationContext())
					.equalsIgnoreCase("en")) {
				mNav.toggleRightDrawer();
			} else {
				mNav.toggleLeftDrawer();
			}

			break;
		case R.id.logout:
			if (!Config.getIsGuestUser(this)) {
				// For a signed-in user the confirm dialog appears only while the drawer is open.
				if (!mNav.isClosed())
					showAlert();
			} else {
				Intent i = new Intent(this, WelcomeActivity.class);
				// NEW_TASK together with CLEAR_TASK finishes every activity in the task and starts
				// WelcomeActivity as its new root, so back cannot return here.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}

			break;

		// Each tab sets its highlight first and then shows its fragment. Guests can use only the
		// category tab; the other tabs show the login prompt instead.
		case R.id.img_cat_unsel:
			setCategorySelected();
			showCategoryData();
			break;
		case R.id.img_fav_unsel:
			if (!Config.getIsGuestUser(this)) {
				setFavoriteSelected();
				showFavouriteScreen();
			} else {
				showLoginAlert();
			}
			break;
		case R.id.img_profile_unsel:
			if (!Config.getIsGuestUser(this)) {
				setProfileSelected();
				showProfileScreen();
			} else {
				showLoginAlert();
			}
			break;
		case R.id.img_notification_unsel:
			if (!Config.getIsGuestUser(this)) {
				setNotificationSelected();
				showNotificationData();
			} else {
				showLoginAlert();
			}
			break;
		case R.id.editFriends:
			if (!Config.getIsGuestUser(this)) {
				// The menu icon's own toggle closes the drawer, on whichever side it sits.
				onClick(menuicon);
				openFriendsActivity();
			} else {
				showLoginAlert();
			}
			break;
		case R.id.editProfile:
			if (!Config.getIsGuestUser(this)) {
				onClick(menuicon);
				openUserEditProfile();
			} else {
				showLoginAlert();
			}
			break;
		case R.id.txtSettings:
			// Settings starts its activity before closing the drawer, the reverse of the order
			// used by the other two drawer entries.
			if (!Config.getIsGuestUser(this)) {
				openSettingsScreen();
				onClick(menuicon);
			} else {
				showLoginAlert();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each set...Selected method shows the selected image of its own tab and the unselected state
	 * of the other three, and hides the rest, so one tab looks active.
	 */
	private void setCategorySelected() {
		mImgCatSel.setVisibility(View.VISIBLE);
		mImgFavUnsel.setVisibility(View.VISIBLE);
		mImgProfileUnsel.setVisibility(View.VISIBLE);
		mFrmNotification.setVisibility(View.VISIBLE);

		mImgCatUnsel.setVisibility(View.INVISIBLE);
		mImgFavSel.setVisibility(View.INVISIBLE);
		mImgProfileSel.setVisibility(View.INVISIBLE);
		mImgNotiSel.setVisibility(View.INVISIBLE);
	}

	private void setFavoriteSelected() {
		mImgFavSel.setVisibility(View.VISIBLE);
		mImgCatUnsel.setVisibility(View.VISIBLE);
		mImgProfileUnsel.setVisibility(View.VISIBLE);
		mFrmNotification.setVisibility(View.VISIBLE);

		mImgCatSel.setVisibility(View.INVISIBLE);
		mImgFavUnsel.setVisibility(View.INVISIBLE);
		mImgProfileSel.setVisibility(View.INVISIBLE);
		mImgNotiSel.setVisibility(View.INVISIBLE);
	}

	private void setProfileSelected() {
		mImgProfileSel.setVisibility(View.VISIBLE);
		mImgCatUnsel.setVisibility(View.VISIBLE);
		mImgFavUnsel.setVisibility(View.VISIBLE);
		mFrmNotification.setVisibility(View.VISIBLE);

		mImgCatSel.setVisibility(View.INVISIBLE);
		mImgFavSel.setVisibility(View.INVISIBLE);
		mImgProfileUnsel.setVisibility(View.INVISIBLE);
		mImgNotiSel.setVisibility(View.INVISIBLE);
	}

	/**
	 * The only selector that hides mFrmNotification; every other selector shows it.
	 */
	private void setNotificationSelected() {
		mImgNotiSel.setVisibility(View.VISIBLE);
		mImgCatUnsel.setVisibility(View.VISIBLE);
		mImgFavUnsel.setVisibility(View.VISIBLE);
		mImgProfileUnsel.setVisibility(View.VISIBLE);

		mImgCatSel.setVisibility(View.INVISIBLE);
		mImgFavSel.setVisibility(View.INVISIBLE);
		mImgProfileSel.setVisibility(View.INVISIBLE);
		mFrmNotification.setVisibility(View.INVISIBLE);
	}

	private void openSettingsScreen() {
		Intent intent = new Intent(BaseActivityUsers.this,
				Activity_UserSettings.class);
		startActivity(intent);
	}

	private void openUserEditProfile() {
		Intent intent = new Intent(BaseActivityUsers.this,
				ActivityEditUserProfile.class);
		startActivity(intent);

	}

	private void openFriendsActivity() {
		addFrndsFollowFragment();
	}

	private void showFavouriteScreen() {
		addFavoritesFragment();
	}

	/**
	 * Passes an empty id with isOther false for the signed-in user's own profile, while the back
	 * handling for friends/follow passes Config.getUserId instead.
	 */
	public void showProfileScreen() {
		addProfileFragmnt("", false, "");
	}

	/**
	 * Opens the notification list and then asks the server to reset the badge count.
	 */
	private void showNotificationData() {
		addNotificationFragment();
		setNotificationCount();
	}

	private void showCategoryData() {
		addCategoryFragment();
	}

	/**
	 * Public alias of setCategorySelected, which lets callers outside this class reset the
	 * highlight to the category tab.
	 */
	public void setLandingSelected() {
		setCategorySelected();
	}

	/**
	 * Yes logs out through logoutFromApp; No only closes the dialog.
	 */
	private void showAlert() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.areyousuretologout))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								logoutFromApp();
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

	}

	public void showLoginAlert() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.loginFirstText))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The activity finishes before WelcomeActivity starts;
								// startActivity still launches it, because the finishing activity
								// is only torn down after this callback returns.
								finish();
								Intent i = new Intent(BaseActivityUsers.this,
										WelcomeActivity.class);
								startActivity(i);
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

	}

	/**
	 * Cancelled on logout and when leaving from the landing page, whenever it is set.
	 */
	Timer timer;
	String className, id, userId;
	boolean isother;

	/**
	 * Posts the "logout" action with an empty body through RestClientAsykTask, with "Logout..." as
	 * its message. When replyCode is success, it saves the login details, clears preferences,
	 * restores them in initGoogleRegid, starts WelcomeActivity as a new task, logs out of Facebook
	 * and finishes. Any other replyCode shows replyMsg. A response that is not JSON, or has no
	 * replyCode, lands in the catch, and nothing visible happens.
	 */
	private void logoutFromApp() {
		RestClientAsykTask task = new RestClientAsykTask(this,
				new RestClientAsykTask.OnRestComplete() {

					@Override
					public void onComplete(String response) {

						try {
							JSONObject jsonobj = new JSONObject(response);
							if (jsonobj.getString("replyCode").equalsIgnoreCase(
									"success")) {

								SharedPreferences preferences = getSharedPreferences(
										Config.APP_PREFERENCE_KEY,
										Context.MODE_PRIVATE);
								// These must be read before Config.clearPref runs, or the
								// remember-me details would be lost when initGoogleRegid writes
								// them back.
								String Username = preferences.getString(
										Config.USER_NAME_KEY, "");
								String password = preferences.getString(
										Config.PASSWORD_KEY, "");
								boolean isremember = preferences.getBoolean(
										Config.REMEMBER_KEY, false);
								Config.clearPref(getApplicationContext());

								initGoogleRegid(Username, password, isremember,
										preferences);

								Intent i = new Intent(
										getApplicationContext(),
										WelcomeActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(i);

								LoginManager.getInstance().logOut();
								if (timer != null) {
									timer.cancel();
								}
								finish();

							} else {
								Config.showAlert(getApplicationContext(),
										getString(R.string.error),
										jsonobj.getString("replyMsg"));

							}
						} catch (Exception e) {
							e.printStackTrace();

						}

					}
				}, "Logout...");
		task.execute("logout", "");
	}

	/**
	 * Runs the GCM device and manifest checks, then starts a registration when no id is stored, or
	 * copies the existing id into Config. It then writes back the remember flag and username, and
	 * the password only when remember was set. An exception here reaches the catch in
	 * logoutFromApp and skips the move to WelcomeActivity.
	 */
	private void initGoogleRegid(String username, String pass,
			boolean isremember, SharedPreferences preferences) {
		GCMRegistrar.checkDevice(getApplicationContext());
		GCMRegistrar.checkManifest(getApplicationContext());
		String deviceID = GCMRegistrar
				.getRegistrationId(getApplicationContext());
		Log.v("Google Devie Id", "" + deviceID);
		// GCMRegistrar.getRegistrationId returns an empty string while the device has no
		// registration.
		if (deviceID.equals("")) {
			GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
			GCMRegistrar.setRegisteredOnServer(getApplicationContext(), true);

		} else {
			Config.setDeviceId(getApplicationContext(), deviceID);
		}

		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(Config.REMEMBER_KEY, isremember);

		editor.putString(Config.USER_NAME_KEY, username);
		// The password outlives the logout only for remember-me, which fills it in at sign-in.
		if (isremember) {
			editor.putString(Config.PASSWORD_KEY, pass);
		}
		editor.commit();

	}


	/**
	 * Forwards every result to the registered callback first. For request codes 201 and 202 alike,
	 * it then refreshes the business details page, but only when the result is OK, detail_refresh
	 * is true and that fragment is still visible.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (callback != null) {
			callback.onActivityCall(requestCode, resultCode, data);
		}
		if (requestCode == 201) {
			if (resultCode == RESULT_OK && data != null
					&& data.getBooleanExtra("detail_refresh", false)
					&& mBusinessDetailFragment != null
					&& mBusinessDetailFragment.isVisible()) {
				mBusinessDetailFragment.refreshPage();
			}
		} else if (requestCode == 202) {
			if (resultCode == RESULT_OK && data != null
					&& data.getBooleanExtra("detail_refresh", false)
					&& mBusinessDetailFragment != null
					&& mBusinessDetailFragment.isVisible()) {
				mBusinessDetailFragment.refreshPage();
			}
		}
	}

	/**
	 * Holds one listener at a time; setCallBack replaces any earlier one, and it stays set until
	 * replaced.
	 */
	onActivity callback;

	public void setCallBack(onActivity callback) {
		this.callback = callback;
	}

	public interface onActivity {
		public void onActivityCall(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Acts on the fragment in frameContainer. From the landing page, back leaves the activity
	 * whatever the history. From friends/follow, back opens the user's own profile. From any other
	 * screen, it pops one entry and re-syncs the tab highlight, unless the activity was opened
	 * from the comment/like screen, in which case it finishes.
	 */
	@Override
	public void onBackPressed() {
		android.support.v4.app.Fragment fragLanding = getSupportFragmentManager()
				.findFragmentById(R.id.frameContainer);

		if (fragLanding instanceof Fragment_landing_page) {
			if (timer != null) {
				timer.cancel();
			}
			FragmentManager fm = getSupportFragmentManager();
			// popBackStack is asynchronous, so getBackStackEntryCount does not drop inside the
			// loop and one pop is queued per entry; with 3 entries, 3 pops are queued before
			// finish.
			for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
				fm.popBackStack();

			}
			finish();

		}else if (fragLanding instanceof Fragment_Friends_Follow) {
			// Removes friends/follow, pops its entry and pushes the own profile, so back from
			// friends lands on the own profile rather than on whatever lay beneath.
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction trans = manager.beginTransaction();
			trans.remove(fragLanding);
			trans.commit();
			manager.popBackStack();
			addProfileFragmnt(Config.getUserId(this), false, "");
		} else {
			
			if (fragLanding instanceof Fragment_Show_All_Users) {
				((Fragment_Show_All_Users) fragLanding).getUserFollow(0);
			}
			if (className != null
					&& className.equalsIgnoreCase(Activity_User_Comment_Like.class
							.getSimpleName())) {
				finish();
			} else {
				// FragmentActivity's back handling pops the stack immediately, so the lookup below
				// already sees the fragment now on top.
				super.onBackPressed();
				android.support.v4.app.Fragment frag = getSupportFragmentManager()
						.findFragmentById(R.id.frameContainer);
				if (frag instanceof Fragment_Favorites) {
					getSupportActionBar().hide();
					setFavoriteSelected();
				} else if (frag instanceof Fragment_UserProfile) {

					getSupportActionBar().hide();
					setProfileSelected();
				} else if (frag instanceof Fragment_landing_page) {
					getSupportActionBar().hide();
					setCategorySelected();
				} else if (frag instanceof Fragment_Notification) {
					// Back landed on the notification list, which is already being viewed, so the
					// badge is hidden.
					txtNotificationCount.setVisibility(View.GONE);
					setNotificationSelected();

				} else if (frag instanceof Fragment_busines_Listing_Users) {
					// Returning to a business listing clears the stored filter flag before the
					// category tab is highlighted.
					Config.setIsFilter(getApplicationContext(), false);
					setLandingSelected();

				} else if (frag instanceof Fragment_Subcategories) {
					setLandingSelected();
				} else if (frag instanceof UserBusinessDetailsFragment) {
					setLandingSelected();
				} else if (frag instanceof FragmentImageGallery) {
					setLandingSelected();
				}

				else if (frag instanceof Fragment_View_More_Address) {
					setLandingSelected();
				}

				else if (frag instanceof Fragment_Friends_Follow) {
					setProfileSelected();
				}

				else if (frag instanceof Fragment_Show_All_Users) {
					setProfileSelected();
				}

			}
		}

	}

	/**
	 * Consumes every touch delivered to the container; see initView.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/**
	 * Uses the fragment's class name as both the back stack name and the tag.
	 * popBackStackImmediate with flag 0 pops everything above the latest entry of that name and
	 * leaves that entry on top: from a stack of Landing, Favorites and Details, choosing favorites
	 * pops Details. Only when nothing was popped and no fragment has the tag is a new replace
	 * pushed; otherwise the call changes nothing more.
	 */
	private void replaceFragment(Fragment fragment) {

		String backStateName = fragment.getClass().getName();
		String fragmentTag = backStateName;

		FragmentManager manager = getSupportFragmentManager();
		boolean fragmentPopped = manager.popBackStackImmediate(backStateName,
				0);

		// fragment not in back stack, create it.
		if (!fragmentPopped
				&& manager.findFragmentByTag(fragmentTag) == null)
		{
			FragmentTransaction ft = manager.beginTransaction();
			ft.replace(R.id.frameContainer, fragment, fragmentTag);
			ft.addToBackStack(backStateName);
			ft.commit();
		}
	}
	

	/**
	 * Posts update_badge_count with the language_id. On success it reads user.badge_count, redraws
	 * the badge and then stores the count; the final setNotificationCount call leaves 0 in Config
	 * after every success. A null response is ignored, and a failure replyCode shows replyMsg.
	 */
	public void setNotificationCount() {

		RestClientAsykTask task = new RestClientAsykTask(BaseActivityUsers.this, new RestClientAsykTask.OnRestComplete() {

			@Override
			public void onComplete(String response) {
				if (response != null)
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getString("replyCode").equalsIgnoreCase("success")) {
							JSONObject jsonCount = jsonObject.getJSONObject("user");
							
							notificationCount = jsonCount.getString("badge_count");
							Log.e("count", notificationCount + "");
							setBadgeCount(notificationCount);
							// Integer.valueOf is attempted only on a non-empty string.
							if (!TextUtils.isEmpty(notificationCount)) {
								Config.setNotificationCount(BaseActivityUsers.this,
										Integer.valueOf(notificationCount));
							}
							Config.setNotificationCount(BaseActivityUsers.this, 0);
						} else {
							Config.showAlert(BaseActivityUsers.this, getString(R.string.error),
									jsonObject.getString("replyMsg"));

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

			}
		}, "Reset count...");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("language_id", Config.getLanguageKey(BaseActivityUsers.this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.execute("update_badge_count", jsonObject.toString());
	}
	
	/**
	 * A "0" string hides the badge. Any other value shows the badge, but the number displayed
	 * comes from Config's stored count, not from the string passed in.
	 */
	private void setBadgeCount(String badgeCount) {
		if (badgeCount.equalsIgnoreCase("0")) {
			txtNotificationCount.setVisibility(View.GONE);
		} else {
			txtNotificationCount.setVisibility(View.VISIBLE);
			txtNotificationCount.setText(String.valueOf(Config
					.getNotificationCount(getApplicationContext())));
		}
	}
	
	/**
	 * A stored count of zero or less hides the badge; a positive count is shown as its number.
	 */
	private void updateNotificationBadgeCount() {
		int unreadNotCount = Config.getNotificationCount(this);
		if (unreadNotCount <= 0) {
			txtNotificationCount.setVisibility(View.GONE);
		} else {
			txtNotificationCount.setText(String.valueOf(unreadNotCount));
			txtNotificationCount.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Receiver for receiving push notification
	 */
	private class NotificationBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Runs on the main thread, as registered in onCreate. When the notification list is not on
		 * screen, it redraws the badge from Config's count; when it is on screen, it refreshes the
		 * list instead.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Fragment currentFragment = getSupportFragmentManager().findFragmentById(
					R.id.frameContainer);

			if (!(currentFragment instanceof Fragment_Notification)) {
				updateNotificationBadgeCount();
			} else {
				((Fragment_Notification) currentFragment).refreshPage();
			}
		}
	}
	
	/**
	 * Shared by showProgessDialog and dismissProgressDialog; created once on first use and reused
	 * afterwards.
	 */
	@SuppressWarnings("static-access")
	Dialog dialog;

	public void showProgessDialog() {
		if (dialog == null)
			dialog = new CustomProgressDialog(BaseActivityUsers.this, "loging...");

		// Showing or dismissing a dialog on an activity that is finishing can fail, so both
		// methods skip the call in that state.
		if (dialog != null && !dialog.isShowing() && !BaseActivityUsers.this.isFinishing()) {
			dialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (dialog != null && dialog.isShowing() && !BaseActivityUsers.this.isFinishing()) {
			dialog.dismiss();
		}
	}
	
	
	/**
	 * Posts the language_id to /mobile/getsignupdata on the host from Config.getServerHost. On
	 * success it parses the cities array into City objects and caches them with Config.setCities,
	 * so initView skips the request on later launches.
	 */
	private class GetSignUpDataAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			showProgessDialog();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays null when the request throws; new JSONObject then fails in onPostExecute, and
			// that catch ends the task silently.
			String response = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("language_id", Config.getLanguageKey(BaseActivityUsers.this));
				RestClient client = new RestClient(
						Config.getServerHost(BaseActivityUsers.this, "https://app-backend.example") + "/mobile/getsignupdata");
				client.setEntity(jsonObject.toString());
				client.Execute(RestClient.RequestMethod.POST, BaseActivityUsers.this);

				response = client.getResponse();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// The dialog is dismissed before parsing, so it closes even when parsing fails.
			dismissProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);

				if (jsonObject.getString("replyCode").equalsIgnoreCase(
						"success")) {
					JSONArray cityJsonArray = jsonObject.getJSONArray("cities");
					for (int i = 0; i < cityJsonArray.length(); i++) {
						JSONObject cityJsonObject = cityJsonArray
								.getJSONObject(i);
						City city = new City();

						city.id = cityJsonObject.getInt("id");
						city.name = cityJsonObject.getString("name");
						cities.add(city);
					}
					Config.setCities(BaseActivityUsers.this, cities);
				} else {
					Utils.showAlertDialogBox(BaseActivityUsers.this,
							jsonObject.getString("replyMsg"), null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
