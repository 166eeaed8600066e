package com.evtator.plsy.reader.sdk.ccid;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.SystemClock;

import com.evtator.plsy.device.sdk.DeviceInfo;
import com.evtator.plsy.device.sdk.DeviceModel;
import com.evtator.plsy.reader.sdk.common.AuthWay;
import com.evtator.plsy.reader.sdk.common.Common;
import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.common.Info;
import com.evtator.plsy.reader.sdk.dewlt.DecodePhoto;
import com.evtator.plsy.reader.sdk.intf.IReader;
import com.evtator.plsy.reader.sdk.usb.USBSerialReader;

/**
 * IReader backed by static CCIDReader calls. Methods this reader does not serve return -15, the
 * value documented below as unsupported, or do nothing.
 */
public class CCIDImpl implements IReader {
	private static final String TAG = "CCIDImpl";
	/**
	 * Name of the card reader. The name ending in 01 is the SAM reader, opened by RTN_OpenSAM.
	 */
	private static final String mStrReaderName = "Evtator Card Reader 00 00";
	private static final String mStrSamReaderName = "Evtator Card Reader 00 01";
	// ff 97 10 12 00 A20睡眠唤醒命令
	public static final byte[] A20_CMD_CLOSE_FIELD = { (byte) 0xff, (byte) 0x97, 0x10, 0x12, 0x00 };
	public static final byte[] A20_CMD_MCU_SLEEP = { (byte) 0xff, (byte) 0x97, 0x10, 0x15, 0x00 };
	private boolean isDebug = false;

	/**
	 * 设置端口参数
	 */
	public void SDT_SetPortParam(String portname, int baudrate) {

	}

	/**
	 * 获取设备端口名称
	 */
	public String getPortName() {
		return null;
	}

	/**
	 * 设置端口名称
	 */
	public void setPortName(String portname) {

	}

	/**
	 * 设置波特率
	 */
	public void setBaudrate(int baudrate) {

	}

	/**
	 * 获取波特率
	 */
	public int getBaudrate() {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	/**
	 * 打开指定名称COM
	 * 
	 * @param portname
	 *            - 端口名称
	 * @param baudrate
	 *            - 波特率
	 * @return 0 - 成功; -2 - 无效端口; -3 - 端口已打开; < 0 - 失败 说明-出错误 sdt6_openport
	 */
	public int SDT_OpenPort(String portname, int baudrate) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	public int SDT_OpenPort(UsbManager manager, UsbDevice device) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	/**
	 * 打开COM
	 * 
	 * @return 0 - 成功; -2 - 无效端口; -3 - 端口已打开; < 0 - 失败
	 */
	public int SDT_OpenPort() {

		// Under device-model authorization, an unknown model fails with -103 before any reader is
		// touched.
		if (Common.authWay.equals(AuthWay.BY_DEVMODEL)) {
			if (DeviceInfo.getDeviceModel().equals(DeviceModel.UNKNOWN)) {
				return -103;
			}
		}

		int MAX_RETRY = 3;
		int ret = -1;
		// A nonzero result from opening the reader by name is returned unchanged, and no MCU check
		// is done.
		ret = CCIDReader.findAndOpenReader(mStrReaderName);
		if (ret == 0) {
			// Under MCU-version authorization, the open counts only after the MCU reports a
			// version.
			if (Common.authWay.equals(AuthWay.BY_MCUVERSION)) {
				int retrycnt = 0;
				int delayms = 100;
				// Up to three attempts, with a 100 ms sleep after each failure, so about 300 ms at
				// worst. The result is -104 if none succeeds, and the reader is left open either
				// way.
				while (retrycnt < MAX_RETRY) {
					// Only a positive result counts; zero is treated as a failure.
					if (CCIDReader.typeAGetMcuVersion(null) > 0) {
						ret = 0;
						break;
					}
					// 错误码-104，提示无法获取到MCU版本号
					ret = -104;
					retrycnt++;
					SystemClock.sleep(100);
				}
				return ret;
			}
			return ret;
		} else {
			return ret;
		}
	}

	/**
	 * 关闭COM
	 * 
	 * @return 0 - 成功; < 0 - 失败
	 */
	public int SDT_ClosePort() {
		// Closes the card reader only. The SAM reader opened by RTN_OpenSAM has its own close
		// call.
		return CCIDReader.closeReader();
	}

	/**
	 * 获取SAM卡状态
	 * 
	 * @return 0 - SAM卡未状态; 1 - SAM卡已开启; I<0 - 异常
	 */
	public int SDT_GetSAMStatus() {
		return CCIDReader.typeBGetSAMStatus();
	}

	/**
	 * 获取安全模块（SAM）编号信息
	 * 
	 * @param data
	 *            - 传出参数，返回模块编号信息,至少为16字节
	 * @return 0 - 成功; 1 - 随机数 < 0 - 失败
	 */
	public int SDT_GetSAMID(byte[] data) {
		return CCIDReader.typeBGetSAMID(data);
	}

	/**
	 * 获取安全模块（SAM）编号信息
	 * 
	 * @param samInfo
	 *            - 传出参数，返回模块编号信息
	 * @return 0 - 成功; 1 - 随机数 < 0 - 失败
	 */
	public int SDT_GetSAMIDToStr(Info.SAMIDInfo samInfo) {
		// 16 bytes, the minimum size SDT_GetSAMID documents.
		byte[] data = new byte[16];
		int ret = CCIDReader.typeBGetSAMID(data);
		// Parsed only on a positive result. Zero and errors are returned without touching samInfo.
		if (ret > 0) {
			ret = Common.parseSAMID(samInfo, data);
		}
		return ret;
	}
	
	/**
	 * 设置模块电源状态
	 * 
	 * @param data
	 *            - MODULE_POWERON --上电， MODULE_POWEROFF --下电位； 如果需要给模块掉电，需在掉电前先关闭读卡器
	 * @return 0 - 成功; < 0 - 失败
	 */
	public int RTN_SetSAMPower(int data) {
		return CCIDReader.typeBSetSAMPower(data);
	}

	/**
	 * 获取近距离身份证信息
	 * 
	 * @return 0 - 存在二代证; <0 - 不存在二代证
	 */
	public int RTN_Authenticate() {
		// Scratch buffers. Their contents are discarded; only success or failure matters here.
		byte[] inn = new byte[4];
		byte[] sn = new byte[8];
		// Find runs before select. -19 marks a failed find and -20 a failed select.
		if (CCIDReader.typeBFindCard(inn) < 0) {
			return ErrorCode.ErrCodeCommon_E_FindBCardFail;
		}
		if (CCIDReader.typeBSelectCard(sn) < 0) {
			return ErrorCode.ErrCodeCommon_E_SelectBCardFail;
		}
		return 0;
	}

	/**
	 * 寻卡IDCARD
	 * 
	 * @param data
	 *            - 传出参数，4字节，第一字节表示卡类型：1 - 二代证, 2 - 营业执照, 3-临时身份证; 后3字节无意义
	 * @return 0 - 寻卡成功; <0 - 寻卡失败
	 */
	public int SDT_FindIDCard(byte[] data) {
		return CCIDReader.typeBFindCard(data);
	}

	/**
	 * 选卡IDCARD
	 * 
	 * @param data
	 *            - 传出参数，返回多字节字符串并自动转化为单字节字符串
	 * @return 0 - 选卡成功; < 0 选卡失败
	 */
	public int SDT_SelectIDCard(byte[] data) {
		return CCIDReader.typeBSelectCard(data);
	}

	/**
	 * 读IDCARD卡号
	 * 
	 * @param data
	 *            - 传出参数，返回多字节字符串并自动转化为单字节字符串
	 * @return 0 - 读取卡号成功; < 0 - 读取卡号失败
	 */
	public int SDT_ReadIINSNDN(byte[] data) {
		return CCIDReader.typeBReadCardNo(data);
	}

	/**
	 * 返回身份证基本信息(静默读取)
	 * 
	 * @param data
	 *            - 输出参数,长度至少为1200，返回多字节字符串
	 * @return 0 - 成功; < 0 - 超时;
	 */
	public int SDT_ReadBaseMsg(byte[] data) {
		return CCIDReader.typeBReadBaseMsg(data);
	}

	/**
	 * 返回身份证基本信息+指纹信息(静默读取)
	 * 
	 * @param data
	 *            - 输出参数,长度至少为2000，返回多字节字符串
	 * @return 0 - 成功; < 0 - 超时;
	 */
	public int SDT_ReadBaseFPMsg(byte[] data) {
		return CCIDReader.typeBReadBaseFPMsg(data);
	}

	/**
	 * 获取身份证扩展信息（港澳台居住证、外国人永久居留身份证）(非静默读取)
	 * 
	 * @param data
	 *            - 输出参数,长度至少为284
	 * @return 0 - 成功; < 0 - 超时;
	 */
	public int SDT_ReadNewAppMsg(byte[] data) {
		return CCIDReader.typeBReadNewAppMsg(data);
	}

	/**
	 * 获取身份证基本信息
	 * 
	 * @param cardInfo
	 *            - 证件信息Bean实体类
	 * @return 0 - 读取信息成功; < 0 - 读取信息失败
	 */
	public int RTN_ReadBaseMsg(Info.IDCardInfo cardInfo) {
		// 1300 bytes, above the 1200 the raw read documents as its minimum.
		byte[] data = new byte[1300];
		int ret = CCIDReader.typeBReadBaseMsg(data);
		// Decoded only when the read returns exactly 0. Any other value is passed through
		// unchanged.
		if (ret == 0) {
			return Common.ParseBaseData(data, cardInfo);			
		} else {
			return ret;
		}
	}

	/**
	 * 获取身份证基本信息
	 *
	 * @param cardInfo
	 *            - 证件信息Bean实体类
	 * @return 0 - 读取信息成功; < 0 - 读取信息失败
	 */
	public int RTN_ReadBaseFPMsg(Info.IDCardInfo cardInfo) {
		// 2400 bytes, above the 2000 documented for base plus fingerprint data.
		byte[] data = new byte[2400];
		int ret = CCIDReader.typeBReadBaseFPMsg(data);
		if (ret == 0) {
			return Common.ParseBaseFPData(data, cardInfo);
		} else {
			return ret;
		}
	}
	
	/**
	 * 获取身份证扩展信息（港澳台居住证、外国人永久居留身份证）(非静默读取)
	 * 
	 * @param moreAddrInfo
	 *            - 扩展地址信息
	 * @return 0 - 读取信息成功; < 0 - 读取信息失败
	 */
	public int RTN_ReadNewAppMsg(Info.MoreAddrInfo moreAddrInfo) {
		// 284 bytes, the documented minimum for the extension read.
		byte[] data = new byte[284];
		int ret = CCIDReader.typeBReadNewAppMsg(data);
		if (ret == 0) {
			return Common.parseMoreAddrInfo(moreAddrInfo, data, data.length);
		} else {
			return ret;
		}
	}

	/** ************************具体功能接口 ********************************************** */

	/**
	 * Type_A寻卡，识别天线范围内所有的符合ISO/IEC 14443 TypeA标准的卡片。
	 * 
	 * @return 32字节字符串, 有效卡号为前4个字节， 无效为后面28字节,
	 */
	public int RTN_TypeASearch() {
		return CCIDReader.typeASearch();
	}

	/**
	 * Type_A读取卡ID号，如果返回值为8个字节，则卡片ID为前4字节，后4字节为RID编号
	 * 
	 * @param data
	 *            - 传出参数，返回 ID号 字节数组。
	 * @return 4-Mifare CPU卡 ID号长度 ；8-符合RID定义的ID号长度 ；< 0 - 读卡失败或无卡
	 */
	public int RTN_TypeAReadCID(byte[] data) {
		return CCIDReader.typeAReadCID(data);
	}

	/**
	 * TypeA Cpu卡激活
	 * 
	 * @return 0 - 激活成功; < 0 激活失败
	 */
	public int RTN_TypeACpuActive() {
		// The 34-byte activation response is discarded; only the status is returned.
		byte[] data = new byte[34];
		return CCIDReader.typeACpuActive(data);
	}

	/**
	 * TypeA Cpu卡去激活
	 * 
	 * @return 0 - 去激活成功; < 0 去激活失败
	 */
	public int RTN_TypeACpuDeactive() {
		return CCIDReader.typeACpuDeactive();
	}

	/**
	 * 获取MCU固件版本号
	 * 
	 * @param outVer
	 *            - 传出参数，返回模块编号信息,大于16字节
	 * @return > 0 有效数据长度; < 0 失败
	 */
	public int RTN_TypeAGetMcuVersion(byte[] outVer) {
		return CCIDReader.typeAGetMcuVersion(outVer);
	}

	/**
	 * 1，在进入待机模式前先将天线关掉(FF 97 10 12 00)；
	 * 2，在退出待机模式前先将模块的 MCU 软复位(ff 97 00 01 00)，是其正常启动完成 3，然后发送【FF 97 10 11 00】这个指令，使模块重
	 * 
	 * @param 无
	 *            参数
	 * @return =0 成功 <0 失败
	 */
	public int RTN_TypeACloseFieldStrength() {
		return CCIDReader.typeAOffFieldStrength();
	}

	/**
	 * 发送 FF 97 10 15 00； 1，在进入待机模式前先将天线关掉(FF 97 10 12 00)； 2，在退出待机模式前先将模块的 MCU
	 * 软复位(ff 97 00 01 00)，是其正常启动完成 3，然后发送【FF 97 10 11 00】这个指令，使模块重设置为正常工作电流
	 * 
	 * @param 无
	 *            参数
	 * @return =0 成功 <0 失败
	 */
	public int RTN_TypeASetMcuSleep() {
		return CCIDReader.typeASetMcuSleep();
	}

	/**
	 * 执行Cpu指令 如果执行失败，请调用 TypeA Cpu卡去激活 【RTN_TypeACpuDeactive】
	 * 
	 * @param inData
	 *            传入参数，命令内容
	 * @param outData
	 *            传出参数，返回
	 * @return 0 - 读卡成功; < 0 读卡返回错误信息
	 */
	public int RTN_TypeACpuAPDU(byte[] inData, byte[] outData) {
		// Lengths are taken from the arrays themselves, so the size of outData caps the reply. A
		// null array throws NullPointerException.
		return CCIDReader.typeACpuAPDU(inData, inData.length, outData, outData.length);
	}

	/**
	 * type_A l卡加密读块
	 * 
	 * @param sector
	 *            -- 要读的扇区，只能是0～63
	 * @param block
	 *            -- 要读的块的位置，只能是0～3
	 * @param EncyType
	 *            -- 密码类型，密钥A 0x60 密钥B 0x61 格式【字节】
	 * @param key
	 *            -- 卡密码，密码长度必须为6字节【字节】
	 * @param data
	 *            -- 读取的字节数组
	 * @return 0 - 读卡成功; < 0 读卡返回错误信息
	 */
	public int RTN_TypeAReadBlockEncy(byte sector, byte block, byte EncyType, byte[] key, byte[] data) {
		// Checked before reaching the reader: -101 for a sector above 63 or a block above 3, -102
		// for a key type other than 0x60 (key A) or 0x61 (key B).
		if (sector > 63 || block > 3) {
			return -101; // 操作过程中，传入的操作参数有误,如：扇区超范围等无效值
		} else if (EncyType != 0x60 && EncyType != 0x61) {
			return -102; // 字节内容非法
		} else {
			return CCIDReader.typeAReadBlockEncy(sector, block, EncyType, key, data);
		}
	}

	/**
	 * type_A l卡加密写块
	 * 
	 * @param sector
	 *            -- 要写的扇区，只能是0～63 【字节】
	 * @param block
	 *            -- 要写的块的位置，只能是0～3 【字节】
	 * @param EncyType
	 *            -- 密码类型，密钥A 0x60 密钥B 0x61 格式【字节】
	 * @param key
	 *            -- 卡密码 ：密码长度必须为6字节 格式【字节数组】
	 * @param data
	 *            -- 要写的数据 格式【字节数组】
	 * @return 0 - 读卡成功; < 0 读卡返回错误信息
	 */
	public int RTN_TypeAWriteBlockEncy(byte sector, byte block, byte EncyType, byte[] key, byte[] data) {
		// Same local checks as the encrypted read, with the same -101 and -102 codes.
		if (sector > 63 || block > 3) {
			return -101; // 操作过程中，传入的操作参数有误,如：扇区超范围等无效值
		} else if (EncyType != 0x60 && EncyType != 0x61) {
			return -102; // 字节内容非法
		} else {
			return CCIDReader.typeAWriteBlockEncy(sector, block, EncyType, key, data);
		}
	}

	/**
	 * Type_A 卡认证
	 * 
	 * @param sector
	 *            -- 扇区，只能是0～63 【字节】
	 * @param block
	 *            -- 块的位置，只能是0～3 【字节】
	 * @param EncyType
	 *            -- 密码类型，密钥A 0x60 密钥B 0x61 格式【字节】
	 * @param key
	 *            -- 6字节密钥 【字节数组】
	 * @return 0 - 认证成功; < 0 返回错误信息
	 */
	public int RTN_TypeAAuth(byte sector, byte block, byte EncyType, byte[] key) {
		// Same sector, block and key-type checks as the encrypted read and write.
		if (sector > 63 || block > 3) {
			return -101; // 操作过程中，传入的操作参数有误,如：扇区超范围等无效值
		} else if (EncyType != 0x60 && EncyType != 0x61) {
			return -102; // 字节内容非法
		} else {
			return CCIDReader.typeAAuth(sector, block, EncyType, key);
		}
	}

	/**
	 * Type_A 卡读块
	 * 
	 * @param sector
	 *            -- 要写的块的位置，只能是0～63 【字节】
	 * @param block
	 *            -- 要写的块的位置，只能是0～3 【字节】
	 * @param data
	 *            -- 要写的数据 格式【字节数组】
	 * @return 0 - 读卡成功; < 0 读卡返回错误信息
	 */
	public int RTN_TypeAReadBlock(byte sector, byte block, byte[] data) {
		// Only the sector and block range is checked here; there is no key type.
		if (sector > 63 || block > 3) {
			return -101; // 操作过程中，传入的操作参数有误,如：扇区超范围等无效值
		} else {
			return CCIDReader.typeAReadBlock(sector, block, data);
		}
	}

	/**
	 * Type_A 卡写块
	 * 
	 * @param sector
	 *            -- 要写的块的位置，只能是0～63 【字节】
	 * @param block
	 *            -- 要写的块的位置，只能是0～3 【字节】
	 * @param data
	 *            -- 要写的数据 格式【字节数组】
	 * @return 0 - 写卡成功; < 0 写卡返回错误信息
	 */
	public int RTN_TypeAWriteBlock(byte sector, byte block, byte[] data) {
		// Same range check as RTN_TypeAReadBlock.
		if (sector > 63 || block > 3) {
			return -101; // 操作过程中，传入的操作参数有误,如：扇区超范围等无效值
		} else {
			return CCIDReader.typeAWriteBlock(sector, block, data);
		}
	}

	/**
	 * Type_A 卡读钱包
	 * 
	 * @param sector
	 *            -- 要写的块的位置，只能是0～15 【字节】
	 * @param block
	 *            -- 要写的块的位置，只能是0～3 【字节】
	 * @param data
	 *            -- 要写的数据 格式【字节数组】
	 * @return 0 - 成功; < 0 返回错误信息
	 */
	public int RTN_TypeAReadValue(byte sector, byte block, byte[] data) {
		// Value blocks allow only sectors 0 to 15, a narrower range than the plain block calls.
		if (sector > 15 || block > 3) {
			return -101; // 操作过程中，传入的操作参数有误,如：扇区超范围等无效值
		} else {
			return CCIDReader.typeAReadValue(sector, block, data);
		}
	}

	/**
	 * Type_A 卡写钱包
	 * 
	 * @param sector
	 *            -- 要写的块的位置，只能是0～15 【字节】
	 * @param block
	 *            -- 要写的块的位置，只能是0～3 【字节】
	 * @param data
	 *            -- 要写的数据 格式【字节数组】
	 * @return 0 - 成功; < 0 返回错误信息
	 */
	public int RTN_TypeAWriteValue(byte sector, byte block, byte[] data) {
		if (sector > 15 || block > 3) {
			return -101; // 操作过程中，传入的操作参数有误,如：扇区超范围等无效值
		} else {
			return CCIDReader.typeAWriteValue(sector, block, data);
		}
	}

	/**
	 * Applies operation code 0xC0 or 0xC1 to a value block. It uses the same -101 and -102 rules
	 * as the other value calls.
	 */
	public int RTN_TypeAChangeValue(byte sector, byte block, byte code, byte[] data) {
		if (sector > 15 || block > 3) {
			return -101; // 操作过程中，传入的操作参数有误,如：扇区超范围等无效值
		} else if (code != (byte) 0xC0 && code != (byte) 0xC1) {
			return -102; // 字节内容非法
		} else {
			return CCIDReader.typeAChangeValue(sector, block, code, data);
		}
	}

	/**
	 * Same range and operation-code checks as RTN_TypeAChangeValue.
	 */
	public int RTN_TypeATransferResume(byte sector, byte block, byte code) {
		if (sector > 15 || block > 3) {
			return -101; // 操作过程中，传入的操作参数有误,如：扇区超范围等无效值
		} else if (code != (byte) 0xC0 && code != (byte) 0xC1) {
			return -102; // 字节内容非法
		} else {
			return CCIDReader.typeATransferResume(sector, block, code);
		}
	}

	/**
	 * Type_A 卡修改密码和读写权限【字节数组】
	 * 
	 * @param sector
	 *            -- 要写的块的位置，只能是0～15 【字节】
	 * @param block
	 *            -- 要写的块的位置，只能是0～3 【字节】
	 * @param keyA
	 *            -- 6字节，写入缓冲区第0～5字节
	 * @param keyB
	 *            -- 6字节，写入缓冲区第6～11字节
	 * @param data
	 *            -- 4字节，写入缓冲区第12～15字节
	 * @return 0 - 成功; < 0 返回错误信息
	 */
	public int RTN_TypeAWriteControl(byte sector, byte block, byte[] keyA, byte[] keyB, byte[] data) {
		if (sector > 15 || block > 3) {
			return -101; // 操作过程中，传入的操作参数有误,如：扇区超范围等无效值
		} else {
			// Builds one 16-byte block: keyA in bytes 0-5, keyB in 6-11, data in 12-15. Shorter
			// arrays throw ArrayIndexOutOfBoundsException.
			byte[] buffer = new byte[16];
			System.arraycopy(keyA, 0, buffer, 0, 6);
			System.arraycopy(keyB, 0, buffer, 6, 6);
			System.arraycopy(data, 0, buffer, 12, 4);
			return CCIDReader.typeAWriteControl(sector, block, buffer);
		}
	}

	/** *****************************************PSAM卡接口************************************* */

	/**
	 * 打开SAM卡
	 * 
	 * @return 0 - 成功; < 0 - 失败
	 */
	public int RTN_OpenSAM() {
		// Opens the SAM reader under its own name, separately from the card reader opened in
		// SDT_OpenPort.
		return CCIDReader.openSamReader(mStrSamReaderName);
	}

	/**
	 * 关闭SAM卡
	 * 
	 * @return 0 - 成功; < 0 - 失败
	 */
	public int RTN_CloseSAM() {
		return CCIDReader.closeSAMReader();
	}

	/**
	 * 重置SAM卡
	 * 
	 * @return 0 - 成功; < 0 - 失败
	 */
	public int RTN_ResetSAM() {
		return CCIDReader.resetSAMReader();
	}

	/**
	 * SAM卡复位和Ats命令 重置SAM卡
	 * 
	 * @return 0 - 成功; < 0 - 失败
	 */
	public int RTN_PSAMCard_ATRS(byte cardID, byte speed, byte protocol, byte[] retData) {
		return CCIDReader.openSamReader(mStrSamReaderName);
	}

	/**
	 * SAM卡下发数据
	 *
	 * @return 0 - 成功; < 0 - 失败
	 */
	public int RTN_PSAMCard_SendCmd(byte[] SendData, int SendLen, byte[] RecvData, int RecvBufLen) {
		// 执行SAM卡指令
		return CCIDReader.samTransmit(SendData, SendLen, RecvData, RecvBufLen);
	}

	/**
	 * SAM卡下电
	 * 
	 * @return 0 - 成功; < 0 - 失败
	 */
	public int RTN_PSAMCard_PowerOff() {
		// Powering the SAM off is the same call as RTN_CloseSAM.
		return CCIDReader.closeSAMReader();
	}

	/**
	 * 读取UltraLight卡
	 *
	 * @param block
	 *            块
	 * @param Data
	 *            数据
	 * @return 0 - 成功; < 0 - 失败
	 */
	public int RTN_TypeAReadUltraLightCard(byte block, byte[] Data) {
		return CCIDReader.typeAReadUltraLightCard(block, Data);
	}

	/**
	 * 写UltraLight卡
	 *
	 * @param block
	 *            块
	 * @param Data
	 *            数据
	 * @return 0 - 成功; < 0 - 失败
	 */
	public int RTN_TypeAWriteUltraLightCard(byte block, byte[] Data) {
		return CCIDReader.typeAWriteUltraLightCard(block, Data);
	}

	/**
	 * 解码市民卡基本信息
	 *
	 * @param message
	 *            - 市民卡信息
	 * @param idinfo
	 *            - 解码后的市民卡数据
	 */
	public void RTN_DecodeBaseMsg(byte[] message, Info.IDCardInfo idinfo) {
		Common.RTN_DecodeBaseMsg(message, idinfo);
	}

	/**
	 * 解码头像信息 越过DEWLT文件的加载直接解头像数据
	 * 
	 * @param photo
	 *            - 头像信息,1024字节字节
	 * @return Bitmap 对象
	 */
	public Bitmap RTN_DecodeWlt(byte[] photo) {
		return DecodePhoto.RTN_DecodeWlt(photo);
	}

	/**
	 * 解码身份证基本信息
	 */
	public Info.IDCardInfo DecodeBaseMsg(byte[] data) {
		return Common.DecodeBaseMsg(data);
	}

	/**
	 * 解码身份证基本信息+指纹信息
	 */
	public Info.IDCardInfo DecodeBaseFPMsg(byte[] data) {
		return Common.DecodeBaseFPMsg(data);
	}

	public int RTN_TypeAReadBCardCID(byte[] data) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	/**************************************************************************************/

	/**
	 * 获取SDK版本号 一般为 X.X.X; X. X. X
	 * 
	 */
	public String getSDKVersion() {
		// IReader's fixed SDK version string, independent of iDRVersion.
		return SDKVersion;
	}

	/**
	 * 获取debug开关状态
	 * 
	 * @return true or false
	 */
	public boolean isDebug() {
		return isDebug;
	}

	/**
	 * 设置debug开关状态
	 */
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	/**
	 * 使用智能锁的特定指令
	 * 
	 * @return -15 - 不支持
	 */
	public int smartLockOpen(int faceID, byte mode, byte operateCode) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	/**
	 * 获取设备IMEI号
	 * 
	 * @return -15 - 不支持
	 */
	public int smartLockGetIMEI(byte[] imei) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	/**
	 * 写A40卡 可不传进行TypeA定向，直接读NFC标签 如果是双通道，type参数为 1/2
	 *
	 * @return 0 - 成功; < 0 - 失败
	 */
	public int typeASetBBReaderMode(byte type) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	/**
	 * 写日志
	 * 
	 * @param msg
	 *            日志内容
	 */
	public void writeLog(String msg) {

	}

	public int SDT_OpenPort(BluetoothDevice mBluetoothDevice) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	/**
	 * 整套读卡器接口之设置读取间隔时间 主要针对非静默读卡
	 * 
	 * @param ms
	 *            设置读取间隔时间。0-400ms
	 * @return 整型: 0 设置成功<0失败
	 */
	public int setReadPackInterval(int ms) {
		return 0;
	}

	/**
	 * 整套读卡器接口之获取读卡器电量
	 * 
	 * @return 整型: 大于-1 成功<0失败
	 */
	public int RTN_GetBatteryLevel() {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	/**
	 * TypeABeepLed( int type, int time) 将蜂鸣器、3个LED 灯开、关，需要指定开的时候听到的次数，灯亮的个数
	 * 
	 * @param type
	 *            类型 1 <<0 绿灯 2 <<1 红灯 3 <<2 蜂鸣器
	 * @param time
	 *            类型 1 3个灯 2 3个灯
	 * @return 成功 0 失败 < 0
	 */
	public int RTN_TypeABeepLed(int type, int state, int delay) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	/**
	 * SDT_TypeBBeepLed( int type, int time) 将蜂鸣器、3个LED 灯开、关，需要指定开的时候听到的次数，灯亮的
	 * 
	 * @param type
	 *            类型 1 3个灯 2 3个灯
	 * @param time
	 *            类型 1 3个灯 2 3个灯
	 * @param delay
	 *            灯亮的时间
	 * @return
	 */
	public int SDT_TypeBBeepLed(int type, int time, int delay) {
		return 0;
	}

	/**
	 * 获得终端的设备编号，为24个hex ASCII编码，即12个HEX字节,最后2个字节会是 0xA5，0x96
	 * 
	 * @param sn
	 *            输出参数，不需要len,默认会返回12个字节
	 * @return 成功 0 失败 < 0
	 */
	public int RTN_TypeACheckProgramCode(byte[] sn) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	/**
	 * 切换车载、双通道车载模式 车载模式 SDT8，SDT6 IC APDU 指令
	 * 双通道模式 SDT9，SDT6
	 * openssl桥接，返回证书和证书散列值
	 *
	 * @param isDualChanel
	 *            是否双通道 1 是 0 否
	 * @return
	 */
	public int RTN_SetTransmissionChannel(boolean isDualChanel) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	/**
	 * 获取基本信息很多时候，我们仅需要获取到，Type_A 卡基本信息，并且执行去激活操作
	 * @param cardInfo - 输出参数，cardInfo 对象包含所有基础上传数据的解码值，stringHeadImage 为图片解码后的 base64 字符串，可根据前缀判断图片类型【png,gif,jpg】
	 * @return 0 - 成功；-1 - 超时；< 0 - 失败
	 */

	public int RTN_GetBaseMsg(Info.IDCardInfo cardInfo){
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	/**
	 * typeABeepLedNostop( int greenLEDCtrl, int greenLEDDuration, int redLEDCtrl, int
	 *	redLEDDuration,int BeepCtrl,int BeepDuration);
	 *	执行这个接口时，如果还有蜂鸣器或灯在运行，则强制停止。
	 **/
	public int RTN_TypeABeepLedNostop(int greenLEDCtrl, int greenLEDDuration, int redLEDCtrl, int redLEDDuration,int BeepCtrl,int BeepDuration){
		return 0;
	}

	/**
	 * int RTN_TypeAGetDevCapabilities() 获取终端支持的标准功能
	 *
	 * 输出终端能力的数据.
	 * D0=1   RFID子卡
	 * D1=1   RFID模块支持断电保存的功能，配合CMD260使用
	 *  D2=1   可以透传自定义指令给SEID 的CPU，且 SEID CPU 是按照ISO7618-4协议制作的，通过CMD850发起调用
	 * D7-D3保留
	 * @return 0-卡中未保存数据，使用出厂值 或 模块不支持此功能  1-卡中有上次保存的值  < 0 操作失败
	 */
	public int RTN_TypeAGetDevCapabilities(){
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	/**
	 * RTN_PauseReadcard()
	 * 暂停读卡，当需要发起其他指令时，需要暂停读卡
	 */
	public int RTN_PauseReadcard(){
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	/** *****************************************BLE************************************* */

	/**
	 * 连接设备
	 * 
	 * @return 0 - 连接成功; < 0 - 连接失败
	 */
	public int SDT_OpenPort(BluetoothDevice mBluetoothDevice, Handler mHandler) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	public int setReaderCallback(USBSerialReader.ReaderCallback callback) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	public int setTransferType(int index) {
		return ErrorCode.ErrCodeCommon_E_NotSupported;
	}

	public void setUsingCache(boolean isUsingCache) {
		return;
	}

	/**
	 * 是否正在使用缓存
	 *
	 * @return 是否使用缓存
	 */
	public boolean isUsingCache() {
		return false;
	}

	public void setAppContext(Context context) {
		return;
	}
}
