/*
 * Keeps a single shared log file for the reader SDK and hex-formats byte buffers for log text. The
 * writer is created on the first writeLog call with a file name ending in the start time, and each
 * entry is prefixed with the time and flushed at once. closeFile releases the writer, and the next
 * writeLog opens a new file.
 */
package com.evtator.plsy.reader.sdk.common;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReaderLog {

	/**
	 * Static and shared by every caller; null until the first successful open and again after
	 * closeFile.
	 */
	private static FileWriter mLogWriter;
	private static ReaderLog mRdrLog;

	public static ReaderLog getInstance() {
		if (null == mRdrLog) {
			mRdrLog = new ReaderLog();
		}
		return mRdrLog;
	}

	public void writeLog(String content) {
		if (null == mLogWriter) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String date = sdf.format(new Date(System.currentTimeMillis()));

				String filepath = "/sdcard/serialReader.log_" + date;
				Log.d(TAG, "filepath is " + filepath);

				// If opening fails the entry is dropped, and the writer stays null, so the next
				// call tries again with a new timestamped name.
				mLogWriter = new FileWriter(filepath);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		try {
			DateFormat timestampFormatter = new SimpleDateFormat("HH:mm:ss");
			mLogWriter.write(timestampFormatter.format(new Date()) + ":"
					+ content);
			// Flushing after each entry writes it to the file at once instead of waiting for
			// closeFile.
			mLogWriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void closeFile() {
		if (null != mLogWriter) {
			try {
				mLogWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mLogWriter = null;
		}
	}

	public static String toHexString(byte[] buffer,int length) {
		String bufferString = "";
		if(null != buffer){  
			// The length is capped at the buffer size: for {0x0A, 0xFF} with length 5 the result
			// is "0A FF ", and a null buffer gives "".
			int ebuffer = length;
			if(length > buffer.length){
				ebuffer = buffer.length;
			}
			for (int i = 0; i < ebuffer; i++) {
				String hex = Integer.toHexString(buffer[i] & 0xFF);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				bufferString += hex.toUpperCase() + " ";
			}
		}
		return bufferString;
	}

	private static String TAG = "ReaderLog";
}
