/*
 * Carries one favourited business image together with the user linked to it, all as strings. The
 * business side holds the image id, name and path, the business id, Arabic and English names, and
 * like, report and created values. The user side holds the first and last names, id, Facebook id
 * and flag, profile image and image path. The record also has like and comment flags, counts, a
 * caption, replaceArray and is_tag. Three orders are in play here: field declaration, constructor
 * parameters and the parcel sequence. Only the two Parcel methods have to agree with each other.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FavoritesItems implements Parcelable {
    public String businessImageId;
    public String businessImgName;
    public String businessId;
    public String businessLike;
    public String businesReport;
    public String businessCreated;
    public String businessNameAr;
    public String businessNameEn;
    public String userFrstName;
    public String userLastName;
    public String userProfileImg;
    public String fbId;
    public String isFacebook;
    public String userId;
    public String businessImgPath;
    public String UserImguserPath;
    /**
     * totalComment and totalLike are filled from constructor parameters named commentCount and
     * likeCount.
     */
    public String isLike,isComment,totalComment,totalLike,isReport,caption,replaceArray,is_tag;

    public static final Creator<FavoritesItems> CREATOR = new Creator<FavoritesItems>() {
        @Override
        public FavoritesItems createFromParcel(Parcel in) {
            return new FavoritesItems(in);
        }

        @Override
        public FavoritesItems[] newArray(int size) {
            return new FavoritesItems[size];
        }
    };

    /**
     * The parcel begins with the seven user fields (userFrstName through isFacebook), then the
     * business fields, then the flags and counts. This sequence is independent of the constructor
     * order, but all twenty-four strings must match writeToParcel position for position.
     */
    protected FavoritesItems(Parcel in) {
        userFrstName = in.readString();
        userLastName = in.readString();
        userId = in.readString();
        userProfileImg = in.readString();
        UserImguserPath=in.readString();
        fbId = in.readString();
        isFacebook = in.readString();
        businesReport=in.readString();
        businessCreated=in.readString();
        businessId=in.readString();
        businessImageId=in.readString();
        businessNameAr=in.readString();
        businessNameEn=in.readString();
        businessLike=in.readString();
        businessImgPath=in.readString();
        businessImgName=in.readString();
        isLike=in.readString();
        isComment=in.readString();
        totalComment=in.readString();
        totalLike=in.readString();
        isReport=in.readString();
        caption=in.readString();
        replaceArray=in.readString();
        is_tag=in.readString();
    }

    /**
     * Takes twenty-four positional String arguments. userId comes fourth, right after businessId,
     * and the counts arrive as likeCount then commentCount. Because every parameter is a String,
     * swapping two adjacent arguments compiles and quietly puts the values in the wrong fields.
     */
    public FavoritesItems(String businessImageId, String businessImgName, String businessId, String userId, String businessLike, String businesReport, String businessCreated, String businessNameAr, String businessNameEn, String userFrstName, String userLastName, String userProfileImg, String fbId, String isFacebook, String businessImgPath,String userImguserPath,String islike, String isComment, String likeCount, String commentCount,String isReport,String caption,String replaceArray,String is_tag) {
        this.businessImageId = businessImageId;
        this.businessImgName = businessImgName;
        this.businessId = businessId;
        this.userId = userId;
        this.businessLike = businessLike;
        this.businesReport = businesReport;
        this.businessCreated = businessCreated;
        this.businessNameAr = businessNameAr;
        this.businessNameEn = businessNameEn;
        this.userFrstName = userFrstName;
        this.userLastName = userLastName;
        this.userProfileImg = userProfileImg;
        this.fbId = fbId;
        this.isFacebook = isFacebook;
        this.businessImgPath=businessImgPath;
        // The parameter userImguserPath (lower-case u) is stored in the field UserImguserPath.
        this.UserImguserPath=userImguserPath;
        this.isLike=islike;
        this.isComment=isComment;
        // likeCount goes to totalLike and commentCount to totalComment. The parcel later writes
        // totalComment before totalLike, which works because the reader uses the same order.
        this.totalLike=likeCount;
        this.totalComment=commentCount;
        this.isReport=isReport;
        this.caption=caption;
        this.replaceArray=replaceArray;
        this.is_tag=is_tag;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads. For example, position 17 is isLike,
     * 18 is isComment, 19 is totalComment and 20 is totalLike.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(userFrstName);
        parcel.writeString(userLastName);
        parcel.writeString(userId);
        parcel.writeString(userProfileImg);
        parcel.writeString(UserImguserPath);
        parcel.writeString(fbId);
        parcel.writeString(isFacebook);
        parcel.writeString(businesReport);
        parcel.writeString(businessCreated);
        parcel.writeString(businessId);
        parcel.writeString(businessImageId);
        parcel.writeString(businessNameAr);
        parcel.writeString(businessNameEn);
        parcel.writeString(businessLike);
        parcel.writeString(businessImgPath);
        parcel.writeString(businessImgName);
        parcel.writeString(isLike);
        parcel.writeString(isComment);
        parcel.writeString(totalComment);
        parcel.writeString(totalLike);
        parcel.writeString(isReport);
        parcel.writeString(caption);
        parcel.writeString(replaceArray);
        parcel.writeString(is_tag);
    }
}
