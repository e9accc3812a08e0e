package com.zenlelor.input;

/** The kinds of input controller the library can install. */
public enum NWIC_Type {
	NWIC_TYPE_MOGA,
	NWIC_TYPE_HID,
}
