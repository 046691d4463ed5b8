/*
 * Carries one address between screens as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order (city, location, address, mobileno,
 * landline), because a Parcel stores no field names and a mismatch shifts every later value.
 * CREATOR is the hook Android uses to rebuild an instance from a Parcel.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One business address: its city, its map location and two phone numbers. city and location may
 * be null; both travel inside the parcel as nested Parcelables.
 */
public class Addresses implements Parcelable {
    public City city;
    public Location location;
    public String address;
    public String mobileno;
    public String landline;

    /**
     * The third argument is an extra address line; every caller passes "".
     */
    public Addresses(City city, Location location, String address, String mobileno, String landline) {
        this.city = city;
        this.location = location;
        this.address = address;
        this.mobileno = mobileno;
        this.landline = landline;
    }

    private Addresses(Parcel in) {
        // Each nested read needs its class's loader so that class's CREATOR can be found; a null
        // written by writeParcelable reads back as null.
        city = in.readParcelable(City.class.getClassLoader());
        location = in.readParcelable(Location.class.getClassLoader());
        address = in.readString();
        mobileno = in.readString();
        landline = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(city, flags);
        dest.writeParcelable(location, flags);
        dest.writeString(address);
        dest.writeString(mobileno);
        dest.writeString(landline);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }

    public static final Creator<Addresses> CREATOR = new Creator<Addresses>() {
        @Override
        public Addresses createFromParcel(Parcel source) {
            return new Addresses(source);
        }

        @Override
        public Addresses[] newArray(int size) {
            return new Addresses[size];
        }
    };
}
