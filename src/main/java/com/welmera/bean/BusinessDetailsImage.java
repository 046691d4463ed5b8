/*
 * Holds one image's display data as strings: its URL, like and comment flags, counts, caption and
 * related values. Android passes it between components through a Parcel. The public constructor
 * fills every field except userName and profileimage, which stay null unless they are assigned
 * directly, yet both are still carried through the parcel. A Parcel stores values by position, not
 * by name, so writeToParcel and the Parcel constructor must keep the same order. CREATOR is the
 * entry point Android uses to rebuild instances.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BusinessDetailsImage implements Parcelable {
    public String day;
    public String imageUrl;
    public String favrite;
    public String comment;
    public String islike;
    public String iscomment;
    public String userName;
    public String profileimage;
    public String id;
    public String totalLikeCount, totalCommentCount,caption,replaceArray;
    public String isReport,is_tag;

    /**
     * Android finds this static field by its name when unparcelling. newArray only allocates a
     * typed array whose slots are all null.
     */
    public static final Creator<BusinessDetailsImage> CREATOR = new Creator<BusinessDetailsImage>() {
        @Override
        public BusinessDetailsImage createFromParcel(Parcel in) {
            return new BusinessDetailsImage(in);
        }

        @Override
        public BusinessDetailsImage[] newArray(int size) {
            return new BusinessDetailsImage[size];
        }
    };

    /**
     * The parameter order (id first, then imageUrl, and day fifth) differs from the parcel order,
     * so callers must follow this signature rather than the field list.
     */
    public BusinessDetailsImage(String id,String imageUrl, String favrite, String comment, String day, String islike, String iscomment, String totalLikeCount, String totalCommentCount ,String caption,String replaceArray,String isReport,String is_tag) {
        this.id=id;
        this.day = day;
        this.imageUrl = imageUrl;
        this.favrite = favrite;
        this.comment = comment;
        this.iscomment = iscomment;
        this.islike = islike;
        this.totalLikeCount = totalLikeCount;
        this.totalCommentCount = totalCommentCount;
        this.caption=caption;
        this.replaceArray=replaceArray;
        this.isReport=isReport;
        this.is_tag=is_tag;
    }

    /**
     * Reads the fifteen strings in exactly the order writeToParcel writes them. For example, day
     * is the fourth value written and the fourth read. Adding a field to only one of the two
     * methods shifts every later value.
     */
    protected BusinessDetailsImage(Parcel in) {
        imageUrl = in.readString();
        favrite = in.readString();
        comment = in.readString();
        day = in.readString();
        id=in.readString();
        userName=in.readString();
        profileimage=in.readString();
        islike = in.readString();
        iscomment = in.readString();
        totalLikeCount = in.readString();
        totalCommentCount = in.readString();
        caption=in.readString();
        replaceArray=in.readString();
        isReport=in.readString();
        is_tag=in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(imageUrl);
        parcel.writeString(favrite);
        parcel.writeString(comment);
        parcel.writeString(day);
        parcel.writeString(id);
        parcel.writeString(userName);
        parcel.writeString(profileimage);
        parcel.writeString(islike);
        parcel.writeString(iscomment);
        parcel.writeString(totalLikeCount);
        parcel.writeString(totalCommentCount);
        parcel.writeString(caption);
        parcel.writeString(replaceArray);
        parcel.writeString(isReport);
        parcel.writeString(is_tag);
    }
}
