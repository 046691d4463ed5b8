/*
 * Stand-in for Google Play services' place picker (a host program on the device). The picker is
 * Play services' own screen: IntentBuilder.build gives the intent that starts it, and the result
 * comes back in the caller's onActivityResult. A test plays the picker by returning
 * resultIntentFor(place) as that result; getPlace reads the place from it.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Lets the user pick a place.
 */
public class PlacePicker {

    private static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_ADDRESS = "address";
    private static final String EXTRA_LAT_LNG = "lat_lng";

    private PlacePicker() {
    }

    /**
     * Reads the picked place from the picker's result, or null when it holds none.
     */
    public static Place getPlace(Intent data, Context context) {
        LatLng latLng = data.getParcelableExtra(EXTRA_LAT_LNG);
        if (latLng == null) {
            return null;
        }
        return new Place(data.getCharSequenceExtra(EXTRA_NAME), data.getCharSequenceExtra(EXTRA_ADDRESS), latLng);
    }

    /**
     * Test hook: the result data the picker returns when the user picks the given place.
     */
    public static Intent resultIntentFor(Place place) {
        return new Intent()
                .putExtra(EXTRA_NAME, place.getName())
                .putExtra(EXTRA_ADDRESS, place.getAddress())
                .putExtra(EXTRA_LAT_LNG, place.getLatLng());
    }

    /**
     * Builds the intent that starts the picker.
     */
    public static class IntentBuilder {

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // This stub never throws, whereas Play services throws when it is missing or needs an
            // update.
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
