/*
 * Enumerates three reader kinds, each paired with a fixed integer code, and lets them be passed
 * through Android Parcels.
 */
package com.evtator.plsy.reader.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于表示读卡器类型
 *
 */
public enum ReaderType implements Parcelable {
	USBHID(0),
	SERIAL(1),
	USBCCID(2);

	private int value;

	private ReaderType(int value) {
		this.value=value;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * Maps a code back to its constant; any unknown code, for example 7, falls back to USBHID.
	 */
	public static ReaderType valueOf(int value) {
		switch(value) {
			case 0:
				return USBHID;
			case 1:
				return SERIAL;
			case 2:
				return USBCCID;
			default:
				return USBHID;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// Parcels carry the ordinal, which CREATOR uses to index values(); for these three
		// constants the ordinal equals the numeric code.
		parcel.writeInt(ordinal());

	}

	public static final Creator<ReaderType> CREATOR = new Creator<ReaderType>()
	{
		public ReaderType createFromParcel(Parcel source)
		{
			return ReaderType.values()[source.readInt()];
		}

		public ReaderType[] newArray(int size)
		{
			return new ReaderType[size];
		}
	};
}
