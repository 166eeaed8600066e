package com.evtator.plsy.reader.sdk.transfer.intf;

import com.evtator.plsy.reader.sdk.common.ReaderType;

/**
 * A USB transport, which tells the kind of reader it talks to.
 */
public interface IUSBTransfer extends ITransfer {
	ReaderType getReaderType();
}
