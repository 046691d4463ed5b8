/*
 * Feeds an AutoCompleteTextView with predictions from the Play services Places Geo Data API,
 * through a GoogleApiClient from the caller that must be connected. Typing runs PredictionFilter.
 * performFiltering calls getAutocomplete on the filter's worker thread; getAutocomplete blocks on
 * the pending result, copies the predictions out of the buffer and releases it. publishResults
 * then swaps the rows on the main thread. getView and convertResultToString both use a
 * prediction's full text, so the list row and the text placed in the field match.
 */
package com.welmera.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Place suggestions for typed text from the Places Geo Data API, limited to the given bounds (null
 * for none) and filter. Each row shows a prediction's full text; getItem gives the prediction,
 * whose place id the caller resolves.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private static final String TAG = "PlaceAutocompleteAdapter";
    /**
     * Longest wait for one look-up; after it, await returns a result whose status is not success.
     */
    private static final long TIMEOUT_SECONDS = 60;

    private final GoogleApiClient mGoogleApiClient;
    private final LatLngBounds mBounds;
    private final AutocompleteFilter mPlaceFilter;
    private final Filter predictionFilter = new PredictionFilter();

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient, LatLngBounds bounds,
                                    AutocompleteFilter filter) {
        // simple_list_item_1, with text1 as the TextView that getView fills.
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // super.getView writes the prediction's toString() into text1; that text is replaced here.
        TextView text = (TextView) row.findViewById(android.R.id.text1);
        // getFullText(null) gives plain text with no style on the matched parts.
        text.setText(getItem(position).getFullText(null));
        return row;
    }

    @Override
    public Filter getFilter() {
        return predictionFilter;
    }

    /**
     * Asks the Geo Data API and waits for its answer; call off the main thread. Null when the
     * client is not connected or the look-up fails.
     */
    private List<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        if (!mGoogleApiClient.isConnected()) {
            Log.e(TAG, "Google API client is not connected for autocomplete query.");
            return null;
        }
        // Blocks the calling thread until the answer comes or the timeout passes.
        AutocompletePredictionBuffer buffer = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter)
                .await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        Status status = buffer.getStatus();
        if (!status.isSuccess()) {
            Log.e(TAG, "Autocomplete query failed: " + status);
            buffer.release();
            return null;
        }
        List<AutocompletePrediction> predictions = new ArrayList<>(buffer.getCount());
        for (AutocompletePrediction prediction : buffer) {
            predictions.add(prediction);
        }
        // Released on both exits after await, the failure return above and this one.
        buffer.release();
        return predictions;
    }

    /**
     * Looks up on the filter's worker thread and replaces the rows on the main thread.
     */
    private class PredictionFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null constraint or a failed look-up leaves values null and count 0; publishResults
            // then shows an empty list.
            if (constraint != null) {
                List<AutocompletePrediction> predictions = getAutocomplete(constraint);
                if (predictions != null) {
                    results.values = predictions;
                    results.count = predictions.size();
                }
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Off during the rebuild so that clear and addAll do not each trigger a redraw.
            setNotifyOnChange(false);
            clear();
            if (results.values != null) {
                addAll((List<AutocompletePrediction>) results.values);
            }
            // Also turns notify-on-change back on.
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The text an AutoCompleteTextView takes for a chosen row.
            if (resultValue instanceof AutocompletePrediction) {
                return ((AutocompletePrediction) resultValue).getFullText(null);
            }
            return super.convertResultToString(resultValue);
        }
    }
}
