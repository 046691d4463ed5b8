/*
 * Parcelable city record: the private constructor reads id, name and namear in exactly the order
 * writeToParcel writes them, and CREATOR rebuilds it, which lets Addresses nest it inside its own
 * parcel.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city from the server's city list. name is the English name and namear the Arabic one; id is
 * compared with == by callers, so it is a primitive int.
 */
public class City implements Parcelable {
    public int id;
    public String name;
    public String namear;

    /**
     * No-argument so callers can fill the public fields one at a time, as readAddresses does.
     */
    public City() {
    }

    private City(Parcel in) {
        id = in.readInt();
        name = in.readString();
        namear = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(namear);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
