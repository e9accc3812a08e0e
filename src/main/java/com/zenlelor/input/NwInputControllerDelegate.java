/*
 * The controllers call these methods; the connect and disconnect calls pass the player's number.
 */
package com.zenlelor.input;

/** Receives what the installed input controllers report. */
public interface NwInputControllerDelegate {
	void controllerConnected(int playerNumber);

	void controllerDisconnected(int playerNumber);

	void controllerLowPower(int powerLevel);

	void togglePauseResume(ElementState state);

	void buttonChanged(ElementState state);

	void axisChanged(ElementState state);
}
