package com.evtator.plsy.reader.sdk.usb;

/**
 * Holds the callback type of IReader.setReaderCallback.
 */
public class USBSerialReader {

	public interface ReaderCallback {
	}
}
