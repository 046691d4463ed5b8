/*
 * Wraps a list of business listing entries so the whole list can be parcelled in one step. The
 * outer class stores only an ArrayList of ListingItems, and its only constructor takes a Parcel,
 * so instances come through CREATOR. The nested ListingItems holds one business as strings: its
 * id, English and Arabic names and short descriptions, rating, price range, image and review
 * count. The outer class hands the nested CREATOR to createTypedArrayList, which rebuilds each
 * element in turn.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BusinessListingUsers implements Parcelable {

    /**
     * Package-private and assigned only by the Parcel constructor in this class. A null list is
     * written as a length of -1 and read back as null.
     */
    ArrayList<ListingItems> businesses;

    public static final Creator<BusinessListingUsers> CREATOR = new Creator<BusinessListingUsers>() {
        @Override
        public BusinessListingUsers createFromParcel(Parcel in) {
            return new BusinessListingUsers(in);
        }

        @Override
        public BusinessListingUsers[] newArray(int size) {
            return new BusinessListingUsers[size];
        }
    };

    protected BusinessListingUsers(Parcel in) {

        // createTypedArrayList reads the element count first, then calls
        // ListingItems.CREATOR.createFromParcel once per element. It therefore pairs with
        // writeTypedList in writeToParcel.
        businesses = in.createTypedArrayList(ListingItems.CREATOR);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeTypedList writes the size, then writes each item through its own writeToParcel. An
        // empty list writes only a count of 0 and comes back as an empty list.
        parcel.writeTypedList(businesses);
    }

    /**
     * Declared static so that it needs no outer instance, which lets Parcel create it through its
     * CREATOR alone.
     */
    public static class ListingItems implements Parcelable {

        public String business_id;
        public String business_name_en;
        public String business_name_ar;
        public String rating;
        public String short_desc_en;
        public String short_desc_ar;
        public String price_range;
        public String BusinessImage;
        public String reviewCount;

        public static final Creator<ListingItems> CREATOR = new Creator<ListingItems>() {
            @Override
            public ListingItems createFromParcel(Parcel in) {
                return new ListingItems(in);
            }

            @Override
            public ListingItems[] newArray(int size) {
                return new ListingItems[size];
            }
        };

        /**
         * The parameter businessImage differs in case from the field BusinessImage, so that
         * assignment needs no this prefix.
         */
        public ListingItems(String business_id, String business_name_en, String business_name_ar, String rating, String short_desc_en, String short_desc_ar, String price_range, String businessImage, String reviewCount) {
            this.business_id = business_id;
            this.business_name_en = business_name_en;
            this.business_name_ar = business_name_ar;
            this.rating = rating;
            this.short_desc_en = short_desc_en;
            this.short_desc_ar = short_desc_ar;
            this.price_range = price_range;
            BusinessImage = businessImage;
            this.reviewCount = reviewCount;
        }

        /**
         * Public, unlike the other Parcel constructors here. It reads nine strings in the same
         * order writeToParcel below writes them.
         */
        public ListingItems(Parcel in) {
            business_id = in.readString();
            business_name_en = in.readString();
            business_name_ar = in.readString();
            rating = in.readString();
            short_desc_en = in.readString();
            short_desc_ar = in.readString();
            price_range = in.readString();
            BusinessImage = in.readString();
            reviewCount = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(business_id);
            dest.writeString(business_name_en);
            dest.writeString(business_name_ar);
            dest.writeString(rating);
            dest.writeString(short_desc_en);
            dest.writeString(short_desc_ar);
            dest.writeString(price_range);
            dest.writeString(BusinessImage);
            dest.writeString(reviewCount);
        }
    }
}
