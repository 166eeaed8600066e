/*
 * Maps the numeric model codes reported by native code to enum constants, and maps those constants
 * to two sets of display text. The numeric code kept in each constant is separate from its
 * declaration order. The int lookup uses the code, while the Parcelable methods pass the ordinal.
 * Model codes, lookup cases and both text switches are listed by hand, so a new model needs an
 * entry in each of them.
 */
package com.evtator.plsy.device.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public enum DeviceModel implements Parcelable {
	iDR410 (1),
	iDR500 (2),
	iDR420 (3),
	iDR350 (4),
	iDR410_1 (5),
	iDR500_1 (6),
	CI_14T(7),		//CI-14T
	CI_24T(8),			//CI-24T
	iDR420_1 (9),
	RK3288YF_CIRCLE (10),
	RK3288BST (11),
	RK3288HDX (12),
	RK3288DW (13),
	RK3288YF_SQUARE (14),
	RK3288YF_SQUARE_ID (15),
	RK3288iDR710 (16),
	RK3288iDR710_D (17),
	RK3288iDR700_Y1 (18),
	RK3399iDR720 (19),
	RK3288iDR610 (20),
	RK3288iDR700_Y2 (21),
	iDR700_HHF (22),
	RK3288iDR810_SAT (23),
	RK3288iDR740 (24),
	/**
	 * The sentinel code is 255. valueOf(int) returns this constant for any code it does not
	 * recognize.
	 */
	UNKNOWN (255),
	;
	
	/**
	 * This holds the native numeric code, not the position in the enum. For example, iDR410 has
	 * value 1 but ordinal 0.
	 */
	private int value;

	
	private DeviceModel(int val) {
		this.value = val;
	}
	public int getValue() {
		return value;
	}
	
	/**
	 * This overloads the built-in valueOf(String) with an int parameter. Each code from 1 to 24
	 * has its own case, and every other int, including 0, negatives and 25 to 254, falls through
	 * to UNKNOWN.
	 */
	public static DeviceModel valueOf(int value) { // reverse lookup
		switch (value) {
		case 1:
			return iDR410;
		case 2:
			return iDR500;
		case 3:
			return iDR420;
		case 4:
			return iDR350;
		case 5:
			return iDR410_1;
		case 6:
			return iDR500_1;
		case 7:
			return CI_14T;
		case 8:
			return CI_24T;
		case 9:
			return iDR420_1;
		case 10:
			return RK3288YF_CIRCLE;
		case 11:
			return RK3288BST;
		case 12:
			return RK3288HDX;
		case 13:
			return RK3288DW;
		case 14:
			return RK3288YF_SQUARE;
		case 15:
			return RK3288YF_SQUARE_ID;
		case 16:
			return RK3288iDR710;
		case 17:
			return RK3288iDR710_D;
		case 18:
			return RK3288iDR700_Y1;
		case 19:
			return RK3399iDR720;
		case 20:
			return RK3288iDR610;
		case 21:
			return RK3288iDR700_Y2;
		case 22:
			return iDR700_HHF;
		case 23:
			return RK3288iDR810_SAT;
		case 24:
			return RK3288iDR740;
		default:
			return UNKNOWN;
		}
	}

    /**
     * Returns the text that DeviceInfo matches in getReaderType and hashes in getDevModelMd5, so
     * editing a string here changes both results. Passing null throws NullPointerException,
     * because a Java switch on a null enum does.
     */
    public static String toString(DeviceModel devModel) {
        switch (devModel) {
            case iDR410:
                return "iDR410";
            case iDR410_1:
                return "iDR410-1";
            case iDR420_1:
                return "iDR420-1";
            case iDR420:
                return "iDR420";
            case iDR500:
                return "iDR500";
            case iDR500_1:
                return "iDR500-1";
            case iDR350:
                return "iDR350";
            case CI_14T:
                return "CI-14T";
            case CI_24T:
                return "CI-24T";
            case RK3288YF_CIRCLE:
                return "RK3288YF_CIRCLE";
            case RK3288BST:
                return "RK3288BST";
            case RK3288HDX:
                return "RK3288HDX";
            case RK3288DW:
                return "RK3288DW";
            case RK3288YF_SQUARE:
                return "RK3288YF_SQUARE";
            case RK3288YF_SQUARE_ID:
                return "RK3288YF_SQUARE_ID";
            case RK3288iDR710:
                return "RK3288iDR710";
            case RK3288iDR710_D:
                return "RK3288iDR710-D";
			case RK3288iDR700_Y1:
				return "RK3288iDR700_Y1";
			case RK3399iDR720:
				return "RK3399iDR720";
			case RK3288iDR610:
				return "RK3288iDR610";
			case RK3288iDR700_Y2:
				return "RK3288iDR700_Y2";
			case iDR700_HHF:
				return "iDR700-HHF";
			case RK3288iDR810_SAT:
				return "RK3288iDR810-SAT";
			case RK3288iDR740:
				return "RK3288iDR740";
            default:
                return "UNKNOWN";
        }
    }

	/**
	 * Gives a second set of display text that differs from toString for several models. For
	 * example, CI_14T gives "iDR600" here but "CI-14T" from toString, and RK3288YF_CIRCLE gives
	 * "iDR700-RZY".
	 */
	public static String getName(DeviceModel devModel)
	{
		switch (devModel)
		{
			case iDR410:
				return "iDR410";
			case iDR410_1:
				return "iDR410-1";
			case iDR420_1:
				return "iDR420-1";
			case iDR420:
				return "iDR420";
			case iDR500:
				return "iDR500";
			case iDR500_1:
				return "iDR500-1";
			case iDR350:
				return "iDR350";
			case CI_14T:
				return "iDR600";
			case CI_24T:
				return "CI-24T";
			case RK3288YF_CIRCLE:
				return "iDR700-RZY";
			case RK3288BST:
				return "RK3288BST";
			case RK3288HDX:
				return "RK3288HDX";
			case RK3288DW:
				return "RK3288DW";
			case RK3288YF_SQUARE:
				return "RK3288YF_SQUARE";
			case RK3288YF_SQUARE_ID:
				return "iDR700-RZF";
			case RK3288iDR710:
				return "iDR710";
			case RK3288iDR710_D:
				return "iDR710-D";
			case RK3288iDR700_Y1:
				return "iDR700-RYY";
			case RK3399iDR720:
				return "iDR720";
			case RK3288iDR610:
				return "iDR610";
			case RK3288iDR700_Y2:
				return "iDR700-RYF";
			case iDR700_HHF:
				return "iDR700-HHF";
			case RK3288iDR810_SAT:
				return "iDR810-SAT";
			case RK3288iDR740:
				return "iDR740";
			default:
				return "UNKNOWN";
		}
	}

	public static final Parcelable.Creator<DeviceModel> CREATOR = new Parcelable.Creator<DeviceModel>() {
		@Override
		public DeviceModel createFromParcel(Parcel source) {
			// Reads back the ordinal written by writeToParcel and uses it as an index into
			// values(). It does not use the native code, so the writer and reader must both use
			// ordinals.
			return DeviceModel.values()[source.readInt()];
		}

		@Override
		public DeviceModel[] newArray(int size) {
			return new DeviceModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Writes the declaration position rather than value. Reordering or inserting constants
		// therefore changes which model a parcel decodes to.
		parcel.writeInt(this.ordinal());
	}
}
