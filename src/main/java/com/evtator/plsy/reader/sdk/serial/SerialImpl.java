/*
 * Adapts the serial reader to the common reader API by storing the port name and baud rate,
 * opening and closing the port through a SerialReader, and forwarding SAM power and PSAM calls to
 * it. The constructor gives the reader's frame to the base class, so this class and its base talk
 * over the same link. The PSAM calls keep state: the card ID passed to RTN_PSAMCard_ATRS is stored
 * and reused by the later send and power-off calls.
 */
package com.evtator.plsy.reader.sdk.serial;

import com.evtator.plsy.reader.sdk.common.CommonImpl;
import com.evtator.plsy.reader.sdk.common.ErrorCode;

public class SerialImpl extends CommonImpl {
	private static final String TAG = "SerialImpl";

	private String DEF_SERIAL_PORT_NAME_iDR420 = "/dev/ttyS4";
	private String DEF_SERIAL_PORT_NAME_iDR500_1 = "/dev/ttyMT1";
	private String DEF_SERIAL_PORT_NAME_CI_SERIAL = "/dev/ttyS4";
	private String DEF_SERIAL_PORT_NAME_iDR420_1 = "/dev/ttyMT1";
	private int DEF_SERIAL_BAUDRATE = 115200;

	private static final int SAM_POWER_ON = 1;
	private static final int SAM_POWER_OFF = 0;

	/**
	 * Card ID stored by RTN_PSAMCard_ATRS; until that is called, send and power-off go to card
	 * 0x01.
	 */
	private byte mPsamCardId = 0x01;

	private String mPortname = DEF_SERIAL_PORT_NAME_iDR420_1;
	private int mBaudrate = DEF_SERIAL_BAUDRATE;

	private SerialReader mReader;

	public SerialImpl() {
		super();
		mReader = new SerialReader();
		setFrame(mReader.getFrame());
	}

	@Override
	public void SDT_SetPortParam(String portname, int baudrate) {
		// portname must not be null, since isEmpty would throw; an empty name keeps the current
		// port, while the baud rate is replaced in every case.
		if (!portname.isEmpty()) {
			mPortname = portname;
		}
		mBaudrate = baudrate;
	}

	@Override
	public void setPortName(String portname) {
		mPortname = portname;
	}

	@Override
	public int getBaudrate() {
		return mBaudrate;
	}

	@Override
	public void setBaudrate(int baudrate) {
		mBaudrate = baudrate;
	}

	@Override
	public String getPortName() {
		return mPortname;
	}

	@Override
	public int SDT_OpenPort(String portname, int baudrate) {
		setPortName(portname);
		setBaudrate(baudrate);
		return mReader.openDevice(getPortName(), getBaudrate());
	}

	@Override
	public int SDT_OpenPort() {
		// Uses the stored port and baud rate, which default to /dev/ttyMT1 at 115200 when no
		// setter has run.
		return mReader.openDevice(getPortName(), getBaudrate());
	}

	@Override
	public int SDT_ClosePort() {
		return mReader.closeDevice();
	}

	@Override
	public int RTN_PSAMCard_ATRS(byte cardID, byte speed, byte type,
			byte[] data) {
		mPsamCardId = cardID;
		return mReader.PSAMReadATR(cardID, speed, type, data);
	}

	@Override
	public int RTN_PSAMCard_SendCmd(byte[] CMD, int length, byte[] data,
			int CMDRespCodeLen) {
		// Sends the whole CMD array to the card chosen at ATR time, writes the reply into data and
		// returns the reply length or an error code.
		return mReader.PSAMSendCMD(mPsamCardId, CMD, data);
	}

	@Override
	public int RTN_PSAMCard_PowerOff() {
		return mReader.PSAMPowerOff(mPsamCardId);
	}

	@Override
	public int RTN_SetSAMPower(int power) {
		// mReadMode comes from the base class; any value above zero refuses the call before a
		// frame is sent.
		if (mReadMode > 0) {
			return ErrorCode.ErrCodeCommon_E_NotSupported;
		}
		return mReader.setSAMPower(power);
	}

}
