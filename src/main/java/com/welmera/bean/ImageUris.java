/*
 * Holds an image URI string together with an id and moves the pair across Android Parcels. The
 * private Parcel constructor, reached only through CREATOR, reads the two strings in the same
 * order that writeToParcel writes them.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageUris implements Parcelable {
    public String imageUri;
    public String id;

    public ImageUris(String image, String id) {
        this.imageUri = image;
        this.id = id;
    }

    private ImageUris(Parcel in) {
        imageUri = in.readString();
        id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(imageUri);
        out.writeString(id);
    }

    public static final Creator<ImageUris> CREATOR = new Creator<ImageUris>() {
        @Override
        public ImageUris createFromParcel(Parcel in) {
            return new ImageUris(in);
        }

        @Override
        public ImageUris[] newArray(int size) {
            return new ImageUris[size];
        }
    };

    /**
     * Returns only imageUri, so converting an instance to a String shows the URI without the id; a
     * null imageUri gives null.
     */
    @Override
    public String toString() {
        return imageUri;
    }
}
