/*
 * Wraps a native USB HID library around one file handle. open asks the native layer for a handle
 * and records the read and write timeouts. read and write then pass that handle and the split
 * timeouts to native calls, and close releases the handle. Until a successful open, and again
 * after close, read and write return -2.
 */
package com.evtator.plsy.device.sdk;

public class UsbHid {
	static {
		System.loadLibrary("usbhid");		
	}
	
	private native int usbOpen(String fname);
	private native int usbClose(int fileID);
	private native int usbRead(int fileID,byte[] data,int nLen,int timeout_sec,int timeout_usec) ;
    private native int usbWrite(int fileID,byte[] data,int nLen,int timeout_sec,int timeout_usec) ;
    
    private int mFileID = -1;
    private int mReadTimeoutSec = 0;
    /**
     * The 0 s plus 500000 µs defaults give a half-second timeout until open or a setter replaces
     * them.
     */
    private int mReadTimeoutUsec = 500000;
    private int mWriteTimeoutSec = 0;
    private int mWriteTimeoutUsec = 500000;
    private boolean isOpened = false;
	/**
	 * open
	 
	 * @return  0 if succeed, negative error code if failed
	 */
	public int open(String fname,int readtimeout,int writetimeout) {
		int ret = usbOpen(fname);
		// Only a positive handle marks the device open; any other result is passed back unchanged
		// as the error code.
		if (ret > 0) {
			mFileID = ret;
			isOpened = true;
			// Timeouts arrive in milliseconds and are split into seconds plus microseconds, e.g.
			// 1500 ms gives 1 s and 500000 µs.
			mReadTimeoutSec = readtimeout/1000;
			mReadTimeoutUsec = (readtimeout % 1000)*1000;
			mWriteTimeoutSec = writetimeout/1000;
			mWriteTimeoutUsec = (writetimeout % 1000)*1000;
			return 0;
		} else {
			return ret;
		}
		
	}
	public void setReadTimeout(int readtimeout){
		mReadTimeoutSec = readtimeout/1000;
		mReadTimeoutUsec = (readtimeout % 1000)*1000;
	}
	public void setWriteTimeout(int writetimeout){
		mWriteTimeoutSec = writetimeout/1000;
		mWriteTimeoutUsec = (writetimeout % 1000)*1000;
	}
	
	public void close(){
		if(isOpened){
			usbClose(mFileID);
			mFileID = -1;
			isOpened = false;
		}
		
	}
	
	public int read(byte[] rbytes,int nLen){
		if(!isOpened){
			return -2;
		}
		
		return usbRead(mFileID, rbytes,nLen ,mReadTimeoutSec,mReadTimeoutUsec);
	}
	
	public int write(byte[] sbytes,int nLen){
		if(!isOpened){
			return -2;
		}
		if(sbytes==null){
			return -1001;
		}
		// Requires nLen not to exceed the buffer length before the native write sees it.
		if(sbytes.length < nLen){
			return -1002;
		}
		return usbWrite(mFileID, sbytes,nLen ,mWriteTimeoutSec,mWriteTimeoutUsec);
	}
}
