/*
 * Describes one subcategory, made up of a numeric id, parent_id, a child count, two name strings
 * and a checked flag, and passes it across Parcels. The parcel order mixes types: id as int, both
 * names, parent_id and subcategory_count as ints, then ischecked as one byte. The private
 * constructor mirrors this order, and reading an int where a string was written would misalign
 * everything after it.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SubCategories implements Parcelable {
    public int id, parent_id, subcategory_count;
    public String category_en, category_ar;
    public boolean ischecked;

    public SubCategories(int id, int parent_id, int subcategory_count, String category_en, String category_ar, boolean ischecked) {
        this.id = id;
        this.parent_id = parent_id;
        this.subcategory_count = subcategory_count;
        this.category_en = category_en;
        this.category_ar = category_ar;
        this.ischecked = ischecked;
    }

    private SubCategories(Parcel in) {
        id = in.readInt();
        category_en = in.readString();
        category_ar = in.readString();
        parent_id = in.readInt();
        subcategory_count = in.readInt();
        // writeToParcel stores 1 or 0, so any non-zero byte restores true.
        ischecked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(category_en);
        dest.writeString(category_ar);
        dest.writeInt(parent_id);
        dest.writeInt(subcategory_count);
        dest.writeByte((byte) (ischecked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubCategories> CREATOR = new Creator<SubCategories>() {
        @Override
        public SubCategories createFromParcel(Parcel source) {
            return new SubCategories(source);
        }

        @Override
        public SubCategories[] newArray(int size) {
            return new SubCategories[size];
        }
    };
}
