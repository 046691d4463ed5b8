/*
 * Builds a screen of address rows, each with a city picker, a location field with place
 * autocomplete, and mobile and landline fields. In "more" mode it builds one row per passed
 * address, and edits are written back into that list. Otherwise it shows a single blank row, whose
 * location field is filled by reverse-geocoding the device position. Typing in a location field
 * starts PlacesTask, which downloads autocomplete JSON and then starts ParserTask to turn it into
 * suggestions. Integer tags on row views carry the row index, tying taps and task results back to
 * addresslist and arrLocation. The host activity's toolbar is reconfigured, so the fragment must
 * sit in a BaseActivityUsers.
 */
package com.welmera.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welmera.Activity_Map_Dialouge;
import com.welmera.BaseActivityUsers;
import com.welmera.R;
import com.welmera.bean.Addresses;
import com.welmera.bean.City;
import com.welmera.bean.Location;
import com.welmera.util.Config;
import com.welmera.util.GPSTracker;
import com.welmera.util.LocationAddress;
import com.welmera.util.PlaceJSONParser;
import com.welmera.util.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Fragment_View_More_Address extends Fragment implements View.OnClickListener {


    public ImageView imgSubcategory, navigation_back_button;
    public EditText edSearchText;
    public RelativeLayout rlImage;
    /**
     * Index of the row whose map icon was last tapped; openMapDialouge sets it and passes it as
     * the "position" extra.
     */
    int position = 0;
    public RelativeLayout rlImageLayout, userLinear;
    private LinearLayout rootlayout;
    private Button addbusiness, cancel;
    private ImageView close_btn;
    /**
     * Set only through newInstance. A fragment built any other way keeps both false: a single
     * blank row with the buttons hidden.
     */
    private boolean ismore, isenable;
    /**
     * Each keystroke replaces these references, so only the most recent ParserTask can be
     * cancelled by the back button.
     */
    private PlacesTask placesTask;
    private ParserTask parserTask;
    /**
     * Parallel source for the city dialog; the tapped item's index selects the City from this
     * list.
     */
    private ArrayList<City> cites = new ArrayList<>();
    /**
     * One field shared by every row; the add branch of onClick also uses it as the "city chosen"
     * check.
     */
    private City selectedCity = null;
    private ArrayList<Addresses> addresslist = new ArrayList<>();
    private ArrayList<Location> arrLocation = new ArrayList<>();

    /**
     * isMore selects "more" mode (list existing addresses), and isEnable controls whether fields and
     * buttons are editable. The lists are kept as passed, not copied here.
     */
    public static Fragment_View_More_Address newInstance(ArrayList<Addresses> listAddress, ArrayList<Location> arrlatLong, boolean isMore, boolean isEnable) {
        Fragment_View_More_Address fm = new Fragment_View_More_Address();
        fm.addresslist = listAddress;
        fm.ismore = isMore;
        fm.isenable = isEnable;
        fm.arrLocation = arrlatLong;
        return fm;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.activity_user_more_address, container, false);
        getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        initializeUI(view);
        return view;
    }

    /**
     * Builds the rows, then hides and shows fields of the host toolbar. The cast means the
     * fragment only works inside a BaseActivityUsers.
     */
    private void initializeUI(View view) {

        close_btn = (ImageView) view.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(this);
        addbusiness = (Button) view.findViewById(R.id.addbusiness);
        cancel = (Button) view.findViewById(R.id.cancel);
        rootlayout = (LinearLayout) view.findViewById(R.id.rootview);
        addbusiness.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // Loaded before any row can be tapped; an empty list makes showCitySourceDialog do
        // nothing.
        cites = Config.getcities(getActivity());
        // INVISIBLE rather than GONE, so read-only mode keeps the buttons' space in the layout.
        if (!isenable) {
            addbusiness.setVisibility(View.INVISIBLE);
            cancel.setVisibility(View.INVISIBLE);
        }
        if (ismore) {
            addbusiness.setText(getString(R.string.save));
            // Row i is added as child i of rootlayout and tagged i. The save branch of onClick
            // relies on this order to pair children with addresslist entries.
            for (int i = 0; i < addresslist.size(); i++) {
                // Inflated with no parent, so addView gives the row default layout params.
                View row = LayoutInflater.from(getActivity()).inflate(R.layout.user_edit_more_address, null);
                initializeViews(row, i, addresslist.get(i));
                rootlayout.addView(row);
            }

        } else {
            // Passing a null address leaves the location field without listeners; GeocoderHandler
            // attaches them once the reverse geocode returns.
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.user_edit_more_address, null);
            initializeViews(row, 0, null);
            addbusiness.setText(getString(R.string.add));
            rootlayout.addView(row);
            // Must run after addView, because getLocation reads child 0 of rootlayout.
            getLocation();

        }
        ((BaseActivityUsers) getActivity()).navigation_title.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        ((BaseActivityUsers) getActivity()).navigation_title.setText(R.string.titleBusinessAddress);
        ((BaseActivityUsers) getActivity()).navigation_back_button.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).navigation_back_button.setOnClickListener(this);
        ((BaseActivityUsers) getActivity()).txtSubcategory.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).rlProfileName.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).linearFavroites.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).linearFriends.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).rlMiddleLayout.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).menuicon.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgShareIcon.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).rlProfileImage.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).rlProfileName.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).linearFavroites.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).linearFriends.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).rlMiddleLayout.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgUserAdd.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgUserDefault.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).imgPencil.setVisibility(View.GONE);
        ((BaseActivityUsers) getActivity()).bottomButtonLayout.setVisibility(View.VISIBLE);
        ((BaseActivityUsers) getActivity()).bottomWhite.setVisibility(View.VISIBLE);
    }

    /**
     * The position parameter shadows the position field here. Views that must be traced back to
     * their row are tagged with it, and the fields are filled only when an address is given.
     */
    private void initializeViews(View view, int position, Addresses address) {
        final TextView city = (TextView) view.findViewById(R.id.city);
        city.setTag(position);
        city.setOnClickListener(this);
        final AutoCompleteTextView locationenglish = (AutoCompleteTextView) view.findViewById(R.id.locationenglish);
        final EditText mobilenumber = (EditText) view.findViewById(R.id.mobilenumber);
        mobilenumber.setTag(position);
        final EditText landline = (EditText) view.findViewById(R.id.landline);
        landline.setTag(position);

        ImageView imgMapIcon = (ImageView) view.findViewById(R.id.mapicon);
        imgMapIcon.setTag(position);
        imgMapIcon.setOnClickListener(this);
        final RelativeLayout locationlayout = (RelativeLayout) view.findViewById(R.id.locationlayout);
        // Starting width before the first layout: three quarters of the screen width minus an
        // integer resource. With a 1080 px screen and 40: 1080*3/4 = 810, 810 - 40 = 770.
        locationlayout.getLayoutParams().width = Utils.getScreenSize(getActivity())[0] * 3 / 4 - getResources().getInteger(R.integer.lesstextbox);

        // The listener is never removed, so it runs on every layout pass and keeps the location
        // box as wide as the city field. Changing the params here does not itself request a new
        // layout.
        city.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        locationlayout.getLayoutParams().width = city.getWidth();
                    }
                });
        final ProgressBar pro_bar = (ProgressBar) view.findViewById(R.id.pro_bar);
        // The tag lets ParserTask find which addresslist entry to update.
        pro_bar.setTag(position);
        final TextView addressnumber = (TextView) view.findViewById(R.id.addressnumber);
        final LinearLayout belowpart = (LinearLayout) view.findViewById(R.id.belowpart);
        if (address != null) {
            city.setText(address.city.name);
            // Read-only rows are disabled and lose the city drawable. The city text is picked by
            // language: "en" shows name, and any other key shows namear. Editable rows always show
            // name.
            if (!isenable) {
                city.setEnabled(false);
                locationenglish.setEnabled(false);
                mobilenumber.setEnabled(false);
                landline.setEnabled(false);
                city.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                switch (Config.getLanguageKey(getActivity())) {
                    case "en":
                        city.setText(address.city.name);
                        break;
                    default:
                        city.setText(address.city.namear);
                        break;
                }
            }
            // Row header with a 1-based number, so row 0 reads as the text followed by " 1".
            addressnumber.setText(getString(R.string.moreAddressText) + " " + (position + 1));
            addressnumber.setTag(position);
            locationenglish.setText(address.location.address);
            mobilenumber.setText(address.mobileno);
            landline.setText(address.landline);
            // Only the first row starts expanded; the others can be opened from their header.
            if (position == 0) {
                belowpart.setVisibility(View.VISIBLE);
                locationlayout.getLayoutParams().width = Utils.getScreenSize(getActivity())[0] * 3 / 4 - getResources().getInteger(R.integer.lesstextbox);
            } else {
                belowpart.setVisibility(View.GONE);
            }
            // Touching clears the field. Returning false lets the default touch handling, such as
            // focus and cursor, still run. The cleared text fires onTextChanged, which starts a
            // search with empty input.
            locationenglish.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    locationenglish.setText("");
                    return false;
                }
            });
            // Added after the setText above, so the prefilled address does not start a search.
            // Every later change, including the clear on touch, starts a new PlacesTask.
            locationenglish.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    placesTask = new PlacesTask(locationenglish, pro_bar);
                    placesTask.execute(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Toggles the row's detail part with the height animations below.
            addressnumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (belowpart.getVisibility() == View.GONE) {
                        expand(belowpart);
                    } else {
                        collapse(belowpart);
                    }

                }
            });
        }

    }


    /**
     * Grows the view from 0 to its measured height, linearly over 200 ms. On the last frame it
     * sets WRAP_CONTENT, so later content changes can resize it. With a target of 300 px, the
     * height at interpolatedTime 0.5 is 150.
     */
    private void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // Height is zeroed before the view becomes visible, so it does not show at full height for
        // a frame before the animation starts.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200);
        a.setInterpolator(new LinearInterpolator());
        v.startAnimation(a);
    }

    /**
     * Shrinks from the last measured height to 0, then marks the view GONE. With 300 px, the
     * height at 0.25 is 300 - 75 = 225.
     */
    private void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame only the visibility changes; the height is left at its last
                // value, and expand sets it again.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200);
        a.setInterpolator(new LinearInterpolator());
        v.startAnimation(a);
    }


    @Override
    public void onClick(View v) {
        // Map icons and city fields from every row share one id each; the handlers tell rows apart
        // by the view's tag.
        switch (v.getId()) {
            case R.id.navigation_back_button: {
                // Only the latest parser task is checked; cancel(true) also interrupts its
                // background work if it is running.
                if (parserTask != null) {
                    if (parserTask.getStatus() == AsyncTask.Status.RUNNING) {
                        parserTask.cancel(true);
                    }
                }
                getActivity().onBackPressed();
            }
            break;
            case R.id.mapicon:
                openMapDialouge(v);
                break;
            case R.id.close_btn:
                getActivity().onBackPressed();
                break;
            case R.id.city:
                showCitySourceDialog((TextView) v);
                break;
            case R.id.addbusiness: {
                // Save in "more" mode only copies the phone fields into the list. City and
                // location were already written by the city dialog and the autocomplete tasks.
                // This branch has no validation.
                if (ismore) {
                    for (int i = 0; i < addresslist.size(); i++) {

                        View view = rootlayout.getChildAt(i);
                        EditText mobilenimber = (EditText) view.findViewById(R.id.mobilenumber);
                        EditText landline = (EditText) view.findViewById(R.id.landline);
                        addresslist.get(i).landline = landline.getText().toString();
                        addresslist.get(i).mobileno = mobilenimber.getText().toString();
                    }

                } else {

                    // Add mode reads the single row. The checks run in order: city, then mobile,
                    // then landline, and the first failure shows an alert.
                    View view = rootlayout.getChildAt(0);
                    AutoCompleteTextView locationenglish = (AutoCompleteTextView) view.findViewById(R.id.locationenglish);
                    String locationaddress = locationenglish.getText().toString();

                    EditText mobilenumber = (EditText) view.findViewById(R.id.mobilenumber);
                    EditText landline = (EditText) view.findViewById(R.id.landline);
                    if (selectedCity == null) {
                        Config.showAlert(getActivity(), getString(R.string.error), getString(R.string.error_message_city_unselect));
                    } else if (!Utils.isValidPhoneNumber(mobilenumber.getText().toString())) {
                        Config.showAlert(getActivity(), getString(R.string.error), getString(R.string.error_valid_phone));
                    } else if (!Utils.isValidPhoneNumber(landline.getText().toString())) {
                        Config.showAlert(getActivity(), getString(R.string.error), getString(R.string.error_valid_landline));
                    } else {
                        // If geocoding the typed text finds nothing, the location is built with
                        // latitude and longitude 0,0.
                        LatLng latitudeLag = Utils.getLocationFromAddress(getActivity(), locationaddress);
                        if (latitudeLag == null) {
                            latitudeLag = new LatLng(0, 0);
                        }
                        Location location = new Location(latitudeLag.latitude, latitudeLag.longitude, locationaddress);
                        Addresses address = new Addresses(selectedCity, location, "", mobilenumber.getText().toString(), landline.getText().toString());

                    }
                }
            }
            break;
            case R.id.cancel:
                // Finishes the whole host activity, unlike close and back, which go through
                // onBackPressed.
                getActivity().finish();
                break;
        }

    }

    /**
     * Opens the map screen only when GPSTracker reports that a location can be read; otherwise it
     * shows its settings alert.
     */
    private void openMapDialouge(View mapIcon) {
        GPSTracker gps = new GPSTracker(getActivity());
        if (gps.canGetLocation()) {
            // The tag is the Integer set in initializeViews, unboxed by the cast.
            position = (int) mapIcon.getTag();
            Intent intent = new Intent(getActivity(), Activity_Map_Dialouge.class);
            intent.putExtra("position", position);
            intent.putParcelableArrayListExtra("list", arrLocation);
            getActivity().startActivity(intent);
        } else {
            gps.showSettingsAlert();
        }
    }


    /**
     * Reads the current position and hands it to LocationAddress with a handler bound to row 0.
     * The address comes back through GeocoderHandler.handleMessage.
     */
    private void getLocation() {
        GPSTracker gps = new GPSTracker(getActivity());
        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude(); // returns latitude
            double longitude = gps.getLongitude();
            View view = rootlayout.getChildAt(0);
            AutoCompleteTextView locationenglish = (AutoCompleteTextView) view.findViewById(R.id.locationenglish);
            ProgressBar pro_bar = (ProgressBar) view.findViewById(R.id.pro_bar);
            pro_bar.setVisibility(View.GONE);
            LocationAddress.getAddressFromLocation(latitude, longitude, getActivity(), new GeocoderHandler(pro_bar, locationenglish, 0));
        } else {
            gps.showSettingsAlert();
        }
    }

    /**
     * Builds a name array that matches cites by index. If a city is already chosen, the dialog
     * opens at the entry with the same id, else at index 0. For example, a selected id found at
     * index 2 preselects item 2. The list always shows name, never namear.
     */
    private void showCitySourceDialog(final TextView v) {
        if (cites.size() != 0) {
            final String[] arr = new String[cites.size()];
            for (int i = 0; i < cites.size(); i++) {
                arr[i] = cites.get(i).name;
            }
            int index = 0;
            if (selectedCity != null) {
                for (int i = 0; i < cites.size(); i++) {
                    if (selectedCity.id == cites.get(i).id) {
                        index = i;
                        break;
                    }
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.select_city);
            builder.setSingleChoiceItems(arr, index, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int index) {
                    // selectedCity is a single field shared by all rows. In "more" mode the
                    // address list is also updated, at the index tagged on the tapped city field.
                    selectedCity = cites.get(index);
                    if (ismore) {
                        addresslist.get((int) v.getTag()).city = selectedCity;
                    }
                    v.setText(arr[index]);
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
    }

    /**
     * A method to download json data from url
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
            // readLine strips line terminators, so lines are joined with no separator; for JSON
            // this only removes whitespace.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        Log.d("Data", data);
        return data;

    }

    /**
     * Downloads autocomplete JSON off the UI thread. onPostExecute runs on the UI thread and
     * starts parsing only after the download has finished.
     */
    private class PlacesTask extends AsyncTask<String, Void, String> {
        AutoCompleteTextView locationenglish;
        ProgressBar pro_bar;

        public PlacesTask(AutoCompleteTextView locationenglish, ProgressBar pro_bar) {
            this.pro_bar = pro_bar;
            this.locationenglish = locationenglish;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar is hidden, not shown, at the start of a search.
            pro_bar.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... place) {
            String data = "";
            // The key comes from a string resource and is masked before the URL is logged.
            String key = "key=" + locationenglish.getContext().getString(R.string.app_key);
            String input = "";
            try {
                // URLEncoder writes spaces as '+', which are then turned into %20: "main st"
                // becomes "main+st", then "main%20st". A literal '+' is encoded as %2B, so the
                // replace does not touch it.
                input = "input=" + URLEncoder.encode(place[0], "utf-8");
                input = input.replace("+", "%20");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // type of place
            String types = "types=address";
            // Sensor disabled
            String sensor = "sensor=false";
            // Building the parameters to the web service
            String parameters = input + "&" + types + "&" + sensor + "&" + key;
            // Output format
            String output = "json";
            // Building the url to the web service
            String url = Config.getMapsHost(locationenglish.getContext(), "https://maps.googleapis.com") + "/maps/api/place/autocomplete/" + output + "?" + parameters;
            try {
                Log.d("URL", url.replace(key, "key=<hidden>"));
                // Any failure is logged and data stays "", which makes the JSON parse in
                // ParserTask fail and give a null result.
                data = downloadUrl(url);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            parserTask = new ParserTask(locationenglish, pro_bar);
            parserTask.execute(result);
        }
    }

    /**
     * Parses the autocomplete response into a list of maps; any exception leaves the result null.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

        JSONObject jObject;
        ProgressBar pro_bar;
        AutoCompleteTextView locationenglish;

        public ParserTask(AutoCompleteTextView locationenglish, ProgressBar pro_bar) {
            this.pro_bar = pro_bar;
            this.locationenglish = locationenglish;
        }

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {
            List<HashMap<String, String>> places = null;
            PlaceJSONParser placeJsonParser = new PlaceJSONParser();
            try {
                jObject = new JSONObject(jsonData[0]);
                // Getting the parsed data as a List construct
                places = placeJsonParser.parse(jObject);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return places;

        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            Log.d("Result", "" + result);
            // A null result, or a fragment no longer attached, leaves the field and progress bar
            // unchanged.
            if (result != null && getActivity() != null) {
                // Maps each suggestion's "description" value into text1 of location_list_item.
                String[] from = new String[]{"description"};
                int[] to = new int[]{R.id.text1};
                SimpleAdapter adapter = new SimpleAdapter(
                        getActivity(), result,
                        R.layout.location_list_item, from, to);

                locationenglish.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                pro_bar.setVisibility(View.GONE);
                // In "more" mode the current field text is geocoded, with 0,0 when nothing is
                // found. The result is stored in the addresslist entry whose index is on the
                // progress bar's tag.
                if (ismore) {
                    String locationaddress = locationenglish.getText().toString();

                    LatLng latitudeLag = Utils.getLocationFromAddress(getActivity(), locationaddress);
                    if (latitudeLag == null) {
                        latitudeLag = new LatLng(0, 0);
                    }

                    Location location = new Location(latitudeLag.latitude, latitudeLag.longitude, locationaddress);
                    addresslist.get((int) pro_bar.getTag()).location = location;
                }

            }
        }
    }

    /**
     * Receives the reverse-geocoded address for a row. what == 1 carries it under "address" in the
     * message data, and any other value clears the field. It then attaches the touch and
     * autocomplete listeners.
     */
    private class GeocoderHandler extends Handler {
        private ProgressBar pro_bar;
        private AutoCompleteTextView locationenglish;
        private int position;

        public GeocoderHandler(ProgressBar pro_bar, AutoCompleteTextView locationenglish, int position) {
            this.pro_bar = pro_bar;
            this.locationenglish = locationenglish;
            this.position = position;
        }

        @Override
        public void handleMessage(Message message) {
            String locationAddress;
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    locationAddress = bundle.getString("address");
                    break;
                default:
                    locationAddress = null;
            }
            // Hidden whatever the result.
            pro_bar.setVisibility(View.GONE);
            locationenglish.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    locationenglish.setText("");
                    return false;
                }
            });
            // Added before the setText below, so filling in the geocoded address itself starts an
            // autocomplete search.
            locationenglish.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    placesTask = new PlacesTask(locationenglish, pro_bar);
                    placesTask.execute(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Removes every "null" substring, so "null Street 5" becomes " Street 5". A null
            // address is passed to setText unchanged.
            if (locationAddress != null && locationAddress.contains("null")) {
                locationenglish.setText(locationAddress.replace("null", ""));
            } else {
                locationenglish.setText(locationAddress);
            }
            // In "more" mode the text is geocoded, with 0,0 as the fallback. It is stored at the
            // list index read from the location field's tag.
            if (ismore) {

                String locationaddress = locationenglish.getText().toString();
                LatLng latitudeLag = Utils.getLocationFromAddress(getActivity(), locationaddress);
                if (latitudeLag == null) {
                    latitudeLag = new LatLng(0, 0);
                }
                Location location = new Location(latitudeLag.latitude, latitudeLag.longitude, locationaddress);
                addresslist.get((int) locationenglish.getTag()).location = location;
            }
        }
    }


}
