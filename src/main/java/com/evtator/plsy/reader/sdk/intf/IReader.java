/*
 * Declares the contract a card-reader implementation provides: setting up and opening a
 * connection, SAM and ID-card commands, Type A contactless card operations, PSAM exchanges,
 * decoding of read data, and device signalling such as beep, LED and battery queries. A caller
 * sets port parameters, opens a port through one of the SDT_OpenPort overloads, issues card
 * commands, then calls SDT_ClosePort. Nearly every operation returns an int status and hands data
 * back through caller-supplied byte arrays or Info objects, so callers must size those buffers
 * before the call.
 */
package com.evtator.plsy.reader.sdk.intf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.evtator.plsy.reader.sdk.common.Info;
import com.evtator.plsy.reader.sdk.usb.USBSerialReader;

public interface IReader {
	/**
	 * Interface fields are implicitly public static final, so this version string is a single
	 * compile-time constant shared by every implementer.
	 */
	static final String SDKVersion = "V2.8.4";

	String getSDKVersion();

	boolean isDebug();

	void setDebug(boolean isDebug);

	/**
	 * Sets both port settings in one call, where setPortName and setBaudrate set them singly; the
	 * no-argument SDT_OpenPort takes no settings of its own, so it depends on values stored
	 * beforehand.
	 */
	void SDT_SetPortParam(String portname, int baudrate);
	
	void setPortName(String portname);

	String getPortName();

	void setBaudrate(int baudrate);

	int getBaudrate();

	void setUsingCache(boolean isUsingCache);

	boolean isUsingCache();

	/**
	 * The overloads differ by link: a port name with a baud rate, the stored settings, a platform
	 * USB device with its UsbManager, or a Bluetooth device with an optional Handler.
	 */
	int SDT_OpenPort(String portname, int baudrate);

	int SDT_OpenPort();

	int SDT_OpenPort(UsbManager mUsbManager, UsbDevice mUsbDevice);
	
	int SDT_OpenPort(BluetoothDevice mBluetoothDevice);
	
	int SDT_OpenPort(BluetoothDevice mBluetoothDevice,Handler handler);

	int SDT_ClosePort();

	int RTN_SetSAMPower(int power);

	int SDT_GetSAMStatus();

	int SDT_GetSAMID(byte[] psamId);

	int SDT_GetSAMIDToStr(Info.SAMIDInfo samid);

	int SDT_FindIDCard(byte[] pucIIN);

	int SDT_SelectIDCard(byte[] pucSN);

	int RTN_Authenticate();
	
	int SDT_ReadIINSNDN(byte[] iin);

	int SDT_ReadBaseMsg(byte[] pBaseMsg);

	int SDT_ReadBaseFPMsg(byte[] pBaseMsg);
	
	int SDT_ReadNewAppMsg(byte[] appMsg);
	
	int RTN_ReadBaseMsg(Info.IDCardInfo cardInfo);

	int RTN_ReadBaseFPMsg(Info.IDCardInfo cardInfo);
	
	int RTN_ReadNewAppMsg(Info.MoreAddrInfo cardInfo);
	
	int RTN_TypeASearch();
	int RTN_TypeAReadCID(byte[] pucCID);
	
	int RTN_TypeACpuActive();
	
	int RTN_TypeACpuDeactive();
	
	int RTN_TypeAGetMcuVersion(byte[] version);
	
	int RTN_TypeACloseFieldStrength();
	
	int RTN_TypeASetMcuSleep();
	
	int RTN_TypeACpuAPDU(byte[] APDUCommand,byte[] APDUCommandRespCode);
	
	int RTN_TypeAReadBlockEncy(byte sectorNo,byte blockNo,byte keyType,byte[] pucKEY,byte[] blockData);
	
	int RTN_TypeAWriteBlockEncy(byte sectorNo,byte blockNo,byte keyType,byte[] pucKEY,byte[] writeInfo);
	
	int RTN_TypeAReadBlock(byte sectorNo,byte blockNo,byte[] blockData);
	
	int RTN_TypeAWriteBlock(byte sectorNo,byte blockNo,byte[] writeInfo);
	
	int RTN_TypeAAuth(byte sectorNo,byte blockNo,byte keyType,byte[] key);
	
	int RTN_TypeAReadValue(byte sectorNo,byte blockNo,byte[] value);
	
	int RTN_TypeAWriteValue(byte sectorNo,byte blockNo,byte[] value);
	
	int RTN_TypeAChangeValue(byte sectorNo,byte blockNo,byte mode,byte[] value);
	
	int RTN_TypeATransferResume(byte sectorNo,byte blockNo,byte mode);
	
	int RTN_TypeAWriteControl(byte sectorNo,byte blockNo,
			byte[] keyA,byte[] keyB,byte[] controlInfo);
	
	int RTN_TypeAReadBCardCID(byte[] pucCID);
	
	int RTN_OpenSAM();

	int RTN_CloseSAM();

	int RTN_ResetSAM();

	/**
	 * Only the ATR call takes a card ID; the later send and power-off calls take none, so an
	 * implementation has to remember which card the ATR call chose.
	 */
	int RTN_PSAMCard_ATRS(byte cardID, byte speed, byte type, byte[] data);

	int RTN_PSAMCard_SendCmd(byte[] CMD, int length, byte[] data,
			int CMDRespCodeLen);

	int RTN_PSAMCard_PowerOff();
	
	int RTN_TypeAReadUltraLightCard(byte blockNo,byte[] readInfo);
	
	int RTN_TypeAWriteUltraLightCard(byte blockNo,byte[] writeInfo);
	
	int smartLockOpen(int lock, byte etype, byte idata);

	int smartLockGetIMEI(byte[] imei);
	
	 int typeASetBBReaderMode(byte model);
	
	/**
	 * Two decode styles: this one fills an IDCardInfo the caller supplies, while DecodeBaseMsg and
	 * DecodeBaseFPMsg return one.
	 */
	void RTN_DecodeBaseMsg(byte[] pucCHMsg, Info.IDCardInfo idcardInfo);

	Bitmap RTN_DecodeWlt(byte[] ppicMsg);
	
	Info.IDCardInfo DecodeBaseMsg(byte[] pucCHMsg);
	
	Info.IDCardInfo DecodeBaseFPMsg(byte[] pucCHMsg);

	void writeLog(String msg);
    
	int setReadPackInterval(int interval);
	
    int RTN_GetBatteryLevel();
    
	int SDT_TypeBBeepLed(int startCtrl, int  endCtrl,
			int  duration);
	
	int RTN_TypeABeepLed(int startCtrl, int  endCtrl,
			int  duration);
	
	int RTN_TypeABeepLedNostop(int display_time,
			int on_time, int off_time, int display_led, int beep_time,
			int beep_count);
	
	int RTN_TypeACheckProgramCode(byte[] data);
	
	int RTN_SetTransmissionChannel(boolean isMapping);
	
	int RTN_GetBaseMsg(Info.IDCardInfo idCard);
	
	int RTN_TypeAGetDevCapabilities();
	
	int RTN_PauseReadcard();

	/**
	 * The callback type is nested in USBSerialReader, so any implementation of this interface
	 * depends on that class.
	 */
	int setReaderCallback(USBSerialReader.ReaderCallback readerCallback);	
	
	int setTransferType(int transferType);
	
	void setAppContext(Context context);
}
