package com.evtator.plsy.reader.sdk.common;

/**
 * How an open reader is authorised: Common.authWay picks one.
 */
public enum AuthWay {
	BY_MCUVERSION,
	BY_DEVMODEL,
	BY_SAMID
}
