package com.evtator.plsy.device.serialcomm;

public enum CmdCodeT {
	send_idcard_info(0x01),
	rpt_face_compare_info(0x02),
	rpt_face_compare_info_multi(0x03),
	rpt_heartbeat(0x04),
	rpt_face_image_multi(0x05),
	unknown(0xff);
	
	private int value = 0;

	private CmdCodeT(int value) { // 必须是private的，否则编译错误
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Overloads the implicit valueOf(String). Any code outside 0x01 to 0x05 yields unknown, and so
	 * does 0xff itself.
	 */
	public static CmdCodeT valueOf(int value) { // 手写的从int到enum的转换函数
		switch (value) {
		case 0x01:
			// For example, a received 0x01 maps to send_idcard_info.
			return send_idcard_info;
		case 0x02:
			return rpt_face_compare_info;
		case 0x03:
			return rpt_face_compare_info_multi;
		case 0x04:
			return rpt_heartbeat;
		case 0x05:
			return rpt_face_image_multi;
		default:
			return unknown;
		}
	}
	
	public int value() {
		return value;
	}
}
