/*
 * Holds one favourite business as seven strings: id, two name strings, two description strings, an
 * image name and an image path. These are moved across Parcels. The public constructor,
 * writeToParcel and the Parcel constructor all use the same field order from businessID to
 * businessImagePath, so a new field needs the same slot in all three.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserBusinessFavorites implements Parcelable {

    public String businessID, businessNameEn, businessNameAr, descriptionEn, decriptionAr, businessImage, businessImagePath;

    public static final Creator<UserBusinessFavorites> CREATOR = new Creator<UserBusinessFavorites>() {
        @Override
        public UserBusinessFavorites createFromParcel(Parcel in) {
            return new UserBusinessFavorites(in);
        }

        @Override
        public UserBusinessFavorites[] newArray(int size) {
            return new UserBusinessFavorites[size];
        }
    };

    public UserBusinessFavorites(String businessID, String businessNameEn, String businessNameAr, String descriptionEn, String decriptionAr, String businessImage, String businessImagePath) {
        this.businessID = businessID;
        this.businessNameEn = businessNameEn;
        this.businessNameAr = businessNameAr;
        this.descriptionEn = descriptionEn;
        this.decriptionAr = decriptionAr;
        this.businessImage = businessImage;
        this.businessImagePath = businessImagePath;
    }

    /**
     * CREATOR calls this; it reads exactly the seven strings writeToParcel writes and in the same
     * order, since the parcel carries no field names or tags.
     */
    protected UserBusinessFavorites(Parcel in) {
        businessID = in.readString();
        businessNameEn = in.readString();
        businessNameAr = in.readString();
        descriptionEn = in.readString();
        decriptionAr = in.readString();
        businessImage = in.readString();
        businessImagePath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nulls as well as values, so a field left null on the sender comes back null on the
     * receiver.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(businessID);
        dest.writeString(businessNameEn);
        dest.writeString(businessNameAr);
        dest.writeString(descriptionEn);
        dest.writeString(decriptionAr);
        dest.writeString(businessImage);
        dest.writeString(businessImagePath);
    }
}
