/*
 * Represents a tagged image with its business's names and image paths, stored as eleven strings
 * and moved across Parcels. equals and hashCode both look only at imdId. Two instances with the
 * same imdId therefore match in lists and collapse to one entry in hash-based sets and maps,
 * whatever their other fields hold. Writing and reading use one order, with businessNameEn before
 * businessNameAr.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserProfileRecentTagged implements Parcelable {

    public String imdId, imageName, caption, businessId, uploadBy, imageLikeCount, imgReportCount, businessNameEn, businessNameAr, businessImagePath,
            businessUserImagePath;

    public static final Creator<UserProfileRecentTagged> CREATOR = new Creator<UserProfileRecentTagged>() {
        @Override
        public UserProfileRecentTagged createFromParcel(Parcel in) {
            return new UserProfileRecentTagged(in);
        }

        @Override
        public UserProfileRecentTagged[] newArray(int size) {
            return new UserProfileRecentTagged[size];
        }
    };

    /**
     * Takes businessNameAr before businessNameEn, the reverse of the field and parcel order; both
     * are strings, so a swapped call still compiles.
     */
    public UserProfileRecentTagged(String imdId, String imageName, String caption, String businessId, String uploadBy, String imageLikeCount,
                                   String imgReportCount, String businessNameAr, String businessNameEn, String businessImagePath, String businessUserImagePath) {
        this.imdId = imdId;
        this.imageName = imageName;
        this.caption = caption;
        this.businessId = businessId;
        this.uploadBy = uploadBy;
        this.imageLikeCount = imageLikeCount;
        this.imgReportCount = imgReportCount;
        this.businessNameAr = businessNameAr;
        this.businessNameEn = businessNameEn;
        this.businessImagePath = businessImagePath;
        this.businessUserImagePath = businessUserImagePath;
    }

    /**
     * Reads businessNameEn then businessNameAr, following writeToParcel rather than the
     * constructor's argument order.
     */
    protected UserProfileRecentTagged(Parcel in) {
        imdId = in.readString();
        imageName = in.readString();
        caption = in.readString();
        businessId = in.readString();
        uploadBy = in.readString();
        imageLikeCount = in.readString();
        imgReportCount = in.readString();
        businessNameEn = in.readString();
        businessNameAr = in.readString();
        businessImagePath = in.readString();
        businessUserImagePath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imdId);
        dest.writeString(imageName);
        dest.writeString(caption);
        dest.writeString(businessId);
        dest.writeString(uploadBy);
        dest.writeString(imageLikeCount);
        dest.writeString(imgReportCount);
        dest.writeString(businessNameEn);
        dest.writeString(businessNameAr);
        dest.writeString(businessImagePath);
        dest.writeString(businessUserImagePath);
    }

    /**
     * Returns false for null or any other type; otherwise it compares imdId only, dereferencing
     * this.imdId directly. Two tags with imdId "5" but different captions compare equal.
     */
    public boolean equals(Object object) {
        boolean sameSame = false;
        if (object instanceof UserProfileRecentTagged) {
            UserProfileRecentTagged other = (UserProfileRecentTagged) object;
            sameSame = this.imdId.equals(other.imdId);
        }
        return sameSame;
    }

    /**
     * From imdId alone, to agree with equals.
     */
    @Override
    public int hashCode() {
        return imdId.hashCode();
    }
}
