/*
 * Frame layer with three frame formats, A, B and C, each with its own send and receive pair. open
 * binds the underlying transport, which getTrans exposes to callers.
 */
package com.evtator.plsy.reader.sdk.frame.intf;

import com.evtator.plsy.reader.sdk.transfer.intf.ITransfer;

/**
 * Frame layer between CommonReader and an ITransfer.
 */
public interface IFrame {
	int open(String portName, int baudrate);

	int close();

	void setDebug(boolean isDebug);

	ITransfer getTrans();

	int setReadPackInterval(int ms);

	int typeASendFrame(byte[] data);

	int typeARecvFrame(byte[] data);

	int typeBSendFrame(byte[] data);

	int typeBRecvFrame(byte[] data, boolean needCheckSum);

	int typeCSendFrame(byte[] data);

	int typeCRecvFrame(byte[] data);
}
