/*
 * open and close pass straight through to BleTransfer, and close always reports 0. send and recv
 * return a byte count or a negative error code, and both log the bytes they move through
 * printBytes.
 */
package com.evtator.plsy.reader.sdk.transfer.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.evtator.plsy.reader.sdk.transfer.common.TransferImpl;

/**
 * ITransfer over BleTransfer: writes go out in pieces of at most one GATT write, and reads take
 * what the notifications have collected, waiting up to the receive timeout.
 */
public class BleTransferImpl extends TransferImpl {
	/**
	 * The pause between empty reads, which limits how much delay is added after the data arrives.
	 */
	private static final int POLL_INTERVAL_MS = 5;

	private final BleTransfer mBle;

	public BleTransferImpl(Context ctx) {
		mBle = new BleTransfer(ctx);
	}

	public void setHandler(Handler handler) {
		mBle.setHandler(handler);
	}

	@Override
	public int open(BluetoothDevice device) {
		return mBle.open(device);
	}

	@Override
	public int close() {
		mBle.close();
		return 0;
	}

	@Override
	public int send(byte[] data) {
		// Example: with a write limit of 20, a 46-byte frame goes out as three writes of 20, 20
		// and 6 bytes. An empty array writes nothing and returns 0.
		int sent = 0;
		while (sent < data.length) {
			int len = Math.min(mBle.getMaxWriteLenOnce(), data.length - sent);
			byte[] piece = new byte[len];
			System.arraycopy(data, sent, piece, 0, len);
			int ret = mBle.write(piece, len);
			if (ret < 0) {
				// Pieces already written are not taken back, and the caller gets the write's error
				// code instead of a partial count.
				return ret;
			}
			sent += len;
		}
		printBytes("send", data, sent);
		return sent;
	}

	@Override
	public int recv(byte[] ack) {
		return recv(ack, ack.length);
	}

	@Override
	public int recv(byte[] ack, int firstFrameSize) {
		// firstFrameSize limits the read only when it is between 1 and ack.length - 1. For a
		// 128-byte ack, 5 gives 5, while 0 or 200 gives the full 128.
		int want = firstFrameSize > 0 && firstFrameSize < ack.length ? firstFrameSize : ack.length;
		// The deadline is set once, so the whole wait stays within mRecvTimeout however many reads
		// come back empty. The first read that returns data ends the wait, even if it returns
		// fewer bytes than wanted.
		long deadline = System.currentTimeMillis() + mRecvTimeout;
		while (true) {
			int ret = mBle.read(ack, want);
			if (ret > 0) {
				printBytes("recv", ack, ret);
				return ret;
			}
			if (System.currentTimeMillis() >= deadline) {
				return BleTransfer.ERR_READ_FAILED;
			}
			try {
				Thread.sleep(POLL_INTERVAL_MS);
			} catch (InterruptedException e) {
				// An interrupted wait gives the same code as a timeout.
				return BleTransfer.ERR_READ_FAILED;
			}
		}
	}
}
