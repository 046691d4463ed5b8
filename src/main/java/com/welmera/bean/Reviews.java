/*
 * Carries one review across Parcels: author name, profile image, title, description, creation
 * date, rating, id, reply text and reply date, all strings. writeToParcel starts at profile_image
 * and puts userName last, and the private Parcel constructor reads in that same sequence, so the
 * two methods must be edited together.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Reviews implements Parcelable {
    public String userName, profile_image, review_title, review_description, created, rating, id, reply_date, review_reply;

    /**
     * Parameters take review_reply before reply_date, the reverse of the field declaration;
     * assignments go by name, so only callers must watch the order.
     */
    public Reviews(String userName, String profile_image, String review_title, String review_description, String created, String rating, String id, String review_reply, String reply_date) {
        this.userName = userName;
        this.profile_image = profile_image;
        this.review_title = review_title;
        this.review_description = review_description;
        this.created = created;
        this.rating = rating;
        this.id = id;
        this.review_reply = review_reply;
        this.reply_date = reply_date;
    }

    /**
     * Reads userName last, matching writeToParcel, even though it is the first constructor
     * parameter.
     */
    private Reviews(Parcel in) {
        profile_image = in.readString();
        review_title = in.readString();
        review_description = in.readString();
        created = in.readString();
        rating = in.readString();
        id = in.readString();
        review_reply = in.readString();
        reply_date = in.readString();
        userName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(profile_image);
        dest.writeString(review_title);
        dest.writeString(review_description);
        dest.writeString(created);
        dest.writeString(rating);
        dest.writeString(id);
        dest.writeString(review_reply);
        dest.writeString(reply_date);
        dest.writeString(userName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Reviews> CREATOR = new Creator<Reviews>() {
        @Override
        public Reviews createFromParcel(Parcel source) {
            return new Reviews(source);
        }

        @Override
        public Reviews[] newArray(int size) {
            return new Reviews[size];
        }
    };
}
