/*
 * Puts the shared framing logic of CommonFrameImpl over a serial port by storing a
 * SerialTransferImpl in the inherited mTrans field.
 */
package com.evtator.plsy.reader.sdk.frame.serial;

import com.evtator.plsy.reader.sdk.frame.common.CommonFrameImpl;
import com.evtator.plsy.reader.sdk.transfer.serial.SerialTransferImpl;

/**
 * Frames over a serial port.
 */
public class SerialFrameImpl extends CommonFrameImpl {

	public SerialFrameImpl() {
		mTrans = new SerialTransferImpl();
	}
}
