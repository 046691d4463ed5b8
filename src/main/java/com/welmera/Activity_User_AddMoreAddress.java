/*
 * Shows a screen of up to five business address rows, each with a city, a location, a mobile
 * number and a landline, built from the "cities" and "addresses" intent extras. When fewer than
 * five addresses exist, one blank row is added at index addresslist.size(). Its location is filled
 * first from a one-shot current-location fix, reverse-geocoded by FetchAddressIntentService.
 * Location text can also come from Places autocomplete, where getPlaceById is followed by a
 * Geocoding web request in GetLocationFromAddress, or from the PlacePicker. Row index i of
 * rootlayout always matches addresslist index i. mEdtLocationPosition names the row being edited,
 * and tempAddressLocation holds the blank row's coordinates until Save builds a new Addresses and
 * returns the whole list with RESULT_OK.
 */
package com.welmera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.adapter.PlaceAutocompleteAdapter;
import com.welmera.bean.Addresses;
import com.welmera.bean.City;
import com.welmera.custom.CustomButton;
import com.welmera.util.Config;
import com.welmera.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the toolbar, the buttons and each row's city and
 * location fields, and the GoogleApiClient callback target, so onClick and onConnected run for
 * every row rather than per-row objects.
 */
public class Activity_User_AddMoreAddress extends ActionBarActivity implements
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code for MapsActivity results; kept apart from PLACE_PICKER_REQUEST so
     * onActivityResult can tell the two apart.
     */
    private static final int Map_RESULT = 1;
    boolean flag = false;
    private ImageView close_btn;
    private LinearLayout rootlayout;
    private View view;
    private CustomButton addbusiness;
    private CustomButton cancel;
    /**
     * Replaced in initializeUI by the "cities" extra; the city dialog lists these by index, so
     * dialog position i maps straight to cites.get(i).
     */
    private ArrayList<City> cites = new ArrayList<City>();
    /**
     * Replaced by the "addresses" extra; element i backs the row view at rootlayout child i, and
     * addNewAddress appends the blank row's data so the list grows by at most one per save.
     */
    private ArrayList<Addresses> addresslist = new ArrayList<Addresses>();
    /**
     * Coordinates and text for the blank row, which has no Addresses object yet; written by the
     * place picker, the geocode task and the reverse-geocode result, and read when the new
     * Addresses is built. It stays null if none of these ran.
     */
    private com.welmera.bean.Location tempAddressLocation = null;
    /**
     * The city last chosen in the city dialog for any row; addNewAddress uses it as the new
     * address's city and refuses to save while it is null.
     */
    private City selectedCity = null;
    /**
     * Provides the entry point to Google Play services.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * The formatted location address.
     */
    protected String mAddressOutput;
    /**
     * Read from the "ismore" extra but then set to true in initializeUI, so the Save button always
     * goes through addNewAddress.
     */
    private boolean ismore;
    /**
     * When false, Save and Cancel are hidden and every saved row is read-only with its map icon
     * removed.
     */
    private boolean isenable;
    private String LOGTAG = Activity_User_AddMoreAddress.class.getName();
    /**
     * Tracks whether an address has been requested. The request may happen
     * before GoogleApiClient connects.
     */
    protected boolean mAddressRequested;
    /**
     * Represents a geographical location.
     */
    protected Location mLastLocation;
    /**
     * Waits for the first fix after the client connects; removed then, or when the screen closes.
     */
    private LocationListener mLocationListener;
    /**
     * Ensures the location permission request is made at most once per activity instance; later
     * taps without the permission do nothing.
     */
    private boolean isLocPermAsked = false;
    /**
     * Last reverse-geocoded address written into the blank row by displayAddressOutput.
     */
    private String localAddress = "";
    /**
     * Once true, neither the location listener nor displayAddressOutput fills the blank row again,
     * so a user's later edit is not overwritten by a second fix.
     */
    private boolean isCurrentAddressFoundOnce = false;
    /**
     * Created in onCreate with a Handler on the main thread, before initializeUI can trigger
     * startIntentService, so the service's reply is delivered where views may be touched.
     */
    private AddressResultReceiver mResultReceiver;
    /**
     * Max retry attempts for google api geocoder in case if the address api not return any address
     */
    private int mGeocoderRetryCount = -1;
    /**
     * Row index whose location is being edited; -1 means the blank row. Set by a touch or tap on a
     * location field and reset to -1 after a blank-row location is stored.
     */
    private int mEdtLocationPosition = -1;
    /**
     * Request code for the place picker and the location permission request
     */
    private final int PLACE_PICKER_REQUEST = 11;
    /**
     * Runs when getPlaceById returns: writes the place's address into the row being edited, or
     * into the blank row when the index is -1, then starts GetLocationFromAddress to get
     * coordinates for that text. The buffer is released on both the failure and success paths.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            String selectedAddress = "";
            if (!places.getStatus().isSuccess()) {
                Log.e(LOGTAG, "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            } else {
                // Selecting the first object buffer.
                final Place place = places.get(0);
                selectedAddress = String.valueOf(place.getAddress());
                if (mEdtLocationPosition != -1) {
                    View view_latest = rootlayout.getChildAt(mEdtLocationPosition);
                    TextView locationenglish = (TextView) view_latest.findViewById(R.id.locationenglish);
                    locationenglish.setText(selectedAddress);


                } else {
                    // With no edited index, the blank row is the child right after all saved rows,
                    // at index addresslist.size().
                    View view_latest = rootlayout.getChildAt(addresslist.size());
                    TextView locationenglish = (TextView) view_latest.findViewById(R.id.locationenglish);
                    locationenglish.setText(selectedAddress);
                }
                // The row index travels as a string, so -1 becomes "-1"; the task decides from
                // mEdtLocationPosition as it stands when it runs, not only from this argument.
                new GetLocationFromAddress(Activity_User_AddMoreAddress.this).execute(selectedAddress, String.valueOf(mEdtLocationPosition));
                Log.i(LOGTAG, "Place details received: " + place.getName());
                places.release();
            }
        }
    };
    /*-- GooglePlaceAPI--*/
    private PlaceAutocompleteAdapter mPlaceAdapter;
    /**
     * Listener that handles selections from suggestions from the AutoCompleteTextView that
     * displays Place suggestions.
     * Gets the place id of the selected item and issues a request to the Places Geo Data API
     * to retrieve more details about the place.
     *
     * @see com.google.android.gms.location.places.GeoDataApi#getPlaceById(com.google.android.gms.common.api.GoogleApiClient,
     * String...)
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        // Turns an autocomplete suggestion into a place lookup by id; the request needs
        // mGoogleApiClient, which is built with the Places GEO_DATA_API, and the answer arrives in
        // mUpdatePlaceDetailsCallback.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            /*
             Retrieve the place ID of the selected item from the Adapter.
             The adapter stores each Place suggestion in a AutocompletePrediction from which we
             read the place ID.
              */

            final AutocompletePrediction item = mPlaceAdapter.getItem(position);
            final String placeId = item.getPlaceId();

            // Issue a request to the Places Geo Data API to retrieve a Place object with additional
            // details about the place.
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
        }
    };


    /**
     * Order matters here: the client must exist before PlaceAutocompleteAdapter receives it, the
     * result receiver must exist before initializeUI may start the address service, and the
     * adapter must exist before initializeUI attaches it to each row's location field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.activity_user_more_address);

        setActionBar();

        buildGoogleApiClient();
        mResultReceiver = new AddressResultReceiver(new Handler());
        // Connect the client.
        if (mGoogleApiClient != null) {
            // Connection is asynchronous; location updates only start in onConnected.
            mGoogleApiClient.connect();
        }

        AutocompleteFilter.Builder builder = new AutocompleteFilter.Builder();
        builder.setTypeFilter(0);
        builder.build();

        // Initialize the adapter for the Google implementation
        mPlaceAdapter = new PlaceAutocompleteAdapter(
                this, mGoogleApiClient, null,
                builder.build());

        // initialize UI
        initializeUI();

    }

    private void startLocationSearchTask() {
        isCurrentAddressFoundOnce = false;
        mAddressRequested = false;
        mAddressOutput = "";
    }

    /**
     * Checks the device before opening the place picker. When both GPS and network providers are
     * off, KitKat and later read LOCATION_MODE and show the settings alert unless it is high
     * accuracy; a missing setting is only logged. When a provider is on, Marshmallow and later
     * also need both fine and coarse permission, otherwise the permissions are requested once.
     */
    private void verifyLocationAvailability() {
        LocationManager locationManager = (LocationManager) getSystemService(this.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // If location services are not enabled
        if (!isGPSEnabled && !isNetworkEnabled) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                try {
                    int status = Settings.Secure.getInt(
                            getContentResolver(), Settings.Secure.LOCATION_MODE);
                    if (status != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
                        showSettingsAlert();
                } catch (Settings.SettingNotFoundException ex) {
                    Log.e(LOGTAG, ex.getMessage());
                }
            } else {
                showSettingsAlert();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    pickLocation();
                } else {
                    if (!isLocPermAsked) {
                        // The permission request reuses PLACE_PICKER_REQUEST as its request code.
                        ActivityCompat.requestPermissions(this, Config.PERMISSIONS_LOCATION,
                                PLACE_PICKER_REQUEST);
                        isLocPermAsked = true;
                    }
                }
            } else {
                pickLocation();
            }
        }
    }

    /**
     * Entry point used by a tap on a location field; it only delegates to the availability check.
     */
    private void startLocationPickerAction() {
        verifyLocationAvailability();
    }

    /**
     * Opens the Play services place picker; its result is read in onActivityResult under
     * PLACE_PICKER_REQUEST. If Play services is missing or needs repair, the exception is caught
     * and no picker opens.
     */
    private void pickLocation() {
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
        } catch (GooglePlayServicesRepairableException
                | GooglePlayServicesNotAvailableException ex) {
        }
    }

    /**
     * Function to show settings alert dialog
     */
    public void showSettingsAlert() {
        // Offers two ways out: the positive button opens the system location settings, the
        // negative one closes this screen.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.app_name));
        alertDialog.setMessage(getResources().getString(R.string.GpsEnabled));
        alertDialog.setPositiveButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 10 is not matched in onActivityResult, so coming back from settings
                // starts nothing by itself.
                startActivityForResult(intent, 10);
            }
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
        alertDialog.show();
    }

    /**
     * Replaces the action bar with a custom view that fills its width, hides the title, menu and
     * image parts, sets an all-caps title and shows only the back button.
     */
    private void setActionBar() {
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        View view = getLayoutInflater().inflate(R.layout.actionbar, null);
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layout);
        actionbar.setCustomView(view);


        // The custom view's parent is the Toolbar; its content insets are cleared so the custom
        // view starts at the left edge without a gap.
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        rlImage = (RelativeLayout) view.findViewById(R.id.rlImage);
        rlImage.setVisibility(View.GONE);
        ImageView pencil = (ImageView) findViewById(R.id.pencil);
        pencil.setVisibility(View.GONE);

        navigation_title = (TextView) view.findViewById(R.id.navigation_title);
        navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        navigation_title.setText(getString(R.string.titleBusinessAddress));
        menuicon = (ImageView) view.findViewById(R.id.menuicon);
        txtUserName = (TextView) view.findViewById(R.id.txtUserName);
        userLinear = (RelativeLayout) findViewById(R.id.linearUserName);
        edSearchText = (EditText) findViewById(R.id.edSerchCategory);
        rlImageLayout = (RelativeLayout) findViewById(R.id.rlCircleImage);
        txtSubcategory = (TextView) findViewById(R.id.txtCtaegoryName);
        imgSubcategory = (ImageView) findViewById(R.id.imgUserImage);
        menuicon.setVisibility(View.GONE);
        navigation_back_button = (ImageView) view.findViewById(R.id.navigation_back_button);
        // For the "ar" language key the back arrow is turned 180 degrees so it points the right
        // way in a right-to-left layout.
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")) {
            navigation_back_button.setRotation(180);
        }
        navigation_back_button.setVisibility(View.VISIBLE);
        rlImage = (RelativeLayout) view.findViewById(R.id.rlImage);
        rlImage.setVisibility(View.GONE);
        navigation_back_button.setOnClickListener(this);
    }

    public EditText edSearchText;
    public TextView navigation_title;
    public ImageView menuicon;
    public ImageView navigation_back_button;
    public TextView txtUserName;
    public RelativeLayout userLinear;
    public RelativeLayout rlImage;
    public RelativeLayout rlImageLayout;
    public TextView txtSubcategory;
    public ImageView imgSubcategory;

    /**
     * Plays the closing animations, the counterpart of the ones set in onCreate.
     */
    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    /**
     * The screen may close before the first fix, while the listener still waits for it; the
     * listener and the client are let go here, as the connection was made in onCreate.
     */
    @Override
    protected void onDestroy() {
        // Removing updates needs a connected client; the listener is still registered only if no
        // fix arrived before the screen closed.
        if (mLocationListener != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
        }
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Reads the intent data and builds the rows: one per saved address, then a blank row if fewer
     * than five exist. Both list extras must be present, as their size() is called below.
     */
    private void initializeUI() {
        close_btn = (ImageView) findViewById(R.id.close_btn);
        close_btn.setOnClickListener(this);
        addbusiness = (CustomButton) findViewById(R.id.addbusiness);
        cancel = (CustomButton) findViewById(R.id.cancel);
        rootlayout = (LinearLayout) findViewById(R.id.rootview);

        addbusiness.setOnClickListener(this);
        cancel.setOnClickListener(this);

        cites = getIntent().getParcelableArrayListExtra("cities");
        addresslist = getIntent().getParcelableArrayListExtra("addresses");
        ismore = getIntent().getBooleanExtra("ismore", false);
        isenable = getIntent().getBooleanExtra("enable", false);
        // Overrides the extra, so the first branch below is always taken.
        ismore = true;

        if (!isenable) {
            addbusiness.setVisibility(View.INVISIBLE);
            cancel.setVisibility(View.INVISIBLE);

        }
        if (ismore) {
            addbusiness.setText(getString(R.string.save));
            // Row i gets tag i on all its fields, which is how later clicks find the matching
            // addresslist entry.
            for (int i = 0; i < addresslist.size(); i++) {
                view = LayoutInflater.from(Activity_User_AddMoreAddress.this).inflate(R.layout.activity_edit_moreaddreess_items, null);
                initializeViews(view, i, addresslist.get(i));
                rootlayout.addView(view);
            }

            // Five addresses is the limit; at five no blank row is added and no current-location
            // lookup starts.
            if (addresslist.size() < 5) {
                View view = LayoutInflater.from(Activity_User_AddMoreAddress.this).inflate(R.layout.activity_edit_moreaddreess_items, null);
                initializeViews(view, addresslist.size(), null);
                rootlayout.addView(view);
                // The client was only just asked to connect, so this usually only marks
                // mAddressRequested and the first location fix then starts the reverse-geocode
                // service.
                fetchAddressHandler();
            }
        } else {
            view = LayoutInflater.from(Activity_User_AddMoreAddress.this).inflate(R.layout.activity_edit_moreaddreess_items, null);
            initializeViews(view, 0, addresslist.get(0));
            addbusiness.setText(getString(R.string.add));
            rootlayout.addView(view);
        }
    }

    /**
     * Wires one row view: every field is tagged with position so shared listeners can find their
     * row, and the location field gets the shared place adapter. A non-null address fills the row
     * and gives it a toggleable header; null builds the blank row with its own "add more" control.
     */
    private void initializeViews(View view, final int position, Addresses address) {
        final TextView city = (TextView) view.findViewById(R.id.city);
        city.setTag(position);
        city.requestFocus();
        city.setOnClickListener(this);

        final TextView locationenglish = (TextView) view.findViewById(R.id.locationenglish);
        locationenglish.setTag(position);
        locationenglish.setOnClickListener(this);
        ((AutoCompleteTextView) locationenglish).setAdapter(mPlaceAdapter);
        ((AutoCompleteTextView) locationenglish).setOnItemClickListener(mAutocompleteClickListener);

        final EditText mobilenumber = (EditText) view.findViewById(R.id.mobilenumber);
        mobilenumber.setTag(position);
        EditText landline = (EditText) view.findViewById(R.id.landline);
        landline.setTag(position);
        final ImageView mapicon = (ImageView) view.findViewById(R.id.mapicon);
        mapicon.setTag(position);


        mapicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        final RelativeLayout locationlayout = (RelativeLayout) view.findViewById(R.id.locationlayout);
        // Keeps the location area as wide as the city field; the listener stays attached, so it
        // runs on every layout pass of the tree.
        city.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                locationlayout.getLayoutParams().width = city.getWidth();
            }
        });

        ProgressBar pro_bar = (ProgressBar) view.findViewById(R.id.pro_bar);
        pro_bar.setTag(position);
        final TextView addressnumber = (TextView) view.findViewById(R.id.addressnumber);

        final TextView addmorebusinessaddress = (TextView) view.findViewById(R.id.addmorebusinessaddress);
        final LinearLayout belowpart = (LinearLayout) view.findViewById(R.id.belowpart);
        if (address != null) {

            addmorebusinessaddress.setVisibility(View.GONE);
            addressnumber.setVisibility(View.VISIBLE);
            city.setText(address.city.name);

            // In read-only mode the fields are disabled, the city's arrow drawable removed and the
            // city name shown in English for "en" or in the namear field for any other language
            // key.
            if (!isenable) {
                city.setEnabled(false);
                locationenglish.setEnabled(false);
                mobilenumber.setEnabled(false);
                landline.setEnabled(false);
                mapicon.setVisibility(View.GONE);
                city.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                switch (Config.getLanguageKey(Activity_User_AddMoreAddress.this)) {
                    case "en":
                        city.setText(address.city.name);
                        break;
                    default:
                        city.setText(address.city.namear);
                        break;
                }
            }

            addressnumber.setText(getString(R.string.address) + " " + position + "1");
            addressnumber.setTag(position);
            if (address.location != null) {
                locationenglish.setText(address.location.address);
            }
            mobilenumber.setText(address.mobileno);
            landline.setText(address.landline);

            // Records the row index on touch, before the autocomplete selection or the click
            // arrives; returning false lets the field handle the touch as usual.
            locationenglish.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mEdtLocationPosition = position;
                    return false;
                }
            });


            // Tapping the header of a saved row expands or collapses its details panel.
            addressnumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (belowpart.getVisibility() == View.GONE) {
                        Utils.expand(belowpart);
                    } else {
                        Utils.collapse(belowpart);
                    }
                }
            });

        } else {


            addmorebusinessaddress.setVisibility(View.VISIBLE);
            addressnumber.setVisibility(View.GONE);
            // The blank row is looked up again by index addresslist.size() when clicked, then its
            // details panel is toggled through Utils.collapse and Utils.expand.
            addmorebusinessaddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LinearLayout belowpart = (LinearLayout) rootlayout.getChildAt(addresslist.size()).findViewById(R.id.belowpart);

                    if (belowpart.getVisibility() == View.VISIBLE) {
                        Utils.collapse(belowpart);
                    }
                    if (belowpart.getVisibility() == View.GONE) {
                        Utils.expand(belowpart);
                    } else {
                        Utils.collapse(belowpart);
                    }

                }
            });
        }
        // Only the first row starts with its details open; all others start collapsed.
        if (position != 0) {
            belowpart.setVisibility(View.GONE);
        }
        // Sets the header to the address string, a space and position + 1, replacing any text set
        // earlier; row 0 reads as the address label followed by " 1".
        addressnumber.setText(getString(R.string.address) + " " + (position + 1));
    }


    /**
     * Several rows share the same view ids, so for the city and location fields the row comes from
     * the view's tag, not from the id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back_button:
                finish();
                break;
            case R.id.locationenglish:
                // The tag was set to the row index in initializeViews, so the place picker result
                // later writes into this row.
                mEdtLocationPosition = (Integer) v.getTag();
                startLocationPickerAction();
                break;
            case R.id.close_btn:
                finish();
                break;

            case R.id.city:
                // The tapped TextView is passed on so the dialog can preselect its city and read
                // its row tag.
                showCitySourceDialog((TextView) v);

                break;
            case R.id.addbusiness:
                if (ismore) {
                    addNewAddress();
                } else {
                    if (isAllInputValid()) {
                        View view = rootlayout.getChildAt(addresslist.size());
                        TextView locationenglish = (TextView) view.findViewById(R.id.locationenglish);
                        String locationaddress = locationenglish.getText().toString();
                        EditText mobilenumber = (EditText) view.findViewById(R.id.mobilenumber);
                        EditText landline = (EditText) view.findViewById(R.id.landline);
                        selectedCity = addresslist.get(0).city;
                        LatLng latitudeLag = Utils.getLocationFromAddress(Activity_User_AddMoreAddress.this, locationaddress);
                        if (latitudeLag == null) {
                            latitudeLag = new LatLng(0.00, 0.00);
                        }
                        com.welmera.bean.Location location = new com.welmera.bean.Location(latitudeLag.latitude, latitudeLag.longitude, locationaddress);

                        Addresses address = new Addresses(selectedCity, location, "", mobilenumber.getText().toString(), landline.getText().toString());
                        Intent i = getIntent();
                        i.putExtra("address", address);
                        setResult(RESULT_OK, i);
                        finish();
                    }
                }
                break;
            case R.id.cancel:
                finish();
                break;
            default:


        }
    }

    /**
     * Saves the screen's data: after validation, the blank row becomes a new Addresses if its
     * details are open and a city was chosen, then the phone fields of every row are copied into
     * the list. The list goes back to the caller under "address" with RESULT_OK and the screen
     * closes.
     */
    private void addNewAddress() {
        if (isAllInputValid()) {
            // A list of five means there was no blank row to read.
            if (addresslist.size() != 5) {
                View view = rootlayout.getChildAt(addresslist.size());
                LinearLayout belowpart = (LinearLayout) view.findViewById(R.id.belowpart);
                // A collapsed blank row is treated as not filled in and is not added.
                if (belowpart.getVisibility() == View.VISIBLE) {
                    TextView locationenglish = (TextView) view.findViewById(R.id.locationenglish);
                    String locationaddress = locationenglish.getText().toString();
                    EditText mobilenumber = (EditText) view.findViewById(R.id.mobilenumber);
                    EditText landline = (EditText) view.findViewById(R.id.landline);
                    // The city check reads selectedCity, the city last picked in the dialog for
                    // any row.
                    if (selectedCity == null) {
                        Config.showAlert(this, getString(R.string.error), getString(R.string.error_message_city_unselect));
                        return;
                    }
                    // The new address takes tempAddressLocation as its location, which may be null
                    // if no location was picked or found.
                    Addresses address = new Addresses(selectedCity, tempAddressLocation, "", mobilenumber.getText().toString(), landline.getText().toString());
                    addresslist.add(address);
                }
            }

            // Phone edits in saved rows are stored only here; after an add, the loop also covers
            // the new entry, whose row is the former blank row.
            for (int i = 0; i < addresslist.size(); i++) {
                View rowView = rootlayout.getChildAt(i);
                EditText mobilenimber = (EditText) rowView.findViewById(R.id.mobilenumber);
                EditText landline = (EditText) rowView.findViewById(R.id.landline);
                addresslist.get(i).landline = landline.getText().toString();
                addresslist.get(i).mobileno = mobilenimber.getText().toString();


            }
            // The incoming intent is reused, so its original extras go back to the caller
            // alongside the list.
            Intent resultIntent = getIntent();
            resultIntent.putParcelableArrayListExtra("address", addresslist);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    private void openMap(int position) {
        LocationManager locationManager = (LocationManager) getSystemService(this.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // If location services are not enabled
        if (!isGPSEnabled && !isNetworkEnabled) {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                try {
                    int status = Settings.Secure.getInt(
                            getContentResolver(), Settings.Secure.LOCATION_MODE);
                    if (status != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
                        showSettingsAlert();
                } catch (Settings.SettingNotFoundException ex) {
                    Log.e(LOGTAG, ex.getMessage());
                }
            } else {
                showSettingsAlert();
            }
        } else {
            Intent i = new Intent(this, MapsActivity.class);
            if (ismore) {
                if (position < addresslist.size()) {
                    com.welmera.bean.Location loc = addresslist.get(position).location;
                    LatLng lat_lng = new LatLng(loc.lat, loc.longi);
                    i.putExtra("location_details", lat_lng);
                    i.putExtra("position", position);
                } else if (tempAddressLocation != null) {
                    LatLng lat_lng = new LatLng(tempAddressLocation.lat, tempAddressLocation.longi);
                    i.putExtra("location_details", lat_lng);
                    i.putExtra("position", addresslist.size());
                }

            } else {
                i.putExtra("position", 0);
            }
            startActivityForResult(i, Map_RESULT);
        }
    }


    /**
     * Shows a single-choice list of city names; nothing appears when cites is empty. The current
     * text of the field is preselected by a case-insensitive match, else the first city; with
     * cities A, B, C and text "b", item 1 is checked.
     */
    private void showCitySourceDialog(final TextView v) {
        String selectedCityName = v.getText().toString();
        if (cites.size() != 0) {
            final String arr[] = new String[cites.size()];
            for (int i = 0; i < cites.size(); i++) {
                arr[i] = cites.get(i).name;
            }
            int index = 0;
            if (!TextUtils.isEmpty(selectedCityName)) {
                for (int i = 0; i < cites.size(); i++) {
                    if (selectedCityName.equalsIgnoreCase(cites.get(i).name)) {
                        index = i;
                        break;
                    }
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_User_AddMoreAddress.this);
            builder.setTitle(R.string.select_city);
            builder.setSingleChoiceItems(arr, index, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {
                    // Picking a city updates the saved address in the tapped row directly; for the
                    // blank row (tag equal to the list size) it is kept only in selectedCity.
                    selectedCity = cites.get(index);
                    if (addresslist.size() > (int) v.getTag()) {
                        addresslist.get((Integer) v.getTag()).city = selectedCity;
                    }
                    v.setText(arr[index]);
                    dialog.dismiss();
                }
            });
            AlertDialog citydialog = builder.create();
            citydialog.show();
        }
    }

    /**
     * Applies a chosen location to the row it was requested for: a saved row gets a new Location
     * on its Addresses, while the blank row's choice goes to tempAddressLocation and
     * mLastLocation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Map_RESULT:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getParcelableExtra("bundle");
                    LatLng selectedlatlng = bundle.getParcelable("Latlong");
                    String newaddress = data.getStringExtra("selected_address");
                    int position = data.getIntExtra("position", 0);
                    View rview = rootlayout.getChildAt(position);
                    TextView locationenglish = (TextView) rview.findViewById(R.id.locationenglish);
                    locationenglish.setText("");
                    locationenglish.setText(newaddress);

                    if (position < addresslist.size()) {
                        if (addresslist.get(position) != null) {
                            com.welmera.bean.Location location = new com.welmera.bean.Location(selectedlatlng.latitude, selectedlatlng.longitude, newaddress);
                            addresslist.get(position).location = location;
                        }
                    } else {
                        if (mLastLocation == null) mLastLocation = new Location("");
                        mLastLocation.setLatitude(selectedlatlng.latitude);
                        mLastLocation.setLongitude(selectedlatlng.longitude);
                        tempAddressLocation = new com.welmera.bean.Location(selectedlatlng.latitude,
                                selectedlatlng.longitude, newaddress);
                        mEdtLocationPosition = -1;
                    }
                }
                break;
            case PLACE_PICKER_REQUEST:

                // The picker result relies on mEdtLocationPosition still holding the row index set
                // when the location field was tapped.
                if (resultCode == RESULT_OK && data != null) {
                    Place place = PlacePicker.getPlace(data, this);
                    if (place != null) {
                        TextView locationenglish = (TextView) rootlayout.getChildAt(mEdtLocationPosition).findViewById(R.id.locationenglish);
                        locationenglish.setText("");
                        // The field shows the place's name, and the same name is stored as the
                        // Location's address text.
                        locationenglish.setText(place.getName());
                        if (place.getLatLng() != null) {
                            // A place may be picked before any fix has arrived.
                            if (mLastLocation == null) mLastLocation = new Location("");
                            mLastLocation.setLatitude(place.getLatLng().latitude);
                            mLastLocation.setLongitude(place.getLatLng().longitude);
                            place.getLatLng();
                        }
                        // An index below the list size is a saved row and gets its location
                        // replaced; the blank row's index equals the list size and falls to the
                        // else branch.
                        if (mEdtLocationPosition < addresslist.size()) {
                            if (addresslist.get(mEdtLocationPosition) != null) {
                                com.welmera.bean.Location location = new com.welmera.bean.Location(place.getLatLng().latitude, place.getLatLng().longitude, place.getName().toString());
                                addresslist.get(mEdtLocationPosition).location = location;
                            }
                        } else {
                            mLastLocation.setLatitude(place.getLatLng().latitude);
                            mLastLocation.setLongitude(place.getLatLng().longitude);
                            tempAddressLocation = new com.welmera.bean.Location(place.getLatLng().latitude,
                                    place.getLatLng().longitude, place.getName().toString());
                            // Reset to -1 so later callbacks treat the blank row as the default
                            // target.
                            mEdtLocationPosition = -1;
                        }
                    }
                }
                break;

            default:
        }

    }

    /**
     * Checks only the saved rows, indices 0 to addresslist.size() - 1; the blank row is not
     * validated here. It stops at the first problem: a null city shows an alert, and a bad number
     * sets an error on its field. Because of the else-if, the landline is checked only when the
     * mobile field is empty, so a row with a valid mobile and any landline passes.
     */
    public boolean isAllInputValid() {
        boolean result = true;
        for (int count = 0; count < addresslist.size(); count++) {
            View rowView = rootlayout.getChildAt(count);

            TextView view = (TextView) rowView.findViewById(R.id.locationenglish);
            EditText mobilenumber = (EditText) rowView.findViewById(R.id.mobilenumber);
            EditText landline = (EditText) rowView.findViewById(R.id.landline);


            City addCity = addresslist.get(count).city;
            if (addCity == null) {
                result = false;
                Config.showAlert(this, getString(R.string.error), getString(R.string.error_message_city_unselect));
                result= false;
                break;
            }

            if (!mobilenumber.getText().toString().isEmpty()) {
                if (!Utils.isValidPhoneNumber(mobilenumber.getText().toString())) {
                    mobilenumber.setError(getResources().getString(R.string.error_valid_phone));

                    result = false;
                    result = false;
                    break;
                }
            } else if (!landline.getText().toString().isEmpty()) {
                if (!Utils.isValidPhoneNumber(landline.getText().toString())) {
                    landline.setError(getResources().getString(R.string.error_valid_landline));
                    result = false;
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(1000);
            mLocationRequest.setFastestInterval(100);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setSmallestDisplacement(1);

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                    mLocationRequest,
                    mLocationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            mLastLocation = location;
                            // The listener unregisters itself on its first fix, so updates work as
                            // a single current-location lookup.
                            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                            if (mLastLocation != null) {
                                if (!Geocoder.isPresent()) {
                                    Toast.makeText(Activity_User_AddMoreAddress.this, R.string.error_no_internet_message, Toast.LENGTH_LONG).show();
                                } else if (mAddressRequested && !isCurrentAddressFoundOnce) {
                                    startIntentService();
                                }
                            }
                        }
                    });
        } catch (SecurityException se) {
            Log.e(LOGTAG, se.toString());
        } catch (Exception ex) {
            Log.e(LOGTAG, ex.toString());
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Refer to the javadoc for ConnectionResult to see what error codes might
        // be returned in onConnectionFailed.
        Log.i(LOGTAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        if (result.getErrorCode() == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            android.support.v7.app.AlertDialog alertdialog = new android.support.v7.app.AlertDialog.Builder(this).create();
            alertdialog.setMessage(getResources().getString(R.string.error_no_internet_message));
            alertdialog.setCancelable(false);
            alertdialog.setButton(android.support.v7.app.AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.disconnect();
                    }
                }
            });
            alertdialog.show();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason. We call connect() to
        // attempt to re-establish the connection.
        Log.i(LOGTAG, "Connection suspended");
        mGoogleApiClient.connect();
    }

    /*----code to get current Location----*/

    protected void displayAddressOutput() {
        // Fills the blank row with the reverse-geocoded address only when the field is still empty
        // and no address was shown before. mLastLocation is non-null here, because the service is
        // only started after a fix is stored.
        View view = rootlayout.getChildAt(addresslist.size());
        TextView locationenglish = (TextView) view.findViewById(R.id.locationenglish);
        ProgressBar pro_bar = (ProgressBar) view.findViewById(R.id.pro_bar);
        if (TextUtils.isEmpty(locationenglish.getText().toString()) && !isCurrentAddressFoundOnce) {
            localAddress = mAddressOutput;
            tempAddressLocation = new com.welmera.bean.Location(mLastLocation.getLatitude(), mLastLocation.getLongitude(), localAddress);
            // The field is made non-focusable, so it no longer takes focus for typing once the
            // address is shown.
            locationenglish.setFocusable(false);
            locationenglish.setText(localAddress);
            Utils.hideVirtualKeyboard(this);
            Log.i(LOGTAG, mAddressOutput);
            // Set before hiding the progress bar; from now on later results and fixes are ignored.
            isCurrentAddressFoundOnce = true;
            pro_bar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a GoogleApiClient. Uses the addApi() method to request the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        // Registers this activity for connection and failure callbacks and adds the two APIs the
        // screen uses: LocationServices for the fused fix in onConnected and the Places Geo Data
        // API for autocomplete and getPlaceById.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .build();
    }


    /**
     * Receives the reverse-geocode reply on the main-thread handler given in onCreate, so it can
     * update views directly.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only a success code fills the row; any other code leaves the blank row as it is.
            if (resultCode == FetchAddressIntentService.SUCCESS_RESULT) {
                mAddressOutput = resultData.getString(FetchAddressIntentService.RESULT_DATA_KEY);
                displayAddressOutput();
            }
        }
    }

    /**
     * Hands the result receiver and the last fix to the address service under literal extra keys.
     * Both callers start it only when mLastLocation is non-null.
     */
    protected void startIntentService() {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.welmera.RECEIVER", mResultReceiver);
        intent.putExtra("com.welmera.LOCATION_DATA_EXTRA", mLastLocation);
        startService(intent);
    }

    /**
     * Starts reverse geocoding right away when connected with a fix; otherwise it asks the client
     * to connect. In both cases it sets mAddressRequested, so the first location fix starts the
     * service if no address has been shown yet.
     */
    public void fetchAddressHandler() {
        // Only start the service to fetch the address if GoogleApiClient is connected.
        if (mGoogleApiClient.isConnected() && mLastLocation != null) {
            mGeocoderRetryCount = 3;
            startIntentService();
        } else if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        // If GoogleApiClient isn't connected, remember the request so the service can be
        // launched once GoogleApiClient connects.
        mAddressRequested = true;
    }

    /**
     * Turns typed or selected address text into coordinates through the Geocoding web service
     * while a progress dialog is shown. The coordinates go to the saved address at the given row,
     * or to tempAddressLocation and mLastLocation for the blank row.
     */
    private class GetLocationFromAddress extends AsyncTask<String, Void, Boolean> {
        ProgressDialog mPrgDialog;

        public GetLocationFromAddress(Activity activity) {
            mPrgDialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            try {
                // Showing the dialog is guarded, so a failure there is only logged and the request
                // still runs.
                if (mPrgDialog != null && !mPrgDialog.isShowing()) {
                    mPrgDialog.show();
                }
            } catch (Exception ex) {
                Log.e(LOGTAG, ex.getMessage());
            }
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // args[0] is the address text and args[1] the row index as a string, as passed by
            // mUpdatePlaceDetailsCallback.
            String inputAddress = args[0];
            String position = args[1];
            boolean result = false;
            try {
                // The address is sent as typed, its words kept apart ("12 Main St" goes as "12+Main+St").
                String locUrl = Config.getMapsHost(Activity_User_AddMoreAddress.this, "https://maps.googleapis.com") + "/maps/api/geocode/json?address=" +
                        URLEncoder.encode(inputAddress, "UTF-8") + "&sensor=false" + "&key=" + "YOUR_GOOGLE_API_KEY";
                // downloadUrl returns an empty string on failure; new JSONObject on it throws, and
                // the catch below turns that into a false result.
                String data = downloadUrl(locUrl);
                if (data != null) {
                    JSONObject jObject;
                    jObject = new JSONObject(data);
                    JSONArray jPlaces = jObject.getJSONArray("results");
                    // Only the first geocode match is used; an empty "results" array throws and
                    // yields false.
                    JSONObject jObj = jPlaces.getJSONObject(0);
                    JSONObject geo = jObj.getJSONObject("geometry");
                    JSONObject location = geo.getJSONObject("location");
                    double lat = location.getDouble("lat");
                    double lng = location.getDouble("lng");
                    com.welmera.bean.Location selectedLocation = new com.welmera.bean.Location(lat, lng, inputAddress);
                    // The branch follows the current mEdtLocationPosition: a saved row with a
                    // valid index gets the new location, for example position "2" with three
                    // addresses updates addresslist.get(2). When the field is -1, the blank row's
                    // fields are set instead.
                    if (mEdtLocationPosition != -1) {
                        if (!TextUtils.isEmpty(position)) {
                            int addressPosition = Integer.valueOf(position);
                            if (addressPosition < addresslist.size() && addresslist.get(addressPosition) != null) {
                                addresslist.get(addressPosition).location = selectedLocation;
                                mEdtLocationPosition = -1;
                            }
                        }
                    } else {
                        if (mLastLocation == null) mLastLocation = new Location("");
                        mLastLocation.setLatitude(lat);
                        mLastLocation.setLongitude(lng);
                        tempAddressLocation = new com.welmera.bean.Location(selectedLocation.lat,
                                selectedLocation.longi, inputAddress);
                        mEdtLocationPosition = -1;
                    }
                    result = true;
                }
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
            return result;
        }

        /**
         * Dismisses the dialog whatever the result; a failed lookup leaves the row's stored
         * location unchanged.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (mPrgDialog != null && mPrgDialog.isShowing()) {
                    mPrgDialog.dismiss();
                }
            } catch (Exception ex) {
                Log.e(LOGTAG, ex.getMessage());
            }
        }
    }

    /**
     * Fetches the response body as one string, joining lines with no separator, which is harmless
     * for JSON. Read errors are logged and leave the result as an empty string, since data is
     * assigned only after the whole body is read. The finally block closes the stream and
     * disconnects in every case; an IOException from close is passed to the caller.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            if (br != null) {
                br.close();
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        } finally {
            if (iStream != null)
                iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

}
