/*
 * Drives a card reader through blocking command and reply exchanges over the IFrame held in
 * mFrame, which must be set with setFrame before any command runs. Most public methods build a
 * fixed command byte array, send it through one of the frame's type A, type B or type C calls,
 * wait for the reply, check a status byte and copy the payload into the caller's array. They
 * return a negative ErrorCode value on failure and 0, a length or a card type on success. Type B
 * replies put the status in their third byte with the payload from offset 3, and type A replies
 * put an echoed command code or an ack byte first with the payload from offset 2. checkAuth uses
 * the read mode loaded at construction, and the program-code methods combine GetSamId with an MD5
 * digest.
 */
package com.evtator.plsy.reader.sdk.common;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.evtator.plsy.device.sdk.SystemProperties;
import com.evtator.plsy.reader.sdk.frame.intf.IFrame;
import com.evtator.plsy.reader.sdk.transfer.intf.ITransfer;
import com.evtator.plsy.reader.sdk.transfer.intf.IUSBTransfer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/** 
 * 读卡器API类：类中提供的API均为同步方式，调用后会阻塞。
 */
public class CommonReader{
    private static final String TAG = "CommonReader";
    
    /**
     * Size of one reply report, used as the default receive buffer; the larger ID-card reads
     * allocate multiples of it.
     */
    protected static final int REPORT_SIZE = 64;
        
    protected static final byte TypeAHeader[] = {0x55,(byte)0xAA};
    protected static final byte TypeBHeader[] = {(byte) 0xAA,(byte) 0xAA,(byte) 0xAA,(byte) 0x96,0x69};
    
    /**
     * Upper bound on an APDU that CPUCardAPDU accepts; at 55 bytes per frame this is at most 5
     * frames.
     */
    private static final int MaxAPDULength = 261;
    /**
     * First byte of a type A reply when the command succeeds, is not supported, or fails.
     */
    protected static final byte A_ACK_SUCCESS = 0x56;
    protected static final byte A_ACK_UNSUPPORTED = 0x65;
    protected static final byte A_ACK_FAIL = 0x71;//表示失败
    private static int BEEP_LED_ACK = 0xC0FF;
    
    //interface
    protected IFrame mFrame = null;
    
    /**
     * When true, methods print to Log and writeLog also forwards text to ReaderLog.
     */
    private boolean is_debug = false;
    
    /**
     * Number of extra frames ReadBaseMsg drains from an HID reader after a failed read.
     */
    private final int REREAD_BCARD_TIMES = 20;
    private final int REREAD_BCARDFP_TIMES = 0;
    
    /**
     * The program code is 8 bytes, the SAM ID part is 16, and the MD5 result sent to the device is
     * 16.
     */
    private final int ORIG_PROGRAM_CODE_LEN = 8;
    private final int SAMID_LEN = 16;
    private final int ENCRYPTED_PROGRAM_CODE_LEN = 16;
    
    /**
     * Payload lengths that typeBGetBaseMsg uses to choose the parser: exactly 1284 bytes means
     * text and photo, and 1286 or more means a payload that also carries fingerprint data.
     */
    private final int IDCARD_LEN_INFO_PHOTO = 1284;
    private final int IDCARD_LEN_MIN_INFO_PHOTO_FP = 1286;
    
    protected Context mContext;
    
    /**
     * Stays -1 unless the system property gives a number; checkAuth only reads the firmware
     * version when this is 0 or less.
     */
    private int mReadMode = -1;
    
    public boolean isIs_debug() {
		return is_debug;
	}

	public void setIs_debug(boolean is_debug) {
		this.is_debug = is_debug;
	}

	public IFrame getFrame() {
		return mFrame;
	}

	public void setFrame(IFrame mFrame) {
		this.mFrame = mFrame;
	}
	
	public void setContext(Context context){
		mContext = context;
	}

	/**
	 * Routes text to ReaderLog only while is_debug is set, so production runs write nothing.
	 */
	private void writeLog(String log){        	
    	if(isIs_debug()){
    		ReaderLog.getInstance().writeLog(log);
    	}
	}
	
	/**
	 * The property defaults to "-1", so an unset property parses to -1; the literal "unknown"
	 * leaves mReadMode at its initial -1.
	 */
	private void getReadMode(){
        String readcard_mode = SystemProperties.get("persist.readcard_mode", "-1");
        if(readcard_mode.compareTo("unknown") != 0){
        	mReadMode = Integer.parseInt(readcard_mode);
        }
    }
	
	/**
	 * Reads the read-mode property once, so a later change to it has no effect on this instance.
	 */
	public CommonReader(){
		getReadMode();
	}
	
	/**
     * 获取cat1模组sam卡状态接口
     */
    public  int GetSamStatus(){
    	if(is_debug)
            Log.d(TAG, "GetSamStatus()");
    	
    	// Type B command: the last byte is the XOR of the first four, the same sum CalcCheckSum
    	// computes, e.g. 0x00^0x03^0x11^0xFF = 0xED.
    	byte[] message = new byte[5];
    	byte[] output = new byte[REPORT_SIZE];
    	message[0] = (byte) 0x00;
    	message[1] = (byte) 0x03;
    	message[2] = (byte) 0x11;
    	message[3] = (byte) 0xff;
    	message[4] = (byte) 0xED;

    	int ret = mFrame.typeBSendFrame(message);
    	if(ret < 0)
    		return ret;
    	ret = mFrame.typeBRecvFrame(output,true);
    	if(ret < 0)
    		return ret;
    	
    	// Skips the two leading reply bytes; the third is the status, and only 0x90 counts as
    	// success.
    	ByteBuffer buffer = ByteBuffer.wrap(output);
    	buffer.get();
    	buffer.get();
    	
    	int result = buffer.get();
    	if(result != (byte)0x90)
    		ret = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
    	else
    		ret = 0;
    	
    	writeLog("GetSamStatus return " + ret + "\r\n");
    	if(is_debug)
            Log.d(TAG, "ret="+ret+" result="+result);
    	return ret;
    }
    
    /**
     * 获取cat1模组sam卡id接口
     * @param data 数据
     * @return < 0表示失败，否则为SAM ID长度
     */
    public  int GetSamId(byte[] data){
    	byte[] message = new byte[5];
    	byte[] output = new byte[REPORT_SIZE];
    	message[0] = (byte) 0x00;
    	message[1] = (byte) 0x03;
    	message[2] = (byte) 0x12;
    	message[3] = (byte) 0xff;
    	message[4] = (byte) 0xEE;

    	int ret = mFrame.typeBSendFrame(message);
    	if(ret < 0)
    		return ret;
    	ret = mFrame.typeBRecvFrame(output,true);
    	if(ret < 0)
    		return ret;
    	
    	// The reply must hold 3 header bytes plus 16 ID bytes, so anything under 19 bytes is
    	// rejected before parsing.
    	if(ret < (1+2+16))
    		return ErrorCode.ErrCodeCommon_E_DataLen;
    	    	
    	ByteBuffer buffer = ByteBuffer.wrap(output);    
    	buffer.order(ByteOrder.LITTLE_ENDIAN);
    	buffer.get();
    	buffer.get();
    	byte sw3 = buffer.get();
    	if(sw3 != (byte)0x90)
    		return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
    	
    	// Copies the ID only when the caller's array can hold it, but still returns ret - 3 either
    	// way; a null array just yields the length.
    	if(data != null && data.length >= (ret - 3))
    	   buffer.get(data, 0, ret - 3);
    	
    	writeLog("GetSamId return " + (ret - 3) + "\r\n");
    	return (ret - 3);
    }

    
    /**
     * 获取cat1模组sam卡id接口
     * @param samIDInfo SAM ID
     * @return < 0表示失败，否则为SAM ID长度
     */
    public  int GetSamId(Info.SAMIDInfo samIDInfo){
    	// Uses a 64-byte buffer so the byte-array overload can copy the ID, then decodes its first
    	// 16 bytes.
    	byte[] data = new byte[REPORT_SIZE];
    	int ret = GetSamId(data);
    	if(ret > 0){
    		ByteBuffer buffer = ByteBuffer.wrap(data);
    		buffer.order(ByteOrder.LITTLE_ENDIAN);
    		
    		// Layout read little-endian: two shorts followed by three 32-bit values.
    		short sbuf[] = new short[2];
    		int ibuf[] = new int[3];
    		long lbuf[] = new long[3];
    		
    		sbuf[0] = buffer.getShort();
    		sbuf[1] = buffer.getShort();
    		
    		ibuf[0] = buffer.getInt();
    		ibuf[1] = buffer.getInt();
    		ibuf[2] = buffer.getInt();
    		
    		// Treats each int as unsigned by adding 2^32 to negative values, e.g. an int of -1
    		// becomes 4294967295.
    		lbuf[0] = ibuf[0];
    		if(lbuf[0] < 0)
    			lbuf[0] += 0xFFFFFFFFL + 1L;
    		
    		lbuf[1] = ibuf[1];
    		if(lbuf[1] < 0)
    			lbuf[1] += 0xFFFFFFFFL + 1L;
    		
    		lbuf[2] = ibuf[2];
    		if(lbuf[2] < 0)
    			lbuf[2] += 0xFFFFFFFFL + 1L;
    		
    		// Produces e.g. "05.02-00000012-0000000345-0000006789"; the widths are minimums, so
    		// larger values widen their field.
    		if(samIDInfo != null)
    		   samIDInfo.SAMID = String.format("%02d.%02d-%08d-%010d-%010d",sbuf[0],sbuf[1],lbuf[0],lbuf[1],lbuf[2]);
    	}
    	
    	return ret;
    }
    
    /**
     * Builds a hex string of the first len bytes, two lowercase digits per byte, and logs it only
     * in debug mode.
     */
    public void printBytesArr(String tag,byte[] arr,int len){
        if(is_debug){
            String str = tag+" : ";
            for(int j=0;j<len;j++){
                str += String.format("%02x", arr[j]);    
            }
            Log.e(TAG, str);    
        }
    }
    
    /**
     * 寻身份证
     * @param  inn 返回的4字节数据
     * @return < 0 代表失败，0代表成功
     */
    public  int findIDCard(byte[] inn){
    	// Find command; its checksum byte is 0x00^0x03^0x20^0x01 = 0x22.
    	byte[] message = new byte[5];
    	byte[] output = new byte[2400];
    	message[0] = (byte) 0x00;
    	message[1] = (byte) 0x03;
    	message[2] = (byte) 0x20;
    	message[3] = (byte) 0x01;
    	message[4] = (byte) 0x22;

    	int ret = mFrame.typeBSendFrame(message);
        if(ret < 0) {
			return ret;
		}
    	
        // Loops until a 0x9F or 0x80 status arrives or the receive fails with an error other than
        // a header check failure; header check failures are simply received again.
        while(true){
        	ret = mFrame.typeBRecvFrame(output,true);
        	if(ret < 0){
        		if(ret == ErrorCode.ErrCodeCommon_E_CheckHeaderFail)
        			continue;
        		
        		// Clears the temporary receive timeout that an earlier unknown reply may have set,
        		// before giving up.
        		mFrame.getTrans().setTempRecvTimeout(0);
        		return ret;
        	}
        	    	    
        	ByteBuffer buffer = ByteBuffer.wrap(output);

        	buffer.get();
        	buffer.get();
        	byte sw3 = buffer.get();
        	// On 0x9F the 4 bytes after the status are copied into inn, so inn needs at least 4
        	// elements.
        	if(sw3 == (byte)0x9F){
        		buffer.get(inn,0,4);
        		ret = 0;
        		break;
        	}
        	else if(sw3 == (byte)0x80){
        		return ErrorCode.ErrCodeCommon_E_FindBCardFail;
        	}
        	
        	//未知应答，打印后继续接收
        	mFrame.getTrans().setTempRecvTimeout(100);
			
			// Forces logging on for the dump and then turns it off, which leaves is_debug false
			// afterwards whatever it was before.
			setIs_debug(true);
			printBytesArr("findIDCard send",message, message.length);
			printBytesArr("findIDCard recv",output, ret);
			setIs_debug(false);
        	ret = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
        }
        
    	return ret;
    }
    
    /**
     * 选身份证
     * @param sn 返回的8字节数据
     * @return < 0表示失败， 0表示成功
     */
    public  int selectIDCard(byte[] sn){
    	if(is_debug){
    		Log.d(TAG, "To selectIDCard");
    	}
    	
    	byte[] message = new byte[5];
    	byte[] output = new byte[REPORT_SIZE];
    	message[0] = (byte) 0x00;
    	message[1] = (byte) 0x03;
    	message[2] = (byte) 0x20;
    	message[3] = (byte) 0x02;
    	message[4] = (byte) 0x21;

    	int ret = mFrame.typeBSendFrame(message);
    	if(ret < 0) {
			return ret;
		}
    	
    	// Same loop as findIDCard, but only 0x90 (8 bytes into sn) and 0x81 end it, and any
    	// receive error returns at once.
    	while(true){
        	ret = mFrame.typeBRecvFrame(output,true);
        	if(ret < 0) {
				return ret;
			}
        	    	    
        	ByteBuffer buffer = ByteBuffer.wrap(output);

        	buffer.get();
        	buffer.get();
        	byte sw3 = buffer.get();
        	if(sw3 == (byte)0x90){
        		buffer.get(sn,0,8);
        		ret = 0;
        		break;
        	}
        	else if(sw3 == (byte)0x81){
        		return ErrorCode.ErrCodeCommon_E_SelectBCardFail;
        	}
        	
        	//未知应答，打印后继续接收
        	setIs_debug(true);
			printBytesArr("selectIDCard send",message, message.length);
			printBytesArr("selectIDCard recv",output, ret);
			setIs_debug(false);
			
			ret = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
        }
    	return ret;
    }

    /**
     * 寻选身份证
     * @return < 0表示失败，0表示成功
     */
    public  int Authenticate(){
        // Runs find and then select; select is skipped when find fails, and the 4- and 8-byte
        // results are discarded.
        byte[] inn = new byte[4];
        byte[] sn = new byte[8];

    	int ret = findIDCard(inn);
    	if(ret < 0) {
			return ret;
		}

    	ret = selectIDCard(sn);
    	return ret;
    }
    
    /**
     * 读基本信息 文本信息和照片
     * @param data 将基本信息放到data中
     * @return < 0表示失败 0表示成功
     */
    public int ReadBaseMsg(byte[] data){
    	if(is_debug) Log.d(TAG, "ReadBaseMsg()");

    	byte[] message = new byte[5];
    	// 21 reports give 1344 bytes, enough for a 1284-byte text-and-photo payload plus the 3
    	// header bytes.
    	byte[] output = new byte[REPORT_SIZE*21];

    	message[0] = (byte) 0x00;
    	message[1] = (byte) 0x03;
    	message[2] = (byte) 0x30;
    	message[3] = (byte) 0x01;
    	message[4] = (byte) 0x32;

    	int ret = mFrame.typeBSendFrame(message);
    	if(ret < 0) {
			return ret;
		}

    	// recv_begin is taken before the 200 ms initial sleep, so that sleep counts toward the
    	// 2000 ms retry window.
    	long recv_begin = SystemClock.uptimeMillis();
    	long recv_end = SystemClock.uptimeMillis();
    	final int WAIT_READ_INTERVAL = 200;
    	SystemClock.sleep(WAIT_READ_INTERVAL);
    	final long READ_TIMEOUT = 2000;
    	
    	while(true){
        	ret = mFrame.typeBRecvFrame(output,true);
        	//-4、-18时在超时时间内重试
        	if(ret == -4 || ret == ErrorCode.ErrCodeCommon_E_ReadHeaderFail){
        		recv_end = SystemClock.uptimeMillis();

        		if((recv_end - recv_begin) < READ_TIMEOUT){
        			SystemClock.sleep(10);
        			continue;
        		}
        		return ret;
        	}

        	if(ret < 0){
        		if(is_debug){
        			Log.e(TAG, "ReadBaseMsg typeBRecvFrame ret "+ret);
        		}
        		return ret;
        	}

        	ByteBuffer buffer = ByteBuffer.wrap(output);
        	buffer.order(ByteOrder.BIG_ENDIAN);
        	buffer.get();
        	buffer.get();
        	byte sw3 = buffer.get();
        	if(sw3 == (byte)0x90){
        		// Copies ret - 3 payload bytes, so data must be at least that large, e.g. 1284 for
        		// a text-and-photo reply.
        		buffer.get(data,0,ret - 3);
        		ret = 0;
        		break;
        	}
        	// Any non-0x90 status is reported as a read failure, but on an HID USB reader the rest
        	// of the reply is drained first.
        	ret = ErrorCode.ErrCodeCommon_E_ReadBCardFail;
        	
        	ITransfer trans = mFrame.getTrans();
            IUSBTransfer usbTrans = null;
    		if(trans instanceof IUSBTransfer){
    			usbTrans = (IUSBTransfer)trans;
    			
    			if((usbTrans.getReaderType().name()).contains("HID")){
    				// Reads up to 20 more frames and stops at the first one that returns 0 or an
    				// error, then clears the temporary timeout.
    				for(int i=0;i<REREAD_BCARD_TIMES;i++){
    					int reread = mFrame.typeBRecvFrame(output,true);
    					if(is_debug) Log.d(TAG, i+" reread is "+reread);
    					if(reread <= 0)
    						break;
    				}
    				
    				usbTrans.setTempRecvTimeout(0); 
    			}
    		}
    		break;
    	}

    	return ret;
    }

    /**
     * 读基本信息 文本信息和照片 指纹
     * @param data 将基本信息放到data中
     * @return < 0表示失败 0表示成功
     */
    public int ReadBaseFPMsg(byte[] data){
    	byte[] message = new byte[5];
    	// 37 reports give 2368 bytes for the larger fingerprint-bearing payload; unlike
    	// ReadBaseMsg, a bad status returns at once without draining.
    	byte[] output = new byte[REPORT_SIZE*37];

    	message[0] = (byte) 0x00;
    	message[1] = (byte) 0x03;
    	message[2] = (byte) 0x30;
    	message[3] = (byte) 0x10;
    	message[4] = (byte) 0x23;

    	int ret = mFrame.typeBSendFrame(message);
    	if(ret < 0) {
			return ret;
		}

    	long recv_begin = SystemClock.uptimeMillis();
    	long recv_end = SystemClock.uptimeMillis();
    	final int WAIT_READ_INTERVAL = 200;
    	SystemClock.sleep(WAIT_READ_INTERVAL);
    	final long READ_TIMEOUT = 2000;
    	
    	while(true){
        	ret = mFrame.typeBRecvFrame(output,true);
        	//-4、-18时在超时时间内重试
        	if(ret == -4 || ret == ErrorCode.ErrCodeCommon_E_ReadHeaderFail){
        		recv_end = SystemClock.uptimeMillis();

        		if((recv_end - recv_begin) < READ_TIMEOUT){
        			SystemClock.sleep(10);
        			continue;
        		}
        		return ret;
        	}

        	if(ret < 0){
        		if(is_debug){
        			Log.e(TAG, "ReadBaseMsg typeBRecvFrame ret "+ret);
        		}
        		return ret;
        	}

        	ByteBuffer buffer = ByteBuffer.wrap(output);
        	buffer.order(ByteOrder.BIG_ENDIAN);
        	buffer.get();
        	buffer.get();
        	byte sw3 = buffer.get();
        	if(sw3 == (byte)0x90){
        		buffer.get(data,0,ret - 3);
        		ret = 0;
        		break;
        	}
        	ret = ErrorCode.ErrCodeCommon_E_ReadBCardFail;
    		break;
    	}

    	return ret;
    }

    /**
     * 读新附加信息
     * @param data 将附加信息放到data中
     * @return < 0表示失败，否则为附加信息长度
     */
    public  int ReadNewAppMsg(byte[] data){
    	if(is_debug) Log.d(TAG, "ReadNewAppMsg()");

    	byte[] message = new byte[5];
    	byte[] output = new byte[REPORT_SIZE*5];
    	message[0] = (byte) 0x00;
    	message[1] = (byte) 0x03;
    	message[2] = (byte) 0x30;
    	message[3] = (byte) 0x03;
    	message[4] = (byte) 0x30;

    	int ret = mFrame.typeBSendFrame(message);
        if(ret < 0) {
			return ret;
		}
        
    	ret = mFrame.typeBRecvFrame(output,true);
    	// A short or failed reply is returned as is, so a reply of 0 to 2 bytes yields a
    	// non-negative value without touching data.
    	if(ret < 3)	
    		return ret;
    	
    	byte sw3 = output[2];
    	if(sw3 == (byte)0x90){
    		// Payload length is ret minus 3 header bytes, capped at 280, e.g. a 50-byte reply
    		// copies 47 bytes.
    		ret = ret - 3;
    		if(ret > 0){
    			if(ret > 280) {
					ret = 280;
				}
    			System.arraycopy(output, 3, data, 0, ret);
    		}
    		else {
				ret = ErrorCode.ErrCodeCommon_E_DataLen;//收数据有问题 返回错误码
			}
    	}
    	else if(sw3 == (byte)0x91){//无新附加信息 ，不算错误
    		// Status 0x91 returns 0, telling the caller there is no new data rather than an error.
    		ret = 0;
    	}
    	else {
			ret = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;//数据异常
		}

    	return ret;
    }

    /**
     * typeB蜂鸣和LED灯
     * @param startCtrl 指示灯的属性 取值如下：01h～FFh为指令发出后指示灯保持的时间，以0.1秒为单位
     *                  0x00：灭灯；
     *                  0xff：亮灯，并保持状态不变；
     *                  0x80|xx 【启动】（xx>0）以Buzzer【启动】且保持xx为单位蜂鸣【启动】
     *                  0x90|xx 【启动】（xx>0）以Buzzer【启动】且保持xx为单位蜂鸣【停-启动】
     * @param endCtrl   指示灯的属性 取值如下：01h～FFh为指令发出后指示灯保持的时间，以0.1秒为单位
     *                  0x00：灭灯；
     *                  0xff：亮灯，并保持状态不变；
     *                  0x80|xx 【启动】（xx>0）以Buzzer【启动】且保持xx为单位蜂鸣【启动】
     *                  0x90|xx 【启动】（xx>0）以Buzzer【启动】且保持xx为单位蜂鸣【停-启动】
     * @param duration  发送startCtrl后到发送endCtrl前的等待毫秒数，<= 0时不发送endCtrl
     * @return < 0表示失败 0表示成功
     */
    public int typeBBeepLed(int startCtrl, int endCtrl, int duration){
    	// The checksum for this 4-byte frame is 0xC0^0xFF^startCtrl = 0x3F^startCtrl, e.g. 0x05
    	// gives 0x3A.
    	byte[] message = new byte[4];
    	message[0] = (byte) 0xC0;
        message[1] = (byte) 0xFF;
        message[2] = (byte) startCtrl;

        message[3] = CalcCheckSum(message,0,3);

        int ret = mFrame.typeBSendFrame(message);
    	if(ret < 0) {
			return ret;
		}   	
    	
    	byte[] output = new byte[REPORT_SIZE];
    	// Success depends only on this first reply: 0 or a negative value is returned unchanged,
    	// and any positive length leads to a return of 0.
    	int recvlen = mFrame.typeBRecvFrame(output,false);
    	if(recvlen > 0){
    		if(duration > 0){
    			SystemClock.sleep(duration);
    			
    			// The same array is reused for the end command, so the checksum must be recomputed
    			// after the control byte changes.
    			message[2] = (byte) endCtrl;
    			message[3] = CalcCheckSum(message,0,3);
    			ret = mFrame.typeBSendFrame(message);
    			if(ret<0) {
					return ret;
				}
    			// The outcome of this second exchange does not change the result; only a send
    			// failure is reported.
    			recvlen = mFrame.typeBRecvFrame(output,false);
    			if(recvlen > 0){
    				return 0;
    			}
    			else{
    				return 0;
    			}
    		}
    		else {
				return 0;
			}
    	}
    	
    	return recvlen;
    }

    /**
     * 蜂鸣和灯 typeA
     * @param startCtrl
     * @param endCtrl
     * @param duration
     * @return < 0表示失败
     */
    public int typeABeepLed(int startCtrl, int endCtrl, int duration){
    	// Type A command: the first byte is the command length, 4 here, and no checksum is added
    	// at this layer.
    	byte[] message = new byte[4];
    	message[0] = (byte) 0x04;
        message[1] = (byte) 0xC0;
        message[2] = (byte) 0xFF;
        message[3] = (byte) startCtrl;

        int ret = mFrame.typeASendFrame(message);
    	if(ret < 0) {
			return ret;
		}   	
    	
    	byte[] output = new byte[REPORT_SIZE];
    	int recvlen = mFrame.typeARecvFrame(output);
    	// Mirrors typeBBeepLed: only the first reply decides the result, and after a send failure
    	// on the end command the rest returns 0.
    	if(recvlen > 0){
    		if(duration > 0){
    			SystemClock.sleep(duration);
    			
    			message[3] = (byte) endCtrl;
    			ret = mFrame.typeASendFrame(message);
    			if(ret<0) {
					return ret;
				}
    			recvlen = mFrame.typeARecvFrame(output);
    			if(recvlen > 0){
    				return 0;
    			}
    			else{
    				return 0;
    			}
    		}
    		else {
				return 0;
			}
    	}
    	
    	return recvlen;
    }
	
	/**
	 * 操作蜂鸣灯2(新的命令添加，不会进行添加线程，需要执行命令时上层自行创建线程)
	 * 
	 * @param greenLEDCtrl 绿灯控制
	 * @param greenLEDDuration 绿灯时间
	 * @param redLEDCtrl 红灯控制
	 * @param redLEDDuration 红灯时间
	 * @param beepCtrl 蜂鸣控制
	 * @param beepDuration 蜂鸣时间
	 * @return < 0表示失败 0表示成功
	 */
	public int typeABeepLedNostop(int greenLEDCtrl, int greenLEDDuration,
			int redLEDCtrl, int redLEDDuration, int beepCtrl,  int beepDuration) {
    	int ret = 0;
    	int recvlen = 0;
    	
    	// Sends all three controls and durations in one 9-byte command, with no wait and no second
    	// command.
    	byte[] message = new byte[9];
    	message[0] = (byte)0x09;
    	message[1] = (byte)0x6C;
    	message[2] = (byte)0xFF;
    	message[3] = (byte)greenLEDCtrl;
    	message[4] = (byte)greenLEDDuration;
    	message[5] = (byte)redLEDCtrl;
    	message[6] = (byte)redLEDDuration;
    	message[7] = (byte)beepCtrl;
    	message[8] = (byte)beepDuration;
    	ret = mFrame.typeASendFrame(message);
    	if(ret < 0) {
			return ret;
		}   	
    	
    	byte[] output = new byte[REPORT_SIZE];
    	recvlen = mFrame.typeARecvFrame(output);
    	if(recvlen > 0){
    		return 0;
    	}
    	
    	return recvlen;
    }

    /**
     * 读取版本信息
     * @param version 版本
     * @return < 0代表失败 否则为版本信息长度
     */
    public  int typeAReadVersion(byte[] version){
    	byte[] message = new byte[4];
    	byte[] output = new byte[REPORT_SIZE];
    	message[0] = (byte) 0x04;
    	message[1] = (byte) 0x30;
    	message[2] = (byte) 0xFF;
    	message[3] = (byte) 0xFF;

    	int ret = mFrame.typeASendFrame(message);
    	if(ret < 0) {
			return ret;
		}
    	
    	ret = mFrame.typeARecvFrame(output);
    	if(ret < 0) {
			return ret;
		}
    	
    	// The reply echoes command code 0x30; the version text starts at offset 2, so its length
    	// is ret - 2.
    	if(output[0] == 0x30){
    		// A null or too small array still returns the length, which is how checkAuth probes
    		// the reader with typeAReadVersion(null).
    		if(version != null && version.length >= (ret-2)){
    		   System.arraycopy(output, 2, version, 0, ret-2);
    		}
    		return ret-2;
    	}
    	else{
    		ret = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
    	}
    	return ret;
    }

    
    /**
     * 寻IC卡
     * @return < 0 代表失败 否则为卡类型
     */
    public  int typeAFindCard(){
        if(is_debug){
            Log.d(TAG, "typeAFindCard");
        }
    	byte[] message = new byte[4];
    	byte[] output = new byte[REPORT_SIZE];
    	message[0] = (byte) 0x04;
    	message[1] = (byte) 0x01;
    	message[2] = (byte) 0xFF;
    	message[3] = (byte) 0xFF;

    	int ret = mFrame.typeASendFrame(message);
    	if(ret < 0) {
			return ret;
		}
    	
    	ret = mFrame.typeARecvFrame(output);
    	if(ret < 0) {
			return ret;
		}
    	
    	// Maps the third reply byte to a card type: exact 0x00 gives 4, exact 0x08 gives 1, exact
    	// 0x18 gives 3, and bit 0x20 set gives 2, e.g. 0x28 gives 2 and 0x10 gives 0.
    	if(output[0] == A_ACK_SUCCESS){
    		ret = 0;
    		if((output[2] & 0xFF) == 0x00) {
				ret = 4;
			} else if (output[2] == 0x08) {
				ret = 1;
			} else if (output[2] == 0x18) {
				ret = 3;
			} else if ((output[2] & 0x20) == 0x20) {
				ret = 2;
			}
    	}
    	else if(output[0] == A_ACK_FAIL){
    		ret = ErrorCode.ErrCodeCommon_E_NotFindCard;
    	}
    	else{
    		ret = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
    	}

        if(is_debug){
            Log.d(TAG, "ret="+ret);
        }
    	return ret;
    }
    
    /**
     * 读卡号（CID）
     * @param data 卡号数据
     * @return < 0代表失败
     */
    public  int typeAReadCID(byte[] data){
    	// Only the first four bytes are filled; the leading length byte says 4.
    	byte[] message = new byte[16];
    	byte[] output = new byte[REPORT_SIZE];
    	message[0] = (byte) 0x04;
    	message[1] = (byte) 0x02;
    	message[2] = (byte) 0xFF;
    	message[3] = (byte) 0xFF;

    	int ret = mFrame.typeASendFrame(message);
    	if(ret < 0){
    		return ret;
    	}
    	
    	ret = mFrame.typeARecvFrame(output);
    	if(ret < 0){
    		return ret;
    	}
    	
    	if(output[0] == 0x02){
	    	// Rejects a data array shorter than the reply's ret - 2 bytes rather than copying part
	    	// of it.
	    	if(data.length < (ret-2)) {
				ret = ErrorCode.ErrCodeCommon_E_InBufferTooShort;
			} else {
				System.arraycopy(output, 2, data, 0, ret - 2);
				ret = ret - 2;
			}
    	}
    	else if(output[0] == A_ACK_FAIL){
    		ret = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
    	}
    	else {
			ret = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}
    	
    	if(is_debug){
            Log.d(TAG, "ret="+ret);
        }
    	return ret;
    }
    
    /**
     * 读身份证卡号
     * @param data 卡号数据
     * @return < 0代表失败
     */
    public  int getIDCardCID(byte[] data){
    	if(is_debug) Log.d(TAG, "getIDCardCID()");
    	
    	byte[] message = new byte[5];
    	byte[] output = new byte[REPORT_SIZE];
    	message[0] = (byte) 0x00;
    	message[1] = (byte) 0x03;
    	message[2] = (byte) 0x30;
    	message[3] = (byte) 0x05;
    	message[4] = (byte) 0x36;

    	int ret = mFrame.typeBSendFrame(message);
    	if(ret < 0) {
			return ret;
		}
    	    	
    	// Passes false as the second receive argument, unlike the ID-card reads, and always copies
    	// exactly 8 bytes after a 0x90 status.
    	ret = mFrame.typeBRecvFrame(output,false);
    	if(ret < 0) {
			return ret;
		}
    	       
    	ByteBuffer buffer = ByteBuffer.wrap(output);
    	buffer.get();
    	buffer.get();
    	byte sw3 = buffer.get();
    	if(sw3 == (byte)0x90) {
			buffer.get(data,0,8);
			ret = 8;
		} else {
			ret = ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
		}

    	if(is_debug) {
			Log.d(TAG, "ret="+ret);
		}
    	return ret;
    }

    /**
     * 通过ACard命令读卡号typeA
     * @param data 数据
     * @return < 0代表失败 其他为卡号长度
     */
    public  int getCIDByACardCMD(byte[] data){
    	
    	byte[] message = new byte[4];
    	byte[] output = new byte[REPORT_SIZE];
    	message[0] = (byte) 0x04;
    	message[1] = (byte) 0x36;
    	message[2] = (byte) 0xFF;
    	message[3] = (byte) 0xFF;

    	int ret = mFrame.typeASendFrame(message);
    	if(ret < 0) {
			return ret;
		}
    	
    	ret = mFrame.typeARecvFrame(output);
    	if(ret < 0) {
			return ret;
		}
    	
    	// The reply echoes 0x36; ret - 2 bytes are copied, so data must be large enough for the
    	// whole card number.
    	if(output[0] == 0x36){
    		System.arraycopy(output, 2, data, 0, ret - 2);
    		return ret - 2;
    	}
    	else if(output[0] == A_ACK_FAIL){
    		return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
    	}
    	else{
    		return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
    	}
    }
    
    /**
     * 非加密读mifareone
     * @param sectorNo 扇区号
     * @param blockNo  块号
     * @param encyType 加密类型
     * @param encyKey  加密密钥
     * @param data  数据
     * @return < 0代表失败 其他为读取数据长度
     */
    public  int ReadBlockEncy(byte sectorNo,byte blockNo,byte encyType, byte[] encyKey, byte[] data){
    	byte[] message = new byte[12];
    	byte[] output = new byte[REPORT_SIZE];

    	// Accepts sector 0 to 15, block 0 to 3, and key type 0x60 or 0x61; other values return
    	// before anything is sent.
    	if(sectorNo < 0 || sectorNo > 0xF) {
			return ErrorCode.ErrCodeCommon_E_SectorNoErr;
		}
    	
    	if(blockNo < 0 || blockNo > 3) {
			return ErrorCode.ErrCodeCommon_E_BlockNoErr;
		}
    	
    	if(encyType < 0x60 || encyType > 0x61) {
			return ErrorCode.ErrCodeCommon_E_EncyTypeErr;
		}

    	message[0] = (byte) 0x0C;
    	message[1] = (byte) 0x03;
    	message[2] = (byte) 0xFF;
    	message[3] = sectorNo;
    	message[4] = blockNo;
    	message[5] = encyType;
    	// encyKey must hold at least 6 bytes; they occupy message bytes 6 to 11.
    	System.arraycopy(encyKey, 0, message, 6, 6);


    	int ret = mFrame.typeASendFrame(message);
    	if(ret < 0) {
			return ret;
		}

    	ret = mFrame.typeARecvFrame(output);
    	if(ret < 0) {
			return ret;
		}
    	
    	// A read reply echoes command code 0x03; the block data follows at offset 2.
    	if(output[0] == 0x03){
    		System.arraycopy(output, 2, data, 0, ret - 2);
    		return ret - 2;
    	}
    	else if(output[0] == A_ACK_FAIL){
    		return ErrorCode.ErrCodeCommon_E_ReadASectorFail;
    	}
    	
    	return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
    }
    
    /**
     * 非加密写mifareone
     * @param sectorNo 扇区号
     * @param blockNo  块号
     * @param encyType 加密类型
     * @param encyKey  加密密钥
     * @param data     数据
     * @return < 0代表失败
     */
    public  int WriteBlockEncy(byte sectorNo,byte blockNo,byte encyType,byte[] encyKey,byte[] data){
    	byte[] message = new byte[28];
    	byte[] output = new byte[REPORT_SIZE];
    	
    	if(sectorNo < 0 || sectorNo > 0xF) {
			return ErrorCode.ErrCodeCommon_E_SectorNoErr;
		}
    	
    	if(blockNo < 0 || blockNo > 3) {
			return ErrorCode.ErrCodeCommon_E_BlockNoErr;
		}
    	
    	if(encyType < 0x60 || encyType > 0x61) {
			return ErrorCode.ErrCodeCommon_E_EncyTypeErr;
		}
    	
    	message[0] = (byte) 0x1C;
    	message[1] = (byte) 0x04;
    	message[2] = (byte) 0xFF;
    	message[3] = sectorNo;
    	message[4] = blockNo;
    	message[5] = encyType;
    	System.arraycopy(encyKey, 0, message, 6, 6);
    	// Exactly 16 data bytes go after the 6-byte key, so the 28-byte frame is 12 header and key
    	// bytes plus one block.
    	System.arraycopy(data, 0, message, 12, 16);

    	int ret = mFrame.typeASendFrame(message);
    	if(ret < 0) {
			return ret;
		}
    	
    	ret = mFrame.typeARecvFrame(output);
    	if(ret < 0) {
			return ret;
		}
    	
    	// Success is signalled by the echoed write code 0x04; an A_ACK_FAIL reply is reported as
    	// card not found.
    	if(output[0] == 0x04){
    		return 0;
    	}
    	else if(output[0] == A_ACK_FAIL){
    		return ErrorCode.ErrCodeCommon_E_NotFindCard;
    	}
    	
    	return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
    }
    
    /**
     * 读mifare ultralight卡数据
     * @param blockNo  块号
     * @param data     返回数据
     * @return < 0代表失败 其他为数据长度
     */
    public  int readMifareUL(byte blockNo,byte[] data){
    	byte[] message = new byte[4];
    	byte[] output = new byte[REPORT_SIZE];
    	
    	// As a signed byte, blockNo passes this check for 0 through 127.
    	if(blockNo < 0 || blockNo >= 0xFF) {
			return ErrorCode.ErrCodeCommon_E_BlockNoErr;
		}
    	
    	message[0] = (byte) 0x04;
    	message[1] = (byte) 0x1B;
    	message[2] = (byte) 0xFF;
    	message[3] = blockNo;

    	int ret = mFrame.typeASendFrame(message);
    	if(ret < 0) {
			return ret;
		}
    	
    	ret = mFrame.typeARecvFrame(output);
    	if(ret < 0) {
			return ret;
		}
    	
    	if(output[0] == A_ACK_SUCCESS){
    		if(data.length >= (ret - 2)){
    			System.arraycopy(output, 2, data, 0, ret - 2);
    			return ret - 2;
    		} else {
				return ErrorCode.ErrCodeCommon_E_InBufferTooShort;
			}
    	}
    	else if(output[0] == (byte)0x81){
    		// On an 0x81 reply the device's status byte is returned in data[0] next to the error
    		// code, so data must not be empty.
    		data[0] = output[2];
    		return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
    	}
    	
    	return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
    }
    
    /**
     * 写mifare ultralight卡数据
     * @param blockNo  块号
     * @param data     写入的数据（4字节）
     * @return < 0代表失败
     */
    public  int writeMifareUL(byte blockNo,byte[] data){
    	byte[] message = new byte[8];
    	byte[] output = new byte[REPORT_SIZE];

    	// Unlike readMifareUL, block 0 is rejected; data must hold 4 bytes.
    	if(blockNo <= 0 || blockNo >= 0xFF) {
			return ErrorCode.ErrCodeCommon_E_BlockNoErr;
		}
    	
    	message[0] = (byte) 0x08;
    	message[1] = (byte) 0x1C;
    	message[2] = (byte) 0xFF;
    	message[3] = blockNo;
    	message[4] = data[0];
    	message[5] = data[1];
    	message[6] = data[2];
    	message[7] = data[3];

    	int ret = mFrame.typeASendFrame(message);
    	if(ret < 0) {
			return ret;
		}
    	
    	ret = mFrame.typeARecvFrame(output);
    	if(ret < 0) {
			return ret;
		}
    	
    	if(output[0] == A_ACK_SUCCESS){
    		return 0;
    	}
    	else if(output[0] == (byte)0x81){
    		data[0] = output[2];
    		return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
    	}
    	
    	return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
    }
    
    /**
     * 关闭场强 typeA
     * @return < 0代表失败
     */
    public  int closeFieldStrength(){
    	byte[] message = new byte[4];
    	byte[] output = new byte[REPORT_SIZE];
    	message[0] = (byte) 0x04;
    	message[1] = (byte) 0x38;
    	message[2] = (byte) 0xFF;
    	message[3] = (byte) 0xFF;

    	int ret = mFrame.typeASendFrame(message);
    	if(ret < 0) {
			return ret;
		}
    	
    	ret = mFrame.typeARecvFrame(output);
    	if(ret < 0) {
			return ret;
		}
    	
    	if(output[0] == A_ACK_SUCCESS){
    		return 0;//成功
    	}
    	else if(output[0] == A_ACK_FAIL){
    		return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
    	}
    	else{
    		return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
    	}
    }
    
    /**
     * CPU卡应用传输
     * @param APDU 要发送数据的数据区
     * 	    范例：长度 81 FF 数据区例如：00 A4 00 00 02 3F 00
     * @param data 返回数据
     * @return < 0代表失败
     */
    public  int CPUCardAPDU(byte[] APDU,byte[] data){
    	if(APDU.length > MaxAPDULength) {
			return ErrorCode.ErrCodeCommon_E_APDULengthTooLong;
		}
    	
    	// APDUs up to 58 bytes fit one 64-byte frame with a 3-byte header; longer ones are split
    	// into 55-byte chunks with a 6-byte header.
    	boolean isMultiPackageSend =  APDU.length > 58;
    	
    	byte[] message = new byte[64];
    	// The receive buffer is sized to the caller's array, so data must also have room for the 2
    	// reply header bytes.
    	byte[] output = new byte[data.length];
    	
    	int ret = 0;
    	if(isMultiPackageSend){
    		int onceSendAPDULen = 55;
    		int len55FrameCount = APDU.length / onceSendAPDULen;
    		int shortFrameLength = APDU.length % onceSendAPDULen;
    		// e.g. 100 bytes give one full chunk plus a 45-byte tail, so 2 frames; 261 bytes give
    		// 4 full chunks plus 41, so 5 frames.
    		byte frameCount = (byte) (len55FrameCount + (shortFrameLength > 0 ? 1:0));
    		
    		// Total APDU length as high and low bytes, e.g. 261 gives 0x01 and 0x05, repeated in
    		// every frame.
    		byte APDULenH = (byte) (APDU.length / 0x100);
    		byte APDULenL = (byte) (APDU.length % 0x100);
    		
    		int frameIndex = 1;
    		for(int i=0;i<frameCount;i++){
    			// Frames after the full chunks carry the short tail; the length byte is cpLen + 6,
    			// e.g. 61 for a full chunk.
    			int cpLen = (i >= len55FrameCount) ? shortFrameLength : onceSendAPDULen;
    			message[0] = (byte) (cpLen+6);
    			message[1] = (byte) 0x51;
    			message[2] = (byte) frameIndex++;
    			message[3] = APDULenH;
    			message[4] = APDULenL;
    			message[5] = frameCount;
    			// The message array is reused, so bytes beyond cpLen + 6 in the last frame still
    			// hold earlier data; the length byte marks where the frame ends.
    			System.arraycopy(APDU, i*onceSendAPDULen, message, 6, cpLen);
    			ret = mFrame.typeASendFrame(message);
    			if(ret < 0) {
					return ret;
				}
    			
    			// Pauses 3 ms between frames; one reply is read only after the last frame has been
    			// sent.
    			SystemClock.sleep(3);
    		}
    		
    	} else{
    		message[0] = (byte) (APDU.length + 3);
        	message[1] = (byte) 0x51;
        	message[2] = (byte) 0xFF;
        	System.arraycopy(APDU, 0, message, 3, APDU.length);

        	ret = mFrame.typeASendFrame(message);
        	if(ret < 0) {
				return ret;
			}
    	}
    	
    	ret = mFrame.typeARecvFrame(output);
    	if(ret < 0) {
    		return ret;
    	}
    	    	
    	// The reply echoes 0x51; everything after the 2 header bytes is the card's response.
    	if(output[0] == 0x51){
    		if(data.length >= (ret - 2)){
    			System.arraycopy(output, 2, data, 0, ret - 2);
    			return ret - 2;//除去数据长度(2个字节)，剩下的就是真实数据
    		} else {
				return ErrorCode.ErrCodeCommon_E_InBufferTooShort;//缓存太小
    		}
    	}
    	else if(output[0] == (byte)0x81){
    		return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;//数据读写失败
    	}
    	
    	return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
    }
    
    /**
     * CPU卡下电
     * @return < 0代表失败
     */
    public  int CPUCardDeactive(){
    	byte[] message = new byte[32];
    	byte[] output = new byte[REPORT_SIZE];
    	message[0] = (byte) 0x04;
    	message[1] = (byte) 0x52;
    	message[2] = (byte) 0xFF;
    	message[3] = (byte) 0xFF;

    	int ret = mFrame.typeASendFrame(message);
    	if(ret < 0) {
			return ret;
		}

    	ret = mFrame.typeARecvFrame(output);
    	if(ret < 0) {
			return ret;
		}
    	
    	if(output[0] == A_ACK_SUCCESS){
    		return 0;
    	}
    	else if(output[0] == A_ACK_FAIL){
    		return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
    	}
    	
    	return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
    }
    
    /**
     * CPU卡上电
     * @return < 0代表失败
     */
    public  int CPUCardActive(){
    	byte[] message = new byte[32];
    	byte[] output = new byte[REPORT_SIZE];
    	message[0] = (byte) 0x04;
    	message[1] = (byte) 0x53;
    	message[2] = (byte) 0xFF;
    	message[3] = (byte) 0xFF;
    	
    	int ret = mFrame.typeASendFrame(message);
    	if(ret < 0) {
			return ret;
		}

    	ret = mFrame.typeARecvFrame(output);
    	if(ret < 0) {
    		return ret;
    	}
    	
    	if(output[0] == A_ACK_SUCCESS){
    		return 0;
    	}

    	else if(output[0] == A_ACK_FAIL){
    		return ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
    	}

    	return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
    }
    
    /**
     * XORs count bytes starting at offset; a count of 0 yields 0.
     */
    private byte CalcCheckSum(byte[] data,int offset,int count )
    {
        byte checkSum = 0;
        for (int i = 0; i < count; i++)
        {
            checkSum ^= data[offset+i];
        }
        return checkSum;
    }
    
    public  int checkAuth(boolean isCheckMcuver){
    	long begin = SystemClock.uptimeMillis();
    	int ret = 0;
    	// The version branch runs only when this check is requested; otherwise the SAM ID branch
    	// is tried, and if that does not apply either the result is 0.
    	if(Common.authWay.equals(AuthWay.BY_MCUVERSION) && isCheckMcuver){
    		if(mReadMode <= 0){
	    		final int MAX_RETRY = 5;
	    		int delayms = 100;
	    		int retrycnt = 0;
	    		// Up to 5 attempts; a -2 result waits 100 ms before the next one, and each failed
	    		// attempt leaves -104 as the result.
	    		while(retrycnt < MAX_RETRY){
	    			ret = typeAReadVersion(null);
			    	if(ret > 0){
			    		ret = 0;
			    		break;
			    	}
			    	else{
			    		retrycnt++;
			    		if(ret == -2){
			    			SystemClock.sleep(delayms);
			    		}
			    		ret = -104;
			    	}
	    		}
    		}
    		else{
	    		ret = 0;
	    	}
    	}else if(Common.authWay.equals(AuthWay.BY_SAMID)){
    		ret = -105;
    		// Polls GetSamId back to back, with no sleep, until a SAM ID string appears or 2500 ms
    		// pass; if none appears the result stays -105.
    		final long READ_SAMID_TIMEOUT = 2500;
    		long begin_tick = SystemClock.uptimeMillis();
    		Info.SAMIDInfo samIDInfo = new Info.SAMIDInfo();
    		while(true){
    			GetSamId(samIDInfo);
    			if(!TextUtils.isEmpty(samIDInfo.SAMID) 
    					|| (SystemClock.uptimeMillis() - begin_tick) > READ_SAMID_TIMEOUT){
    				break;
    			}
    		}
    		
    		if(!TextUtils.isEmpty(samIDInfo.SAMID)){
    			// Removing '-' and '.' leaves at least 30 digits, so taking the first 22 never
    			// runs short; when each field fits its width this keeps all but the last 10-digit
    			// field.
    			String simpleSamid = samIDInfo.SAMID.replace("-", "").replace(".","");
    			simpleSamid = simpleSamid.substring(0, 22);
    			List<String> samlist = SAMIDList.getSamidList();
        		// A null or empty list leaves -105; a match of either the full formatted ID or its
        		// 22-character prefix returns 0.
        		if(samlist != null && !samlist.isEmpty()){
        			ret = -105;
        			String samid;
                    for(int i = 0;i < samlist.size();i++) {
                        samid = samlist.get(i);
                        
                        if(samid.equals(samIDInfo.SAMID)){
    					ret = 0;
    					break;
    					    }
    					else if(samid.equals(simpleSamid)){
    					ret = 0;
    					break;
    					}
                    }

    			}
    		}
    	}
    	
    	long end = SystemClock.uptimeMillis();
    	if(isIs_debug()){
    		Log.d(TAG,"auth used "+(end-begin)+"ms");
    	}
    	
    	return ret;
    }
    
    private int typeACalculateProgramCode(byte[] programCode,byte[] encryptedProgramCode){
    	if(programCode == null || programCode.length < ORIG_PROGRAM_CODE_LEN)
    		return ErrorCode.ErrCodeCommon_E_InvalidParam;//掉程序码了
    	
    	if(encryptedProgramCode == null || encryptedProgramCode.length < ENCRYPTED_PROGRAM_CODE_LEN)
    		return ErrorCode.ErrCodeCommon_E_InvalidParam;//掉程序码了
    	
		// 24 bytes: the SAM ID is read into the first 16, then the 8-byte program code is placed
		// after them.
		byte[] origData = new byte[SAMID_LEN+ORIG_PROGRAM_CODE_LEN];
    	// A zero or negative GetSamId result skips hashing and is returned as is.
    	int ret = GetSamId(origData);
    	if(ret > 0){
    		int md5encyReturnValue = 0;
    		System.arraycopy(programCode, 0, origData, SAMID_LEN, ORIG_PROGRAM_CODE_LEN);
    		try {
				// The MD5 digest is 16 bytes, which exactly fills encryptedProgramCode.
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(origData);
				System.arraycopy(md5.digest(), 0, encryptedProgramCode, 0, ENCRYPTED_PROGRAM_CODE_LEN);
			} catch (NoSuchAlgorithmException e) {
				md5encyReturnValue = ErrorCode.ErrCodeCommon_E_InvalidParam;//掉程序码了
			}
    		
    		if(md5encyReturnValue != 0){
    			ret = md5encyReturnValue;
    		}
    		else{
    			ret = 0;
    		}
    	}
    	return ret;
    }
    
    public int typeASetProgramCode(byte[] programCode){
    	if(programCode == null || programCode.length < ORIG_PROGRAM_CODE_LEN)
    		return ErrorCode.ErrCodeCommon_E_InvalidParam;//掉程序码了
    	
    	byte[] encryptProgCode = new byte[ENCRYPTED_PROGRAM_CODE_LEN];
    	int ret = typeACalculateProgramCode(programCode,encryptProgCode);
    	if(ret == 0){
	    	// The leading 0x13 is the 19-byte frame length: 3 header bytes plus the 16-byte
	    	// digest.
	    	byte[] message = new byte[3+ENCRYPTED_PROGRAM_CODE_LEN];
	    	byte[] output = new byte[REPORT_SIZE];
	    	message[0] = (byte) 0x13;
	    	message[1] = (byte) 0x6A;
	    	message[2] = (byte) 0xFF;
	
	    	System.arraycopy(encryptProgCode, 0, message, 3, ENCRYPTED_PROGRAM_CODE_LEN);
	
	    	ret = mFrame.typeASendFrame(message);
	    	if(ret < 0) {
				return ret;
			}
	
	    	ret = mFrame.typeARecvFrame(output);
	    	if(ret < 0) {
				return ret;
			}
	    	
	    	if(output[0] == A_ACK_SUCCESS){
	    		return 0;//下发成功了
	    	}else if(output[0] == A_ACK_UNSUPPORTED){
	    		return ErrorCode.ErrCodeCommon_E_NotSupported;//不支持的命令
	    	}
	    	else{
	    		return ErrorCode.ErrCodeCommon_E_SetProgramCodeFail;//设置程序码失败
	    	}
    	}
    	return ret;
    }
    
    public int typeAGetProgramCode(byte[] encryptedProgramCode){
    	if(encryptedProgramCode == null || encryptedProgramCode.length < ENCRYPTED_PROGRAM_CODE_LEN)
    		return ErrorCode.ErrCodeCommon_E_InvalidParam;
    	
    	byte[] message = new byte[4];
    	byte[] output = new byte[REPORT_SIZE];
    	message[0] = (byte) 0x04;
    	message[1] = (byte) 0x6B;
    	message[2] = (byte) 0xFF;
    	message[3] = (byte) 0xFF;

    	int ret = mFrame.typeASendFrame(message);
    	if(ret < 0) {
			return ret;
		}
    	
    	ret = mFrame.typeARecvFrame(output);
    	if(ret < 0) {
			return ret;
		}
    	
    	// On an 0x6B echo the 16 stored bytes are copied from offset 2 and 16 is returned; callers
    	// test for that value.
    	if(output[0] == 0x6B){
    		System.arraycopy(output, 2, encryptedProgramCode, 0, ENCRYPTED_PROGRAM_CODE_LEN);
    		return ENCRYPTED_PROGRAM_CODE_LEN;//读到程序码
    	}else if(output[0] == A_ACK_UNSUPPORTED){
    		return ErrorCode.ErrCodeCommon_E_NotSupported;//不支持的命令
    	}
    	else{
    		return ErrorCode.ErrCodeCommon_E_GetProgramCodeFail;//读程序码失败
    	}
    }
    
    public int typeACheckProgramCode(byte[] programCode){
    	if(programCode == null || programCode.length < ORIG_PROGRAM_CODE_LEN)
    		return ErrorCode.ErrCodeCommon_E_InvalidParam;
    	
    	byte[] programCodeInDevice = new byte[ENCRYPTED_PROGRAM_CODE_LEN];
    	// Reads the device's stored code first; any result other than 16 is returned unchanged.
    	int ret = typeAGetProgramCode(programCodeInDevice);
    	if(ret == ENCRYPTED_PROGRAM_CODE_LEN){
    		byte[] encryptProgCode = new byte[ENCRYPTED_PROGRAM_CODE_LEN];
    		ret = typeACalculateProgramCode(programCode,encryptProgCode);
    		if(ret == 0){
    			// The device's stored digest must equal the one recomputed from this reader's SAM
    			// ID and the given code.
    			if(Arrays.equals(encryptProgCode, programCodeInDevice)){
    				ret = 0;//匹配成功
    			}
    			else{
    				ret = ErrorCode.ErrCodeCommon_E_WrongAuthCode;//程序码不匹配
    			}
    		}
    	}
    	
    	return ret;
    }
    
    /**
     * 设置数据传输通道TypeC接口
     * isDualChanel true kTransportByDualChanel
     * isDualChanel false kTransportBySingleChanel
     * @return < 0表示失败， 否则为错误码
     */
    public int typeASetTransmissionChannel(boolean isDualChanel){
    	byte[] message = new byte[4];
    	byte[] output = new byte[REPORT_SIZE];
    	message[0] = (byte)0x04;
    	message[1] = (byte)0x93;
    	message[2] = (byte)0xFF;
    	message[3] = (byte)(isDualChanel ? 0x01:0x00);
    	
    	int ret = mFrame.typeASendFrame(message);
    	if(ret < 0) {
			return ret;
		}
    	
    	ret = mFrame.typeARecvFrame(output);
    	if(ret < 0) {
			return ret;
		}
    	
    	// Any reply other than success or unsupported returns the received byte count, which is
    	// not negative.
    	if(output[0] == A_ACK_SUCCESS){
    		return 0;//下发成功了
    	}else if(output[0] == A_ACK_UNSUPPORTED){
    		return ErrorCode.ErrCodeCommon_E_NotSupported;//不支持的命令
    	}    	
    	return ret;
    }
        
    /**
     * 支持typeC下读基本信息
     * 获取基本信息接口
     * @param cardInfo 解析后的身份证信息
     * @return 解析结果，< 0表示失败
     */
    public int typeBGetBaseMsg(Info.IDCardInfo cardInfo){
    	byte[] output = new byte[2400];
    	byte[] data = new byte[2400];
    	
    	// Sends no request; it parses whichever type B frame arrives next.
    	int ret = mFrame.typeBRecvFrame(output,true);
    	if(ret < 0){
    		return ret;
    	}
    	
    	ByteBuffer buffer = ByteBuffer.wrap(output);
    	buffer.order(ByteOrder.BIG_ENDIAN);
    	buffer.get();
    	buffer.get();
    	byte sw3 = buffer.get();
    	if(sw3 == (byte)0x90){
    		buffer.get(data,0,ret - 3);
    		int infolen = ret - 3;
    		// Chooses the parser by payload length: exactly 1284 uses ParseBaseData, 1286 or more
    		// uses ParseBaseFPData, and 1285 or fewer fails.
    		if(infolen == IDCARD_LEN_INFO_PHOTO)
    			ret = Common.ParseBaseData(data, cardInfo);
    		else if( infolen >= IDCARD_LEN_MIN_INFO_PHOTO_FP)
    			ret = Common.ParseBaseFPData(data, cardInfo);
    		else
    			ret = ErrorCode.ErrCodeCommon_E_ReadBCardFail;
    	}
    	else
    		ret = ErrorCode.ErrCodeCommon_E_ReadBCardFail;
    	
    	return ret;
    }
    
    /**
     * 通用接口 获取设备能力
     * @return 设备能力，或错误码
     */
      public int typeAGetDevCapabilities(){
    	byte[] message = new byte[4];
    	message[0] = (byte)0x04;
    	message[1] = (byte)0x6D;
    	message[2] = (byte)0xFF;
    	message[3] = (byte)0xFF;
    	
    	int ret = mFrame.typeASendFrame(message);
    	if(ret < 0 ) {
			return ret;
		}
    	
    	byte[] output = new byte[REPORT_SIZE];
    	// The receive result is not checked before output[0] is read; a failed receive leaves the
    	// buffer zeroed, so ret is returned.
    	ret = mFrame.typeARecvFrame(output);
    	
    	if(output[0] == 0x6D){
    		// Three little-endian bytes form the capability mask, e.g. 0x01, 0x02, 0x00 gives
    		// 0x000201 = 513.
    		int caps = (output[2] & 0xFF)+((output[3] & 0xFF)<<8)+((output[4] & 0xFF)<<16);
    		return caps;
    	}else if(output[0] == A_ACK_UNSUPPORTED){
    		return ErrorCode.ErrCodeCommon_E_NotSupported;
    	}
    	
    	return ret;
    }
      
      public int pauseReadcard(){
    	  // Sent over the type C calls; the checksum byte is 0x00^0x03^0x01^0xFF = 0xFD.
    	  byte[] message = new byte[5];
      	  message[0] = (byte)0x00;
          message[1] = (byte)0x03;
          message[2] = (byte)0x01;
          message[3] = (byte)0xFF;
          message[4] = (byte)0xFD;
          int ret = mFrame.typeCSendFrame(message);
          if(ret < 0 ) {
  			return ret;
  		}
          
          byte[] output = new byte[REPORT_SIZE];
        	ret = mFrame.typeCRecvFrame(output);
        	if(ret < 0)
        		return ret;
        	
        	ByteBuffer buffer = ByteBuffer.wrap(output);

        	buffer.get();
        	buffer.get();
        	byte sw3 = buffer.get();
        	// This exchange treats a status of 0x00, not 0x90, as success.
        	if(sw3 == (byte)0x00){
        		return 0;//success 
        	}
          
          return ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
      }
}
