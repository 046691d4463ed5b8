/*
 * Describes a user in follow and friend lists: id, username, first and last names, role id, a
 * created value and profile image, plus three int flags for Facebook, follow and report state. It
 * is Parcelable. equals matches another instance by id, or a String by the first and last names
 * joined together. toString returns only firstName. The two-argument constructor builds a minimal
 * instance that sets only firstName and id.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Follow_Fnds_Response implements Parcelable {
    public String id;
    public String userName;
    public String firstName;
    public String lastName;
    public String role_id;
    public String created;
    public String profile_image;
    public int is_Facebook;
    public int isFollow;
    public int isReport;

    public static final Creator<Follow_Fnds_Response> CREATOR = new Creator<Follow_Fnds_Response>() {
        @Override
        public Follow_Fnds_Response createFromParcel(Parcel in) {
            return new Follow_Fnds_Response(in);
        }

        @Override
        public Follow_Fnds_Response[] newArray(int size) {
            return new Follow_Fnds_Response[size];
        }
    };

    /**
     * Reads seven strings and then three ints, matching writeToParcel. Each readInt must pair with
     * the writeInt at the same position, or the later values are misread.
     */
    protected Follow_Fnds_Response(Parcel in) {
        id = in.readString();
        userName = in.readString();
        role_id = in.readString();
        profile_image = in.readString();
        created = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        is_Facebook = in.readInt();
        isFollow = in.readInt();
        isReport=in.readInt();

    }

    /**
     * The parameter order (created before firstName, profile_image before lastName) differs from
     * the parcel order. All the String parameters accept each other's values without a compile
     * error.
     */
    public Follow_Fnds_Response(String id, String userName, String role_id, String created, String firstName, String profile_image, String lastName, int is_Facebook, int isFollow,int isReport) {
        this.id = id;
        this.userName = userName;
        this.role_id = role_id;
        this.created = created;
        this.firstName = firstName;
        this.profile_image = profile_image;
        this.lastName = lastName;
        this.is_Facebook = is_Facebook;
        this.isFollow = isFollow;
        this.isReport=isReport;
    }

    /**
     * Stores completionText as firstName, so toString returns it. The other strings stay null and
     * the three int flags stay 0.
     */
    public Follow_Fnds_Response(String completionText, String id)
    {
        firstName=completionText;
        this.id=id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(userName);
        parcel.writeString(role_id);
        parcel.writeString(profile_image);
        parcel.writeString(created);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeInt(is_Facebook);
        parcel.writeInt(isFollow);
        parcel.writeInt(isReport);
    }

    @Override
    public boolean equals(Object obj) {

        // With a null argument, Object.equals returns false.
        if(obj==null)
        return super.equals(obj);

        if(obj instanceof Follow_Fnds_Response) {
            try {
                // If id is null, this throws a NullPointerException. The catch logs it and control
                // reaches super.equals, so the result becomes an identity comparison.
                return id.equals(((Follow_Fnds_Response) obj).id);
            }catch (Exception e)
            {
                Log.e("in catch","this id: "+id+" that: "+obj);
                e.printStackTrace();
            }
        }
        else if(obj instanceof String)
        {
            try {
                // Joins the names with no separator, so firstName "Ann" and lastName "Lee" match
                // the string "AnnLee". A null name is appended as the text "null", so firstName
                // "Ann" with a null lastName matches "Annnull".
                return (this.firstName+this.lastName).equals(obj.toString());
            }catch (Exception e)
            {
                Log.e("in catch","this id: "+id+" that: "+obj);
                e.printStackTrace();
            }
        }

        return super.equals(obj);
    }

    @Override
    public String toString()
    {
        // Returns null when firstName was never set.
        return this.firstName;
    }
}
