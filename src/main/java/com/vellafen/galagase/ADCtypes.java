/*
 * Chunk type codes for the score protocol, written as the 16-bit type in each chunk header, plus
 * byte values carried inside some chunks.
 */
package com.vellafen.galagase;

public interface ADCtypes
{
	public static final int ADC_PROJECT_ID = 0x00, ADC_PROJECT_VERSION = 0x01,
			ADC_PROJECT_VENDOR = 0x02, ADC_DEVICE_MANUFACTURER = 0x03,
			ADC_DEVICE_SERIES = 0x04;
	/** string */
	public static final int ADC_MICROEDITION_PLATFORM = 0x05,
			ADC_MICROEDITION_PROFILES = 0x06,
			ADC_MICROEDITION_CONFIGURATION = 0x07, ADC_MICROEDITION_LOCALE = 0x08;
	public static final int ADC_BUILD_ID = 0x09, ADC_BUILD_SPECIAL = 0x0a,
			ADC_BUILD_LOC = 0x0b;
	public static final int ADC_USER_NAME = 0x0c, ADC_USER_UID = 0x0d,
			ADC_USER_PIN = 0x0e, ADC_ACCOUNT_STATUS = 0x0f;
	public static final int ADC_POSITION = 0x10;
	public static final int ADC_BEST_TIME = 0x11, ADC_SCORE = 0x12,
			ADC_TIME = 0x13;
	/**
	 * Sampling type is 0x14 and max items 0x15, declared out of order.
	 */
	public static final int ADC_MAXITEMS = 0x15, ADC_SAMPLINGTYPE = 0x14;
	public static final int ADC_MODE = 0x16, ADC_TIMEFRAME = 0x17,
			ADC_ACHIEVEMENTS = 0x18;
	public static final int ADC_ITEMAMOUNT = 0x1a, ADC_USER_POS = 0x1b,
			ADC_SELF_MARKER = 0x19, ADC_FACEBOOK_FILTER = 0x1c;

	/**
	 * Values for the ACCOUNT_STATUS byte.
	 */
	public static final int ADC_ACCOUNT_STATUS_ACTIVE = 0x00,
			ADC_ACCOUNT_STATUS_BLOCKED = 0x01;

	/**
	 * Mode bytes 0 to 5, the range sendScores sends one list item for.
	 */
	public static final int ADC_MODE_CHAMPIONSHIP = 0x00,
			ADC_MODE_CHALLENGE_1 = 0x01, ADC_MODE_CHALLENGE_2 = 0x02,
			ADC_MODE_EXTRA_1 = 0x03, ADC_MODE_EXTRA_2 = 0x04,
			ADC_MODE_EXTRA_3 = 0x05;

	/**
	 * 0x9000 has bit 0x8000 set, so parseChunkedData treats it as a list; both names share this
	 * one code.
	 */
	public static final int ADC_SEND_RESULTS_SCORES = 0x9000,
			ADC_GET_STATS_USERS = 0x9000;
}
