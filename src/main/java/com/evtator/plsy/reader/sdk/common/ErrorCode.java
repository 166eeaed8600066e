/*
 * Defines the int result codes shared by the reader SDK: zero and small positive values mean
 * success, and each failure is a distinct negative number. Failures are grouped by subtracting
 * offsets from a base of 0: general errors from -1, card block and authorization errors from -100,
 * firmware upgrade errors from -120, USB from -200, CCID smart card interface from -300, smart
 * lock from -400 and serial reading from -500. Each group's first code is its base, and later
 * codes count down by one. For example, ErrCodeCCID_E_SCARD_TRANSMIT is -300 - 7 = -307.
 * CommonImpl returns ErrCodeCommon_E_NotSupported for every feature it does not provide.
 */
package com.evtator.plsy.reader.sdk.common;

public class ErrorCode {
	public static final int SUCCESS = 0;
	/**
	 * A positive success code, so callers that test only for 0 treat it as a different result from
	 * SUCCESS.
	 */
	public static final int SUCCESS_TYPE_BB = 1;
	public static final int SUCCESS_UPGRADE_FIRMWARE = 2;	//fw 固件升级
	       
	/**
	 * Zero, so each general error below equals minus its offset, for example
	 * ErrCodeCommon_E_DataLen = -14.
	 */
	private static final int ErrCodeCommonBase = 0;
	public static final int ErrCodeCommon_E_ObjIsNull = ErrCodeCommonBase - 1;
	public static final int ErrCodeCommon_E_WriteDataFail = ErrCodeCommonBase - 2;
	public static final int ErrCodeCommon_E_WaitResponseTimeOut = ErrCodeCommonBase - 3;
	public static final int ErrCodeCommon_E_CheckHeaderFail = ErrCodeCommonBase - 4;
	public static final int ErrCodeCommon_E_ReadMoreDataFail = ErrCodeCommonBase - 5;
	public static final int ErrCodeCommon_E_ChecksumErr = ErrCodeCommonBase - 6;
	/**
	 * -7; CommonImpl's RTN_ReadBaseMsg and RTN_ReadBaseFPMsg treat this code from the CID read as
	 * a cue to read the card without the cache.
	 */
	public static final int ErrCodeCommon_E_ResponseStateWordErr = ErrCodeCommonBase - 7;
	public static final int ErrCodeCommon_E_NotFindCard = ErrCodeCommonBase - 8;
	public static final int ErrCodeCommon_E_TypeAResponseAbnormal = ErrCodeCommonBase - 9;
	public static final int ErrCodeCommon_E_SetSAMPowerParamErr = ErrCodeCommonBase - 10;
	public static final int ErrCodeCommon_E_APDULengthTooLong = ErrCodeCommonBase - 11;
	public static final int ErrCodeCommon_E_InBufferTooShort = ErrCodeCommonBase - 12;
	public static final int ErrCodeCommon_E_UnwantedRemainLen = ErrCodeCommonBase - 13;
	public static final int ErrCodeCommon_E_DataLen = ErrCodeCommonBase - 14;
	/**
	 * -15, the value CommonImpl returns for every operation it does not implement.
	 */
	public static final int ErrCodeCommon_E_NotSupported = ErrCodeCommonBase - 15;
	public static final int ErrCodeCommon_E_AUTH_DEVICE_FAIL = ErrCodeCommonBase - 16;
	public static final int ErrCodeCommon_E_InvalidParam = ErrCodeCommonBase - 17;	
	public static final int ErrCodeCommon_E_ReadHeaderFail = ErrCodeCommonBase - 18;
	public static final int ErrCodeCommon_E_FindBCardFail = ErrCodeCommonBase - 19;
	public static final int ErrCodeCommon_E_SelectBCardFail = ErrCodeCommonBase - 20;
	public static final int ErrCodeCommon_E_ReadBCardFail = ErrCodeCommonBase - 21;
	public static final int ErrCodeCommon_E_BCardAuthSAM_AFail = ErrCodeCommonBase - 22;
	public static final int ErrCodeCommon_E_SAM_AAuthBCardFail = ErrCodeCommonBase - 23;
	public static final int ErrCodeCommon_E_InBufferTooLong = ErrCodeCommonBase - 24;	
	public static final int ErrCodeCommon_E_ReadDataFail = ErrCodeCommonBase - 25;	
	public static final int ErrCodeCommon_E_ReadASectorFail = ErrCodeCommonBase - 26;
	public static final int ErrCodeCommon_E_SetProgramCodeFail = ErrCodeCommonBase - 27;
	public static final int ErrCodeCommon_E_GetProgramCodeFail = ErrCodeCommonBase - 28;
		
	/**
	 * A second general block starts at -100, leaving -29 through -99 unused so the two ranges do
	 * not overlap.
	 */
	public static final int ErrCodeCommon_E_SectorNoErr = ErrCodeCommonBase - 100;
	public static final int ErrCodeCommon_E_BlockNoErr = ErrCodeCommonBase - 101;
	public static final int ErrCodeCommon_E_EncyTypeErr = ErrCodeCommonBase - 102;
	public static final int ErrCodeCommon_E_UnauthBymodel = ErrCodeCommonBase - 103;
	public static final int ErrCodeCommon_E_UnauthByMcuversion = ErrCodeCommonBase - 104;
	public static final int ErrCodeCommon_E_UnauthBySamid = ErrCodeCommonBase - 105;
	public static final int ErrCodeCommon_E_OPEN_FAIL = ErrCodeCommonBase - 106;
	public static final int ErrCodeCommon_E_NOT_FOUND_READER = ErrCodeCommonBase - 107;
	public static final int ErrCodeCommon_E_WrongAuthCode = ErrCodeCommonBase - 108; //无效授权码
	
	//升级相关
	public static final int ErrCodeCommon_E_InvalidFirmware = ErrCodeCommonBase - 120; //固件无效
	public static final int ErrCodeCommon_E_UpgradeFailed = ErrCodeCommonBase - 121; //升级失败
	
	/**
	 * USB codes start at -200; the first USB code is the base itself, so
	 * ErrCodeUSB_E_VID_PID_NOT_MATCH is -201.
	 */
	private static final int ErrCodeUSB_E_BASE = ErrCodeCommonBase - 200;
	public static final int ErrCodeUSB_E_UNWANTED_INTERFACE_COUNT = ErrCodeUSB_E_BASE;
	public static final int ErrCodeUSB_E_VID_PID_NOT_MATCH = ErrCodeUSB_E_BASE - 1;
	
	// CCID接口相关错误
	private static final int ErrCodeCCID_E_BASE = ErrCodeCommonBase - 300;
	public static final int ErrCodeCCID_E_INIT_FAIL = ErrCodeCCID_E_BASE;	
	public static final int ErrCodeCCID_E_SCARD_ESTABLISH_CONTEXT = ErrCodeCCID_E_BASE - 1;
	public static final int ErrCodeCCID_E_SCARD_LIST_READERS = ErrCodeCCID_E_BASE - 2;
	public static final int ErrCodeCCID_E_SCARD_CONNECT = ErrCodeCCID_E_BASE - 3;
	public static final int ErrCodeCCID_E_NAME_NOT_MATCH = ErrCodeCCID_E_BASE - 4;
	public static final int ErrCodeCCID_E_SCARD_DISCONNECT = ErrCodeCCID_E_BASE - 5;
	public static final int ErrCodeCCID_E_SCARD_RELEASE_CONTEXT = ErrCodeCCID_E_BASE - 6;
	public static final int ErrCodeCCID_E_SCARD_TRANSMIT = ErrCodeCCID_E_BASE - 7;

	
	// smart lock
	private static final int ErrCodeSmartLock_E_BASE = ErrCodeCommonBase - 400;
	public static final int ErrCodeSmartLock_E_NOT_IN_WHITELIST = ErrCodeSmartLock_E_BASE; 
	public static final int ErrCodeSmartLock_E_EXPIRE = ErrCodeSmartLock_E_BASE - 1; 
	public static final int ErrCodeSmartLock_E_UNAUTH = ErrCodeSmartLock_E_BASE - 2; 
	
	///////////////////////////////串口读卡相关错误////////////////////////////////////////////////
	private static final int ErrCodeSerial_E_BASE  = ErrCodeCommonBase - 500;
	public static final int ErrCodeSerial_E_UNSUPPORTED_READ_MODE = ErrCodeSerial_E_BASE;//不支持的读取模式
	public static final int ErrCodeSerial_E_AUTH_CODE_INVALID = ErrCodeSerial_E_BASE - 1;//授权码(密码串)无效
	public static final int ErrCodeSerial_E_AUTH_CODE_BE_USED = ErrCodeSerial_E_BASE - 2;//授权码已被使用
	public static final int ErrCodeSerial_E_AUTH_CODE_BE_TAKED = ErrCodeSerial_E_BASE - 3;//授权码已被他人使用
	public static final int ErrCodeSerial_E_AUTH_CODE_EXPIRED = ErrCodeSerial_E_BASE - 4;//授权码已过期
	public static final int ErrCodeSerial_E_AUTH_TIMEOUT = ErrCodeSerial_E_BASE - 5;//读卡器认证超时
	public static final int ErrCodeSerial_E_SOFTWARE_NEED_UPDATE = ErrCodeSerial_E_BASE - 6;//读卡接口软件需要升级
	public static final int ErrCodeSerial_E_CONNECT_FAILED = ErrCodeSerial_E_BASE - 7;//与读卡器连接失败
	public static final int ErrCodeSerial_E_UNKNOW = ErrCodeSerial_E_BASE - 8;//未知错误

}
