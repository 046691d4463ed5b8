/*
 * Feeds an AutoCompleteTextView with place suggestions fetched over HTTP from the Places
 * Autocomplete web service. Typing drives the adapter's Filter. performFiltering runs autocomplete
 * on the filter's worker thread: it builds the request URL, reads the whole JSON reply and parses
 * it with PlaceJSONParser. publishResults then rebuilds the rows and the parallel placeIds list on
 * the main thread. The two lists share indexes, which is how getPlaceiId maps a tapped row to its
 * place.
 */
package com.welmera.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.welmera.R;
import com.welmera.util.Config;
import com.welmera.util.PlaceJSONParser;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Place suggestions for typed text from Google's Places Autocomplete web API, biased to the
 * given location. The rows are the suggestions' descriptions; getPlaceiId gives a row's place id.
 * clear() empties the rows but keeps the place ids of the last answer until the next one arrives,
 * since the location filter reads the id of the tapped row after clearing.
 */
public class GooglePlacesAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private static final String LOG_TAG = "GooglePlacesAutocomplete";
    /**
     * 50 km around the given latitude and longitude.
     */
    private static final int RADIUS_METRES = 50000;

    private final double latitude;
    private final double longitude;
    /**
     * Same order as the rows: index i holds the id of row i.
     */
    private ArrayList<String> placeIds = new ArrayList<>();
    private final Filter placeFilter = new PlaceFilter();

    /**
     * @param resource row layout whose root is a TextView
     */
    public GooglePlacesAutocompleteAdapter(Context context, int resource, double latitude, double longitude) {
        super(context, resource);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Throws IndexOutOfBoundsException for a position past the last answer.
     */
    public String getPlaceiId(int position) {
        return placeIds.get(position);
    }

    @Override
    public Filter getFilter() {
        return placeFilter;
    }

    /**
     * The suggestions for input as maps with "description" and "place_id"; null when the request
     * fails.
     */
    private List<HashMap<String, String>> autocomplete(String input) {
        HttpURLConnection connection = null;
        try {
            // URLEncoder writes a space as "+"; the query wants %20.
            String url = Config.getMapsHost(getContext(), "https://maps.googleapis.com") + "/maps/api/place/autocomplete/json"
                    + "?input=" + URLEncoder.encode(input, "UTF-8").replace("+", "%20")
                    + "&location=" + latitude + "," + longitude
                    + "&radius=" + RADIUS_METRES
                    + "&key=" + getContext().getString(R.string.app_key);
            // The latitude and longitude are written in Java's double-to-string form, e.g.
            // "25.2,55.3".
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Reads the body as UTF-8 and joins the lines without separators, which the JSON parse
            // accepts.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
            reader.close();
            // An HTTP error status makes getInputStream throw, which lands in the catch and gives
            // null.
            return new PlaceJSONParser().parse(new JSONObject(json.toString()));
        } catch (Exception e) {
            Log.e(LOG_TAG, "Autocomplete request failed: " + e);
            return null;
        } finally {
            // Reached on success and on failure alike, so the connection is always disconnected.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Fetches on the filter's worker thread and replaces the rows on the main thread.
     */
    private class PlaceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null constraint or a failed request leaves values null and count 0; publishResults
            // then shows an empty list.
            if (constraint != null) {
                List<HashMap<String, String>> places = autocomplete(constraint.toString());
                if (places != null) {
                    results.values = places;
                    results.count = places.size();
                }
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Off during the rebuild so that clear and each add do not each trigger a redraw.
            setNotifyOnChange(false);
            clear();
            ArrayList<String> ids = new ArrayList<>();
            if (results.values != null) {
                for (HashMap<String, String> place : (List<HashMap<String, String>>) results.values) {
                    add(place.get("description"));
                    ids.add(place.get("place_id"));
                }
            }
            // Swapped in during the same main-thread call that rebuilt the rows, so rows and ids
            // agree when the list next draws.
            placeIds = ids;
            // Also turns notify-on-change back on.
            notifyDataSetChanged();
        }
    }
}
