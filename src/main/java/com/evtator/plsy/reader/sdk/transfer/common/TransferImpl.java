/*
 * Provides a default ITransfer in which every open, close, send and recv variant returns
 * ErrorCode.ErrCodeCommon_E_NotSupported, whatever its arguments. Alongside these, it keeps send
 * and receive timeouts and a debug flag. The flag gates the hex dump helpers and forwarding to
 * ReaderLog.
 */
package com.evtator.plsy.reader.sdk.transfer.common;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.common.ReaderLog;
import com.evtator.plsy.reader.sdk.transfer.intf.ITransfer;

/**
 * usb,com 相关的外部硬件设备抽象类实现类
 *
 */
public class TransferImpl implements ITransfer {
    /**
     * Timeouts are in milliseconds, and both default to 5000.
     */
    public int DEF_RECV_TIMEOUT = 5000;
    /**
     * Both timeouts copy DEF_RECV_TIMEOUT when the object is built, so changing DEF_RECV_TIMEOUT
     * afterwards leaves them unchanged.
     */
    public int mSendTimeout = DEF_RECV_TIMEOUT;
    public int mRecvTimeout = DEF_RECV_TIMEOUT;
    /**
     * Stays 0 until setTempRecvTimeout. This class only stores it.
     */
    private int mTmpRecvTimeout = 0;
    private static final String TAG = "TransferImpl";
    private boolean isDebug = false;
    public long mReadCardTimes = 0;

    /**
     * Logs "count tag(len) : hex" at error level. For example, with the counter at 0, tag "rx" and
     * bytes {0x01, (byte)0xFF}, len 2 logs "0 rx(2) : 01ff".
     */
    public void printBytesArr(String tag, byte[] arr, int len) {
        if (!isDebug)
            return;
        // The counter grows only while debug logging is on.
        String str = ""+mReadCardTimes++ + " " + tag + "(" + len + ") : ";
        // len must not exceed arr.length.
        for (int i = 0; i < len; i++) {
            // Formatter adds 256 to a negative byte for %x, so every byte gives exactly two
            // lowercase digits.
            str += String.format("%02x", arr[i]);
        }
        Log.e(TAG, str);
    }

    /**
     * Same dump as printBytesArr, but without the counter prefix, so it does not change
     * mReadCardTimes.
     */
    public void printBytes(String tag, byte[] arr, int len) {
        if (!isDebug)
            return;
        String str = tag + "(" + len + ") : ";
        for (int i = 0; i < len; i++) {
            str += String.format("%02x", arr[i]);
        }
        Log.e(TAG, str);
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    /**
     * When debug is off, the message is dropped and ReaderLog is never reached.
     */
    public void writeLog(String log){
        if(isDebug()){
            ReaderLog.getInstance().writeLog(log);
        }
    }

    /**
     * 设置临时的接收延时
     */
    public void setTempRecvTimeout(int timeout_ms) {
        mTmpRecvTimeout = timeout_ms;
    }

    /**
     * Returns the standing timeout and not the value given to setTempRecvTimeout.
     */
    public int getRecvTimeout() {
        return mRecvTimeout;
    }

    /**
     * 打开端口
     */
    @Override
    public int open(String portName, int baudrate) {
        return ErrorCode.ErrCodeCommon_E_NotSupported;
    }

    /**
     * 打开usb端口
     */
    @Override
    public int open(UsbManager manager, UsbDevice device) {
        return ErrorCode.ErrCodeCommon_E_NotSupported;
    }

    /**
     * 打开蓝牙设备
     */
    @Override
    public int open(BluetoothDevice device) {
        return ErrorCode.ErrCodeCommon_E_NotSupported;
    }

    /**
     * 关闭端口
     */
    @Override
    public int close() {
        return ErrorCode.ErrCodeCommon_E_NotSupported;
    }

    /**
     * 发送数据
     *
     * @param data 要发送的数据缓冲区
     */
    @Override
    public int send(byte[] data) {
        return ErrorCode.ErrCodeCommon_E_NotSupported;
    }

    /**
     * 接收数据
     *
     * @param ack 接收数据的缓冲区
     */
    @Override
    public int recv(byte[] ack) {
        return ErrorCode.ErrCodeCommon_E_NotSupported;
    }

    @Override
    public int recv(byte[] ack, int firstFrameSize) {
        return ErrorCode.ErrCodeCommon_E_NotSupported;
    }

}
