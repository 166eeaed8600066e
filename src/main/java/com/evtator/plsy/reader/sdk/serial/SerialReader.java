/*
 * Speaks the reader's framed command protocol over a SerialFrameImpl: each command method builds a
 * short message, sends it with typeASendFrame, reads one reply with typeARecvFrame, and maps the
 * reply's leading bytes to a result code or to copied data. openDevice opens the frame these
 * methods use; depending on system properties it may redirect the connection to a local socket
 * path, and it finishes with checkAuth. Message byte 0 holds the count of bytes written into the
 * message, byte 1 the command code and byte 2 0xFF, and each reply is checked through its first
 * two bytes, the second expected to be 0xFF.
 */
package com.evtator.plsy.reader.sdk.serial;

import android.util.Log;

import com.evtator.plsy.device.sdk.DeviceInfo;
import com.evtator.plsy.device.sdk.DeviceModel;
import com.evtator.plsy.device.sdk.SystemProperties;
import com.evtator.plsy.reader.sdk.common.AuthWay;
import com.evtator.plsy.reader.sdk.common.Common;
import com.evtator.plsy.reader.sdk.common.CommonReader;
import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.frame.serial.SerialFrameImpl;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SerialReader extends CommonReader {
    private final static String TAG = "SerialReader";
    /**
     * Opened in place of the caller's port, with baud rate 0, when persist.readcard_mode is 2 or
     * 3.
     */
    private final static String READER_SERV_SOCKET_PATH = "/tmp/sam_client_sp";
    private FileWriter mLogWriter;

    public SerialReader(){
        super();
        mFrame = new SerialFrameImpl();
    }

    public int openDevice(String portname,int baudrate) {
        if(isIs_debug())Log.d(TAG,"To openDevice("+portname+","+baudrate+")");
        // The mode is parsed as an int unless it reads "unknown", so any other non-numeric value
        // throws NumberFormatException; modes 0 and -1 keep the caller's port and baud rate.
        String readcardMode = SystemProperties.get("persist.readcard_mode", "-1");
        if (readcardMode.compareTo("unknown") != 0) {
            int mode = Integer.parseInt(readcardMode);
            if (mode ==2) {
                int status = -1;
                // Mode 2 first checks an auth status: -404 maps to -507, any other negative status
                // is shifted by 400 (for example -3 becomes -403), and zero or above goes on to
                // open the socket path.
                String strStatus=SystemProperties.get("SAM.csqw.auth", "-1");
                if(strStatus.compareTo("unknown") != 0) {
                    status = Integer.parseInt(strStatus);
                }
                portname = READER_SERV_SOCKET_PATH;
                baudrate = 0;
                if(status == -404){
                    return -507;
                }else if(status <0){
                    return status -400;
                }
            }else if (mode ==3 ) {
                portname = READER_SERV_SOCKET_PATH;
                baudrate = 0;
            }else if(mode !=0 && mode !=-1){
                return -500;
            }
        }
        // When authorisation goes by device model, an unrecognised model fails with -103 and the
        // port is never opened.
        if (Common.authWay.equals(AuthWay.BY_DEVMODEL)) {
            if (DeviceInfo.getDeviceModel().equals(DeviceModel.UNKNOWN)) {
                return -103;
            }
        }
        int ret = mFrame.open(portname,baudrate);
        if(isIs_debug())Log.d(TAG,"openDevice ret="+ret);
        // A negative open result is passed back unchanged; after a successful open, the caller
        // gets the result of checkAuth(true).
        if (ret < 0) {
            return ret;
        }

        return checkAuth(true);
    }

    public int closeDevice() {
        // The frame is closed first, and its result is returned even when closing the log writer
        // throws.
        int ret = mFrame.close();
        if (mLogWriter != null) {
            try {
                mLogWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    /**
     * Writes only in debug mode; the first call creates a timestamped file under /sdcard, and if
     * that fails the message is dropped and a later call tries again.
     */
    private void writeLog(String log) {
        if(isIs_debug()) {
            if (null == mLogWriter) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String date = format.format(new Date(System.currentTimeMillis()));
                    mLogWriter = new FileWriter("/sdcard/serialReader.log_"+date);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            try {
                mLogWriter.write(log);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public int closeFieldStrength() {
        byte[] message = new byte[32];
        byte[] output  = new byte[64];
        int ret,offset = 0,result=0;

        // Four bytes: count 0x04, command 0x38, 0xFF and a trailing 0xFF argument.
        message[offset++] = 0x04;
        message[offset++] = (byte)0x38;
        message[offset++] = (byte)0xFF;
        message[offset++] = (byte)0xFF;

        ret = mFrame.typeASendFrame(message);
        if(ret<0) {
            return ret;
        }

        ret = mFrame.typeARecvFrame(output);
        if(ret<0) {
            return ret;
        }

        // Success needs A_ACK_SUCCESS followed by 0xFF; A_ACK_FAIL with 0xFF maps to the
        // abnormal-response code, and any other reply counts as a bad status word.
        if((output[0]==A_ACK_SUCCESS) && (output[1]==(byte)0xFF)) {
            result=0;
        }else if((output[0]==A_ACK_FAIL) && (output[1]==(byte)0xFF)){
            result=ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
        }else {
            result=ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
        }

        return result;
    }
    public int setSAMPower(int power) {
        if (isIs_debug()) Log.d(TAG, "setSAMPower(" + power + ")");

        byte[] message = new byte[32];
        byte[] output  = new byte[64];
        int ret=0,offset = 0,result=0;
        // Only 0 and 1 are accepted, matching SerialImpl's SAM_POWER_OFF and SAM_POWER_ON; the
        // value is sent as the fourth message byte.
        if(power!=0 && power !=1 ){
            return ErrorCode.ErrCodeCommon_E_SetSAMPowerParamErr;
        }

        message[offset++] = 0x04;
        message[offset++] = (byte)0x91;
        message[offset++] = (byte)0xFF;
        message[offset++] = (byte)power;

        ret = mFrame.typeASendFrame(message);
        if(ret<0) {
            return ret;
        }

        ret = mFrame.typeARecvFrame(output);
        if(ret<0) {
            return ret;
        }

        if((output[0]==A_ACK_SUCCESS) && (output[1]==(byte)0xFF)) {
            result=0;
        }else if((output[0]==A_ACK_FAIL) && (output[1]==(byte)0xFF)){
            result=ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
        }else {
            result=ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
        }

        if(isIs_debug())Log.d(TAG,"ret="+result);
        return result;
    }

    public int PSAMReadATR(byte cardID, byte speed, byte type, byte[] atr) {
        byte[] message = new byte[32];
        byte[] output  = new byte[64];
        int ret,offset = 0,result=0;

        // Six bytes: count, command 0x32, 0xFF, then the card ID, speed and type as given.
        message[offset++] = 0x06;
        message[offset++] = (byte)0x32;
        message[offset++] = (byte)0xFF;
        message[offset++] = cardID;
        message[offset++] = speed;
        message[offset++] = type;

        ret = mFrame.typeASendFrame(message);
        if(ret<0) {
            return ret;
        }

        ret = mFrame.typeARecvFrame(output);
        if(ret<0) {
            return ret;
        }

        // The reply must echo 0x32 followed by 0xFF.
        if((output[0]==0x32) && (output[1]==(byte)0xFF)) {
            // A reply longer than 4 bytes carries the ATR: 3 is subtracted and that many bytes are
            // copied from output[2]. For example, ret 15 copies 12 bytes into atr[0..11] and
            // returns 12. If atr is shorter than that, nothing is copied.
            if (ret>4) {
                ret-=3;
                if (atr.length<ret) {
                    result = ErrorCode.ErrCodeCommon_E_InBufferTooShort;
                }else {
                    System.arraycopy(output, 2, atr, 0, ret);
                    result = ret;
                }
            }else {
                result = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
            }
        }else {
            result=ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
        }

        return result;
    }

    public int PSAMSendCMD(byte cardID, byte[] CMD, byte[] CMDRespCode) {
        byte[] message = new byte[TypeAHeader.length+4+1+CMD.length];
        // The reply buffer is sized to the caller's response array plus 3, which matches the 3
        // bytes dropped from the reply length below.
        byte[] output  = new byte[CMDRespCode.length+3];
        int ret,offset = 0,result=0;

        // The count byte covers the 4 bytes written here plus CMD, which is copied directly after
        // the card ID.
        message[offset++] = (byte)(CMD.length+4);
        message[offset++] = (byte)0x33;
        message[offset++] = (byte)0xFF;
        message[offset++] = cardID;

        System.arraycopy(CMD, 0, message, offset, CMD.length);

        ret = mFrame.typeASendFrame(message);
        if(ret<0) {
            return ret;
        }

        ret = mFrame.typeARecvFrame(output);
        if(ret<0) {
            return ret;
        }

        if((output[0]==0x33) && (output[1]==(byte)0xFF)) {
            // Same rule as the ATR read, with 0x33 as the echo: a 10-byte reply copies 7 bytes
            // from output[2] and returns 7.
            if (ret>4) {
                ret-=3;
                if (CMDRespCode.length<ret) {
                    result = ErrorCode.ErrCodeCommon_E_InBufferTooShort;
                }else {
                    System.arraycopy(output, 2, CMDRespCode, 0, ret);
                    result = ret;
                }
            }else {
                result = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
            }
        }else {
            result=ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
        }

        return result;
    }

    public int PSAMPowerOff(byte cardID) {
        byte[] message = new byte[32];
        byte[] output  = new byte[64];
        int ret,offset = 0,result=0;

        message[offset++] = 0x04;
        message[offset++] = (byte)0x34;
        message[offset++] = (byte)0xFF;
        message[offset++] = cardID;

        ret = mFrame.typeASendFrame(message);
        if(ret<0) {
            return ret;
        }

        ret = mFrame.typeARecvFrame(output);
        if(ret<0) {
            return ret;
        }

        // Power-off succeeds only when the 0x34, 0xFF echo is followed by 0xFF in the third byte;
        // no data is copied back.
        if((output[0]==0x34) && (output[1]==(byte)0xFF)) {
            if(output[2]==(byte)0xFF){
                result = 0;
            }else{
                result = ErrorCode.ErrCodeCommon_E_TypeAResponseAbnormal;
            }
        }else {
            result=ErrorCode.ErrCodeCommon_E_ResponseStateWordErr;
        }

        return result;
    }

}
