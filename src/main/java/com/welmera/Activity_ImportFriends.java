/*
 * Screen where a signed-in user picks Facebook friends to follow in the app. On creation it
 * fetches the Facebook friends list if an access token exists. Otherwise it shows a popup, unless
 * the user chose to hide it, and the popup's import button starts a Facebook login. A successful
 * login reads the profile and then fetches the friends. When friends arrive,
 * getFollowingFriendsData asks the app server who is already followed, marks each friend and hands
 * the list to the adapter. Adapter callbacks build the selection that the done button posts to the
 * server, typing in the search field filters the list by name, and a side drawer offers profile,
 * friends, settings and logout.
 */
package com.welmera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.welmera.adapter.FriendsImportAdapter;
import com.welmera.bean.FacebookFollowingUsers;
import com.welmera.bean.FbFrnds;
import com.welmera.custom.CustomButton;
import com.welmera.custom.CustomProgressDialog;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;
import com.welmera.util.Utils;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import simplesidedrawer.SimpleSideDrawer;

public class Activity_ImportFriends extends ActionBarActivity implements View.OnClickListener, TextWatcher,
	FacebookCallback<LoginResult>, View.OnTouchListener
{

	private TextView navigation_title;
	private ImageView navigation_back_button;
	private ImageView imgClose;
	private ImageView imgTick;
	private ImageView menuicon;
	private TextView editprofile;
	private TextView editFrnds;
	private TextView txtSetting;
	private TextView logout;
	private LinearLayout mLinActionBtns;
	private Dialog progressDialog;
	/**
	 * Created only in fbLogin. onActivityResult forwards every result to it, which is how the
	 * login outcome reaches onSuccess, onCancel or onError.
	 */
	private CallbackManager callbackManager;
	private String facebookID;
	private String userNameFb;
	private String firstName;
	private String lastName;
	private String email;
	SwipeRefreshLayout refreshData;
	RecyclerView recycleFrnds;
	/**
	 * Holds friend names collected in getFacebookFrnd and is cleared on each fetch. The search
	 * filter reads fbFrndsListSearch, not this list.
	 */
	ArrayList<String> categorySearchData = new ArrayList<String>();
	EditText edSearchCategory;
	EditText edSearchFrnds;
	Timer timer;
	FriendsImportAdapter adapter;
	RelativeLayout rlSideMenu;
	TextView noFrndsFound;
	/**
	 * Server-side follow list, appended in getFollowingFriendsData and never cleared here.
	 * Matching uses contains against FbFrnds objects, so a match depends on how equals is defined
	 * for these bean classes.
	 */
	ArrayList<FacebookFollowingUsers> arrFollowingFrnds = new ArrayList<FacebookFollowingUsers>();

	/**
	 * Master friend list in Graph response order. Adapter callbacks use their item position as an
	 * index into this list.
	 */
	private ArrayList<FbFrnds> fbFrndsList = new ArrayList<FbFrnds>();

	/**
	 * Source list for name filtering. getFacebookFrnd appends to it but, unlike fbFrndsList, does
	 * not clear it first.
	 */
	private ArrayList<FbFrnds> fbFrndsListSearch = new ArrayList<FbFrnds>();
	/**
	 * onActionFollow appends here without a contains check, and onActionDeselect removes one
	 * matching entry.
	 */
	private ArrayList<FbFrnds> selectedFollowFrndsList = new ArrayList<FbFrnds>();

	/**
	 * Import popup, built lazily by showDialouge and reused. onSuccess and the friends callback
	 * dismiss it.
	 */
	private Dialog dialog;
	public SimpleSideDrawer mNav;

	private String LOGTAG;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_friends);
		LOGTAG = getClass().getName();

		// initView has to run before any friends fetch, because the fetch callback and the adapter
		// hooks use the views it looks up.
		initView();

		// The SDK is initialized before AccessToken is read so the saved token is available.
		if (!FacebookSdk.isInitialized())
		{
			FacebookSdk.sdkInitialize(getApplicationContext());
		}
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		// Without a token the popup is offered, unless its checkbox stored the hide preference on
		// an earlier visit.
		if (accessToken == null)
		{
			if (!Config.getHideImportFbPopup(Activity_ImportFriends.this))
			{
				showDialouge();
			}
		}
		else
		{
			getFacebookFrnd();
		}

		// setActionBar inflates menuicon, which the drawer items click programmatically to close
		// the drawer.
		sideMenu();
		setActionBar();

	}

	/**
	 * Asks for profile, email and friends permissions. The result returns through onActivityResult
	 * into callbackManager, which dispatches to this activity's FacebookCallback methods.
	 */
	public void fbLogin()
	{
		List<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_friends");
		LoginManager.getInstance().logInWithReadPermissions(Activity_ImportFriends.this, permissionNeeds);

		// Each call builds a new manager and registers again. This still happens before the login
		// result, because that result only arrives later through onActivityResult.
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager, Activity_ImportFriends.this);

	}

	/**
	 * Builds and wires the popup once, then shows the same instance on later calls.
	 */
	private void showDialouge()
	{
		if (dialog == null)
		{
			dialog = Utils.dialogview(Activity_ImportFriends.this, R.layout.import_friends_popup, R.style.DialogzoomAnim);
			initializeDialog(dialog);
		}
		dialog.show();
	}

	private void setActionBar()
	{
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		View v = getLayoutInflater().inflate(R.layout.actionbar, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(layoutParams);
		actionBar.setCustomView(v);
		// Zeroing the Toolbar insets lets the custom view span the full bar width.
		Toolbar parent = (Toolbar) v.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		navigation_title = (TextView) v.findViewById(R.id.navigation_title);
		navigation_title.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		navigation_title.setText(R.string.importFrndsString);
		// Looked up on the activity rather than on the inflated bar view.
		ImageView pencil = (ImageView) findViewById(R.id.pencil);
		pencil.setVisibility(View.GONE);

		// Hidden, but it still gets this activity as its text watcher, so any text entered there
		// runs the same filter.
		edSearchCategory = (EditText) v.findViewById(R.id.edSerchCategory);
		edSearchCategory.setVisibility(View.GONE);
		edSearchCategory.setHint(getResources().getString(R.string.search_frnd_text));
		edSearchCategory.addTextChangedListener(this);

		menuicon = (ImageView) v.findViewById(R.id.menuicon);
		menuicon.setVisibility(View.VISIBLE);
		menuicon.setOnClickListener(this);

		imgClose = (ImageView) v.findViewById(R.id.imgClose);
		imgClose.setVisibility(View.GONE);

		imgTick = (ImageView) v.findViewById(R.id.imgTick);
		imgTick.setVisibility(View.GONE);

		RelativeLayout rlImage = (RelativeLayout) v.findViewById(R.id.rlImage);
		rlImage.setVisibility(View.GONE);

		navigation_back_button = (ImageView) v.findViewById(R.id.navigation_back_button);
		// For Arabic the back arrow is turned 180 degrees to point the mirrored way.
		if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar"))
		{
			navigation_back_button.setRotation(180f);
		}
		navigation_back_button.setVisibility(View.VISIBLE);
		navigation_back_button.setOnClickListener(this);
	}

	/**
	 * English places the drawer on the right and every other language on the left. onClick toggles
	 * the matching side for menuicon.
	 */
	private void sideMenu()
	{

		mNav = new SimpleSideDrawer(this);
		if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("en"))
		{
			mNav.setRightBehindContentView(R.layout.row_user_side_menu);
		}
		else
		{
			mNav.setLeftBehindContentView(R.layout.row_user_side_menu);
		}
		editprofile = (TextView) findViewById(R.id.editProfile);
		editFrnds = (TextView) findViewById(R.id.editFriends);
		txtSetting = (TextView) findViewById(R.id.txtSettings);
		logout = (TextView) findViewById(R.id.logout);
		rlSideMenu = (RelativeLayout) findViewById(R.id.rlSideMenu);
		Display mDisplay = getWindowManager().getDefaultDisplay();
		mDisplay.getWidth();
		int height = mDisplay.getHeight();
		Log.e("height", "" + height);

		// The side panel's height is the display height minus 225 pixels, so a 1920-pixel display
		// gives a 1695-pixel panel.
		int totalHeight = height - 225;
		rlSideMenu.getLayoutParams().height = totalHeight;

		editprofile.setOnClickListener(this);
		editFrnds.setOnClickListener(this);
		txtSetting.setOnClickListener(this);
		logout.setOnClickListener(this);

	}

	private void initView()
	{
		mLinActionBtns = (LinearLayout) findViewById(R.id.lin_action_buttons);

		CustomButton btnActionDone = (CustomButton) findViewById(R.id.doneButton);
		CustomButton btnActionCancel = (CustomButton) findViewById(R.id.cancelButton);
		refreshData = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutImport);
		recycleFrnds = (RecyclerView) findViewById(R.id.recycleImportFrnds);

		btnActionDone.setOnClickListener(this);
		btnActionCancel.setOnClickListener(this);

		adapter = new FriendsImportAdapter(getApplicationContext());
		recycleFrnds.setAdapter(adapter);
		recycleFrnds.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		noFrndsFound = (TextView) findViewById(R.id.txtNoFrnds);
		// The selection list is still empty here, so the no-friends label starts visible until a
		// fetch result hides it.
		if (selectedFollowFrndsList.size() == 0)
		{
			noFrndsFound.setVisibility(View.VISIBLE);
		}
		adapter.setImportItemActionListener(new FriendsImportAdapter.iImportItemActionListener()
		{
			@Override
			public void onActionFollow(int itemPosition)
			{
				// get throws if the position is outside fbFrndsList, so positions must come from
				// the full list.
				FbFrnds selectedFrnd = fbFrndsList.get(itemPosition);
				if (selectedFrnd != null)
				{
					selectedFollowFrndsList.add(selectedFrnd);
				}
			}

			@Override
			public void onActionDeselect(int itemPosition)
			{
				FbFrnds selectedFrnd = fbFrndsList.get(itemPosition);
				// Removes only an entry already in the selection, so deselecting an unselected
				// friend changes nothing.
				if (selectedFrnd != null && selectedFollowFrndsList.contains(selectedFrnd))
				{
					selectedFollowFrndsList.remove(selectedFrnd);
				}
			}
		});
		edSearchFrnds = (EditText) findViewById(R.id.edFrndsSearch);
		edSearchFrnds.addTextChangedListener(this);
		// The touch listener implements the tap-to-clear icon, and the text watcher drives
		// filtering.
		edSearchFrnds.setOnTouchListener(this);
		refreshData.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// Pull-to-refresh only stops the spinner and does not reload friends.
				refreshData.setRefreshing(false);
			}
		});

	}

	private void followSelectedFriend()
	{
		try
		{
			// Joins the selected ids with commas, so selections with ids A, B and C become
			// "A,B,C". An empty selection gives an empty string and falls through to the toast
			// below.
			StringBuilder sb_frnds = new StringBuilder();
			for (int x = 0; x < selectedFollowFrndsList.size(); x++)
			{
				if (x != 0)
				{
					sb_frnds.append(",");
				}
				sb_frnds.append(selectedFollowFrndsList.get(x).id);
			}
			String fbFrndsID = sb_frnds.toString();
			if (!fbFrndsID.isEmpty())
			{
				RestClientAsykTask task = new RestClientAsykTask(Activity_ImportFriends.this, new RestClientAsykTask.OnRestComplete()
				{
					@Override
					public void onComplete(String response)
					{
						try
						{
							JSONObject jsonobj = new JSONObject(response);
							String message = jsonobj.optString("replyMsg");
							// On success with isFollow true the screen closes. Success without
							// isFollow, or any other replyCode, shows the server's replyMsg.
							if (jsonobj.optString("replyCode").equalsIgnoreCase("success"))
							{
								if (jsonobj.optBoolean("isFollow"))
								{
									finish();
								}
								else
								{
									Toast.makeText(Activity_ImportFriends.this, message, Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								Toast.makeText(Activity_ImportFriends.this, message, Toast.LENGTH_SHORT).show();
							}
						}
						catch (Exception e)
						{
							Log.e(LOGTAG, e.toString());
						}
					}
				}, "Adding friend to following list...");
				// The ids go to the server as one comma-separated string under facebook_ids_array,
				// together with the current language.
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("language_id", Config.getLanguageKey(Activity_ImportFriends.this));
				jsonobj.put("facebook_ids_array", fbFrndsID);
				task.execute("facebook_friends_follow", jsonobj.toString());
			}
			else
			{
				Toast.makeText(Activity_ImportFriends.this, getResources().getString(R.string.selectOneUser), Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			// Failures while building the request body are only logged, and no request is sent.
			Log.e(LOGTAG, e.toString());
		}

	}

	@Override
	public void onClick(View v)
	{
		// One handler serves the action bar, the drawer items, the bottom buttons and the popup
		// buttons, told apart by view id.
		switch (v.getId())
		{
			case R.id.navigation_back_button:
				finish();
				break;
			case R.id.menuicon:
				if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("en"))
				{
					mNav.toggleRightDrawer();
				}
				else
				{
					mNav.toggleLeftDrawer();
				}
				break;
			case R.id.logout:
				// Logout asks for confirmation only while the drawer is open.
				if (!mNav.isClosed())
				{
					showAlert();
				}
				break;
			case R.id.doneButton:
				followSelectedFriend();
				break;
			case R.id.cancelButton:
				// Cancel drops the whole selection but keeps the friend list loaded.
				ResetDataList();
				break;
			case R.id.btnPopUpImport:
				fbLogin();
				break;
			case R.id.btnlaterPopUp:
				dialog.dismiss();
				break;
			case R.id.editFriends:
				// The menu icon's own toggle closes the drawer, on whichever side it sits.
				onClick(menuicon);
				openFriendsActivity();
				break;
			case R.id.editProfile:
				onClick(menuicon);
				openUserEditProfile();
				break;
			case R.id.txtSettings:
				// Unlike the other drawer items, settings starts its screen before the drawer
				// toggle.
				openSettingsScreen();
				onClick(menuicon);
				break;
		}
	}

	private void ResetDataList()
	{
		selectedFollowFrndsList.clear();
		adapter.notifyDataSetChanged();

	}

	private void showAlert()
	{
		new AlertDialog.Builder(Activity_ImportFriends.this).setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.areyousuretologout)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Only the positive button acts, and the negative button just closes the
					// dialog.
					logoutFromApp();
				}
			}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{}
			}).show();
	}

	private void logoutFromApp()
	{
		// The server logout call runs first, and local state is wiped only after it reports
		// success.
		RestClientAsykTask task = new RestClientAsykTask(Activity_ImportFriends.this, new RestClientAsykTask.OnRestComplete()
		{
			@Override
			public void onComplete(String response)
			{
				try
				{
					JSONObject jsonobj = new JSONObject(response);
					if (jsonobj.getString("replyCode").equalsIgnoreCase("success"))
					{
						// Remember-me values are read before Config.clearPref wipes the
						// preferences, so they can be written back afterwards.
						SharedPreferences preferences = getSharedPreferences(Config.APP_PREFERENCE_KEY, Context.MODE_PRIVATE);
						String Username = preferences.getString(Config.USER_NAME_KEY, "");
						String password = preferences.getString(Config.PASSWORD_KEY, "");
						boolean isremember = preferences.getBoolean(Config.REMEMBER_KEY, false);
						Config.clearPref(getApplicationContext());
						initGoogleRegid(Username, password, isremember, preferences);
						Intent i = new Intent(getApplicationContext(), WelcomeActivity.class);
						// NEW_TASK with CLEAR_TASK makes the welcome screen the only activity left
						// in the task.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						LoginManager.getInstance().logOut();
						startActivity(i);
						if (timer != null)
						{
							timer.cancel();
						}
						finish();
					}
					else
					{
						// Any reply other than success shows replyMsg, and a missing key throws
						// into the catch and is only printed.
						Config.showAlert(getApplicationContext(), getString(R.string.error), jsonobj.getString("replyMsg"));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, "Logout...");
		task.execute("logout", "");
	}

	private void initGoogleRegid(String username, String pass, boolean isremember, SharedPreferences preferences)
	{
		// These GCMRegistrar checks run before the registration id is read.
		GCMRegistrar.checkDevice(getApplicationContext());
		GCMRegistrar.checkManifest(getApplicationContext());
		String deviceID = GCMRegistrar.getRegistrationId(getApplicationContext());
		Log.v("Google Devie Id", "" + deviceID);
		// Registration and saving the device id happen only when a registration id is already
		// stored, and an empty id skips them.
		if (!deviceID.equals(""))
		{
			GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
			GCMRegistrar.setRegisteredOnServer(getApplicationContext(), true);
			Config.setDeviceId(getApplicationContext(), deviceID);
		}
		// Restore the remember-me values captured before the preference wipe. This runs whether or
		// not a push registration id exists. The password is kept only for remember-me, which
		// fills it in at sign-in.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(Config.REMEMBER_KEY, isremember);
		editor.putString(Config.USER_NAME_KEY, username);
		if (isremember)
		{
			editor.putString(Config.PASSWORD_KEY, pass);
		}
		// commit writes synchronously, so the restored values are in place before the welcome
		// screen starts.
		editor.commit();
	}

	private void openSettingsScreen()
	{
		Intent intent = new Intent(Activity_ImportFriends.this, Activity_UserSettings.class);
		startActivity(intent);
	}

	private void openFriendsActivity()
	{
		Intent intent = new Intent(Activity_ImportFriends.this, BaseActivityUsers.class);
		// CLEAR_TOP with NEW_TASK, followed by finish, closes this screen instead of stacking the
		// friends screen on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("friends", "test");
		startActivity(intent);
		finish();
	}

	private void openUserEditProfile()
	{
		Intent intent = new Intent(Activity_ImportFriends.this, ActivityEditUserProfile.class);
		startActivity(intent);
	}

	private void initializeDialog(Dialog dialog)
	{
		CheckBox rdRemember = (CheckBox) dialog.findViewById(R.id.rdRemember);
		Button btnDialougeLater = (Button) dialog.findViewById(R.id.btnlaterPopUp);
		Button dialougeImportBtn = (Button) dialog.findViewById(R.id.btnPopUpImport);
		btnDialougeLater.setOnClickListener(this);
		dialougeImportBtn.setOnClickListener(this);

		// The checkbox stores the hide-popup preference both ways, and onCreate reads it on the
		// next visit.
		rdRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					Config.setHideImportFbPopup(Activity_ImportFriends.this, true);
				}
				else
				{
					Config.setHideImportFbPopup(Activity_ImportFriends.this, false);
				}
			}
		});
	}

	public void getFacebookFrnd()
	{

		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		// Nothing is requested without a token or while the activity is finishing.
		if (accessToken != null && !isFinishing())
		{

			GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback()
			{
				@Override
				public void onCompleted(JSONArray objects, GraphResponse response)
				{
					// The friend list, the names and the selection are reset before the new
					// results are parsed. When objects is null the label stays hidden and no
					// server call follows.
					noFrndsFound.setVisibility(View.GONE);
					categorySearchData.clear();
					fbFrndsList.clear();
					selectedFollowFrndsList.clear();
					if (dialog != null)
					{
						dialog.dismiss();
					}
					if (objects != null)
					{

						for (int i = 0; i < objects.length(); i++)
						{
							try
							{
								JSONObject jObj = objects.optJSONObject(i);
								// Each friend becomes an FbFrnds built from its id, its name, a
								// Graph picture URL for that id and an empty fourth value.
								FbFrnds fbFrndItem = new FbFrnds(jObj.optString("id"), jObj.optString("name"), "http://graph.facebook.com/" + jObj.optString("id") + "/picture?type=large", "");

								// getString throws if a friend has no name, and because it runs
								// before the adds, that friend is left out of all three lists.
								categorySearchData.add(objects.getJSONObject(i).getString("name"));
								fbFrndsList.add(fbFrndItem);
								fbFrndsListSearch.add(fbFrndItem);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}

						if (fbFrndsList.size() > 0)
						{
							noFrndsFound.setVisibility(View.GONE);
						}
						else
						{
							noFrndsFound.setVisibility(View.VISIBLE);
						}
						// Following status is fetched only after the friend list is rebuilt, since
						// marking iterates fbFrndsList.
						getFollowingFriendsData();
					}
				}
			});
			request.executeAsync();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Both search fields share this handler, but the icon check below reads only
		// edSearchFrnds.
		List<FbFrnds> filteredModelList = filter(fbFrndsListSearch, s);
		adapter.animateTo(filteredModelList);
		recycleFrnds.smoothScrollToPosition(0);
		adapter.notifyDataSetChanged();
		// An empty field shows the search icon, and any text shows the close icon that onTouch
		// treats as a clear button.
		if (TextUtils.isEmpty(edSearchFrnds.getText().toString()))
		{
			edSearchFrnds.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.search_icon, 0);
		}
		else
		{
			edSearchFrnds.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.close_frnds_gary, 0);
		}
	}

	/**
	 * The parameter shadows the field of the same name. Matching is a lower-cased substring test,
	 * so "jo" matches "John" and "Marjorie", and an empty query matches everyone.
	 */
	private List<FbFrnds> filter(ArrayList<FbFrnds> categorySearchData, CharSequence s)
	{
		final List<FbFrnds> filteredModelList = new ArrayList<FbFrnds>();
		for (FbFrnds model : categorySearchData)
		{
			final String text = model.name.toString();
			if (text.toLowerCase().contains(s.toString().toLowerCase()))
			{
				filteredModelList.add(model);
			}
		}
		return filteredModelList;
	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}

	public void showProgessDialog()
	{
		if (progressDialog == null)
		{
			progressDialog = new CustomProgressDialog(Activity_ImportFriends.this, "loging...");
		}
		// Shows only when not already showing and the activity is not finishing, and the same
		// dialog instance is reused.
		if (progressDialog != null && !progressDialog.isShowing() && !isFinishing())
		{
			progressDialog.show();
		}
	}

	public void dismissProgressDialog()
	{
		// Dismisses only a dialog that is showing while the activity is not finishing.
		if (progressDialog != null && progressDialog.isShowing() && !isFinishing())
		{
			progressDialog.dismiss();
		}
	}

	@Override
	public void onSuccess(LoginResult result)
	{
		// In this code a login starts only from the popup's import button, so the popup has
		// already been built.
		dialog.dismiss();
		GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback()
		{
			@Override
			public void onCompleted(JSONObject object, GraphResponse response)
			{
				dismissProgressDialog();
				try
				{
					// If the request fails, object is null, the exception lands in the catch and
					// the no-internet alert shows.
					facebookID = object.getString("id");
					firstName = object.getString("first_name");
					lastName = object.getString("last_name");
					userNameFb = object.getString("name");
					email = object.optString("email");
					Config.setIsFacebookLogin(Activity_ImportFriends.this, true);
					// With the new token in place, the friends fetch follows the same path as a
					// returning user.
					getFacebookFrnd();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Utils.showAlertDialogBox(Activity_ImportFriends.this, getResources().getString(R.string.error_no_internet_message), null);
				}
			}
		});
		Bundle parameters = new Bundle();
		// Every field listed here but the email is read with getString, which throws if the field is
		// absent. Facebook leaves the email out for a user who did not share it, so it is optional.
		parameters.putString("fields", "id, email, first_name, last_name, name");
		request.setParameters(parameters);
		request.executeAsync();
		// The progress dialog is shown after the request is queued and dismissed first thing in
		// its callback.
		showProgessDialog();
	}

	@Override
	public void onCancel()
	{}

	@Override
	public void onError(FacebookException error)

	{
		// Any login error is reported with the no-internet message.
		Toast.makeText(Activity_ImportFriends.this, R.string.error_no_internet_message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results into the Facebook SDK, which calls back into onSuccess, onCancel or
		// onError.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false at the end lets the EditText handle the touch too, so focus and cursor
		// still work.
		edSearchFrnds.setCursorVisible(true);
		edSearchFrnds.setFocusable(true);
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// Clear the search text when the right-hand icon is tapped (English layout only)
			if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("en") && event.getRawX() >= (edSearchFrnds.getRight() - edSearchFrnds.getCompoundDrawables()[2].getBounds().width()))
			{
				edSearchFrnds.setText("");
			}
		}
		return false;
	}

	public void getFollowingFriendsData()
	{

		if (!isFinishing())
		{

			// Asks the server for the user's following list, with the current language in the
			// request body.
			RestClientAsykTask task = new RestClientAsykTask(Activity_ImportFriends.this, new RestClientAsykTask.OnRestComplete()
			{
				@Override
				public void onComplete(String response)
				{

					try
					{

						JSONObject jsonObject = new JSONObject(response);

						String replyCode = jsonObject.getString("replyCode");
						// Any reply other than success leaves the adapter untouched.
						if (replyCode.equalsIgnoreCase("success"))
						{
							JSONArray followArray = jsonObject.getJSONArray("my_following_list");
							for (int i = 0; i < followArray.length(); i++)
							{

								JSONObject followObject = followArray.getJSONObject(i);
								// Each server entry pairs a Facebook id with the app's own id.
								FacebookFollowingUsers followingUser = new FacebookFollowingUsers(followObject.getString("facebook_id"),
									followObject.getString("id"));
								arrFollowingFrnds.add(followingUser);
							}

							for (int i = 0; i < fbFrndsList.size(); i++)
							{
								FbFrnds fbfrnds = fbFrndsList.get(i);

								// Each friend is marked "yes" or "no" as a string, and the full
								// list is then handed to the adapter.
								if (arrFollowingFrnds.contains(fbfrnds))
									fbfrnds.isFollowing = "yes";
								else
									fbfrnds.isFollowing = "no";
							}
							adapter.setData(fbFrndsList);

						}

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}, "Get following friends ...");
			JSONObject jsonObject = new JSONObject();
			try
			{
				jsonObject.put("language_id", Config.getLanguageKey(Activity_ImportFriends.this));
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}

			task.execute("facebook_following", jsonObject.toString());
		}
	}
}
