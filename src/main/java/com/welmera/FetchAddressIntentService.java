/*
 * Runs on IntentService's worker thread, handling one intent at a time, so the blocking Geocoder
 * call stays off the main thread. onHandleIntent takes the first address found or picks an error
 * text, and deliverResult sends that string and a result code in a Bundle.
 */
package com.welmera;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes the Location in LOCATION_DATA_EXTRA with Geocoder and sends the address text,
 * its lines joined by commas, to the ResultReceiver in RECEIVER under RESULT_DATA_KEY:
 * SUCCESS_RESULT with the address, or FAILURE_RESULT with an error message.
 */
public class FetchAddressIntentService extends IntentService {

    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    /**
     * These extra keys are private, so callers in other classes must put the same string values by
     * hand.
     */
    private static final String RECEIVER = "com.welmera.RECEIVER";
    private static final String LOCATION_DATA_EXTRA = "com.welmera.LOCATION_DATA_EXTRA";
    public static final String RESULT_DATA_KEY = "com.welmera.RESULT_DATA_KEY";

    private static final String TAG = "FetchAddressService";

    public FetchAddressIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        Location location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);

        List<Address> addresses = null;
        String errorMessage = "";
        try {
            // Asks for at most one result. Any exception, such as a missing geocoder backend or an
            // I/O error, sets the service-unavailable message.
            addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
            errorMessage = getString(R.string.screens_address_service_unavailable);
            Log.e(TAG, errorMessage, e);
        }

        if (addresses == null || addresses.isEmpty()) {
            // The not-found text is used only when no exception occurred; otherwise the earlier
            // message is kept.
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.screens_address_not_found);
            }
            deliverResult(receiver, FAILURE_RESULT, errorMessage);
        } else {
            Address address = addresses.get(0);
            ArrayList<String> lines = new ArrayList<>();
            // The address line index is inclusive. For lines "12 Main St" and "Springfield" the
            // result is "12 Main St, Springfield".
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.add(address.getAddressLine(i));
            }
            deliverResult(receiver, SUCCESS_RESULT, TextUtils.join(", ", lines));
        }
    }

    private void deliverResult(ResultReceiver receiver, int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_KEY, message);
        receiver.send(resultCode, bundle);
    }
}
