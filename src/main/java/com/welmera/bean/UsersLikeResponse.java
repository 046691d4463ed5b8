/*
 * Carries one user entry across Parcels: id, first and last name, profile image, a favourite time
 * and a current time, all as strings. The Parcel constructor reads the six values in the same
 * order writeToParcel writes them.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UsersLikeResponse implements Parcelable {

    public String id, firstName, lastName, profileImage, favTime, currrentTime;

    public static final Creator<UsersLikeResponse> CREATOR = new Creator<UsersLikeResponse>() {
        @Override
        public UsersLikeResponse createFromParcel(Parcel in) {
            return new UsersLikeResponse(in);
        }

        @Override
        public UsersLikeResponse[] newArray(int size) {
            return new UsersLikeResponse[size];
        }
    };

    /**
     * Parameter currentTime is stored in field currrentTime, the spelling the parcel code also
     * uses.
     */
    public UsersLikeResponse(String id, String firstName, String lastName, String profileImage, String favTime, String currentTime) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.profileImage = profileImage;
        this.favTime = favTime;
        this.currrentTime = currentTime;
    }

    protected UsersLikeResponse(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        profileImage = in.readString();
        favTime = in.readString();
        currrentTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six strings, nulls included; the order must match the Parcel constructor's reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(profileImage);
        dest.writeString(favTime);
        dest.writeString(currrentTime);
    }
}
