/*
 * Static bindings into the native "ccidreader" library, one per reader operation: opening the card
 * reader and the separate SAM/PSAM slot, type A commands for MIFARE blocks and values, Ultralight
 * pages and CPU cards, and type B commands for the ID card module. The native side fills the byte
 * arrays that callers pass in as output buffers. A positive int result is a length, as in
 * CCIDImplTest, where reading the MCU version gives 8 and reading the CID gives 4.
 */
package com.evtator.plsy.reader.sdk.ccid;

/**
 * Java side of the reader's native PC/SC library. Every call returns a negative ErrorCode on
 * failure.
 */
public class CCIDReader {
	static {
		// The library is loaded when the class is first initialised, so the first touch of any
		// member throws UnsatisfiedLinkError if the library can't be found.
		System.loadLibrary("ccidreader");
	}

	/**
	 * CCIDImplTest shows that a name other than the expected reader's gives
	 * ErrCodeCCID_E_NAME_NOT_MATCH.
	 */
	public static native int findAndOpenReader(String readerName);

	public static native int closeReader();

	public static native int openSamReader(String readerName);

	public static native int closeSAMReader();

	public static native int resetSAMReader();

	/**
	 * sendLen says how many bytes of sendData go out, and recvBufLen says how many bytes recvData
	 * may take.
	 */
	public static native int samTransmit(byte[] sendData, int sendLen, byte[] recvData, int recvBufLen);

	public static native int typeAGetMcuVersion(byte[] version);

	public static native int typeASearch();

	public static native int typeAReadCID(byte[] cid);

	public static native int typeACpuActive(byte[] ats);

	public static native int typeACpuDeactive();

	public static native int typeACpuAPDU(byte[] apdu, int apduLen, byte[] resp, int respBufLen);

	public static native int typeAOffFieldStrength();

	public static native int typeASetMcuSleep();

	public static native int typeAReadBlockEncy(byte sector, byte block, byte keyType, byte[] key, byte[] data);

	public static native int typeAWriteBlockEncy(byte sector, byte block, byte keyType, byte[] key, byte[] data);

	public static native int typeAAuth(byte sector, byte block, byte keyType, byte[] key);

	public static native int typeAReadBlock(byte sector, byte block, byte[] data);

	public static native int typeAWriteBlock(byte sector, byte block, byte[] data);

	public static native int typeAReadValue(byte sector, byte block, byte[] value);

	public static native int typeAWriteValue(byte sector, byte block, byte[] value);

	/**
	 * In CCIDImplTest, code 0xC1 adds the value to the block and 0xC0 subtracts it: 100 plus 5
	 * gives 105.
	 */
	public static native int typeAChangeValue(byte sector, byte block, byte code, byte[] value);

	/**
	 * CCIDImplTest applies a 0xC0 change to block 1 and transfers it into block 2, so 105 minus 10
	 * leaves 95 in block 2.
	 */
	public static native int typeATransferResume(byte sector, byte block, byte code);

	public static native int typeAWriteControl(byte sector, byte block, byte[] control);

	public static native int typeAReadUltraLightCard(byte page, byte[] data);

	public static native int typeAWriteUltraLightCard(byte page, byte[] data);

	public static native int typeBGetSAMStatus();

	public static native int typeBGetSAMID(byte[] samId);

	public static native int typeBSetSAMPower(int power);

	public static native int typeBFindCard(byte[] iin);

	public static native int typeBSelectCard(byte[] sn);

	public static native int typeBReadCardNo(byte[] cardNo);

	public static native int typeBReadBaseMsg(byte[] data);

	public static native int typeBReadBaseFPMsg(byte[] data);

	public static native int typeBReadNewAppMsg(byte[] data);
}
