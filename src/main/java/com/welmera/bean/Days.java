/*
 * Describes one day's opening hours: a first shift and an optional second shift, each with from
 * and to strings, an isopen flag, an openclose string and an isSecondShift flag. Both booleans
 * travel in the Parcel as single bytes placed among the strings.
 */
package com.welmera.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Days implements Parcelable{
    public String day;
    public String shift1from;
    public String shift1to;
    public String shif2from;
    public String shif2to;
    public boolean isopen,isSecondShift;
    public String openclose;

    /**
     * The shift2from and shift2to parameters are stored in fields spelled shif2from and shif2to.
     * openclose sits between the two boolean parameters.
     */
    public Days(String day, String shift1from, String shift1to, String shift2from, String shift2to,boolean isopen,String openclose, boolean isSecondShift) {
        this.day = day;
        this.shift1from = shift1from;
        this.shif2from = shift2from;
        this.shift1to = shift1to;
        this.shif2to = shift2to;
        this.isopen=isopen;
        this.openclose=openclose;
        this.isSecondShift=isSecondShift;
    }


    private Days(Parcel in) {
        day = in.readString();
        shift1from = in.readString();
        shift1to=in.readString();
        shif2from =in.readString();
        shif2to=in.readString();
        // Any nonzero byte reads as true. writeToParcel only writes 1 or 0, so true becomes 1 and
        // reads back as true.
        isopen=in.readByte() != 0;
        openclose=in.readString();
        isSecondShift=in.readByte() != 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(day);
        dest.writeString(shift1from);
        dest.writeString(shift1to);
        dest.writeString(shif2from);
        dest.writeString(shif2to);
        // The byte for isopen is the sixth value written and the byte for isSecondShift is the
        // eighth, with openclose between them. The reader relies on this exact order.
        dest.writeByte((byte) (isopen ? 1 : 0));
        dest.writeString(openclose);
        dest.writeByte((byte) (isSecondShift ? 1 : 0));
    }

    public static final Creator<Days> CREATOR
            = new Creator<Days>() {
        public Days createFromParcel(Parcel in) {
            return new Days(in);
        }

        public Days[] newArray(int size) {
            return new Days[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
