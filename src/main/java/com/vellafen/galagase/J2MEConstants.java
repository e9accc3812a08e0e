/*
 * Groups shared integer codes: text alignment flags, indices for kinds of level statistics, canvas
 * control codes, and two HTTP status codes.
 */
package com.vellafen.galagase;

/**
 * Constants for alignment, statistics, canvas controls and connections
 */
public class J2MEConstants
{
	public static final int INPUT_BOX_HEIGHT = 80;

	//Align constants
	public static final int ALIGN_HCENTER	 	= 1;
	public static final int ALIGN_VCENTER 		= 2;
	public static final int ALIGN_LEFT			= 4;
	public static final int ALIGN_RIGHT			= 8;
	public static final int ALIGN_TOP			= 16;
	public static final int ALIGN_BOTTOM		= 32;
	public static final int ALIGN_BASELINE		= 64;
	
	
	/**
	 * The statistic kinds run from 0 to 6 without gaps.
	 */
	public static final int LEVEL_STATS = 0;
	public static final int CHALLENGE_LEVEL_STATS = 1;
	public static final int CONTINUE_LEVEL_STATS = 2;
	public static final int TIME_TO_COMPLETE_LEVEL = 3;
	public static final int POWERUP_STATS = 4;
	public static final int SATELLITE_STATS = 5;
	public static final int TIME_SPENT_CHALLENGES = 6;
	
	/**
	 * These codes are not consecutive: 3, 4 and 7 are not used.
	 */
	public static final int CANVAS_CONTROL_UP = 1;
	public static final int CANVAS_CONTROL_LEFT = 2;
	public static final int CANVAS_CONTROL_DOWN = 6;
	public static final int CANVAS_CONTROL_RIGHT = 5;
	public static final int CANVAS_CONTROL_FIRE = 8;
	public static final int CANVAS_CONTROL_CANCEL = 9;
	public static final int CANVAS_CONTROL_OK = 10;
	
	public static final int HTTPS_CONNECTION_HTTP_OK = 200;
	public static final int HTTPS_CONNECTION_HTTP_BAD_REQUEST = 400;
	
}
