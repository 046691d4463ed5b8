/*
 * Parcelable value of latitude, longitude and address text. Both doubles are written before the
 * string and read back in that same order; changing one side without the other would shift every
 * field.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point on the map with the address text it was picked or geocoded from. Not to be confused
 * with android.location.Location.
 */
public class Location implements Parcelable {
    public double lat;
    /**
     * Longitude; readAddresses fills it from the server's lng value.
     */
    public double longi;
    public String address;

    /**
     * Arguments are latitude, then longitude, then address.
     */
    public Location(double lat, double longi, String address) {
        this.lat = lat;
        this.longi = longi;
        this.address = address;
    }

    private Location(Parcel in) {
        lat = in.readDouble();
        longi = in.readDouble();
        address = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(longi);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
