/*
 * Error codes and texts for WebConnection: each code names the request step that failed, and
 * getErrorMessage maps it to the matching text with the stored detail appended. NO_ERROR is -1,
 * apart from the step codes 1 to 4. UNDEFINED_ERROR, 0, has no case of its own there and gets the
 * undefined text through the default branch.
 */
package com.zenlelor.utils;

public class WebError {
	public static final int UNDEFINED_ERROR				= 0;
	public static final int STARTING_CONNECTION			= (1);
	public static final int OPENING_CONNECTION			= (STARTING_CONNECTION + 1);
	public static final int RECEIVING_RESPONSE			= (OPENING_CONNECTION + 1);
	public static final int SERVER_RESPONSE				= (RECEIVING_RESPONSE + 1);
	public static final int NO_ERROR					= -1;
	
	public static final String UNDEFINED_ERROR_TEXT				= "Undefined error.";
	public static final String STARTING_CONNECTION_TEXT			= "Starting connection error.";
	public static final String OPENING_CONNECTION_TEXT			= "Opening connection error.";
	public static final String RECEIVING_RESPONSE_TEXT			= "Receiving response error.";
	public static final String SERVER_RESPONSE_TEXT				= "Server response error.";
	public static final String NO_ERROR_TEXT					= "No error.";
}
