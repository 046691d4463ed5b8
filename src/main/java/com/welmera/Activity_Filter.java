/*
 * Lets the user build a search filter and hands it back to the calling screen as result extras.
 * The filter covers city, price level, popularity sort, recently viewed, recently added and rating
 * toggles, and a picked location with a radius. onCreate runs initView, which loads the cached
 * cities and restores earlier choices from the launching intent's extras; setactionBar then wires
 * the back, tick and close icons to onClick. Choices live in the string fields and in the views'
 * selected state until the tick builds a Bundle in setFilterResult, while the close icon clears
 * everything through resetData. A separate location screen is started for a result, and
 * onActivityResult copies its address and coordinates into the same fields.
 */
package com.welmera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.bean.City;
import com.welmera.util.Config;
import com.welmera.util.RangeSeekBar;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class Activity_Filter extends ActionBarActivity implements View.OnClickListener {
	private TextView navigation_title;
	private ImageView imgTick, imgClose;
	private ImageView menuicon,navigation_back_button;
	TextView edPopular, edRating, edRecentAdded, edRecentViewed;
	Button btnLocation, btnPrice;
	/**
	 * The position in this array equals the price code: 0 means none and 1 to 3 are the levels.
	 * arrArabicprice lines up with it entry for entry, so the same position gives the same code in
	 * either language.
	 */
	private String[] priceOption = { "None", "Economic", "Moderate", "Luxury" };
	private String[] arrArabicprice = { "None", "اقتصادي", "معتدل", "رفاهية" };
	/**
	 * Holds a single entry, so the popularity dialog can only yield "1".
	 */
	private String[] popularityOption = { "High to Low"};
	private String[] arrArabicPopularity = { "من الأعلى إلى الأدنى "};
	private String[] cityOptions;
	private ArrayList<City> cities = new ArrayList<City>();
	/**
	 * Empty means no city is chosen; otherwise it holds the decimal id of a City, parsed and
	 * compared against City.id.
	 */
	private String selectedCityId = "";
	/**
	 * Price code "0" to "3". It starts at "0" and resetData puts it back to "0", so
	 * setFilterResult normally sends it.
	 */
	private String selPrice = "0";
	private String selPopularity = "";
	private String sortRecentlyAdded = "";
	private String sortRecentlyViewed = "";
	private String sortRating = "";
	RangeSeekBar seekRadius;
	private TextView txtLocation;
	/**
	 * Coordinates are kept as strings. They come from the intent extras or from the location
	 * screen's result, and are only sent back when both are set.
	 */
	private String lattitude;
	private String longitude;
	private TextView txtRadis;
	private ImageView imgCloseIcon;
	LinearLayout linearRadiusNo;
	private final int LOCATION_REQUEST = 1;
	private final int PLACE_PICKER_REQUEST = 11;
	private String LOGTAG = Activity_Filter.class.getName();
	private boolean isLocPermAsked = false;
	LatLng locationLatLng;
	/**
	 * Address of the chosen location; it is returned together with the coordinates.
	 */
	String locationAddress = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView and setactionBar look up their views.
		setContentView(R.layout.activity_filter);
		initView();
		setactionBar();

	}

	/**
	 * Replaces the default action bar with a custom view showing the upper-cased filter title and
	 * the back, tick and close icons, and hides the menu, user image and pencil.
	 */
	private void setactionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		final View actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar, null);
		ViewGroup.LayoutParams actionBarLayout = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		actionBarView.setLayoutParams(actionBarLayout);
		actionBar.setCustomView(actionBarView);
		// Setting Toolbar to `Get rid off` the Padding between Action bar edge
		// and the Custom view.
		Toolbar parent = (Toolbar) actionBarView.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		final RelativeLayout userImage = (RelativeLayout) actionBarView
				.findViewById(R.id.rlImage);
		userImage.setVisibility(View.GONE);
		final ImageView pencil = (ImageView) findViewById(R.id.pencil);
		pencil.setVisibility(View.GONE);

		navigation_title = (TextView) actionBarView
				.findViewById(R.id.navigation_title);
		InputFilter allCaps = new InputFilter.AllCaps();
		navigation_title.setFilters(new InputFilter[] { allCaps });
		navigation_title.setText(getString(R.string.filter));
		menuicon = (ImageView) actionBarView.findViewById(R.id.menuicon);
		menuicon.setVisibility(View.GONE);
		imgClose = (ImageView) actionBarView.findViewById(R.id.imgClose);
		imgClose.setVisibility(View.VISIBLE);
		imgTick = (ImageView) actionBarView.findViewById(R.id.imgTick);
		imgTick.setVisibility(View.VISIBLE);
		
		navigation_back_button = (ImageView) actionBarView
				.findViewById(R.id.navigation_back_button);
		String key = Config.getLanguageKey(getApplicationContext());
		// For the "ar" language key the back arrow is rotated 180 degrees, so it points the other
		// way in right-to-left layouts.
		if (key.equalsIgnoreCase("ar")) {
			navigation_back_button.setRotation(180);
		}
		navigation_back_button.setVisibility(View.VISIBLE);
		
		// All three icons go through the same onClick switch as the body views.
		navigation_back_button.setOnClickListener(this);
		imgTick.setOnClickListener(this);
		imgClose.setOnClickListener(this);

	}

	/**
	 * Builds the city choices, binds the views and listeners, and restores previous filter state
	 * from the intent extras; setFilterResult and the dialogs later read the fields set here.
	 */
	private void initView() {

		cities = Config.getcities(getApplicationContext());
		// Nothing is cached while the cities request has not succeeded; there are no cities then.
		if (cities == null) {
			cities = new ArrayList<City>();
		}
		if (!cities.isEmpty()) {
			// Dialog entries hold a leading "None", so position 0 means no city and position i + 1
			// maps to cities[i]. For three cities, cityOptions has four entries. With no cities,
			// cityOptions is not built here.
			cityOptions = new String[cities.size() + 1];
			cityOptions[0] = "None";
			for (int i = 0; i < cities.size(); i++) {
				cityOptions[i + 1] = cities.get(i).name;
			}
		}

		edPopular = (TextView) findViewById(R.id.edPopular);
		edRating = (TextView) findViewById(R.id.edRating);
		edRecentAdded = (TextView) findViewById(R.id.edRecentAdded);
		edRecentViewed = (TextView) findViewById(R.id.edRecentViewed);
		btnLocation = (Button) findViewById(R.id.btnLocation);
		btnPrice = (Button) findViewById(R.id.btnPrice);
		// Toggles start unselected with no tick; the extras below may switch them on.
		edRating.setSelected(false);
		edRecentViewed.setSelected(false);
		edRecentAdded.setSelected(false);
		edRecentAdded.setOnClickListener(this);
		edRecentViewed.setOnClickListener(this);
		btnLocation.setOnClickListener(this);
		btnPrice.setOnClickListener(this);
		edRating.setOnClickListener(this);
		edRecentAdded.setOnClickListener(this);
		edRecentViewed.setOnClickListener(this);
		edPopular.setOnClickListener(this);

		seekRadius = (RangeSeekBar) findViewById(R.id.seekRadius);
		// Radius runs from 0 to 100 with a default of 50. The min thumb stays at 0, so only the
		// max value is sent back as the radius.
		seekRadius.setRangeValues(0, 100);
		seekRadius.setSelectedMaxValue(50);
		seekRadius.setSelected(false);
		seekRadius.setSelectedMinValue(0);
		// Radius controls stay hidden until a location or radius extra says otherwise.
		seekRadius.setVisibility(View.GONE);
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtLocation.setOnClickListener(this);
		imgCloseIcon = (ImageView) findViewById(R.id.imgCloseIcon);
		// Cleared before the extras are read, so a missing key means that filter is unset.
		selectedCityId = "";
		selPrice = "0";
		selPopularity = "";
		linearRadiusNo = (LinearLayout) findViewById(R.id.linearRadiusNo);
		txtRadis = (TextView) findViewById(R.id.txtRadis);
		if (getIntent() != null) {
			if (getIntent().hasExtra("city_id")) {
				selectedCityId = getIntent().getStringExtra("city_id");
				if (!TextUtils.isEmpty(selectedCityId)) {
					for (int i = 0; i < cities.size(); i++) {
						// The extra is parsed as an integer, so a non-numeric value throws
						// NumberFormatException. For example, "7" matches the city whose id is 7,
						// and that city's name is shown on the button.
						if (Integer.valueOf(selectedCityId) == cities.get(i).id) {
							btnLocation.setText(cities.get(i).name);
							break;
						}
					}
				}
			}
			if (getIntent().hasExtra("price_filter")) {
				selPrice = getIntent().getStringExtra("price_filter");
				// Maps the code to a label, in English when the language key is "en" and in Arabic
				// otherwise; any code other than 1 to 3 leaves the button text as it is.
				if (selPrice.equalsIgnoreCase("1")) {
					if (Config.getLanguageKey(getApplicationContext())
							.equalsIgnoreCase("en")) {
						btnPrice.setText("Economic");
					} else {
						btnPrice.setText("اقتصادي");
					}
				} else if (selPrice.equalsIgnoreCase("2")) {
					if (Config.getLanguageKey(getApplicationContext())
							.equalsIgnoreCase("en")) {
						btnPrice.setText("Moderate");
					} else {
						btnPrice.setText("معتدل");
					}
				} else if (selPrice.equalsIgnoreCase("3")) {
					if (Config.getLanguageKey(getApplicationContext())
							.equalsIgnoreCase("en")) {
						btnPrice.setText("Luxury");
					} else {
						btnPrice.setText("رفاهية");
					}
				}

			}

			if (getIntent().hasExtra("sortPopularity")) {
				selPopularity = getIntent().getStringExtra("sortPopularity");
				// Code "1" shows the high-to-low label in the current language; "2" always shows
				// the English label.
				if (selPopularity.equalsIgnoreCase("1")) {
					if (Config.getLanguageKey(getApplicationContext())
							.equalsIgnoreCase("en")) {
						edPopular.setText("High to Low");
					} else {
						edPopular.setText("من الأعلى إلى الأدنى ");
					}
				} else if (selPopularity.equalsIgnoreCase("2")) {
					edPopular.setText("Low To High");
				}

			}
			if (getIntent().hasExtra("sortRecentlyViewed")) {
				sortRecentlyViewed = getIntent().getStringExtra(
						"sortRecentlyViewed");
				// Each toggle is restored only when its extra is exactly "1", and setFilterResult
				// later reads the selected state set here.
				if (sortRecentlyViewed.equalsIgnoreCase("1")) {
					edRecentViewed.setSelected(true);
					edRecentViewed.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.tick_focus, 0);
				}
			}

			if (getIntent().hasExtra("sortRecentlyAdded")) {
				sortRecentlyAdded = getIntent().getStringExtra(
						"sortRecentlyAdded");
				if (sortRecentlyAdded.equalsIgnoreCase("1")) {
					edRecentAdded.setSelected(true);
					edRecentAdded.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.tick_focus, 0);
				}
			}
			if (getIntent().hasExtra("sortRating")) {
				sortRating = getIntent().getStringExtra("sortRating");
				if (sortRating.equalsIgnoreCase("1")) {
					edRating.setSelected(true);
					edRating.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.tick_focus, 0);
				}
			}
			if (getIntent().hasExtra("lattitude")) {

				lattitude = getIntent().getStringExtra("lattitude");

			}
			if (getIntent().hasExtra("longitude")) {

				longitude = getIntent().getStringExtra("longitude");

			}
			// A non-empty address shows the location text; an empty or missing address hides the
			// radius row.
			if (getIntent().hasExtra("address")) {
				String address = getIntent().getStringExtra("address");
				txtLocation.setText(address);
				locationAddress = address;
				if(address.isEmpty()){
					txtRadis.setVisibility(View.GONE);
					linearRadiusNo.setVisibility(View.GONE);
					seekRadius.setVisibility(View.GONE);
				}
			}
			else{
				txtRadis.setVisibility(View.GONE);
				linearRadiusNo.setVisibility(View.GONE);
				seekRadius.setVisibility(View.GONE);
			}
			
			// This block runs after the address block and decides the final radius visibility. A
			// non-empty radius such as "25" shows the row and moves the max thumb to 25; an empty
			// or missing radius hides the row.
			if (getIntent().hasExtra("radius")) {

				String radius = getIntent().getStringExtra("radius");
				if(!radius.isEmpty()){
					txtRadis.setVisibility(View.VISIBLE);
					linearRadiusNo.setVisibility(View.VISIBLE);
					seekRadius.setVisibility(View.VISIBLE);
					seekRadius.setSelectedMaxValue(Integer.parseInt(radius));
				}
				else{
					txtRadis.setVisibility(View.GONE);
					linearRadiusNo.setVisibility(View.GONE);
					seekRadius.setVisibility(View.GONE);
				}
				
			}else{
				txtRadis.setVisibility(View.GONE);
				linearRadiusNo.setVisibility(View.GONE);
				seekRadius.setVisibility(View.GONE);
			}

		}

	}

	@Override
	public void onClick(View v) {
		// Routes every registered click by view id; ids without a case do nothing.
		switch (v.getId()) {
		case R.id.navigation_back_button:
			finish();
			break;
		case R.id.imgTick:
			setFilterResult();
			break;
		case R.id.imgClose:
			resetData();
			break;
		case R.id.txtLocation:
			showLocationFilterScreen();
			break;
		case R.id.btnLocation:
			showLocationDialouge();
			break;
		case R.id.edPopular:
			showPopularDialouge();
			break;
		case R.id.btnPrice:
			showPriceDialouge();
			break;
		case R.id.edRating:
			setRating();
			break;
		case R.id.edRecentViewed:
			setRecentViewed();
			break;
		case R.id.edRecentAdded:
			setRecentAdded();
			break;

		default:
			break;
		}
	}

	private void showLocationFilterScreen() {
		Intent i = new Intent(Activity_Filter.this,
				Activity_Location_Filter.class);
		// onActivityResult does not check this request code; it handles any returned data.
		startActivityForResult(i,102);	
	}

	/**
	 * Toggles the selected flag and the right-hand tick drawable together, so the tick always
	 * shows the state that setFilterResult reads.
	 */
	private void setRecentViewed() {
		if (edRecentViewed.isSelected()) {
			edRecentViewed.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			edRecentViewed.setSelected(false);
		} else {
			edRecentViewed.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.tick_focus, 0);
			edRecentViewed.setSelected(true);
		}
	}

	private void setRecentAdded() {
		if (edRecentAdded.isSelected()) {
			edRecentAdded.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			edRecentAdded.setSelected(false);
		} else {
			edRecentAdded.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.tick_focus, 0);
			edRecentAdded.setSelected(true);
		}
	}

	/**
	 * Clearing also resets the label text and its black colour; selecting only adds the tick.
	 */
	private void setRating() {
		if (edRating.isSelected()) {
			edRating.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			edRating.setSelected(false);
			edRating.setText(getResources().getString(R.string.Rating));
			edRating.setTextColor(getResources().getColor(R.color.blackcolor));
		} else {
			edRating.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.tick_focus, 0);
			edRating.setSelected(true);
		}
	}

	/**
	 * Clears every choice, empties the stored radius and clears the filter flag in Config. It then
	 * returns filter_applied false and closes, so the caller drops the filter without the tick
	 * being pressed.
	 */
	private void resetData() {
		btnLocation.setText("");
		selectedCityId = "";
		btnPrice.setText("");
		selPrice = "0";
		edPopular.setText("");
		selPopularity = "";
		edRecentAdded.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		edRecentAdded.setSelected(false);
		edRecentViewed.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		edRecentViewed.setSelected(false);
		edRating.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		edRating.setSelected(false);
		txtLocation.setText("");
		txtRadis.setVisibility(View.GONE);
		seekRadius.setVisibility(View.GONE);
		linearRadiusNo.setVisibility(View.GONE);
		Config.setRadius(getApplicationContext(), "");
		Config.setIsFilter(getApplicationContext(), false);
		Intent i = new Intent();
		i.putExtra("filter_applied", false);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Puts only the choices that are set, so the caller can treat absent keys as unset, then
	 * returns the bundle with filter_applied true and closes.
	 */
	private void setFilterResult() {
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(selectedCityId)) {
			bundle.putString("city_id", selectedCityId);
		}
		if (!TextUtils.isEmpty(selPrice)) {
			bundle.putString("price_filter", selPrice);
		}

		if (!TextUtils.isEmpty(selPopularity)) {
			bundle.putString("sortPopularity", selPopularity);
		}

		if (edRecentViewed.isSelected()) {
			bundle.putString("sortRecentlyViewed", "1");
		}
		if (edRecentAdded.isSelected()) {
			bundle.putString("sortRecentlyAdded", "1");
		}
		if (edRating.isSelected()) {
			bundle.putString("sortRating", "1");
		}

		// Location data goes out only when the location text is non-empty and both coordinates are
		// known.
		if (!TextUtils.isEmpty(txtLocation.getText().toString())) {
			if (lattitude != null && longitude != null) {
				bundle.putString("lattitud", lattitude);
				bundle.putString("longitude", longitude);
				bundle.putString("address", locationAddress);
			}
		}
		// Radius is always sent, even while the radius row is hidden; untouched, it is the default
		// 50.
		bundle.putString("radius", String.valueOf(seekRadius
				.getSelectedMaxValue()));

		bundle.putBoolean("filter_applied", true);
		Intent i = new Intent();
		i.putExtras(bundle);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Shows the city list with the current city checked. With cities whose ids are 4 and 9 and
	 * selectedCityId "9", the loop stops at i = 1, so index 2 is checked.
	 */
	private void showLocationDialouge() {
		int index = 0;
		if (!TextUtils.isEmpty(selectedCityId)) {
			// cityOptions has a leading "None" entry, so list position is city index + 1
			for (int i = 0; i < cities.size(); i++) {
				if (Integer.valueOf(selectedCityId) == cities.get(i).id) {
					index = i + 1;
					break;
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.select_city);
		builder.setSingleChoiceItems(cityOptions, index,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int index) {
						// Position 0 is the "None" entry; it clears the city and restores the
						// button hint.
						if (index != 0) {
							City selectedCity = cities.get(index - 1);
							selectedCityId = String.valueOf(selectedCity.id);
							btnLocation.setText(cityOptions[index]);
						} else {
							selectedCityId = "";
							btnLocation.setText("");
							btnLocation.setHint(getResources().getString(
									R.string.location));
						}
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@SuppressWarnings("deprecation")
	private void showPriceDialouge() {
		// The checked position equals the price code, for example "2" checks Moderate; an empty or
		// unknown code checks None.
		int sel_index = 0;
		if (!TextUtils.isEmpty(selPrice)) {
			if (selPrice.equalsIgnoreCase("1")) {
				sel_index = 1;
			} else if (selPrice.equalsIgnoreCase("2")) {
				sel_index = 2;
			} else if (selPrice.equalsIgnoreCase("3")) {
				sel_index = 3;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.selectprice);
		if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase(
				"en")) {
			builder.setSingleChoiceItems(priceOption, sel_index,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int index) {
							btnPrice.setText(priceOption[index]);
							// The picked label is mapped back to its code by text, and None falls
							// to "0".
							if (priceOption[index]
									.equalsIgnoreCase("Economic")) {
								selPrice = "1";
							} else if (priceOption[index]
									.equalsIgnoreCase("Moderate")) {
								selPrice = "2";
							} else if (priceOption[index]
									.equalsIgnoreCase("Luxury")) {
								selPrice = "3";
							} else {
								selPrice = "0";
							}
							dialog.dismiss();
						}
					});
		} else {
			builder.setSingleChoiceItems(arrArabicprice, sel_index,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int index) {
							btnPrice.setText(arrArabicprice[index]);
							if (arrArabicprice[index].equalsIgnoreCase("اقتصادي")) {
								selPrice = "1";
							} else if (arrArabicprice[index]
									.equalsIgnoreCase("معتدل")) {
								selPrice = "2";
							} else if (arrArabicprice[index]
									.equalsIgnoreCase("رفاهية")) {
								selPrice = "3";
							} else {
								selPrice = "0";
							}
							dialog.dismiss();
						}
					});
		}
		builder.create().show();
	}

	@SuppressWarnings("deprecation")
	public void showPopularDialouge() {
		// "1" checks position 0 and "0" checks position 1.
		int sel_index = 0;
		if (!TextUtils.isEmpty(selPopularity)) {
			if (selPopularity.equalsIgnoreCase("1")) {
				sel_index = 0;
			} else if (selPopularity.equalsIgnoreCase("0")) {
				sel_index = 1;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.selectPopular);
		if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase(
				"en")) {
			builder.setSingleChoiceItems(popularityOption, sel_index,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int index) {
							edPopular.setText(popularityOption[index]);
							// The chosen label is stored in the field as "1" or "0"; a label
							// matching neither leaves selPopularity unchanged.
							if (popularityOption[index]
									.equalsIgnoreCase("High to Low")) {
								selPopularity = "1";
							} else if (popularityOption[index]
									.equalsIgnoreCase("Low To High")) {
								selPopularity = "0";
							}
							dialog.dismiss();
						}
					});
		} else {
			builder.setSingleChoiceItems(arrArabicPopularity, sel_index,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int index) {
							edPopular.setText(arrArabicPopularity[index]);
							if (arrArabicPopularity[index]
									.equalsIgnoreCase("من الأعلى إلى الأدنى ")) {
								selPopularity = "1";
							} else if (arrArabicPopularity[index]
									.equalsIgnoreCase("Low To High")) {
								selPopularity = "0";
							}
							dialog.dismiss();
						}
					});
		}
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			
			// Only a result with extras is handled. The text is cleared first, and the coordinates
			// and radius row are updated only when a latlong parcel is present.
			if (data != null) {
				Bundle bundle = data.getExtras();
				if(bundle != null) {
					txtLocation.setText("");
					locationAddress = bundle.getString("locationtext");
					locationLatLng = bundle.getParcelable("latlong");
					if(locationLatLng != null) {
					lattitude = String.valueOf(locationLatLng.latitude);
					longitude = String.valueOf(locationLatLng.longitude);
					txtLocation.setText(locationAddress);
					txtRadis.setVisibility(View.VISIBLE);
					seekRadius.setVisibility(View.VISIBLE);
					linearRadiusNo.setVisibility(View.VISIBLE);
					// The text was set just above, so the red search icon appears only when the
					// returned address is empty; otherwise the icon is hidden.
					if(txtLocation.getText().toString().isEmpty()){
						imgCloseIcon.setVisibility(View.VISIBLE);
						imgCloseIcon.setImageResource(R.drawable.search_icon_red);
					}
					else{
						imgCloseIcon.setVisibility(View.INVISIBLE);
					}
				}
				}
			}
		
	}
}
