/*
 * Maps PC-side command codes to constants; valueOf(int) turns a raw code back into a constant and
 * returns unknown for any unmatched value.
 */
package com.evtator.plsy.device.serialcomm;

public enum CmdCodePC {
	get_face_image(0x01),
	face_compare(0x02),
	unknown(0xff);
	private int value = 0;

	private CmdCodePC(int value) { // 必须是private的，否则编译错误
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static CmdCodePC valueOf(int value) { // 手写的从int到enum的转换函数
		switch (value) {
		case 0x01:
			return get_face_image;
		case 0x02:
			return face_compare;
		default:
			return unknown;
		}
	}
	
	public int value() {
		return value;
	}
}
