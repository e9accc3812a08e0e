/*
 * Holds build-time constants in one interface: the store link and version text, feature switches
 * for DRM, volume control, analytics and store builds, distribution-mode names, project
 * identifiers, and the status codes, timeout and counts for online score submission. Nothing is
 * computed; each value is a compile-time constant inlined into readers, so changing one needs a
 * rebuild of every class that uses it.
 */
package com.vellafen.galagase.drm;

public interface AppConfig {
	
	//----------------- Google Play Specific -----------------
	public static final String BUY_URL = "market://search?q=pname:com.vellafen.galagase";
	public static final String version = "1.0.0";
	public static final boolean DEBUG = false;
	
	public static final boolean USE_VOLUME_CONTROL = false;
	
	public static final boolean ENABLE_DRM = false;

	public static final boolean IS_SE_ZEUS = false;
	public static final boolean DISABLE_MNG_FROM_MENU = false;
	public static final boolean ENABLE_VCAST_DRM = false;
	
	public static final boolean FLURRY_ENABLED = false;
	public static final String flurryKey_google_play = "YOUR_FLURRY_API_KEY_GOOGLE_PLAY";
	public static final boolean MARKET_BUILD = true;

	//----------------- Amazon Specific -----------------
	public static final boolean AMAZON_BUILD = false;
	public static final String flurryKey_amazon = "YOUR_FLURRY_API_KEY_AMAZON";
	
	public static final String STANDARD = "standard";
	public static final String NODRM_NOMNG = "no_drm_no_mng";
	public static final String VCASTDRM_NOMNG = "vcast_drm_no_mng";
	
	public static final String PROJECT_SERIES = "NBGI";
	public static final String PROJECT_DEVICE = "seK810";
	public static final String PACKAGE = "com.vellafen.galagase";

	/*
	* submit score
	*/
	public static final boolean USE_ONLINE = true;
	/**
	 * Submission status codes run from -1 to 4 with no gaps or repeats, so each state maps to
	 * exactly one distinct integer.
	 */
	public static final int SUBMIT_STATUS_NEED_SEND = -1;
	public static final int SUBMIT_STATUS_CONNECTING = 0;
	public static final int SUBMIT_STATUS_ERROR = 1;
	public static final int SUBMIT_STATUS_ERROR_HANDLED = 2;
	public static final int SUBMIT_STATUS_DONE = 3;
	public static final int SUBMIT_STATUS_DONE_HANDLED = 4;
	public static final int SUBMIT_TIMEOUT = 30;
	public static final int TOTAL_SCORE_ITEMS = 100;
	public static final int ACH_TOTAL_ICON = 12;
}
