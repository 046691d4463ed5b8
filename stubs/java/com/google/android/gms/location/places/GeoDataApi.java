/*
 * Stand-in for Google Play services' Places API (a host program on the device). Look-ups answer
 * from the place table that the stub server serves for Google's web APIs: an HTTP GET to
 * Config.getMapsHost(client's context, "https://maps.googleapis.com") plus
 * /maps/api/place/details/json?placeid=.. or /maps/api/place/autocomplete/json?input=.. . A failed
 * request or an answer whose status is not OK (ZERO_RESULTS for autocomplete) gives a result with
 * a failed status and no entries.
 */
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.welmera.util.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Place details and autocomplete look-ups.
 */
public class GeoDataApi {

    private static final int SUCCESS = 0;
    private static final int NETWORK_ERROR = 7;
    private static final int ERROR = 13;

    GeoDataApi() {
    }

    public PendingResult<PlaceBuffer> getPlaceById(final GoogleApiClient client, final String... placeIds) {
        return new WebLookup<PlaceBuffer>() {
            @Override
            PlaceBuffer lookup(int timeoutMillis) {
                List<Place> places = new ArrayList<>();
                try {
                    for (String placeId : placeIds) {
                        JSONObject answer = get(client, "/maps/api/place/details/json?placeid="
                                + URLEncoder.encode(placeId, "UTF-8"), timeoutMillis);
                        String status = answer.getString("status");
                        if (!status.equals("OK")) {
                            return new PlaceBuffer(new Status(ERROR, status), new ArrayList<Place>());
                        }
                        JSONObject result = answer.getJSONObject("result");
                        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                        places.add(new Place(result.getString("name"), result.getString("formatted_address"),
                                new LatLng(location.getDouble("lat"), location.getDouble("lng"))));
                    }
                    return new PlaceBuffer(new Status(SUCCESS, null), places);
                } catch (IOException e) {
                    return new PlaceBuffer(new Status(NETWORK_ERROR, e.toString()), new ArrayList<Place>());
                } catch (JSONException e) {
                    return new PlaceBuffer(new Status(ERROR, e.toString()), new ArrayList<Place>());
                }
            }
        };
    }

    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            final GoogleApiClient client, final String query, LatLngBounds bounds, AutocompleteFilter filter) {
        return new WebLookup<AutocompletePredictionBuffer>() {
            @Override
            AutocompletePredictionBuffer lookup(int timeoutMillis) {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                try {
                    JSONObject answer = get(client, "/maps/api/place/autocomplete/json?input="
                            + URLEncoder.encode(query, "UTF-8"), timeoutMillis);
                    String status = answer.getString("status");
                    if (!status.equals("OK") && !status.equals("ZERO_RESULTS")) {
                        return new AutocompletePredictionBuffer(new Status(ERROR, status), predictions);
                    }
                    JSONArray found = answer.optJSONArray("predictions");
                    for (int i = 0; found != null && i < found.length(); i++) {
                        JSONObject prediction = found.getJSONObject(i);
                        predictions.add(new AutocompletePrediction(prediction.getString("description"),
                                prediction.getString("place_id")));
                    }
                    return new AutocompletePredictionBuffer(new Status(SUCCESS, null), predictions);
                } catch (IOException e) {
                    return new AutocompletePredictionBuffer(new Status(NETWORK_ERROR, e.toString()),
                            new ArrayList<AutocompletePrediction>());
                } catch (JSONException e) {
                    return new AutocompletePredictionBuffer(new Status(ERROR, e.toString()),
                            new ArrayList<AutocompletePrediction>());
                }
            }
        };
    }

    private static JSONObject get(GoogleApiClient client, String pathAndQuery, int timeoutMillis)
            throws IOException, JSONException {
        URL url = new URL(Config.getMapsHost(client.getContext(), "https://maps.googleapis.com") + pathAndQuery);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A look-up that runs when its result is asked for: on a background thread, delivering on the
     * main looper, for setResultCallback; on the calling thread, within the given time, for await.
     */
    private abstract static class WebLookup<R> extends PendingResult<R> {

        /**
         * @param timeoutMillis connect and read timeout; 0 waits as long as it takes
         */
        abstract R lookup(int timeoutMillis);

        @Override
        public void setResultCallback(final ResultCallback<? super R> callback) {
            // Each call starts a new look-up, and await starts another. Play services makes one
            // request per PendingResult and lets its result be taken only once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final R result = lookup(0);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }).start();
        }

        @Override
        public R await(long time, TimeUnit unit) {
            // Here the time limits each connect and each read of every request, not the whole
            // look-up as in Play services, so await can run longer. A timeout comes back as a
            // NETWORK_ERROR status, not TIMEOUT.
            return lookup((int) unit.toMillis(time));
        }
    }
}
