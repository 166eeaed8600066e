/*
 * Byte transport contract with one open overload per medium: port name and baud rate, a USB
 * device, or a Bluetooth device. Each implementation shown here overrides only the overload for
 * its own medium. send and recv return byte counts or negative codes.
 */
package com.evtator.plsy.reader.sdk.transfer.intf;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Byte transport under a frame: serial, USB or BLE.
 */
public interface ITransfer {
	int open(String portName, int baudrate);

	int open(UsbManager manager, UsbDevice device);

	int open(BluetoothDevice device);

	int close();

	int send(byte[] data);

	int recv(byte[] ack);

	int recv(byte[] ack, int firstFrameSize);

	void setDebug(boolean isDebug);

	void setTempRecvTimeout(int timeout_ms);
}
