/*
 * Turns a latitude and longitude into one line of postal address text on a background thread and
 * hands it back through a Handler. The thread asks the Geocoder for one match and joins that
 * match's address lines with commas. It always sends exactly one Message, so callers get a reply
 * even when the lookup fails.
 */
package com.welmera.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding off the UI thread. The result reaches the handler as a Message: what 1 with
 * the address text under "address", or what 0 when no address was found.
 */
public class LocationAddress {
    private static final String TAG = "LocationAddress";

    public static void getAddressFromLocation(final double latitude, final double longitude,
                                              final Context context, final Handler handler) {
        // Every call starts its own thread, so overlapping lookups may answer in any order; the
        // Message is handled on the thread of the handler's Looper.
        new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                try {
                    List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        StringBuilder sb = new StringBuilder();
                        // Example: lines "A" and "B" become "A, B"; when the address has no lines
                        // the loop does not run and result stays null.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            if (i > 0) {
                                sb.append(", ");
                            }
                            sb.append(address.getAddressLine(i));
                        }
                        if (sb.length() > 0) {
                            result = sb.toString();
                        }
                    }
                } catch (IOException e) {
                    // A failed lookup is only logged; result stays null and the handler still gets
                    // what 0.
                    Log.e(TAG, "Unable to connect to Geocoder", e);
                }
                Message message = Message.obtain(handler);
                if (result != null) {
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("address", result);
                    message.setData(bundle);
                } else {
                    message.what = 0;
                }
                message.sendToTarget();
            }
        }.start();
    }
}
