/*
 * Models one page of a paged category listing: paging counters, page markers and a list of nested
 * category entries, all carried across Android Parcels. writeToParcel emits six ints, then three
 * strings, then the list via writeTypedList, and the Parcel constructor reads them back in exactly
 * that sequence. createTypedArrayList passes each element to category.CREATOR, and the nested
 * class round-trips its six strings and a boolean stored as one byte. Any field added must be
 * written and read at the same position in both methods, or every later value shifts.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LandingCategory implements Parcelable {

    int pageLimit;
    /**
     * These counters are parcelled in the order pageLimit, totalDisplayedRecord, totalRecord,
     * totalPages, firstPage, lastPage, which is not their declaration order.
     */
    int totalPages, totalRecord, firstPage, lastPage;
    /**
     * The page markers are strings rather than ints, and they are parcelled in the order
     * currentPage, nextPage, prevPage.
     */
    String currentPage;
    int totalDisplayedRecord;
    String prevPage;
    String nextPage;

    ArrayList<category> categories;

    public static final Parcelable.Creator<LandingCategory> CREATOR = new Parcelable.Creator<LandingCategory>() {
        public LandingCategory createFromParcel(Parcel in) {
            return new LandingCategory(in);
        }

        public LandingCategory[] newArray(int size) {
            return new LandingCategory[size];
        }
    };

    protected LandingCategory(Parcel in) {
        this.pageLimit = in.readInt();
        this.totalDisplayedRecord = in.readInt();
        this.totalRecord = in.readInt();
        this.totalPages = in.readInt();
        this.firstPage = in.readInt();
        this.lastPage = in.readInt();
        this.currentPage = in.readString();
        this.nextPage = in.readString();
        this.prevPage = in.readString();
        // Reads the length prefix written by writeTypedList and builds each element through
        // category.CREATOR; a list written as null comes back as null rather than empty.
        categories = in.createTypedArrayList(category.CREATOR);
    }

    /**
     * Keeps the caller's list reference as is, so later changes the caller makes to that list show
     * up in this object.
     */
    public LandingCategory(int pageLimit, int totalPages, int totalRecord, int firstPage, int lastPage, String currentPage, int totalDisplayedRecord, String prevPage, String nextPage, ArrayList<category> categories) {
        this.pageLimit = pageLimit;
        this.totalPages = totalPages;
        this.totalRecord = totalRecord;
        this.firstPage = firstPage;
        this.lastPage = lastPage;
        this.currentPage = currentPage;
        this.totalDisplayedRecord = totalDisplayedRecord;
        this.prevPage = prevPage;
        this.nextPage = nextPage;
        this.categories = categories;
    }

    public LandingCategory(String category_en, String category_ar, String image, int id) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One category entry whose count and created values stay as the strings received; it parcels
     * id, the two name strings, image, subcategory_count, created and then isShow.
     */
    public static class category implements Parcelable {
        public String id;

        public category(String id, String category_en, String category_ar, String image, String subcategory_count, String created, boolean ishow) {
            this.id = id;
            this.category_en = category_en;
            this.category_ar = category_ar;
            this.image = image;
            this.subcategory_count = subcategory_count;
            this.created = created;
            this.isShow = ishow;
        }

        public String category_en;
        public String category_ar;
        public String image;
        public String subcategory_count;
        public String created;
        public boolean isShow;

        /**
         * Leaves every field at its default: null strings and isShow false.
         */
        public category() {

        }

        protected category(Parcel in) {
            this.id = in.readString();
            this.category_en = in.readString();
            this.category_ar = in.readString();
            this.image = in.readString();
            this.subcategory_count = in.readString();
            this.created = in.readString();
            // Any non-zero byte reads as true; writeToParcel writes only 1 or 0, so the flag
            // survives a round trip unchanged.
            isShow = in.readByte() != 0;
        }

        public static final Parcelable.Creator<category> CREATOR = new Parcelable.Creator<category>() {
            public category createFromParcel(Parcel in) {
                return new category(in);
            }

            public category[] newArray(int size) {
                return new category[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(category_en);
            dest.writeString(category_ar);
            dest.writeString(image);
            dest.writeString(subcategory_count);
            dest.writeString(created);
            dest.writeByte((byte) (isShow ? 1 : 0));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageLimit);
        dest.writeInt(totalDisplayedRecord);
        dest.writeInt(totalRecord);
        dest.writeInt(totalPages);
        dest.writeInt(firstPage);
        dest.writeInt(lastPage);
        dest.writeString(currentPage);
        dest.writeString(nextPage);
        dest.writeString(prevPage);
        // Writes the element count and then each category's own writeToParcel output; this must
        // stay last to match the read order in the Parcel constructor.
        dest.writeTypedList(categories);
    }

    public boolean equals(Object object) {
        boolean sameSame = false;
        if (object instanceof category) {
            category other = (category) object;
            category categoryData = new category();
            sameSame = categoryData.id.equals(other.id);
        }
        return sameSame;
    }
}
