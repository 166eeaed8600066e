/*
 * Opens a serial port by name and keeps it in mPort until close. send writes the whole array in
 * one call. recv reads at most the requested size and returns whatever came in before the read
 * timeout. Before open, and after a failed open, both send and recv return -1.
 */
package com.evtator.plsy.reader.sdk.transfer.serial;

import com.evtator.plsy.reader.sdk.common.ErrorCode;
import com.evtator.plsy.reader.sdk.transfer.common.TransferImpl;
import com.fazecast.jSerialComm.SerialPort;

/**
 * Serial port transport on jSerialComm. Reads and writes block in real time up to the timeouts,
 * and a read that gets nothing in time gives -3.
 */
public class SerialTransferImpl extends TransferImpl {
    private SerialPort mPort;

    @Override
    public int open(String portName, int baudrate) {
        // Closing first releases any port already held, so reopening never leaks one, and a failed
        // open leaves mPort null.
        close();
        SerialPort port;
        try {
            // getCommPort can throw for a name it cannot resolve, and that case is reported as -1
            // like any other open failure.
            port = SerialPort.getCommPort(portName);
        } catch (Exception e) {
            return -1;
        }
        // Baud rate 0 sets no speed: jSerialComm opens the port at its default 9600.
        if (baudrate > 0) {
            port.setBaudRate(baudrate);
        }
        // In semi-blocking mode a read returns as soon as some bytes are available, or after
        // mRecvTimeout. Both timeouts take the values current at open time.
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING,
                mRecvTimeout, mSendTimeout);
        if (!port.openPort()) {
            return -1;
        }
        // mPort is set only after openPort succeeds, so a port that failed to open is never used.
        mPort = port;
        return 0;
    }

    @Override
    public int close() {
        if (mPort == null) {
            return 0;
        }
        boolean closed = mPort.closePort();
        // mPort is cleared even when closePort fails, so the next open starts from nothing, and
        // the failure is still reported as -1.
        mPort = null;
        return closed ? 0 : -1;
    }

    @Override
    public int send(byte[] data) {
        if (mPort == null) {
            return -1;
        }
        printBytes("send", data, data.length);
        // The result is jSerialComm's write count, which is -1 on error.
        return mPort.writeBytes(data, data.length);
    }

    @Override
    public int recv(byte[] ack) {
        return recv(ack, ack.length);
    }

    @Override
    public int recv(byte[] ack, int firstFrameSize) {
        if (mPort == null) {
            return -1;
        }
        int want = firstFrameSize > 0 && firstFrameSize < ack.length ? firstFrameSize : ack.length;
        int ret = mPort.readBytes(ack, want);
        if (ret <= 0) {
            // Under semi-blocking reads, 0 bytes means the timeout passed with no data, so it
            // becomes the wait-timeout code; jSerialComm's own negative errors pass through
            // unchanged.
            return ret < 0 ? ret : ErrorCode.ErrCodeCommon_E_WaitResponseTimeOut;
        }
        printBytes("recv", ack, ret);
        return ret;
    }
}
