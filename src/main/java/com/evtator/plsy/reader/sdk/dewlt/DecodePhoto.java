/*
 * Converts raw photo bytes into an Android Bitmap by passing them to the native dewlt routine,
 * whose library loads once when the class initialises.
 */
package com.evtator.plsy.reader.sdk.dewlt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 照片解码相关类
 *
 */
public class DecodePhoto {

	static {
		System.loadLibrary("dewlt-jni");
	}
	private static final int mPhotoWidth = 102;
	private static final int mPhotoWidthBytes = 308;
	private static final int mPhotoHeight = 126;

	private static native int dewlt(byte[] pwlt, byte[] pbmp);

	public static Bitmap RTN_DecodeWlt(byte[] photo) {
		// 像素数据加 54 字节 BMP 文件头
		byte[] bitmap = new byte[mPhotoWidthBytes * mPhotoHeight + 54];
		// The output buffer is 308 × 126 + 54 = 38862 bytes. A negative native result yields null;
		// otherwise BitmapFactory decodes the filled bytes.
		int ret = dewlt(photo, bitmap);
		if (ret < 0) {
			return null;
		}

		return BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
	}

}
