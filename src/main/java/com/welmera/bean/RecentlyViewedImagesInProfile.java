/*
 * Holds a recently viewed entry, made up of id, name, creation time and businessImgPath, all as
 * strings. It is moved across Parcels with id, name, created and businessImgPath written and read
 * in that order. equals treats two entries as the same when their id strings match, so lookups
 * that use equals find a match by id alone.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecentlyViewedImagesInProfile implements Parcelable {
    public String id, name, created, businessImgPath;

    public RecentlyViewedImagesInProfile(String id, String name, String created, String businessImgPath) {
        this.id = id;
        this.name = name;
        this.created = created;
        this.businessImgPath = businessImgPath;
    }

    protected RecentlyViewedImagesInProfile(Parcel in) {
        id = in.readString();
        name = in.readString();
        created = in.readString();
        businessImgPath = in.readString();
    }

    public static final Creator<RecentlyViewedImagesInProfile> CREATOR = new Creator<RecentlyViewedImagesInProfile>() {
        @Override
        public RecentlyViewedImagesInProfile createFromParcel(Parcel in) {
            return new RecentlyViewedImagesInProfile(in);
        }

        @Override
        public RecentlyViewedImagesInProfile[] newArray(int size) {
            return new RecentlyViewedImagesInProfile[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four strings in the order the Parcel constructor reads them.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(created);
        dest.writeString(businessImgPath);

    }

    /**
     * Compares only id, ignoring name, created and businessImgPath; null or any other type gives
     * false, while this.id is dereferenced directly.
     */
    public boolean equals(Object object) {
        boolean sameSame = false;
        if (object instanceof RecentlyViewedImagesInProfile) {
            RecentlyViewedImagesInProfile other = (RecentlyViewedImagesInProfile) object;
            sameSame = this.id.equals(other.id);
        }
        return sameSame;
    }
}
