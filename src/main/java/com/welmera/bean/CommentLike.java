/*
 * Holds one comment as strings: the author's username, two profile image fields, created and
 * current time values, a comment id, a caption and replaceArray. It moves through a Parcel in
 * field declaration order. Rebuilding from a Parcel goes only through CREATOR, because the Parcel
 * constructor is private.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentLike  implements Parcelable {
    public String profile_image_url,comment,created,username,profile_image,current_time,comment_id,caption,replaceArray;

    /**
     * The parameter replace_array is stored in the field replaceArray. Every other parameter goes
     * to the field with the same name.
     */
    public CommentLike(String profile_image_url, String comment, String created, String username, String profile_image, String current_time,String comment_id,String caption,String replace_array) {
        this.profile_image_url=profile_image_url;
        this.comment=comment;
        this.created=created;
        this.username=username;
        this.profile_image=profile_image;
        this.current_time=current_time;
        this.comment_id=comment_id;
        this.caption=caption;
        this.replaceArray=replace_array;
    }

    /**
     * Reads the nine strings in the same sequence writeToParcel writes them, from
     * profile_image_url through replaceArray.
     */
    private CommentLike(Parcel in) {
        profile_image_url = in.readString();
        comment = in.readString();
        created = in.readString();
        username = in.readString();
        profile_image=in.readString();
        current_time=in.readString();
        comment_id =in.readString();
        caption=in.readString();
        replaceArray=in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(profile_image_url);
        dest.writeString(comment);
        dest.writeString(created);
        dest.writeString(username);
        dest.writeString(profile_image);
        dest.writeString(current_time);
        dest.writeString(comment_id);
        dest.writeString(caption);
        dest.writeString(replaceArray);
    }

    /**
     * Parcelable.Creator is the same interface as the plain Creator used in the other classes,
     * written here with its full name.
     */
    public static final Parcelable.Creator<CommentLike> CREATOR
            = new Parcelable.Creator<CommentLike>() {
        public CommentLike createFromParcel(Parcel in) {
            return new CommentLike(in);
        }

        public CommentLike[] newArray(int size) {
            return new CommentLike[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
