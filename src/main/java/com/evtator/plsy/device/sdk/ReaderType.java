/*
 * Names the kinds of card reader, each with a numeric code, and carries them across Android
 * Parcels by ordinal rather than by that code, with valueOf(int) mapping codes back to constants.
 */
package com.evtator.plsy.device.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public enum ReaderType implements Parcelable {
    SERIAL (1),
    CCID (2),
    USB (3),
    UNKNOWN (255),
    ;

    /**
     * Numeric code set by the constructor, e.g. CCID holds 2; it is separate from the ordinal that
     * parcels carry.
     */
    private int value;

    private ReaderType(int val) {
        this.value = val;
    }

    public int getValue() {
        return value;
    }

    /**
     * Matches the constructor codes, so 2 yields CCID.
     */
    public static ReaderType valueOf(int value) { // reverse lookup
        switch (value) {
            case 1:
                return SERIAL;
            case 2:
                return CCID;
            case 3:
                return USB;
            default:
                return USB;
        }
    }

    public static final Parcelable.Creator<ReaderType> CREATOR = new Parcelable.Creator<ReaderType>() {

        @Override
        public ReaderType createFromParcel(Parcel source) {
            // Indexes values() with the ordinal that writeToParcel wrote, so an int outside 0 to 3
            // throws ArrayIndexOutOfBoundsException.
            return ReaderType.values()[source.readInt()];
        }

        @Override
        public ReaderType[] newArray(int size) {
            return new ReaderType[size];
        }
    };

    @Override
    public int describeContents() {
        // Only an int is written, with no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the ordinal, so SERIAL=0, CCID=1, USB=2 and UNKNOWN=3, not the constructor
        // values. Reordering the constants changes what a parcel decodes to.
        parcel.writeInt(this.ordinal());
    }
}
