/*
 * Carries one user entry through a Parcel so it can cross Android component boundaries: an id,
 * first and last names, a username, a profile image and a Facebook flag kept as a string. The
 * constructor takes userName before lstName, while the parcel stores lstName before userName.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BusinessFavorites implements Parcelable {
    public String id;
    public String userName;
    public String lstName;
    public String frstName;
    public String profileImage;
    public String isFacebook;

    public static final Creator<BusinessFavorites> CREATOR = new Creator<BusinessFavorites>() {
        @Override
        public BusinessFavorites createFromParcel(Parcel in) {
            return new BusinessFavorites(in);
        }

        @Override
        public BusinessFavorites[] newArray(int size) {
            return new BusinessFavorites[size];
        }
    };

    /**
     * The order here (id, frstName, lstName, userName, profileImage, isFacebook) must match
     * writeToParcel exactly, or the names land in the wrong fields.
     */
    protected BusinessFavorites(Parcel in) {
        id = in.readString();
        frstName = in.readString();
        lstName = in.readString();
        userName = in.readString();
        profileImage = in.readString();
        isFacebook = in.readString();
    }

    /**
     * userName is the third argument and lstName the fourth, which differs from the parcel order.
     * Two swapped arguments still compile, because every parameter is a String.
     */
    public BusinessFavorites(String id, String frstName, String userName, String lstName, String profileImage, String isFacebook) {
        this.id = id;
        this.frstName = frstName;
        this.userName = userName;
        this.lstName = lstName;
        this.profileImage = profileImage;
        this.isFacebook = isFacebook;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(frstName);
        parcel.writeString(lstName);
        parcel.writeString(userName);
        parcel.writeString(profileImage);
        parcel.writeString(isFacebook);
    }
}
