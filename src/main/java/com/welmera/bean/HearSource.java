/*
 * Parcelable pair of an id and a display name. The private constructor reads id then name, the
 * same order writeToParcel writes them, and CREATOR is the hook Android uses to rebuild it.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One answer to "how did you hear about us", as sent back in about_us_source. Parcelled between
 * the two sign-up steps.
 */
public class HearSource implements Parcelable {
    public int id;
    public String name;

    /**
     * Empty constructor so callers can set id and name directly.
     */
    public HearSource() {
    }

    private HearSource(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HearSource> CREATOR = new Creator<HearSource>() {
        @Override
        public HearSource createFromParcel(Parcel source) {
            return new HearSource(source);
        }

        @Override
        public HearSource[] newArray(int size) {
            return new HearSource[size];
        }
    };
}
