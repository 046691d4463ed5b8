/*
 * Each text change cancels the previous PlacesTask and starts a new autocomplete request, whose
 * results replace the shared places list behind the SimpleAdapter. Tapping a row runs DetailsTask
 * with that row's place_id behind a progress dialog, and a parsed result ends the activity. Both
 * tasks build their URLs on Config.getMapsHost, whose second argument is the public Maps host, and
 * fetch through RestClient in doInBackground. The list, dialog and result are only touched in
 * onPostExecute on the main thread.
 */
package com.welmera;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.welmera.custom.CustomProgressDialog;
import com.welmera.util.Config;
import com.welmera.util.PlaceJSONParser;
import com.welmera.util.RestClient;
import com.welmera.util.Utils;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Place pick screen for Activity_User_AddMoreAddress. Typed text is looked up with Google's place
 * autocomplete web API; a tapped suggestion is resolved with place details and returned as
 * RESULT_OK with "bundle" {"Latlong": LatLng}, "selected_address" and the given "position".
 * The optional "location_details" LatLng biases the suggestions towards that point.
 */
public class MapsActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Sent as the radius of the location bias, in metres (50 km).
     */
    private static final int BIAS_RADIUS_METRES = 50000;

    /**
     * The adapter holds this exact list, so it is changed in place and never reassigned.
     */
    private final ArrayList<HashMap<String, String>> places = new ArrayList<>();
    private SimpleAdapter adapter;
    private TextView emptyText;
    /**
     * Null when the "location_details" extra is absent, and then no location bias is sent.
     */
    private LatLng currentLatLng;
    /**
     * Echoed back unchanged in the result so the caller knows which address row to fill; it
     * defaults to 0.
     */
    private int position;
    /**
     * Kept so the next keystroke can cancel the request still in flight.
     */
    private PlacesTask placesTask;
    /**
     * Created on the first tap and reused for later taps.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_place_pick);
        currentLatLng = getIntent().getParcelableExtra("location_details");
        position = getIntent().getIntExtra("position", 0);
        setActionBar();

        ListView placeList = (ListView) findViewById(R.id.maps_place_list);
        emptyText = (TextView) findViewById(R.id.maps_place_empty);
        adapter = new SimpleAdapter(this, places, android.R.layout.simple_list_item_1,
                new String[]{"description"}, new int[]{android.R.id.text1});
        placeList.setAdapter(adapter);
        // The empty view shows whenever the list is empty; its text stays blank until a search
        // completes.
        placeList.setEmptyView(emptyText);
        placeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The details request is skipped while offline, with an alert instead.
                if (!Utils.isOnline(MapsActivity.this)) {
                    Utils.showInternetErrorOKAlertDialog(MapsActivity.this);
                    return;
                }
                // Uses the "place_id" entry of the map that PlaceJSONParser produced for the
                // tapped row.
                new DetailsTask().execute(places.get(index).get("place_id"));
            }
        });

        EditText searchText = (EditText) findViewById(R.id.maps_search_edit_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed first, so text made only of spaces counts as blank.
                search(s.toString().trim());
            }
        });
    }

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
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        RelativeLayout rlImage = (RelativeLayout) view.findViewById(R.id.rlImage);
        rlImage.setVisibility(View.GONE);
        // This screen has no drawer, so the menu icon is hidden.
        view.findViewById(R.id.menuicon).setVisibility(View.GONE);
        TextView navigation_title = (TextView) view.findViewById(R.id.navigation_title);
        navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        navigation_title.setText(getString(R.string.screens_pick_place_title));
        ImageView navigation_back_button = (ImageView) view.findViewById(R.id.navigation_back_button);
        if (Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")) {
            navigation_back_button.setRotation(180);
        }
        navigation_back_button.setVisibility(View.VISIBLE);
        navigation_back_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_back_button:
                // Acts like system back; no result is set, so the caller receives RESULT_CANCELED.
                onBackPressed();
                break;
        }
    }

    /**
     * Each change replaces the running look-up; blank text just empties the list.
     */
    private void search(String text) {
        if (placesTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so stale
            // suggestions never overwrite newer ones.
            placesTask.cancel(true);
        }
        if (text.isEmpty()) {
            places.clear();
            adapter.notifyDataSetChanged();
            // Blanking the message avoids showing "no places" for an empty query.
            emptyText.setText("");
            return;
        }
        placesTask = new PlacesTask();
        placesTask.execute(text);
    }

    /**
     * URLEncoder turns a space into "+", which the query would read as a plus sign, so it is sent
     * as %20.
     */
    private static String encode(String value) throws Exception {
        // Example: "new york" encodes to "new+york" and is sent as "new%20york". A typed "+"
        // encodes as "%2B" first, so the replacement leaves it alone.
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

    private String download(String url) throws Exception {
        // Called only from doInBackground, so the request blocks the worker thread, never the UI.
        RestClient restClient = new RestClient(url);
        restClient.Execute(RestClient.RequestMethod.GET, this);
        return restClient.getResponse();
    }

    /**
     * Fetches the autocomplete suggestions for the typed text; null when the request or its
     * parsing failed.
     */
    private class PlacesTask extends AsyncTask<String, Void, List<HashMap<String, String>>> {

        @Override
        protected List<HashMap<String, String>> doInBackground(String... params) {
            try {
                String url = Config.getMapsHost(MapsActivity.this, "https://maps.googleapis.com")
                        + "/maps/api/place/autocomplete/json?input=" + encode(params[0])
                        + "&key=" + getString(R.string.app_key);
                // The bias is added only when a point is known. Example: lat 24.7 and lng 46.7
                // append "&location=24.7,46.7&radius=50000".
                if (currentLatLng != null) {
                    url += "&location=" + currentLatLng.latitude + "," + currentLatLng.longitude
                            + "&radius=" + BIAS_RADIUS_METRES;
                }
                // Any network, JSON or parse failure becomes null, which onPostExecute treats as
                // no suggestions.
                return new PlaceJSONParser().parse(new JSONObject(download(url)));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            super.onPostExecute(result);
            // The old rows are always dropped, so a failed look-up leaves an empty list instead of
            // stale places.
            places.clear();
            if (result != null) {
                places.addAll(result);
            }
            adapter.notifyDataSetChanged();
            // Set after each completed look-up, so the empty view then reads as "no places found".
            emptyText.setText(R.string.screens_no_places);
        }
    }

    /**
     * Resolves a suggestion's place_id to its address and coordinates and returns them; a failed
     * look-up shows locationNotFound and keeps the screen open.
     */
    private class DetailsTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created lazily on the first details request.
            if (dialog == null) {
                dialog = new CustomProgressDialog(MapsActivity.this, getString(R.string.please_wait_));
            }
            dialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                String url = Config.getMapsHost(MapsActivity.this, "https://maps.googleapis.com")
                        + "/maps/api/place/details/json?placeid=" + encode(params[0])
                        + "&key=" + getString(R.string.app_key);
                return new JSONObject(download(url)).getJSONObject("result");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Dismissed only while it is still showing and the activity is not finishing.
            if (dialog.isShowing() && !isFinishing()) {
                dialog.dismiss();
            }
            try {
                // A null result or a missing geometry throws here and lands in the catch, which
                // shows the not-found alert.
                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                Bundle bundle = new Bundle();
                // The coordinates travel as a LatLng parcelable under "Latlong" inside a nested
                // "bundle" extra.
                bundle.putParcelable("Latlong", new LatLng(location.getDouble("lat"), location.getDouble("lng")));
                Intent data = new Intent();
                data.putExtra("bundle", bundle);
                data.putExtra("selected_address", result.getString("formatted_address"));
                data.putExtra("position", position);
                setResult(RESULT_OK, data);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showAlertDialogBox(MapsActivity.this, getString(R.string.locationNotFound), null);
            }
        }
    }
}
