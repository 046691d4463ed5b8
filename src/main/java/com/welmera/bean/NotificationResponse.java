/*
 * Carries one notification's display data across Android Parcels as fifteen string fields. These
 * cover a push message, image name, path, id and caption, like and comment state and counts,
 * replaceArray, logged_id, logged_userName and business identifiers. Every value, counts and
 * like/comment state included, is a string, so readers must parse or compare text. writeToParcel
 * and the Parcel constructor list all fifteen fields in one order, and CREATOR routes unparcelling
 * through that constructor.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationResponse implements Parcelable {

    /**
     * isLike, isComment, commentCount and likeCount are strings rather than booleans or ints, so
     * any parsing, and any handling of null, falls to the code that reads them.
     */
    public String profileImage, pushMsg, imageName, isLike, isComment, commentCount, likeCount, imagePath, image_Id, caption;
    public String replaceArray, logged_id, logged_userName,businessId, businessName;

    /**
     * Reads in exactly the order writeToParcel writes, from profileImage to businessName; adding a
     * field to one method but not the other shifts every later value.
     */
    protected NotificationResponse(Parcel in) {
        profileImage = in.readString();
        pushMsg = in.readString();
        imageName = in.readString();
        isLike = in.readString();
        isComment = in.readString();
        commentCount = in.readString();
        likeCount = in.readString();
        imagePath = in.readString();
        image_Id = in.readString();
        caption = in.readString();
        replaceArray = in.readString();
        logged_id = in.readString();
        logged_userName = in.readString();
        businessId = in.readString();
        businessName = in.readString();
    }

    /**
     * Parameter imageId fills field image_Id, and logged_user_name fills logged_userName; every
     * other parameter maps to the field of the same name.
     */
    public NotificationResponse(String profileImage, String pushMsg, String imageName, String isLike, String isComment, String commentCount, String likeCount, String imagePath, String imageId, String caption, String replaceArray, String logged_id, String logged_user_name, String businessId, String businessName) {
        this.profileImage = profileImage;
        this.pushMsg = pushMsg;
        this.imageName = imageName;
        this.isLike = isLike;
        this.isComment = isComment;
        this.commentCount = commentCount;
        this.likeCount = likeCount;
        this.imagePath = imagePath;
        this.image_Id = imageId;
        this.caption = caption;
        this.replaceArray = replaceArray;
        this.logged_id = logged_id;
        this.logged_userName = logged_user_name;
        this.businessId = businessId;
        this.businessName = businessName;
    }

    public static final Creator<NotificationResponse> CREATOR = new Creator<NotificationResponse>() {
        @Override
        public NotificationResponse createFromParcel(Parcel in) {
            return new NotificationResponse(in);
        }

        @Override
        public NotificationResponse[] newArray(int size) {
            return new NotificationResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all fifteen fields as strings, nulls included; this order is what the Parcel
     * constructor relies on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(profileImage);
        dest.writeString(pushMsg);
        dest.writeString(imageName);
        dest.writeString(isLike);
        dest.writeString(isComment);
        dest.writeString(commentCount);
        dest.writeString(likeCount);
        dest.writeString(imagePath);
        dest.writeString(image_Id);
        dest.writeString(caption);
        dest.writeString(replaceArray);
        dest.writeString(logged_id);
        dest.writeString(logged_userName);
        dest.writeString(businessId);
        dest.writeString(businessName);
    }
}
