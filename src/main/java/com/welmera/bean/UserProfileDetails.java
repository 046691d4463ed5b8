/*
 * Holds a user profile as twelve strings and moves all of them across Parcels. The strings cover
 * identity, profile image and path, two settings, two business names, friend and favourite counts
 * and isReport. writeToParcel and the Parcel constructor cover every field in declaration order,
 * from id to isReport. The public constructor takes ten arguments, and its frndsCount and favCount
 * land in userFrndsCount and userFavoritesCount.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserProfileDetails implements Parcelable {

    /**
     * Counts and flag-like values such as userPushNotifction, userRecentView and isReport are
     * strings, so readers compare or parse text.
     */
    public String id, firstName, lastName, userProfileImage, imagePath, userPushNotifction, userRecentView, businessNameEn,
            businessNameAr, userFrndsCount, userFavoritesCount, isReport;

    public static final Creator<UserProfileDetails> CREATOR = new Creator<UserProfileDetails>() {
        @Override
        public UserProfileDetails createFromParcel(Parcel in) {
            return new UserProfileDetails(in);
        }

        @Override
        public UserProfileDetails[] newArray(int size) {
            return new UserProfileDetails[size];
        }
    };

    /**
     * Has no parameters for businessNameEn or businessNameAr; all other fields come from the
     * arguments, with frndsCount and favCount renamed on assignment.
     */
    public UserProfileDetails(String id, String firstName, String lastName, String userProfileImage, String imagePath, String userPushNotifction,
                              String userRecentView, String frndsCount, String favCount, String isReport) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.userProfileImage = userProfileImage;
        this.imagePath = imagePath;
        this.userPushNotifction = userPushNotifction;
        this.userRecentView = userRecentView;
        this.businessNameEn = businessNameEn;
        this.businessNameAr = businessNameAr;
        this.userFrndsCount = frndsCount;
        this.userFavoritesCount = favCount;
        this.isReport = isReport;
    }

    /**
     * Reads twelve strings in declaration order to match writeToParcel, so both business names are
     * carried across whenever the sending object holds them.
     */
    protected UserProfileDetails(Parcel in) {
        id = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        userProfileImage = in.readString();
        imagePath = in.readString();
        userPushNotifction = in.readString();
        userRecentView = in.readString();
        businessNameEn = in.readString();
        businessNameAr = in.readString();
        userFrndsCount = in.readString();
        userFavoritesCount = in.readString();
        isReport = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the parcel layout; keep it in step with the Parcel constructor when
     * adding or removing fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(userProfileImage);
        dest.writeString(imagePath);
        dest.writeString(userPushNotifction);
        dest.writeString(userRecentView);
        dest.writeString(businessNameEn);
        dest.writeString(businessNameAr);
        dest.writeString(userFrndsCount);
        dest.writeString(userFavoritesCount);
        dest.writeString(isReport);
    }
}
