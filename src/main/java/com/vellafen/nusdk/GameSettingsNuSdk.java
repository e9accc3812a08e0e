/*
 * Fixed configuration for an SDK integration: identifiers, the app name and the main activity
 * class, all public static final constants in a final class.
 */
package com.vellafen.nusdk;

import com.vellafen.galagase.main;

public final class GameSettingsNuSdk 
{
	public static final String COMPANY_ID = "Example Company";
	public static final String APP_NAME = "Flight Control Demo Android";
	public static final String CHANNEL_ID = "YOUR_CHANNEL_ID";
	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	public static final String AD_UNIT_ID = "000000000000000000";
	public static final String SENDER_ID = "push@sender.example";
	public static final Class MAIN_CLASS = main.class;
	
	public static final int PACMAN_ENTRYPOINT_ID = 87;
}
