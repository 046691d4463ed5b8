/*
 * Represents one menu entry of a business, keeping the menu, user and business ids, the name,
 * link, icon URL and created and modified values as strings, and makes it Parcelable. The
 * constructor parameters, the parcel reader and the parcel writer all follow the field declaration
 * order. A new field must therefore go in the same place in all three.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BusinessMenu implements Parcelable{

    public String menu_id,user_id,business_id,menu_name,menu_link,menu_icon_url,menu_created,menu_modified;

    public BusinessMenu(String menu_id, String user_id, String business_id, String menu_name, String menu_link, String menu_icon_url, String menu_created,String menu_modified) {
        this.menu_id = menu_id;
        this.user_id = user_id;
        this.business_id = business_id;
        this.menu_name = menu_name;
        this.menu_link = menu_link;
        this.menu_icon_url = menu_icon_url;
        this.menu_created = menu_created;
        this.menu_modified = menu_modified;
    }

    /**
     * Reads eight strings in the order they were written. One read too many or too few shifts
     * every value after it.
     */
    protected BusinessMenu(Parcel in) {
        menu_id = in.readString();
        user_id = in.readString();
        business_id = in.readString();
        menu_name = in.readString();
        menu_link = in.readString();
        menu_icon_url = in.readString();
        menu_created = in.readString();
        menu_modified = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(menu_id);
        parcel.writeString(user_id);
        parcel.writeString(business_id);
        parcel.writeString(menu_name);
        parcel.writeString(menu_link);
        parcel.writeString(menu_icon_url);
        parcel.writeString(menu_created);
        parcel.writeString(menu_modified);
    }

    /**
     * Declared after the methods. Android looks the field up by name, so its position in the class
     * has no effect.
     */
    public static final Creator<BusinessMenu> CREATOR = new Creator<BusinessMenu>() {
        @Override
        public BusinessMenu createFromParcel(Parcel in) {
            return new BusinessMenu(in);
        }

        @Override
        public BusinessMenu[] newArray(int size) {
            return new BusinessMenu[size];
        }
    };
}
