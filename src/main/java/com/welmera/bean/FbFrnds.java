/*
 * Holds a Facebook friend's id, name and picture plus a following flag kept as a string, and is
 * Parcelable. Its equals also accepts a FacebookFollowingUsers and compares id with that object's
 * fb_id, mirroring the check in FacebookFollowingUsers.equals.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FbFrnds implements Parcelable
{
    public String id;
    public String name;
    public String profilePic;
    public String isFollowing;
    public static final Creator<FbFrnds> CREATOR = new Creator<FbFrnds>() {
        @Override
        public FbFrnds createFromParcel(Parcel in) {
            return new FbFrnds(in);
        }

        @Override
        public FbFrnds[] newArray(int size) {
            return new FbFrnds[size];
        }
    };

    public FbFrnds(String id, String name, String profilePic, String isFollowing) {
        this.id = id;
        this.name = name;
        this.profilePic = profilePic;
        this.isFollowing = isFollowing;
    }

    /**
     * Reads the four strings in the order writeToParcel writes them: id, name, profilePic,
     * isFollowing.
     */
    protected FbFrnds(Parcel in) {
        id = in.readString();
        name = in.readString();
        profilePic = in.readString();
        isFollowing = in.readString();
    }

    /**
     * Leaves all four fields null until they are assigned directly.
     */
    public FbFrnds() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(profilePic);
        parcel.writeString(isFollowing);
    }

    @Override
    public boolean equals(Object other) {

        // For example, id "42" equals a FacebookFollowingUsers whose fb_id is "42". For every
        // other type, including another FbFrnds, equality is Object.equals identity.
        if( other instanceof FacebookFollowingUsers)
        {
            return id.equals(((FacebookFollowingUsers) other).fb_id);
        }

        return super.equals(other);
    }

}
