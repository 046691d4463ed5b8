/*
 * Lets the user pick a location, either by typing into a search field that shows place suggestions
 * or by tapping a current-location row that turns the device fix into an address, and hands the
 * choice back to the caller as an activity result. onCreate first checks providers and
 * permissions, which may read a fix and build the suggestion adapter around it. It then builds and
 * connects the Play services client that later turns a picked suggestion into coordinates. Text
 * changes drive the adapter's filter. A suggestion pick or a found address ends in onBackPressed,
 * which packs the search text and mLastLocation into the result.
 */
package com.welmera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.adapter.GooglePlacesAutocompleteAdapter;
import com.welmera.util.Config;
import com.welmera.util.GPSTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Activity_Location_Filter extends ActionBarActivity implements TextWatcher
        , View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
        , View.OnTouchListener  {

    EditText txtLocationsearch;
    ListView  txtListView;
    /**
     * mLastLocation is the coordinate sent back to the caller, while currentLocationLatLong only
     * centres the suggestion adapter.
     */
    protected LatLng mLastLocation,currentLocationLatLong;
    TextView txtCurrentLocation;
    GooglePlacesAutocompleteAdapter adapter;
    private LatLng latilongi=null;
    protected GoogleApiClient mGoogleApiClient;
    GPSTracker mGps;
    ImageView imgSearch;
    private TextView navigation_title;
    private ImageView menuicon,imgClose,imgTick;
    private ImageView navigation_back_button;
    private TextView txtLocation;
    String placeId;
    private String selectedAddress = "";
    /**
     * Keeps the runtime permission request from being raised more than once for this activity
     * instance.
     */
    private boolean isLocPermAsked = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_filter_screen);
         // The order matters. verifyLocationAvailability may already build the adapter from a fix,
         // and initializeUI connects the client only if buildGoogleApiClient ran before it.
         // initializeUI then attaches whatever adapter exists at that moment, which may be null.
         verifyLocationAvailability();
        buildGoogleApiClient();
         initializeUI();
        setactionBar();
    }

    /**
     * Reads one fix from GPSTracker and builds the suggestion adapter centred on it. Without a fix
     * no adapter is made here, and this activity's own settings dialog is shown instead.
     */
    private void getCurrentLatLong() {
         mGps = new GPSTracker(this);

        if (mGps.canGetLocation()) {
             final double latitude = mGps.getLatitude();
             final double longitude = mGps.getLongitude();
            currentLocationLatLong=  new LatLng(latitude, longitude);

                adapter = new GooglePlacesAutocompleteAdapter(this, R.layout.place_search_adapter, currentLocationLatLong.latitude, currentLocationLatLong.longitude);
         }else
             showSettingsAlert();
    }

    private void initializeUI() {

        // The Places lookup in onAdressClick uses this client, so it has to be connected here
        // before a suggestion can be resolved.
        if(mGoogleApiClient!=null)
        {
             mGoogleApiClient.connect();
        }

        txtLocationsearch=(EditText)findViewById(R.id.txtLocationsearch) ;
        txtListView=(ListView)findViewById(R.id.txtListView);
        txtCurrentLocation=(TextView) findViewById(R.id.txtCurrentLocation) ;
        txtCurrentLocation.setOnClickListener(this);
        imgSearch  = (ImageView)findViewById(R.id.imgSearch);
        imgSearch.setOnClickListener(this);
        // adapter is still null unless a fix was read during verifyLocationAvailability;
        // onTextChanged attaches it or creates it on the first keystroke.
        txtListView.setAdapter(adapter);
        txtListView.setTextFilterEnabled(true);
        txtLocationsearch.addTextChangedListener(this);
        txtListView.setOnItemClickListener(onAdressClick);

    }

    /**
     * Fills the field with the chosen suggestion, then looks up its place id to get coordinates,
     * and returns the result once exactly one place comes back.
     */
    private AdapterView.OnItemClickListener onAdressClick=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final  AdapterView<?> parent, final View view, final int position, final long id) {

            // setText fires onTextChanged, which refilters and reattaches the adapter, so the
            // clear and detach that follow are needed to hide the list again.
            txtLocationsearch.setText(adapter.getItem(position));
            adapter.clear();
            txtListView.setAdapter(null);
            Log.e("place ID",""+adapter.getPlaceiId(position));
            placeId=adapter.getPlaceiId(position);
            final PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient,adapter.getPlaceiId(position));
            placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                @Override
                public void onResult( PlaceBuffer places) {
                            // Any count other than one, including zero, keeps the activity open
                            // and shows the no-connection message, and mLastLocation keeps its
                            // earlier value.
                            if (places.getCount()==1) {
                                mLastLocation=places.get(0).getLatLng();

                                places.release();
                                // Delivers the picked text and the resolved coordinates as the
                                // result and closes the screen.
                                onBackPressed();
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_no_internet_message), Toast.LENGTH_SHORT).show();

                            }
                }
            });
        }
    };

    /**
     * The connection callbacks only log, and nothing waits for them before the Places call is
     * made.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e("on connection build","");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("on connection suspended","");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("on connection failed","");

    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!s.toString().isEmpty()) {
            if(adapter!=null) {
                adapter.getFilter().filter(s.toString());
                txtListView.setAdapter(adapter);
            }else{
                 // Without a fix (permission refused or no provider had one) the suggestions are
                 // centred on 0,0, so typing still offers places.
                 LatLng centre = currentLocationLatLong != null ? currentLocationLatLong : new LatLng(0, 0);
                 adapter = new GooglePlacesAutocompleteAdapter(this, R.layout.place_search_adapter, centre.latitude, centre.longitude);
                txtListView.setAdapter(adapter);
                adapter.getFilter().filter(s.toString());
            }
        }else{
            txtListView.setAdapter(null);
        }

        // While text is present the trailing icon acts as a clear button (see the imgSearch case
        // in onClick); it goes back to a search icon when the field is empty.
        if (TextUtils.isEmpty(txtLocationsearch.getText().toString())) {
            imgSearch.setImageResource(R.drawable.search_icon_filter);

            // The adapter does not exist yet when the field is cleared before anything was typed.
            if (adapter != null)
                adapter.clear();
        } else {
            imgSearch.setImageResource(R.drawable.close_icon_filter);
        }
    }
    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Replaces the default action bar with the shared custom layout, hides its avatar, pencil,
     * menu, close and tick controls, and wires the back arrow to onClick.
     */
    private void setactionBar() {
        // Action bar initialization
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View view = getLayoutInflater().inflate(R.layout.actionbar, null);
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layout);
        actionBar.setCustomView(view);
        // The custom view's parent is cast to Toolbar so its content insets can be set to zero,
        // letting the layout span the full bar width.
        Toolbar parent = (Toolbar) view.getParent();

        parent.setContentInsetsAbsolute(0, 0);
        RelativeLayout userImage = (RelativeLayout) view.findViewById(R.id.rlImage);
        userImage.setVisibility(View.GONE);
        final ImageView pencil = (ImageView) findViewById(R.id.pencil);
        pencil.setVisibility(View.GONE);

        navigation_title = (TextView) view
                .findViewById(R.id.navigation_title);
        navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        navigation_title.setText(getString(R.string.filter));
        menuicon=(ImageView)view.findViewById(R.id.menuicon);
        menuicon.setVisibility(View.GONE);
        imgClose=(ImageView)view.findViewById(R.id.imgClose);
        imgClose.setVisibility(View.GONE);
        imgTick=(ImageView)view.findViewById(R.id.imgTick);
        imgTick.setVisibility(View.GONE);
        navigation_back_button = (ImageView) view.findViewById(R.id.navigation_back_button);

        // For the Arabic language key the back arrow is turned 180 degrees so it points the right
        // way in a right-to-left layout.
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")) {
            navigation_back_button.setRotation(180);
        }
        navigation_back_button.setVisibility(View.VISIBLE);
        navigation_back_button.setOnClickListener(this);

    }

    /**
     * Unlike getCurrentLatLong, this writes mLastLocation and uses GPSTracker's own settings
     * prompt. With no fix, mLastLocation keeps any earlier value, such as one from a picked
     * suggestion.
     */
    private void getLocation() {
        mGps = new GPSTracker(this);

        if (mGps.canGetLocation()) {
            final double latitude = mGps.getLatitude();
            final double longitude = mGps.getLongitude();
            mLastLocation=   new LatLng(latitude, longitude);
         } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            mGps.showSettingsAlert();
         }
     }

    @Override
    public void onClick(final View view) {
        switch (view.getId())
        {
            case R.id.navigation_back_button:
                onBackPressed();
                break;
            case R.id.imgSearch:
                // Clearing the text runs onTextChanged with an empty string, which detaches the
                // list and restores the search icon.
                txtLocationsearch.setText("");
                if (adapter != null)
                    adapter.clear();
                break;
            case R.id.txtCurrentLocation:
                getAddressFromLocation();
                break;
        }
    }

    /**
     * Every exit, including the back arrow and a suggestion pick, reports RESULT_OK. latlong is
     * null if no location was ever resolved.
     */
    @Override
    public void onBackPressed() {
        Bundle extras = new Bundle();
        extras.putString("locationtext", txtLocationsearch.getText().toString());
        extras.putParcelable("latlong", mLastLocation);
        final Intent i = new Intent();
        i.putExtras(extras);
        setResult(RESULT_OK, i);
        finish();
    }
    /**
     * Turns the current fix into one street address, writes it into the field and returns it as
     * the result.
     */
    private void getAddressFromLocation() {
        getLocation();
        // The field is cleared before the lookup, so a failed or empty lookup leaves it blank
        // instead of showing the previous search.
        txtLocationsearch.setText("");
        if (mLastLocation == null) {
            // no location available yet; the settings prompt has been shown
            return;
        }
        final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // At most one address is requested. An IOException only prints its trace, and the
            // screen stays open with the field empty.
            final List<Address> addresses = geocoder.getFromLocation(mLastLocation.latitude,mLastLocation.longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                final String address = addresses.get(0).getAddressLine(0);
                final String city = addresses.get(0).getLocality();
                final String state = addresses.get(0).getAdminArea();
                final String country = addresses.get(0).getCountryName();
                final String postalCode = addresses.get(0).getPostalCode();
                final String knownName = addresses.get(0).getFeatureName();
                // Only the first address line, the locality and the country make up the text. For
                // example, line "12 Main St", city "Springfield" and country "USA" give "12 Main
                // St Springfield USA".
                txtLocationsearch.setText(address+" "+city+" "+country );
                onBackPressed();
            }else{
                Toast.makeText(this, getResources().getString(R.string.locationNotFound), Toast.LENGTH_SHORT).show();
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The client registers this activity for connection callbacks and carries both the location
     * and place-lookup APIs; connect is called separately in initializeUI.
     */
    protected synchronized void buildGoogleApiClient() {
         mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                 .addApi(Places.GEO_DATA_API)
                 .build();
    }

    @Override
     public boolean onTouch(final View v, final MotionEvent event) {

        txtLocationsearch.setCursorVisible(true);
        txtLocationsearch.setFocusable(true);

        // a tap on the right compound drawable clears the search text
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // getCompoundDrawables returns left, top, right and bottom in that order, so index 2
            // is the right icon. With getRight at 1000 and an icon 60 wide, a release at raw x 940
            // or more clears the text.
            if (event.getRawX() >= (txtLocationsearch.getRight() - txtLocationsearch.getCompoundDrawables()[2]
                    .getBounds().width())) {
                txtLocationsearch.setText("");
                if (adapter != null)
                    adapter.clear();

            }
        }
        // Returning false lets the field still handle the touch in its normal way after this
        // check.
        return false;
    }

    /**
     * Offers to open the system location settings or to close this screen; both the no-fix path in
     * getCurrentLatLong and the provider check use it.
     */
    public void showSettingsAlert() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(getResources().getString(R.string.app_name));

        alertDialog.setMessage(getResources().getString(R.string.GpsEnabled));

        alertDialog.setPositiveButton(getResources().getString(R.string.settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                        final Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
        alertDialog.setNegativeButton(getResources().getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                        // Exit finishes without setResult, so the caller gets the default
                        // cancelled result and no location.
                        finish();
                    }
                });

        alertDialog.show();
    }
    /**
     * Decides whether to prompt for location settings, ask for permission or read a fix now; only
     * reading a fix builds the adapter during onCreate.
     */
    private void verifyLocationAvailability() {
        final LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        final boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!(isGPSEnabled || isNetworkEnabled)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                try {
                    // With both providers off, the settings prompt appears unless the secure
                    // location mode reads as high accuracy, and a missing setting is only logged.
                    int locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);

                    if(locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY ){
                        // show the dialog to open location settings
                        showSettingsAlert();
                    }
                } catch (Settings.SettingNotFoundException e) {
                    Log.e("Activity_Location_Filter", e.getMessage());
                }
            }else{
                // show the dialog to open location settings
               showSettingsAlert();
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both fine and coarse permission must be granted. Otherwise the request with code
                // 11 is made once, and onRequestPermissionsResult reads the fix if it is approved.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    //Location Permission already granted
                    getCurrentLatLong();
                } else if (!isLocPermAsked) {
                    //Request Location Permission
                    ActivityCompat.requestPermissions(this, Config.PERMISSIONS_LOCATION, 11);
                    isLocPermAsked = true;
                }
            } else {
                //Below Marshmallow no runtime permission check is needed
                getCurrentLatLong();
            }
         }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Once request 11 is allowed, the fix is read as when the permission was already granted.
        if (requestCode == 11 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            getCurrentLatLong();
    }



}
