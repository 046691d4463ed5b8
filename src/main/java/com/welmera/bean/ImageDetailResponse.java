/*
 * Holds the details of one business image as strings: its id, like, comment and report flags,
 * image name and path, total like and comment counts, caption, replaceArray and is_tag. It passes
 * them through a Parcel. The constructor takes isReport before isComment, while the parcel stores
 * isComment before isReport. The reader and writer must keep the same eleven-string sequence.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageDetailResponse implements Parcelable {
    public String imageId;
    public String isLike;
    public String isComment;
    public String isReport;
    public String businessImageName;
    public String businessImagePath;
    public String totalLike;
    public String totalComment;
    public String caption;
    public String replaceArray;
    public String is_tag;

    /**
     * Follows writeToParcel's order. For example, the third string read is isComment and the
     * fourth is isReport.
     */
    protected ImageDetailResponse(Parcel in) {
        imageId=in.readString();
        isLike=in.readString();
        isComment=in.readString();
        isReport=in.readString();
        businessImageName=in.readString();
        businessImagePath=in.readString();
        totalLike=in.readString();
        totalComment=in.readString();
        caption=in.readString();
        replaceArray=in.readString();
        is_tag=in.readString();
    }

    /**
     * The third parameter is isReport and the fourth is isComment. Passing them in field order
     * swaps the two flags silently, since both are Strings.
     */
    public ImageDetailResponse(String imageId, String isLike, String isReport, String isComment, String businessImageName, String businessImagePath,String totalLike,String totalComment,String caption,String replaceArray,String is_tag) {
        this.imageId = imageId;
        this.isLike = isLike;
        this.isReport = isReport;
        this.isComment = isComment;
        this.businessImageName = businessImageName;
        this.businessImagePath = businessImagePath;
        this.totalLike=totalLike;
        this.totalComment=totalComment;
        this.caption=caption;
        this.replaceArray=replaceArray;
        this.is_tag=is_tag;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor. newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<ImageDetailResponse> CREATOR = new Creator<ImageDetailResponse>() {
        @Override
        public ImageDetailResponse createFromParcel(Parcel in) {
            return new ImageDetailResponse(in);
        }

        @Override
        public ImageDetailResponse[] newArray(int size) {
            return new ImageDetailResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(imageId);
        parcel.writeString(isLike);
        parcel.writeString(isComment);
        parcel.writeString(isReport);
        parcel.writeString(businessImageName);
        parcel.writeString(businessImagePath);
        parcel.writeString(totalLike);
        parcel.writeString(totalComment);
        parcel.writeString(caption);
        parcel.writeString(replaceArray);
        parcel.writeString(is_tag);
    }
}
