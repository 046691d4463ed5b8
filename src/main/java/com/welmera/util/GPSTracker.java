/*
 * Reads a cached location once in the constructor and never asks for updates, so callers create a
 * new tracker to get a fresher value. Callers check canGetLocation before the latitude and
 * longitude getters, which dereference the stored Location directly, and can call
 * showSettingsAlert when it is false to send the user to the system location screen.
 */
package com.welmera.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.welmera.R;

/**
 * One-shot read of the device's last known location, taken when the tracker is created. The GPS
 * fix is preferred over the network one; only enabled providers are asked.
 */
public class GPSTracker {
    private final Context mContext;
    private Location location;

    public GPSTracker(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS is tried first; the network provider is asked only when GPS is off or has no
            // cached fix, e.g. GPS enabled but never fixed falls through to network.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // Without the location permission there is no fix to offer.
            location = null;
        }
    }

    /**
     * True when an enabled provider had a last known location.
     */
    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * Only meaningful after canGetLocation() returned true.
     */
    public double getLatitude() {
        // Throws NullPointerException when no location was found.
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /**
     * Offers the system location settings. Needs an Activity context.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(mContext.getResources().getString(R.string.app_name));
        alertDialog.setMessage(mContext.getResources().getString(R.string.GpsEnabled));
        alertDialog.setPositiveButton(mContext.getResources().getString(R.string.settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses the dialog before leaving for the settings screen; the tracker
                        // is not refreshed on return.
                        dialog.cancel();
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        alertDialog.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }
}
