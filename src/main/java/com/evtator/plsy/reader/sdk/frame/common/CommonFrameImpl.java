/*
 * Builds and parses three framed packet formats over the ITransfer in mTrans, which a subclass
 * must assign before any open, send or receive call. Send methods prepend a fixed header, and the
 * type A sender also appends an XOR checksum. Receive methods read a short prefix through
 * recvSomeLengthData, compare it with the expected header, read the length field, pull more chunks
 * until the frame is complete, check the XOR sum and copy the payload into the caller's array.
 * They return the payload length or a negative error, and retry the header search for up to
 * TimeoutToRead ms.
 */
package com.evtator.plsy.reader.sdk.frame.common;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Log;

import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.common.ReaderLog;
import com.evtator.plsy.reader.sdk.frame.intf.IFrame;
import com.evtator.plsy.reader.sdk.transfer.intf.ITransfer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CommonFrameImpl implements IFrame {

    private static final String TAG = "CommonFrameImpl";
    protected static final int BASE_REPORT_SIZE = 64;
    /**
     * Sets the size of the per-read temp buffers and, times ten, of the type A receive buffer;
     * subclasses can change it because it is a protected instance field.
     */
    protected int REPORT_SIZE = BASE_REPORT_SIZE;
    /**
     * A type A frame is these two bytes, a one-byte length N, then N bytes whose last byte is an
     * XOR checksum over the whole frame.
     */
    protected static final byte[] TypeAHeader = new byte[]{
            (byte) 0x55, (byte) 0xAA};
    /**
     * A type B frame is these five bytes, a big-endian two-byte length L, then L bytes ending in a
     * checksum that XORs the length field and those L bytes to zero; the whole frame is L + 7
     * bytes.
     */
    protected static final byte[] TypeBHeader = new byte[]{(byte) 0xAA,
            (byte) 0xAA, (byte) 0xAA, (byte) 0x96, (byte) 0x69};
    /**
     * Type C uses the type B layout with this different header.
     */
    protected static final byte[] TypeCHeader = new byte[]{(byte) 0x66,
            (byte) 0x66, (byte) 0x66, (byte) 0x69, (byte) 0x96};

    /**
     * Milliseconds during which a receive keeps retrying when the prefix does not match the
     * header; DelayToRetry is the pause between tries.
     */
    protected final long TimeoutToRead = 1000;
    protected final long DelayToRetry = 100;

    protected ITransfer mTrans;
    protected boolean isDebug = false;
    /**
     * Milliseconds to sleep before each follow-up read of a frame body; zero disables the pause.
     */
    protected int mReadPackInterval = 0;

    private boolean mUseReportSizeWhenRecv = false;

    public boolean isUseReportSizeWhenRecv() {
        return mUseReportSizeWhenRecv;
    }

    public void setUseReportSizeWhenRecv(boolean useReportSizeWhenRecv) {
        this.mUseReportSizeWhenRecv = useReportSizeWhenRecv;
    }

    /**
     * Only this overload maps negative transfer results to one code; the USB and Bluetooth
     * overloads return the transfer result unchanged.
     */
    public int open(String portName, int baudrate) {
        if (isDebug)
            Log.d(TAG, "To openDevice(" + portName + "," + baudrate + ")");
        int ret = mTrans.open(portName, baudrate);
        if (isDebug)
            Log.d(TAG, "openDevice ret=" + ret);
        if (ret < 0) {// 所有打开失败统一返回打开串口失败
            ret = ErrorCode.ErrCodeCommon_E_OPEN_FAIL;
        }
        return ret;
    }

    /**
     * usb open
     */
    public int open(UsbManager manager, UsbDevice device) {
        return mTrans.open(manager, device);
    }
    
    /**
     * bt open
     */
    public int open(BluetoothDevice device) {
        return mTrans.open(device);
    }

    public int close() {
        return mTrans.close();
    }

    public void writeLog(String log) {
        if (isDebug()) {
            ReaderLog.getInstance().writeLog(log);
        }
    }

    /**
     * 循环读取，直到读到 wantReadLen 字节或读取出错
     * <p/>
     * 设置了 UseReportSizeWhenRecv 时，首次读取使用 REPORT_SIZE 大小的缓冲区
     *
     * @param data
     * @param wantReadLen
     * @return
     */
    private int recvSomeLengthData(byte[] data, int wantReadLen) {
        // Accumulates reads into data from offset 0 until at least wantReadLen bytes have arrived
        // and returns that count, or returns the first negative transfer result. After a short
        // read a new temp array sized to the remainder is used: wanting 7 and first getting 4
        // leaves a 3-byte array for the next read.
        int len = 0;
        int realWantReadLen = wantReadLen;
        if (isUseReportSizeWhenRecv()) {
            realWantReadLen = REPORT_SIZE;
        }
        byte[] tmp = new byte[realWantReadLen];
        while (true) {
            int ret = mTrans.recv(tmp, wantReadLen);
            if (ret < 0) {
                return ret;
            }
            if (ret > 0) {
                int cpLen = ret <= tmp.length ? ret : tmp.length;
                System.arraycopy(tmp, 0, data, len, cpLen);
                len += ret;
            }
            if (len >= wantReadLen || ret == -1) {
                return len;
            }

            tmp = new byte[wantReadLen - len];
        }
    }

    /**
     * XORs count bytes from offset. A frame's trailing checksum byte is the XOR of the bytes
     * before it, so a range that includes it comes to zero when the frame is intact. Example: 0x55
     * ^ 0xAA = 0xFF.
     */
    protected byte CalcCheckSum(byte[] data, int offset, int count) {
        byte checkSum = 0;
        for (int i = 0; i < count; i++) {
            checkSum ^= data[offset + i];
        }

        return checkSum;
    }

    /**
     * Sends the header followed by data as given, so data must already hold the length field and
     * checksum. Returns the sent count, or a write error when fewer than header-plus-data bytes
     * went out.
     */
    public int typeBSendFrame(byte[] data) {
        int packetLen = TypeBHeader.length + data.length;
        ByteBuffer buffer = ByteBuffer.allocate(packetLen);
        buffer.put(TypeBHeader, 0, TypeBHeader.length);
        buffer.put(data, 0, data.length);
        int ret = mTrans.send(buffer.array());
        if (ret < packetLen) {
            return ErrorCode.ErrCodeCommon_E_WriteDataFail;
        }

        return ret;
    }

    /**
     * Receives a type B frame with checksum verification turned on.
     */
    public int typeBRecvFrame(byte[] data) {

        return typeBRecvFrame(data, true);
    }

    public int typeBRecvFrame(byte[] data, boolean needCheckSum) {
        int readLen = 0;
        int bufLen = 0;
        ByteBuffer buffer = ByteBuffer.allocate(data.length * 2);
        int i = 0;
        byte[] temp = new byte[REPORT_SIZE];
        long startTick = SystemClock.uptimeMillis();
        while (true) {
            // Reads the 7-byte prefix, a 5-byte header plus a 2-byte length, into temp.
            readLen = recvSomeLengthData(temp, 7);
            if (readLen < 0) {
                return readLen;
            }
            // Leading zero bytes in the prefix are skipped so that padding before the header does
            // not break the match; only the rest is appended to buffer.
            for (i = 0; i < readLen; i++) {
                if (temp[i] != 0)
                    break;
            }
            System.arraycopy(temp, i, buffer.array(), bufLen, readLen - i);
            bufLen += readLen - i;
            byte[] head = new byte[TypeBHeader.length];
            buffer.order(ByteOrder.BIG_ENDIAN);
            // Relative gets move the buffer position: the header comes from offset 0 here, the
            // length next, and the payload from offset 7 at the end.
            buffer.get(head, 0, head.length);
            ByteBuffer bufferHead = ByteBuffer.wrap(head);
            ByteBuffer bufferPacketHead = ByteBuffer.wrap(TypeBHeader);
            if (bufferHead.compareTo(bufferPacketHead) == 0) {
                // A length field of 0xC0FF marks a fixed nine-byte reply. The wait target becomes
                // nine minus the bytes already held, not below zero, and after the body loop len
                // is reset to 9 - 5 = 4 for the checksum and the copy.
                final short BEEP_LED_ACK_LEN = (short) 0xC0FF;
                final int BEEP_LED_ACK_DATALEN = 0x09;
                short len = buffer.getShort();
                boolean isBeepLed=false;
                if (len == BEEP_LED_ACK_LEN) {
                    isBeepLed=true;
                    len = (short) (BEEP_LED_ACK_DATALEN - bufLen);
                    if (len < 0) {
                        len = 0;
                    }
                }
                if (len < 0) {
                    return ErrorCode.ErrCodeCommon_E_DataLen;
                }
                // Rejects frames whose total size L + 7 exceeds the caller's array, for example L
                // = 300 with a 256-byte array.
                if (len + 7 > data.length) {
                    return ErrorCode.ErrCodeCommon_E_DataLen;
                }
                // Pulls chunks until the whole frame is buffered. Each copy is capped at
                // data.length - bufLen, and an empty or failed read aborts.
                while (bufLen < len + 7) {
                    if (mReadPackInterval > 0) {
                        SystemClock.sleep(mReadPackInterval);
                    }
                    readLen = mTrans.recv(temp);
                    if (readLen <= 0) {
                        return ErrorCode.ErrCodeCommon_E_ReadMoreDataFail;
                    }
                    int cplen = readLen;
                    if (data.length - bufLen < cplen) {
                        cplen = data.length - bufLen;
                    }
                    if (cplen > 0) {
                        System.arraycopy(temp, 0, buffer.array(), bufLen, cplen);
                        bufLen += cplen;
                    }
                }
                if(isBeepLed){
                    len = (short) (BEEP_LED_ACK_DATALEN
                            - TypeBHeader.length);
                }

                // The XOR runs from the length field through the checksum byte, L + 2 bytes, and
                // must come out zero.
                if (needCheckSum) {
                    if (len + 7 > bufLen) {
                        return ErrorCode.ErrCodeCommon_E_DataLen;
                    }
                    byte checkSum = CalcCheckSum(buffer.array(),
                            TypeBHeader.length, len + 2);
                    if (checkSum != 0) {
                        return ErrorCode.ErrCodeCommon_E_ChecksumErr;
                    }
                }

                // 0xFF at offset 9, the third byte after the length field, is reported as -2 and
                // no data is copied.
                if ((byte) 0xFF == buffer.array()[9]) {
                    return -2;
                }
                // Copies L - 1 bytes from offset 7, leaving out the checksum. Example: L = 4 gives
                // an 11-byte frame and returns 3 payload bytes.
                if (len - 1 > 0) {
                    buffer.get(data, 0, len - 1);
                }
                return len - 1;
            } else if (SystemClock.uptimeMillis() - startTick < TimeoutToRead) {
                // clear() and bufLen 0 drop the unmatched bytes, so the next header check reads
                // the next bytes from offset 0.
                buffer.clear();
                bufLen = 0;
                SystemClock.sleep(DelayToRetry);
                continue;
            }
            return ErrorCode.ErrCodeCommon_E_ReadHeaderFail;
        }
    }

    /**
     * Sends the header, then data[0] bytes taken from data starting with data[0] itself, then an
     * XOR checksum over everything before it. Example: data[0] = 3 sends 2 + 3 + 1 = 6 bytes.
     */
    public int typeASendFrame(byte[] data) {
        int packetLen = TypeAHeader.length + data[0] + 1;
        ByteBuffer buffer = ByteBuffer.allocate(packetLen);
        buffer.put(TypeAHeader);
        buffer.put(data, 0, data[0]);
        byte checkSum = CalcCheckSum(buffer.array(), 0, TypeAHeader.length
                + data[0]);
        buffer.put(checkSum);
        int ret = mTrans.send(buffer.array());

        if (ret < packetLen) {
            return ErrorCode.ErrCodeCommon_E_WriteDataFail;
        }

        return ret;
    }

    public int typeASendFrame(byte[] data, boolean isSpecial) {
        if (isSpecial) { // 长度由 data[0] 和 data[1] 两个字节给出
            // Example: data[0] = 10 and data[1] = 0 give bodyLen 12 and a 14-byte packet: 11 data
            // bytes starting with the two length bytes, then the checksum.
            int bodyLen = data[0] + data[1] * 256 + 2;
            int packetLen = TypeAHeader.length + bodyLen;
            ByteBuffer buffer = ByteBuffer.allocate(packetLen);
            buffer.put(TypeAHeader);
            buffer.put(data, 0, bodyLen - 1);
            byte checkSum = CalcCheckSum(buffer.array(), 0, TypeAHeader.length
                    + bodyLen - 1);
            buffer.put(checkSum);
            // This path logs the packet through Log.d whatever isDebug is set to.
            Log.d(TAG, "typeASendFrame data:"
                    + ReaderLog.toHexString(buffer.array(), packetLen));
            int ret = mTrans.send(buffer.array());
            if (ret < packetLen) {
                return ErrorCode.ErrCodeCommon_E_WriteDataFail;
            }
            return ret;
        } else {
            return typeASendFrame(data);
        }
    }

    /**
     * Parses a type A frame directly in buffer: the header, one length byte N, then N bytes ending
     * in the checksum.
     */
    public int typeARecvFrame(byte[] data) {
        // 数据包最长长度为 报文请求包头+长度+(255)+校验和
        ByteBuffer buffer = ByteBuffer.allocate(REPORT_SIZE * 10);
        int readLen = 0;
        int bufLen = 0;
        byte[] head = new byte[TypeAHeader.length];
        long startTick = SystemClock.uptimeMillis();
        while (true) {
            // Reads the two header bytes plus the length byte straight into the backing array at
            // offset 0.
            readLen = recvSomeLengthData(buffer.array(), TypeAHeader.length + 1);
            if (readLen < 0) {
                return readLen;
            }
            buffer.get(head, 0, head.length);
            ByteBuffer bufferHead = ByteBuffer.wrap(head);
            ByteBuffer bufferPacketHead = ByteBuffer.wrap(TypeAHeader);
            if (bufferHead.compareTo(bufferPacketHead) == 0) {
                bufLen = readLen;
                // The length byte is read unsigned, so N runs from 0 to 255, and the frame needs N
                // + 3 bytes including header and length.
                int dataLen = buffer.get() & 0xFF;
                long recv_begin = SystemClock.uptimeMillis();
                // Unlike types B and C, body collection here gives up after 2000 ms even while
                // reads keep returning data.
                final long RECV_TIMEOUT = 2000;
                byte[] temp = new byte[REPORT_SIZE];
                while (bufLen < dataLen + TypeAHeader.length + 1) {
                    long recv_end = SystemClock.uptimeMillis();
                    if (recv_end - recv_begin > RECV_TIMEOUT) {
                        return ErrorCode.ErrCodeCommon_E_WaitResponseTimeOut;
                    }
                    if (mReadPackInterval > 0) {
                        SystemClock.sleep(mReadPackInterval);
                    }
                    readLen = mTrans.recv(temp);
                    if (readLen <= 0) {
                        return ErrorCode.ErrCodeCommon_E_ReadMoreDataFail;
                    }
                    int cplen = readLen;
                    // data takes the payload, without the header, length and checksum bytes.
                    if (data.length + TypeAHeader.length + 2 - bufLen < cplen) {
                        cplen = data.length + TypeAHeader.length + 2 - bufLen;
                    }
                    // A second cap keeps copies inside the buffer, which holds 640 bytes while
                    // REPORT_SIZE stays 64.
                    if (buffer.capacity() - bufLen < cplen) {
                        cplen = buffer.capacity() - bufLen;
                    }
                    if (cplen > 0) {
                        System.arraycopy(temp, 0, buffer.array(), bufLen, cplen);
                        bufLen += cplen;
                    }
                }

                // 长度为255
                if (dataLen == 255) {
                    // A length byte of 255 may understate the frame, so reading goes on until two
                    // reads in a row fail, and the length is then taken from what arrived.
                    int noDataTimes = 0;
                    while (true) {
                        if (mReadPackInterval > 0) {
                            SystemClock.sleep(mReadPackInterval);
                        }
                        readLen = mTrans.recv(temp, 0);
                        if (readLen < 0) {
                            // 第一次读失败，尝试再次读取，第二次失败则结束读取
                            if (noDataTimes++ >= 1) {
                                // Trailing zero bytes at index 258 (255 + header + length byte) or
                                // later count as padding and are dropped. Example: 300 bytes held
                                // with the last 10 zero gives dataLen 300 - 3 - 10 = 287.
                                int zeroLen = 0;
                                for (int i = bufLen - 1; i >= 255
                                        + TypeAHeader.length + 1; i--) {
                                    if (buffer.array()[i] == 0) {
                                        zeroLen++;
                                    } else {
                                        break;
                                    }
                                }
                                dataLen = bufLen - TypeAHeader.length - 1
                                        - zeroLen;
                                break;
                            }
                        } else {
                            noDataTimes = 0;
                            int cplen = Math.min(readLen, temp.length);
                            if (buffer.capacity() - bufLen < cplen) {
                                cplen = buffer.capacity() - bufLen;
                            }
                            if (cplen > 0) {
                                System.arraycopy(temp, 0, buffer.array(), bufLen,
                                        cplen);
                                bufLen += cplen;
                            }
                        }
                    }
                }

                // The XOR over the header, the length byte and all N body bytes must be zero,
                // because the last body byte is the checksum.
                byte checkSum = CalcCheckSum(buffer.array(), 0,
                        TypeAHeader.length + 1 + dataLen);
                if (checkSum != 0) {
                    return ErrorCode.ErrCodeCommon_E_ChecksumErr;
                }
                // N = 0 or a payload longer than data is rejected. The payload is copied from
                // offset 3 without the checksum.
                if (dataLen < 1 || dataLen - 1 > data.length) {
                    return ErrorCode.ErrCodeCommon_E_DataLen;
                }
                buffer.get(data, 0, dataLen - 1);
                byte backCmd = data[0];
                byte backError = data[1];
                // A reply whose first two payload bytes are 0x65 and 0xFF maps to NotSupported;
                // any other reply returns the payload length.
                return (backCmd == 0x65 && backError == -1) ? ErrorCode.ErrCodeCommon_E_NotSupported
                        : dataLen - 1;
            } else if (SystemClock.uptimeMillis() - startTick < TimeoutToRead) {
                // A header mismatch resets the position so the next try writes from offset 0;
                // after TimeoutToRead ms the header error is returned.
                buffer.clear();
                SystemClock.sleep(DelayToRetry);
                continue;
            }
            return ErrorCode.ErrCodeCommon_E_ReadHeaderFail;
        }
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
        // The flag is also passed to the transfer layer when mTrans is set.
        if (mTrans != null) {
            mTrans.setDebug(isDebug);
        }
    }

    public ITransfer getTrans() {
        return mTrans;
    }

    /**
     * The new interval applies to the next receive; the value is returned unchanged.
     */
    public int setReadPackInterval(int ms) {
        mReadPackInterval = ms;
        return ms;
    }

    /**
     * Follows the typeBRecvFrame flow without the 0xC0FF case, the optional checksum or the
     * offset-9 status check. The buffer is only data.length bytes, and the length field is read
     * unsigned, 0 to 65535.
     */
    @Override
    public int typeCRecvFrame(byte[] data) {
        int readLen = 0;
        int bufLen = 0;
        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        int i = 0;
        byte[] temp = new byte[REPORT_SIZE];
        long startTick = SystemClock.uptimeMillis();
        while (true) {
            readLen = recvSomeLengthData(temp, 7);
            if (readLen < 0) {
                return readLen;
            }
            for (i = 0; i < readLen; i++) {
                if (temp[i] != 0)
                    break;
            }
            System.arraycopy(temp, i, buffer.array(), bufLen, readLen - i);
            bufLen += readLen - i;
            byte[] head = new byte[TypeCHeader.length];
            buffer.order(ByteOrder.BIG_ENDIAN);
            buffer.get(head, 0, head.length);
            ByteBuffer bufferHead = ByteBuffer.wrap(head);
            ByteBuffer bufferPacketHead = ByteBuffer.wrap(TypeCHeader);
            if (bufferHead.compareTo(bufferPacketHead) == 0) {
                int len = buffer.getShort() & 0xFFFF;
                if (len + 7 > data.length) {
                    return ErrorCode.ErrCodeCommon_E_DataLen;
                }
                while (bufLen < len + 7) {
                    if (mReadPackInterval > 0) {
                        SystemClock.sleep(mReadPackInterval);
                    }
                    readLen = mTrans.recv(temp);
                    if (readLen <= 0) {
                        return ErrorCode.ErrCodeCommon_E_ReadMoreDataFail;
                    }
                    int cplen = readLen;
                    if (data.length - bufLen < cplen) {
                        cplen = data.length - bufLen;
                    }
                    if (cplen > 0) {
                        System.arraycopy(temp, 0, buffer.array(), bufLen, cplen);
                        bufLen += cplen;
                    }
                }
                // On success L - 1 payload bytes from offset 7 are copied and their count is
                // returned.
                if (len + 7 <= bufLen) {
                    byte checkSum = CalcCheckSum(buffer.array(),
                            TypeCHeader.length, len + 2);
                    if (checkSum != 0) {
                        return ErrorCode.ErrCodeCommon_E_ChecksumErr;
                    }
                    if (len - 1 > 0) {
                        buffer.get(data, 0, len - 1);
                    }
                    return len - 1;
                } else {
                    return ErrorCode.ErrCodeCommon_E_DataLen;
                }
            }
            // Reached only on a header mismatch: within TimeoutToRead the buffer is reset and the
            // prefix is read again after DelayToRetry.
            if (SystemClock.uptimeMillis() - startTick < TimeoutToRead) {
                buffer.clear();
                bufLen = 0;
                SystemClock.sleep(DelayToRetry);
                continue;
            } else {
                return ErrorCode.ErrCodeCommon_E_ReadHeaderFail;
            }
        }
    }

    /**
     * As in typeBSendFrame, only the header is prepended; data must already carry the length and
     * checksum.
     */
    @Override
    public int typeCSendFrame(byte[] data) {
        int packetLen = TypeCHeader.length + data.length;
        ByteBuffer buffer = ByteBuffer.allocate(packetLen);
        buffer.put(TypeCHeader, 0, TypeCHeader.length);
        buffer.put(data, 0, data.length);
        int ret = mTrans.send(buffer.array());
        if (ret < packetLen) {
            return ErrorCode.ErrCodeCommon_E_WriteDataFail;
        }

        return ret;
    }

}
