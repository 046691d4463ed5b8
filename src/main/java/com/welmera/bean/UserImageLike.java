/*
 * Represents one image entry as strings: a like flag, id, name, caption, owning business,
 * uploader, like count, report count and creation time. It is passed across Parcels. writeToParcel
 * and the Parcel constructor share the order islike, imageId, imageName, caption, businessId,
 * uploadedBy, imageLikeCount, imageReportCount, created.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserImageLike implements Parcelable {
    public String islike, imageId, imageName, caption, businessId, uploadedBy, imageLikeCount, imageReportCount, created;

    public static final Creator<UserImageLike> CREATOR = new Creator<UserImageLike>() {
        @Override
        public UserImageLike createFromParcel(Parcel in) {
            return new UserImageLike(in);
        }

        @Override
        public UserImageLike[] newArray(int size) {
            return new UserImageLike[size];
        }
    };

    /**
     * Parameters take imageLikeCount before uploadedBy, the reverse of the parcel order; both are
     * strings, so swapped arguments still compile and must be checked at call sites.
     */
    public UserImageLike(String islike, String imageId, String imageName, String caption, String businessId, String imageLikeCount, String uploadedBy, String imageReportCount, String created) {
        this.islike = islike;
        this.imageId = imageId;
        this.imageName = imageName;
        this.caption = caption;
        this.businessId = businessId;
        this.imageLikeCount = imageLikeCount;
        this.uploadedBy = uploadedBy;
        this.imageReportCount = imageReportCount;
        this.created = created;
    }

    /**
     * Reads uploadedBy before imageLikeCount, matching writeToParcel rather than the constructor's
     * argument order.
     */
    protected UserImageLike(Parcel in) {
        islike = in.readString();
        imageId = in.readString();
        imageName = in.readString();
        caption = in.readString();
        businessId = in.readString();
        uploadedBy = in.readString();
        imageLikeCount = in.readString();
        imageReportCount = in.readString();
        created = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(islike);
        dest.writeString(imageId);
        dest.writeString(imageName);
        dest.writeString(caption);
        dest.writeString(businessId);
        dest.writeString(uploadedBy);
        dest.writeString(imageLikeCount);
        dest.writeString(imageReportCount);
        dest.writeString(created);
    }
}
