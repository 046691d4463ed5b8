/*
 * Pairs a Facebook id with an app user id and is Parcelable. Its equals also matches an FbFrnds
 * whose id equals fb_id, mirroring the check in FbFrnds.equals.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FacebookFollowingUsers implements Parcelable {
    public String fb_id;
    public String user_id;

    public static final Creator<FacebookFollowingUsers> CREATOR = new Creator<FacebookFollowingUsers>() {
        @Override
        public FacebookFollowingUsers createFromParcel(Parcel in) {
            return new FacebookFollowingUsers(in);
        }

        @Override
        public FacebookFollowingUsers[] newArray(int size) {
            return new FacebookFollowingUsers[size];
        }
    };

    protected FacebookFollowingUsers(Parcel in) {
        fb_id = in.readString();
        user_id = in.readString();
    }

    public FacebookFollowingUsers(String fb_id, String user_id) {
        this.fb_id = fb_id;
        this.user_id = user_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(fb_id);
        parcel.writeString(user_id);
    }

    @Override
    public boolean equals(Object obj) {

        // For an FbFrnds argument, the result compares fb_id with that object's id. For example,
        // fb_id "42" equals an FbFrnds with id "42". Any other argument, including another
        // FacebookFollowingUsers, falls back to Object.equals identity.
        if(obj instanceof FbFrnds) {
            return fb_id.equals(((FbFrnds) obj).id);
        }

        return super.equals(obj);
    }
}
