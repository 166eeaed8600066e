/*
 * Binds the shared frame handling of CommonFrameImpl to a BleTransferImpl built from the given
 * Context. setHandler forwards a Handler to that transfer and relies on mTrans still holding the
 * BleTransferImpl.
 */
package com.evtator.plsy.reader.sdk.frame.ble;

import android.content.Context;
import android.os.Handler;

import com.evtator.plsy.reader.sdk.frame.common.CommonFrameImpl;
import com.evtator.plsy.reader.sdk.transfer.ble.BleTransferImpl;

public class BleFrameImpl extends CommonFrameImpl {
	@SuppressWarnings("unused")
	private static final String TAG="BtFrameImpl";

	public BleFrameImpl(Context ctx) {
		mTrans = new BleTransferImpl(ctx);
	}

	public void setHandler(Handler handler){
		((BleTransferImpl)mTrans).setHandler(handler);
	}
}
