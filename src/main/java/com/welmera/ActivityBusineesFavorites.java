/*
 * Shows a paged list of users who favourited a business, whose id arrives as the "businessId"
 * intent extra. onCreate reads that id and calls initializeUI, which builds the list and adapter
 * and fetches the first page; only then is the custom action bar set up. getFavoriteData posts the
 * page number, language key and business id through RestClientAsykTask. Its callback appends the
 * parsed entries to lstFavorites, which the adapter shares, and stores the server's page counters.
 * The adapter's load-more callback advances fav_currentpage and fetches again while pages remain.
 */
package com.welmera;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.adapter.BusinessFavoritesAdapter;
import com.welmera.bean.BusinessFavorites;
import com.welmera.interfaces.OnLoadMoreListener;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBusineesFavorites extends ActionBarActivity implements View.OnClickListener {
	public TextView txtUserName, navigation_title,txtSubcategory;
	public ImageView imgSubcategory;
	public ImageView navigation_back_button;
	public ImageView menuicon;
	LinearLayout linearMain;
	RecyclerView recycleFavorites;
	BusinessFavoritesAdapter adapter;
	public TextView txtNoItems;
	/**
	 * The adapter is given this same list through setData, so appending here and then calling
	 * notifyDataSetChanged refreshes the rows without handing over a new list.
	 */
	ArrayList<BusinessFavorites> lstFavorites = new ArrayList<BusinessFavorites>();
	/**
	 * Paging counters start at 1, so the first request asks for page 1; every successful reply
	 * overwrites both. For example, if the reply for page 1 reports totalPages 3, load-more moves
	 * to page 2, then page 3, and then stops.
	 */
	private int fav_totalpages = 1;
	private int fav_currentpage = 1;
	String businessId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_notification);
		// getStringExtra still returns null when extras exist but lack this key, so businessId can
		// be null in either case.
		if (getIntent().getExtras()!=null) {
			businessId=getIntent().getStringExtra("businessId");
		}
		initializeUI();
		setactionbar();
	}

	private void initializeUI() {
		linearMain = (LinearLayout) findViewById(R.id.linearMain);
		linearMain.setBackgroundColor(getResources().getColor(R.color.whiteBackground));
		recycleFavorites = (RecyclerView) findViewById(R.id.recycleNotification);
		recycleFavorites.setHasFixedSize(true);
		recycleFavorites.setLayoutManager(new LinearLayoutManager(this));
		txtNoItems=(TextView) findViewById(R.id.txt_no_notitem);
		adapter = new BusinessFavoritesAdapter(this, recycleFavorites);
		adapter.setData(lstFavorites);
		adapter.setItemClick(new BusinessFavoritesAdapter.onItemClick() {

			@Override
			public void onCellClick(int position,String userId) {
			}
		});
		adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Request the next page while more pages remain
				if (fav_currentpage < fav_totalpages) {
					recycleFavorites.clearOnChildAttachStateChangeListeners();
					// The counter is raised before the fetch because getFavoriteData reads
					// fav_currentpage when it builds the request parameters.
					fav_currentpage = fav_currentpage + 1;
					getFavoriteData();
				}
			}
		});
		recycleFavorites.setAdapter(adapter);
		// Loads page 1 as soon as the adapter is attached; this runs before setactionbar.
		getFavoriteData();
	}

	public void setactionbar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = getLayoutInflater();
		View customView = inflater.inflate(R.layout.actionbar, null);
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		customView.setLayoutParams(layout);
		actionBar.setCustomView(customView);

		// Set padding of custom navigation of parent toolbar to 0
		Toolbar parent = (Toolbar) customView.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		RelativeLayout rlImage=(RelativeLayout) customView.findViewById(R.id.rlImage);
		rlImage.setVisibility(View.GONE);
		// ----------------customview's item All Cap mode-------------------
		navigation_title = (TextView) customView.findViewById(R.id.navigation_title);
		navigation_title.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		navigation_title.setText(getString(R.string.showLovedTitle));
		menuicon = (ImageView) customView.findViewById(R.id.menuicon);

		// ----------------LinearLayout username And image-------------------
		txtUserName=(TextView) customView.findViewById(R.id.txtUserName);
		RelativeLayout linearUserLayout=(RelativeLayout) findViewById(R.id.linearUserName);
		EditText edSearch=(EditText) findViewById(R.id.edSerchCategory);
		RelativeLayout rlUserImage=(RelativeLayout) findViewById(R.id.rlCircleImage);
		txtSubcategory=(TextView) findViewById(R.id.txtCtaegoryName);
		imgSubcategory= (ImageView) findViewById(R.id.imgUserImage);

		// ----------------Layout Beans Visibility Gone-------------------
		menuicon.setVisibility(View.GONE);

		// ----------------customview's icon Click-------------------
		navigation_back_button = (ImageView) customView.findViewById(R.id.navigation_back_button);
		// When the language key is Arabic, the back arrow is rotated half a turn so it points the
		// right-to-left way.
		if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")){
			navigation_back_button.setRotation(180);
		}
		navigation_back_button.setVisibility(View.VISIBLE);
		rlImage=(RelativeLayout) customView.findViewById(R.id.rlImage);
		rlImage.setVisibility(View.GONE);
		navigation_back_button.setOnClickListener(this);
		ImageView pencil=(ImageView) findViewById(R.id.pencil);
		pencil.setVisibility(View.GONE);
	}

	public void getFavoriteData() {
		// Page 1 replaces the list's contents, while later pages append to it, so the list grows
		// across load-more calls.
		if (fav_currentpage == 1) {
			lstFavorites.clear();
		}
		RestClientAsykTask webservicecall = new RestClientAsykTask(this, new RestClientAsykTask.OnRestComplete() {

			@Override
			public void onComplete(String data) {
				try {
					JSONObject json = new JSONObject(data);
					if (json.getString("replyCode").equalsIgnoreCase("success")) {
						JSONArray settings = json.getJSONArray("business_favourite_users");
						for (int i = 0; i < settings.length(); i++) {
							JSONObject object = settings.getJSONObject(i);
							BusinessFavorites favorites = new BusinessFavorites(object.getString("id"),
									object.getString("firstname"), object.getString("username"),object.getString("lastname"),
									object.getString("profile_image") ,object.getString("is_facebook"));
							lstFavorites.add(favorites);
						}
						// optInt returns 0 when a key is absent; totalPages 0 makes the load-more
						// check fav_currentpage < fav_totalpages false, so no further pages are
						// requested.
						fav_totalpages = json.optInt("totalPages");
						fav_currentpage = json.optInt("currentPage");
						adapter.notifyDataSetChanged();
						adapter.setLoaded();
						// The empty message depends on the whole accumulated list, so it shows
						// only when no page so far has returned an entry.
						if (lstFavorites.isEmpty()) {
							txtNoItems.setVisibility(View.VISIBLE);
						} else {
							txtNoItems.setVisibility(View.GONE);
						}
					} else {
						// A non-success reply shows the server's replyMsg, and the list and page
						// counters stay as they were.
						Config.showAlert(ActivityBusineesFavorites.this, getString(R.string.error),
								json.getString("replyMsg"));
					}
				} catch (JSONException e) {
					// A parse error or a missing field stops the loop where it occurs, and the
					// page counters and the empty-state view are left unchanged.
					e.printStackTrace();
				}
			}
		}, "Get Favorites Listing");

		JSONObject params = new JSONObject();
		try {
			// The page number is sent as a string, not as a JSON number.
			params.put("pagenumber", String.valueOf(fav_currentpage));
			params.put("language_id", Config.getLanguageKey(getApplicationContext()));
			params.put("business_id",businessId );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The first argument names the service endpoint, and the second is the JSON request body
		// built above.
		webservicecall.execute("business_favouritee_users", params.toString());

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// The back button is the only view that registers this activity as its click listener, and
		// tapping it closes the screen.
		switch (view.getId()) {
			case R.id.navigation_back_button:
				finish();
				break;
		}
	}
}
