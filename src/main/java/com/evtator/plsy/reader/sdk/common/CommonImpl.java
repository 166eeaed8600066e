/*
 * Adapts a card-reader backend to the IReader interface by forwarding ID card, type A card, SAM
 * and beeper calls to one CommonReader, or answering ErrCodeCommon_E_NotSupported for features it
 * does not offer. The read mode is read once from a system property in the constructor and decides
 * which type A calls are allowed. The two base-message reads and the two fingerprint reads share
 * static caches keyed by the card's 8-byte CID, so repeated reads of the same card return stored
 * bytes instead of reading the card again. The RTN_ variants then decode the raw bytes into Info
 * objects through Common.
 */
package com.evtator.plsy.reader.sdk.common;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.evtator.plsy.device.sdk.SystemProperties;
import com.evtator.plsy.reader.sdk.dewlt.DecodePhoto;
import com.evtator.plsy.reader.sdk.frame.intf.IFrame;
import com.evtator.plsy.reader.sdk.intf.IReader;
import com.evtator.plsy.reader.sdk.usb.USBSerialReader;

import java.util.Arrays;

public class CommonImpl implements IReader {
    private final static String TAG = "CommonImpl";

    static {
		// Runs once when the class is first used, so the native getCIDByNative is bound before any
		// instance can call it.
		System.loadLibrary("reader-sdk-util");
    }
    
    /**
     * Called only from RTN_TypeAReadCID in read mode 3, and its return value is passed straight
     * back to the caller.
     */
    private static native int getCIDByNative(byte[] outData);  

    private boolean isDebug = false;
	public boolean isDebug() {
		return isDebug;
	}

    /**
     * Pushes the flag into the reader and into any frame already set; writeLog and the hex dumps
     * in the RTN_ reads also check this flag.
     */
    public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
		if (null != mReader) {
			mReader.setIs_debug(isDebug);
		}
        if (null != mFrame) {
			mFrame.setDebug(isDebug);
        }
	}

	/**
	 * On by default; when false, the four base and fingerprint reads skip the CID check and always
	 * read the card.
	 */
	private boolean isUsingCache = true;
	public void setUsingCache(boolean usingCache) {
		isUsingCache = usingCache;
	}
	
	public boolean isUsingCache() {
		return isUsingCache;
	}

	/**
	 * The checks below depend on the numeric order: a value above 0 means a mode other than BB,
	 * and only the default -1 lies below READ_MODE_BB.
	 */
	private final int READ_MODE_DEFAULT = -1;
	private final int READ_MODE_BB = 0;
	private final int READ_MODE_EVTATOR = 2;
	private final int READ_MODE_NATIVE_AND_CCID = 3;
	/**
	 * Set once by getReadMode in the constructor, so a later change to the property has no effect
	 * on this instance.
	 */
	protected int mReadMode = READ_MODE_DEFAULT;

    private CommonReader mReader;
    private IFrame mFrame;
    public IFrame getFrame() {
        return mFrame;
    }

    public void setFrame(IFrame mFrame) {
        this.mFrame = mFrame;
        // mReader is created in the constructor, so it is never null here and the frame reaches
        // both objects.
        mReader.setFrame(mFrame);
    }

    public CommonImpl() {
        mReader = new CommonReader();

    	//获取读卡设备模式
		getReadMode();
    }

    private void getReadMode() {
    	String readcard_mode = SystemProperties.get("persist.readcard_mode", "-1");
        // The text "unknown" keeps the default -1; any other text is parsed as an int, so "2"
        // selects READ_MODE_EVTATOR.
        if(readcard_mode.compareTo("unknown") != 0){
            mReadMode = Integer.parseInt(readcard_mode);
        }
    }

	@Override
	public void SDT_SetPortParam(String portName,int baudrate)
	{
		return;
	}

	@Override
	public void setPortName(String portName)
	{
		return;
	}

	@Override
	public int getBaudrate() {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public void setBaudrate(int baudrate) {

	}

	@Override
	public String getPortName() {
		return null;
	}

	/**
	 * Opening and closing ports is not done here: every open overload and SDT_ClosePort answer
	 * ErrCodeCommon_E_NotSupported (-15).
	 */
	@Override
	public int SDT_OpenPort(String portname, int baudrate)
	{
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int SDT_OpenPort(UsbManager manager, UsbDevice device)
	{
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int SDT_OpenPort()
	{
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int SDT_ClosePort()
	{
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
    public int SDT_GetSAMStatus()
    {
        return mReader.GetSamStatus();
    }

	@Override
	public int SDT_GetSAMID(byte[] SamId) {
		return mReader.GetSamId(SamId);
	}
	
	@Override
	public int SDT_GetSAMIDToStr(Info.SAMIDInfo samID)
	{
		// Sixteen bytes are passed to GetSamId; the result is parsed into samID only when it is
		// positive, and otherwise the code comes back unchanged.
		byte[] SamId = new byte[16];
		int ret = mReader.GetSamId(SamId);
		if (ret > 0) {
			ret = Common.parseSAMID(samID, SamId);
		}		
		return ret;
	}
	
	@Override
	public int SDT_FindIDCard(byte []CardID)
	{
		return mReader.findIDCard(CardID);
	}

	@Override
	public int SDT_SelectIDCard(byte[] CardSN) {
		return mReader.selectIDCard(CardSN);
	}

	@Override
	public int SDT_ReadIINSNDN(byte[] cardNo) {
		return mReader.getIDCardCID(cardNo);
	}
	
	/**
	 * Static, so every instance shares one cache: the last card's CID plus its base data (1300
	 * bytes) and fingerprint data (2400 bytes). A nonzero first byte marks a cache as filled, and
	 * at most one of the two data caches holds data after a fresh read.
	 */
	private static byte[] mLastIINSNDN = new byte[8];
	private static byte[] mBaseDataCache = new byte[1300];
	private static byte[] mFPDataCache = new byte[2400];

	/**
	 * 比较两个CID是否为同一个
	 * 
	 * @return CID相同返回true, 否则返回false
	 */
	private boolean isSameCard(byte[] newCID) {
		// A null CID or one whose length is not 8 never matches, and neither does a CID made only
		// of zero bytes, so an empty read can never hit the cache.
		boolean ret = false;
		if (newCID == null || newCID.length != mLastIINSNDN.length) {
			return ret;
		}

		// 如果CID全是0，不当作一个有效CID
		for (byte e : newCID) {
			if (e != 0) {
				ret = true;
				break;
			}
		}

		// 不是有效CID直接返回，不用后面比较判断新CID有效性
		if (ret == false) {
			return ret;
		}

		// 比较
		for (int k = 0; k < mLastIINSNDN.length; k++) {
			// Any single differing byte ends the loop and reports a different card.
			if (mLastIINSNDN[k] != newCID[k]) {
				ret = false;
				break;
			}
		}

		return ret;
	}

	@Override
	public int SDT_ReadBaseMsg(byte[] CHMsg) {
		// The CID is read first on every call, even when the data may come from the cache, so
		// swapping cards is noticed.
		if (isUsingCache) { //功能-使用缓存
			byte[] newCID = new byte[8];
			int iinResult = SDT_ReadIINSNDN(newCID);
			if (iinResult > 0) {
				// Copies are capped at the shorter buffer: with a 256-byte CHMsg only 256 bytes
				// are copied, and a 2000-byte CHMsg gets the full 1300.
				int copyLen = mBaseDataCache.length < CHMsg.length ? mBaseDataCache.length
						: CHMsg.length;
				// Cache hit requires the same CID and a filled base cache; a matching CID with
				// only fingerprint data cached still reads the card.
				if (isSameCard(newCID) == true && mBaseDataCache[0] != 0) {
					// 如果指定指令读过该张身份证的基本信息了, 直接读取缓存
					System.arraycopy(mBaseDataCache, 0, CHMsg, 0, copyLen);
					return ErrorCode.SUCCESS;
				} else {
					// 不是同一张卡，重新读取基本信息
					int baseResult = mReader.ReadBaseMsg(CHMsg);
					if (baseResult == ErrorCode.SUCCESS) {
						// 清空该张身份证的指纹信息缓存, 同时更新身份证号, 重新缓存信息
						if (mFPDataCache[0] != 0) {
							Arrays.fill(mFPDataCache, (byte) 0);
						}
						// The stored CID is updated only after a successful read, so a failed read
						// leaves the earlier card's cache in place.
						System.arraycopy(newCID, 0, mLastIINSNDN, 0, newCID.length);
	
						System.arraycopy(CHMsg, 0, mBaseDataCache, 0, copyLen);
					}
					return baseResult;
				}
			} else {
				// A CID read that does not return a positive value is passed back as the result,
				// and no base read is attempted.
				return iinResult;
			}
		} else {//不使用缓存
			return mReader.ReadBaseMsg(CHMsg);
		}
	}

	@Override
	public int SDT_ReadBaseFPMsg(byte[] CHMsg) {
		// Mirrors SDT_ReadBaseMsg but uses the fingerprint cache and clears the base cache after a
		// fresh successful read.
		if (isUsingCache) {//功能-使用缓存
			byte[] newCID = new byte[8];
			int iinResult = SDT_ReadIINSNDN(newCID);
			if (iinResult > 0) {
				int copyLen = mFPDataCache.length < CHMsg.length ? mFPDataCache.length
						: CHMsg.length;
				if (isSameCard(newCID) == true && mFPDataCache[0] != 0) {
					// 如果指定指令读过该张身份证的指纹信息了, 直接读取缓存
					System.arraycopy(mFPDataCache, 0, CHMsg, 0, copyLen);
					return ErrorCode.SUCCESS;
				} else {
					// 不是同一张卡，重新读取指纹信息
					int fpResult = mReader.ReadBaseFPMsg(CHMsg);
					if (fpResult == ErrorCode.SUCCESS) {
						// 清空该张身份证的基本信息缓存, 同时更新身份证号, 重新缓存信息
						if (mBaseDataCache[0] != 0) {
							Arrays.fill(mBaseDataCache, (byte) 0);
						}
						System.arraycopy(newCID, 0, mLastIINSNDN, 0, newCID.length);
	
						System.arraycopy(CHMsg, 0, mFPDataCache, 0, copyLen);
					}
					return fpResult;
				}
			} else {
				return iinResult;
			}
		} else {//不使用缓存
			return mReader.ReadBaseFPMsg(CHMsg);
		}
	}

	@Override
	public int SDT_ReadNewAppMsg(byte[] CHMsg) {
		return mReader.ReadNewAppMsg(CHMsg);
	}

	@Override
	public int RTN_SetSAMPower(int power){
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}


    @Override
    public int RTN_Authenticate()
    {
        return mReader.Authenticate();
    }

	@Override
	public int RTN_ReadBaseMsg(Info.IDCardInfo mSZCardInfoOut) {
		int ret = 0;
		// The buffer has the same 1300 bytes as mBaseDataCache, so the whole cache is copied
		// without a length check.
		byte[] CHMsg = new byte[1300];

		if (isUsingCache) { //功能-使用缓存
			byte[] newCID = new byte[8];
			int iinResult = SDT_ReadIINSNDN(newCID);
			if (iinResult > 0) {
				if (isSameCard(newCID) == true && mBaseDataCache[0] != 0) {
					// 如果指定指令读过该张身份证的基本信息了, 直接读取缓存
					System.arraycopy(mBaseDataCache, 0, CHMsg, 0, CHMsg.length);
					ret = ErrorCode.SUCCESS;
				} else {
					// 不是同一张卡，重新读取基本信息
					int baseResult = mReader.ReadBaseMsg(CHMsg);
					if (baseResult == ErrorCode.SUCCESS) {
						// 清空该张身份证的指纹信息缓存, 同时更新身份证号, 重新缓存信息
						if (mFPDataCache[0] != 0) {
							Arrays.fill(mFPDataCache, (byte) 0);
						}
						System.arraycopy(newCID, 0, mLastIINSNDN, 0, newCID.length);

						// 全部拷贝构造时，不用判断两者长度
						System.arraycopy(CHMsg, 0, mBaseDataCache, 0, CHMsg.length);
					}
					ret = baseResult;
				}
			} else {
				// A response state word error (-7) from the CID read does not end the call: the
				// base data is read directly and is not cached.
				if (iinResult != ErrorCode.ErrCodeCommon_E_ResponseStateWordErr) {
					return iinResult;
				} else {
					ret = mReader.ReadBaseMsg(CHMsg);
				}
			}
		} else {
			// 不使用缓存
			// 读取基本信息
			ret = mReader.ReadBaseMsg(CHMsg);
		}

		if (ret == ErrorCode.SUCCESS) {
			if (isDebug()) {
				String baseinfo = "";
				int i = 0;
				// The debug dump covers only the first 256 bytes, written as comma-separated "0x"
				// hex values.
				for (i = 0; i < 256; i++) {
					baseinfo += "0x" + String.format("%02x", CHMsg[i]);
					if (i < 255) {
						baseinfo += ",";
					}
				}
				writeLog("baseinfo is:" + baseinfo + "\n");
			}
			
			// 解析
			return Common.ParseBaseData(CHMsg, mSZCardInfoOut);
		}

		return ret;
	}

	@Override
	public int RTN_ReadBaseFPMsg(Info.IDCardInfo mSZCardInfoOut) {
		int ret = 0;
		// 2400 bytes matches mFPDataCache, so cache copies use the full length.
		byte[] CHMsg = new byte[2400];

		if (isUsingCache) {//功能-使用缓存
			byte[] newCID = new byte[8];
			int iinResult = SDT_ReadIINSNDN(newCID);
			if (iinResult > 0) {
				if (isSameCard(newCID) == true && mFPDataCache[0] != 0) {
					// 如果指定指令读过该张身份证的指纹信息了, 直接读取缓存
					System.arraycopy(mFPDataCache, 0, CHMsg, 0, CHMsg.length);
					ret = ErrorCode.SUCCESS;
				} else {
					// 不是同一张卡，重新读取指纹信息
					int fpResult = mReader.ReadBaseFPMsg(CHMsg);
					if (fpResult == ErrorCode.SUCCESS) {
						// 清空该张身份证的基本信息缓存, 同时更新身份证号, 重新缓存信息
						if (mBaseDataCache[0] != 0) {
							Arrays.fill(mBaseDataCache, (byte) 0);
						}
						System.arraycopy(newCID, 0, mLastIINSNDN, 0, newCID.length);

						// 全部拷贝构造时，不用判断两者长度
						System.arraycopy(CHMsg, 0, mFPDataCache, 0, CHMsg.length);
					}
					ret = fpResult;
				}
			} else {
				// As in RTN_ReadBaseMsg, only error -7 falls back to an uncached read; other CID
				// failures are returned.
				if (iinResult != ErrorCode.ErrCodeCommon_E_ResponseStateWordErr) {
					return iinResult;
				} else {
					ret = mReader.ReadBaseFPMsg(CHMsg);
				}
			}
		} else {
			// 不使用缓存
			// 读取指纹信息
			ret = mReader.ReadBaseFPMsg(CHMsg);
		}

		if (ret == ErrorCode.SUCCESS) {
			if (isDebug()) {
				String baseinfo = "";
				int i = 0;
				for (i = 0; i < 256; i++) {
					baseinfo += "0x" + String.format("%02x", CHMsg[i]);
					if (i < 255) {
						baseinfo += ",";
					}
				}
				writeLog("baseinfo is:" + baseinfo + "\n");
			}

			// 解析
			return Common.ParseBaseFPData(CHMsg, mSZCardInfoOut);
		}

		return ret;
	}

	@Override
	public int RTN_ReadNewAppMsg(Info.MoreAddrInfo mMoreAddrInfo) {
		int ret = 0;
		// The reader's return value is used as a length: 280 or more means the 284-byte buffer
		// holds enough data to parse, and a smaller value is returned as is.
		byte[] appMsg = new byte[284];
		ret = mReader.ReadNewAppMsg(appMsg);

		if (ret >= 280) {
			return Common.parseMoreAddrInfo(mMoreAddrInfo, appMsg, ret);
		}

		return ret;
	}

    @Override
	public int RTN_TypeASearch() {
		// Allowed only in the default mode (-1) and BB mode (0); modes 2 and 3 report not
		// supported.
		if (mReadMode > READ_MODE_BB) {
			return ErrorCode.ErrCodeCommon_E_NotSupported;
		}

		return mReader.typeAFindCard();
	}

	@Override
	public int RTN_TypeAReadCID(byte[] CID) {
		// Mode 3 reads the CID through the native library, modes 1 and 2 are refused, and modes -1
		// and 0 use the reader.
		if (mReadMode == READ_MODE_NATIVE_AND_CCID) {
			return getCIDByNative(CID);
		}else if (mReadMode > READ_MODE_BB) {
			return ErrorCode.ErrCodeCommon_E_NotSupported;
		}

		return mReader.typeAReadCID(CID);
	}
	
	@Override
	public int RTN_TypeACpuActive() {
		return mReader.CPUCardActive();
	}
	
	@Override
	public int RTN_TypeACpuDeactive() {
		return mReader.CPUCardDeactive();
	}
	
	@Override
	public int RTN_TypeAGetMcuVersion(byte[] rDeviceInfo) {
		if(mReadMode == READ_MODE_EVTATOR || mReadMode == READ_MODE_NATIVE_AND_CCID){
			// Modes 2 and 3 answer with no device query: "rm" plus the mode number gives three
			// bytes, such as "rm3", so rDeviceInfo must hold at least 3 bytes.
			System.arraycopy(("rm"+mReadMode).getBytes(), 0, rDeviceInfo, 0, 3);
			return 0;
		}else{
			return mReader.typeAReadVersion(rDeviceInfo);
		}
	}
	
	
	@Override
	public int RTN_TypeACloseFieldStrength() {
		return mReader.closeFieldStrength();
	}

	@Override
	public int RTN_TypeASetMcuSleep() {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int RTN_TypeACpuAPDU(byte[] InputApduCMD,byte[] APDUres)
	{
		return mReader.CPUCardAPDU(InputApduCMD,APDUres);
	}

	@Override
	public int RTN_TypeAReadBlockEncy(byte sector_no, byte block_no,
			byte encyType, byte[] key, byte[] blockData) {
		return mReader.ReadBlockEncy(sector_no, block_no, encyType, key,
				blockData);
	}

	@Override
	public int RTN_TypeAWriteBlockEncy(byte sector_no, byte block_no,
			byte encyType, byte[] key, byte[] blockData) {
		return mReader.WriteBlockEncy(sector_no, block_no, encyType, key,
				blockData);
	}

	@Override
	public int RTN_TypeAAuth(byte sector_no, byte block_no, byte encyType,
			byte[] key) {

		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int RTN_TypeAReadBlock(byte sector_no, byte block_no, byte[] blockData) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_TypeAWriteBlock(byte sector_no, byte block_no,
			byte[] blockData) {

        return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_TypeAReadValue(byte sector_no, byte block_no, byte[] rValue) {

        return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_TypeAWriteValue(byte sector_no, byte block_no, byte[] value) {

        return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_TypeAChangeValue(byte sector_no, byte block_no,
			byte operation, byte[] value) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_TypeATransferResume(byte sector_no, byte block_no, byte operation) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_TypeAWriteControl(byte sector_no, byte block_no, byte[] keyA,
			byte[] keyB, byte[] controlInfo) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_TypeAReadBCardCID(byte[] CID)
	{
		return mReader.getCIDByACardCMD(CID);
	}
	
	@Override
	public int RTN_OpenSAM() {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_CloseSAM() {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_ResetSAM() {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_PSAMCard_ATRS(byte cardID, byte speed,
			byte type, byte[] data) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_PSAMCard_SendCmd(byte[] cmd, int cmdSize,
			byte[] rcv, int rcvSize) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_PSAMCard_PowerOff() {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_TypeAReadUltraLightCard(byte address, byte[] pdata) {
		return mReader.readMifareUL(address, pdata);
	}
	
	@Override
	public int RTN_TypeAWriteUltraLightCard(byte address, byte[] pdata) 
	{
		return mReader.writeMifareUL(address, pdata);
	}
	
	@Override
	public void RTN_DecodeBaseMsg(byte[] msg, Info.IDCardInfo cardInfo) {
		Common.RTN_DecodeBaseMsg(msg,cardInfo);
		return;
	}
	
	@Override
	public Bitmap RTN_DecodeWlt(byte[] photo) {
		return DecodePhoto.RTN_DecodeWlt(photo);
	}

	@Override
	public Info.IDCardInfo DecodeBaseMsg(byte[] msg) {

		return Common.DecodeBaseMsg(msg);
	}
	
	@Override
	public Info.IDCardInfo DecodeBaseFPMsg(byte[] msg) {
		
		return Common.DecodeBaseFPMsg(msg);
	}

	//可查看当前SDK版本
	@Override
	public String getSDKVersion() {		
		return SDKVersion;
	}

	@Override
	public int smartLockOpen(int faceID, byte mode, byte operateCode){
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int smartLockGetIMEI(byte[] IMEI){
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

    @Override
	public int typeASetBBReaderMode(byte Mode)
	{
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}   

	@Override
	public void writeLog(String content) {
		// Logging goes to ReaderLog only while debug is on, so turning debug off stops file output
		// without closing the file.
		if(isDebug()){
			ReaderLog.getInstance().writeLog(content);
		}
	}
	
	@Override
	public int SDT_OpenPort(BluetoothDevice bluetoothDevice)
	{
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}


	@Override
	public int setReadPackInterval(int timeoutMS) {
		// Returns 0 when no frame has been set, and otherwise the frame's own result.
		int ret = 0;
		if (mFrame != null) {
			ret = mFrame.setReadPackInterval(timeoutMS);
		}
		return ret;
	}
	
	@Override
	public int RTN_GetBatteryLevel() {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public int RTN_TypeABeepLed(int startCtrl, int endCtrl, int duration){
		return mReader.typeABeepLed(startCtrl, endCtrl, duration);
	}


    public int SDT_TypeBBeepLed(int startCtrl, int endCtrl, int duration){
        return mReader.typeBBeepLed(startCtrl, endCtrl, duration);
    }

    @Override
    public int RTN_TypeACheckProgramCode(byte[] eepromData) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
    }

	@Override
	public int RTN_SetTransmissionChannel(boolean twoTransmission) {
		// Allowed only in the default mode -1; BB mode and every higher mode are refused.
		if (mReadMode >= READ_MODE_BB) {
			return ErrorCode.ErrCodeCommon_E_NotSupported;
		}
		
		return mReader.typeASetTransmissionChannel(twoTransmission);
	}

	@Override
	public int RTN_GetBaseMsg(Info.IDCardInfo cardInfo) {
		return mReader.typeBGetBaseMsg(cardInfo);
	}
	
	@Override
	public int RTN_TypeABeepLedNostop(int greenLEDControl, int greenLEDTime, int redLEDControl,
										int redLEDTime, int beepControl, int beepTime){

		return mReader.typeABeepLedNostop(greenLEDControl,greenLEDTime,redLEDControl,redLEDTime,
				beepControl,beepTime);
	}

	@Override
	public int RTN_TypeAGetDevCapabilities(){
		return mReader.typeAGetDevCapabilities();
	}

	@Override
	public int RTN_PauseReadcard() {
		return mReader.pauseReadcard();
	}

	@Override
	public int SDT_OpenPort(BluetoothDevice device, Handler handler) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int setReaderCallback(USBSerialReader.ReaderCallback callback) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	@Override
	public int setTransferType(int type) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}
	
	@Override
	public void setAppContext(Context context)
	{
		// context must not be null, because it is printed with toString before mReader is checked.
		Log.d(TAG, "setAppContext mReader is null:"+(mReader == null)+", context:"+context.toString());
		if(mReader != null)
		{
			mReader.setContext(context);
		}
	}
}
